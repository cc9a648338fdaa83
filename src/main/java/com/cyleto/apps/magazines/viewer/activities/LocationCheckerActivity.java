/*
 * Makes sure coarse location is granted, through an explanation dialog when it is missing, and
 * then starts LocationCheckRunnable on a new thread. The cancel button and a refused permission
 * both finish the activity, so the lookup starts only once the permission is held. The handler is
 * created before any lookup can start, so the background work always finds it set.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.cyleto.apps.magazines.widget.R;

/**
 * Opened by the widget's location states with extra_widget_id. It asks for coarse location when
 * it is not granted, then looks the country up off the main thread; LocationHandler acts on the
 * answer.
 */
public class LocationCheckerActivity extends Activity {
    LocationHandler handler;
    int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new LocationHandler(this);
        // Defaults to 0 when the intent carries no widget id.
        widgetId = getIntent().getIntExtra("extra_widget_id", 0);
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The dialog cannot be dismissed by tapping outside or Back, so the user must choose
            // one of the two buttons.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.location_permission_message)
                    .setPositiveButton(R.string.ok, new PermissionRequestListener(this))
                    .setNegativeButton(android.R.string.cancel, new FinishOnClickListener(this))
                    .setCancelable(false)
                    .show();
        } else {
            checkLocation();
        }
    }

    /**
     * 159357 is the code PermissionRequestListener asks with. A refusal closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 159357) {
            // An empty grantResults, which Android gives when the request is interrupted, is
            // treated as a refusal and closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkLocation();
            } else {
                finish();
            }
        }
    }

    private void checkLocation() {
        // Each call starts a new thread.
        new Thread(new LocationCheckRunnable(this)).start();
    }

    void onLocationUnavailable() {
        // The activity finishes right after the message, with no retry.
        Toast.makeText(this, R.string.location_unavailable_message, Toast.LENGTH_LONG).show();
        finish();
    }
}
