/*
 * Lazily creates one process-wide wrapper around the default shared preferences of the application
 * object, with typed getters and setters for booleans, strings and ints. Reads go straight to the
 * preferences. Writes go through one editor kept for the object's whole life, so a put with commit
 * false only stages its value, and the value is persisted together with the other staged edits
 * when a later put with commit true calls apply.
 */
package com.cyleto.apps.magazines.viewer.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyleto.apps.magazines.widget.PapergardenApplicaiton;

public class PreferencesManager {
    private static PreferencesManager instance;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized PreferencesManager getInstance() {
        if (PreferencesManager.instance == null) {
            PreferencesManager.instance = new PreferencesManager(PapergardenApplicaiton.getInstance());
        }
        return PreferencesManager.instance;
    }

    private PreferencesManager(final Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = preferences.edit();
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(final String key, final boolean value, final boolean commit) {
        if (commit) {
            // apply saves to disk asynchronously and also carries along any values staged earlier
            // with commit false.
            this.editor.putBoolean(key, value).apply();
        } else {
            // Without apply the value stays only in the editor, so getBoolean keeps returning the
            // old value until some later put applies.
            this.editor.putBoolean(key, value);
        }
    }

    public String getString(final String key, final String defaultValue) {
        return this.preferences.getString(key, defaultValue);
    }

    public void putString(final String key, final String value, final boolean commit) {
        if (commit) {
            this.editor.putString(key, value).apply();
        } else {
            this.editor.putString(key, value);
        }
    }

    public int getInt(final String key, final int defaultValue) {
        return this.preferences.getInt(key, defaultValue);
    }

    public void putInt(final String key, final int value, final boolean commit) {
        if (commit) {
            this.editor.putInt(key, value).apply();
        } else {
            this.editor.putInt(key, value);
        }
    }
}
