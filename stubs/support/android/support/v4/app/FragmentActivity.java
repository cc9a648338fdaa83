/*
 * A small stand-in for the support library's android.support.v4.app.FragmentActivity, written for
 * this project. It is a platform Activity whose fragments are the platform's own.
 */
package android.support.v4.app;

import android.app.Activity;

/**
 * Activity base class of the app's screens.
 */
public class FragmentActivity extends Activity {

    /** The fragment manager, wrapping getFragmentManager(). */
    public FragmentManager getSupportFragmentManager() {
        // A new wrapper each call; the library returns one manager per activity.
        return new FragmentManager(getFragmentManager());
    }
}
