/*
 * Checks whether a country code can be obtained for the activity and reports the result to the
 * activity's handler as an empty message.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.text.TextUtils;

import com.cyleto.apps.magazines.viewer.utilities.AppUtils;

class LocationCheckRunnable implements Runnable {
    final LocationCheckerActivity activity;

    public void run() {
        // TextUtils.isEmpty treats null and an empty string alike, so both send what 0.
        if (TextUtils.isEmpty(AppUtils.getCountryCode(this.activity))) {
            this.activity.handler.sendEmptyMessage(0);
        } else {
            this.activity.handler.sendEmptyMessage(1);
        }
    }

    LocationCheckRunnable(LocationCheckerActivity activity) {
        this.activity = activity;
    }
}
