/*
 * Forwards the position of each clicked drawer row to DrawerActivity.selectItem, which maps it to
 * Discover, Downloads or a category screen; the view and id arguments are not used.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the screen of the drawer row that was clicked. The header row is not enabled, so it
 * never arrives here.
 */
class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final DrawerActivity activity;

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.selectItem(position);
    }

    DrawerItemClickListener(DrawerActivity activity) {
        this.activity = activity;
    }
}
