/*
 * Dialog button listener that closes the LocationCheckerActivity it was built with, whichever
 * button index is pressed.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final LocationCheckerActivity activity;

    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }

    FinishOnClickListener(LocationCheckerActivity activity) {
        this.activity = activity;
    }
}
