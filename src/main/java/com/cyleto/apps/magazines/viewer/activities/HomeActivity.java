/*
 * Adds the first Discover screen on first creation, using HomeFragment.newInstance(false), whereas
 * choosing Discover in the drawer uses newInstance(true).
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.os.Bundle;

import com.cyleto.apps.magazines.viewer.screens.HomeFragment;
import com.cyleto.apps.magazines.widget.R;

/**
 * The launcher activity, also opened by the widget's header (its extra_widget_id is not needed
 * here). It starts on Discover, fetched from the service.
 */
public class HomeActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            // selectedIndex already starts at 0 in DrawerActivity, matching this Discover screen.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, HomeFragment.newInstance(false), HomeFragment.TAG).commit();
        }
    }
}
