/*
 * Handles the license dialog's OK button: clears licenseOpen, dismisses the dialog and clears
 * dialogShowing so that a later click can show it again.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.content.DialogInterface;

class LicenseDismissListener implements DialogInterface.OnClickListener {
    final SettingsFragment host;

    LicenseDismissListener(SettingsFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.host.licenseOpen = false;
        dialog.dismiss();
        this.host.dialogShowing = false;
    }
}
