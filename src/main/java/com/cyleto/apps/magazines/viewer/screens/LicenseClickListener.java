/*
 * Opens the license dialog when the build-details preference is clicked, setting licenseOpen first
 * so the dialog is shown again if the fragment is recreated.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.preference.Preference;

class LicenseClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment host;

    LicenseClickListener(SettingsFragment host) {
        this.host = host;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.host.licenseOpen = true;
        this.host.showLicenses();
        return false;
    }
}
