/*
 * Shows the app's preference screen, including the version as a summary, an open-source license
 * dialog and sign-in rules for the subscribed and favorite list boxes. Clicking build details
 * opens the license dialog through the license listeners. Those listeners share dialogShowing and
 * the static licenseOpen with this class, so a dialog that was open before recreation is shown
 * again. onSignInPrefChanged launches the sign-in app with request code 1 when a box is checked
 * without an account. onActivityResult then rechecks the pending box on success, or unchecks it
 * and turns off auto download on cancel.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cyleto.apps.magazines.widget.R;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;

public class SettingsFragment extends PreferenceFragment {
	/**
	 * True while the license dialog is up; showLicenses checks it so that only one dialog is
	 * created.
	 */
	boolean dialogShowing = false;
	/**
	 * Static so the value outlives a single fragment instance; onCreate reopens the dialog when it
	 * is set and saved state exists.
	 */
	static boolean licenseOpen = false;
	private ProgressDialog progressDialog = null;
	/**
	 * Key of the list box waiting for the sign-in result; written by updateSignInPrefs.
	 */
	private String pendingKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		addPreferences();
		showVersion();
		// Saved state is required here, so opening settings afresh does not show a dialog still
		// flagged by an earlier instance.
		if (savedInstanceState != null) {
			if (licenseOpen) {
				showLicenses();
			}
		}
		findPreference(getString(R.string.preferences_build_details_key))
				.setOnPreferenceClickListener(new LicenseClickListener(this));
		// One listener instance serves both the subscribed box and the favorite box.
		SignInClickListener signInListener = new SignInClickListener(this);
		findPreference(getString(R.string.preferences_subscribed_list_key))
				.setOnPreferenceClickListener(signInListener);
		findPreference(getString(R.string.preferences_favorit_list_key))
				.setOnPreferenceClickListener(signInListener);
	}

	/**
	 * Called when the subscribed or favourite list box changed. Checking one without an account
	 * asks the sign-in app (an explicit component of the package onActivityResult checks). Without
	 * the app there is nothing to ask, and the box stays unchecked.
	 */
	void onSignInPrefChanged(String key, boolean checked) {
		// updateSignInPrefs runs first: it records key as pendingKey and, with no account,
		// unchecks key before sign-in is asked for.
		updateSignInPrefs(key);
		if (checked && TextUtils.isEmpty(AppUtils.getAccountName(getActivity()))) {
			Intent signIn = getActivity().getPackageManager()
					.getLaunchIntentForPackage("com.osp.app.signin");
			if (signIn != null) {
				// The launch intent carries NEW_TASK, which would cancel the result at once.
				signIn.setFlags(0);
				startActivityForResult(signIn, 1);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results whose intent names the sign-in package are handled; all others go straight
		// to the superclass.
		if (data != null) {
			if (data.getComponent().getPackageName()
					.equals("com.osp.app.signin")) {
				if (resultCode == Activity.RESULT_OK) {
					// On OK, the pending box is checked again through the recheck flag, even if no
					// account name is found yet.
					updateSignInPrefs(pendingKey, true);
				}
				// On cancel, the pending box and auto download are unchecked and auto download is
				// disabled.
				if (resultCode == Activity.RESULT_CANCELED) {
					((CheckBoxPreference) findPreference(pendingKey))
							.setChecked(false);
					((CheckBoxPreference) findPreference(getString(R.string.preferences_auto_download_key)))
							.setChecked(false);
					((CheckBoxPreference) findPreference(getString(R.string.preferences_auto_download_key)))
							.setEnabled(false);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addPreferences() {
		addPreferencesFromResource(R.xml.pref_notification);
	}

	private void showVersion() {
		String version = null;
		try {
			version = getActivity()
					.getPackageManager()
					.getPackageInfo(getActivity().getPackageName(),
							0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the version name cannot be read or is empty, "1.0" is shown instead.
		if (!TextUtils.isEmpty(version)) {
			findPreference(getString(R.string.preferences_key_version))
					.setSummary(version);
		} else {
			findPreference(getString(R.string.preferences_key_version))
					.setSummary("1.0");
		}
	}

	/**
	 * Records key as pendingKey for the sign-in result. Auto download stays enabled only while the
	 * subscribed or favorite list is checked. If recheck[0] is true, key is checked again even after
	 * being unchecked for a missing account.
	 */
	private void updateSignInPrefs(String key, boolean... recheck) {
		this.pendingKey = key;
		// Both states are read before key may be unchecked below, so auto download follows the
		// boxes as they were on entry. Example: subscribed is checked, there is no account and key
		// is subscribed; subscribed reads true, key is unchecked, and auto download stays enabled.
		boolean subscribed = ((CheckBoxPreference) findPreference(getString(R.string.preferences_subscribed_list_key)))
				.isChecked();
		boolean favorite = ((CheckBoxPreference) findPreference(getString(R.string.preferences_favorit_list_key)))
				.isChecked();

		// Without an account, key is unchecked; a null key skips this step.
		if (TextUtils.isEmpty(AppUtils.getAccountName(getActivity()))) {
			if (key != null) {
				((CheckBoxPreference) findPreference(key)).setChecked(false);
			}
		}
		if (!subscribed && !favorite) {
			((CheckBoxPreference) findPreference(getString(R.string.preferences_auto_download_key)))
					.setChecked(false);
			((CheckBoxPreference) findPreference(getString(R.string.preferences_auto_download_key)))
					.setEnabled(false);
		} else {
			((CheckBoxPreference) findPreference(getString(R.string.preferences_auto_download_key)))
					.setEnabled(true);
		}
		// recheck is optional; only a first value of true rechecks key, and an empty or null key
		// skips the recheck.
		if (!TextUtils.isEmpty(key)) {
			if (recheck.length > 0) {
				if (recheck[0]) {
					((CheckBoxPreference) findPreference(key)).setChecked(true);
				}
			}
		}
	}

	public void showLicenses() {
		// The license page is loaded from a string resource into a WebView that becomes the
		// dialog's content.
		WebView view = new WebView(getActivity());
		view.loadDataWithBaseURL(null,
				getString(R.string.settings_opensource_html), "text/html",
				"utf-8", null);
		// Only one dialog is created while dialogShowing is set; the cancel and dismiss listeners
		// clear the flag.
		if (!this.dialogShowing) {
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle(
							getString(R.string.preferences_lisence_dialog_title))
					.setCancelable(true).setView(view)
					.setPositiveButton(R.string.ok, new LicenseDismissListener(this))
					.create();

			// Touching outside cancels the dialog, and LicenseCancelListener then clears both
			// flags.
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new LicenseCancelListener(this));
			dialog.show();
			this.dialogShowing = true;
		}
	}

}
