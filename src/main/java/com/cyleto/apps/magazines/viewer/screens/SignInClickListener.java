/*
 * Bridges a checkbox click to SettingsFragment: the preference's key and its new checked state go
 * to onSignInPrefChanged.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * Set on the subscribed and favourite list boxes. The box has already toggled when this runs.
 * Returns false so the preference's default click handling still runs.
 */
class SignInClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment host;

    SignInClickListener(SettingsFragment host) {
        this.host = host;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The cast holds only for CheckBoxPreference; isChecked already gives the state after the
        // toggle.
        this.host.onSignInPrefChanged(preference.getKey(), ((CheckBoxPreference) preference).isChecked());
        return false;
    }
}
