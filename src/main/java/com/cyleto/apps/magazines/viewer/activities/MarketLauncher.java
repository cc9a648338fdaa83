/*
 * Chooses between launching an installed app and opening its store page for the package named in
 * the intent, then finishes, so the activity never shows any content of its own.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.app.Activity;
import android.os.Bundle;

import com.cyleto.apps.magazines.viewer.utilities.AppUtils;

/**
 * Opened by a widget slot with extra_package_name: starts the installed magazine app, else opens
 * its store page, and closes at once.
 */
public class MarketLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra("extra_package_name");
        if (AppUtils.isPackageInstalled(this, packageName)) {
            startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
        } else {
            // The store URI is built by appending the package name directly.
            AppUtils.openUri(this, "samsungapps://ProductDetail/" + packageName);
        }
        finish();
    }
}
