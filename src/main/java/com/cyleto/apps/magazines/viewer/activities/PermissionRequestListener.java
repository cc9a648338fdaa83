/*
 * Dialog listener that asks the system for coarse location permission on behalf of
 * LocationCheckerActivity, on any button press.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.Manifest;
import android.content.DialogInterface;

class PermissionRequestListener implements DialogInterface.OnClickListener {
    final LocationCheckerActivity activity;

    public void onClick(DialogInterface dialog, int which) {
        // The outcome comes back to the activity's onRequestPermissionsResult with this request
        // code.
        this.activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 159357);
    }

    PermissionRequestListener(LocationCheckerActivity activity) {
        this.activity = activity;
    }
}
