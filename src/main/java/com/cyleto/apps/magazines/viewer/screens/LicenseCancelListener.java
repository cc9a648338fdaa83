/*
 * Clears the host's dialog-showing and license-open flags when the license dialog is cancelled by
 * back press or a touch outside, so it is not reopened after recreation.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.content.DialogInterface;

class LicenseCancelListener implements DialogInterface.OnCancelListener {
    final SettingsFragment host;

    LicenseCancelListener(SettingsFragment host) {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.host.dialogShowing = false;
        this.host.licenseOpen = false;
    }
}
