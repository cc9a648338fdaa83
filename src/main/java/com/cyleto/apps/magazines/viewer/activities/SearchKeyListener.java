/*
 * Turns Enter or Search on the query field into a search. It reads the field and moves the cursor
 * to the end, and for a non-blank query calls performSearch on the activity. It then collapses the
 * action item and stores the query and the expanded state in SearchActivity's static fields.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {
    final SearchActivity activity;
    private final MenuItem menuItem;

    /**
     * Reacts only to key-down of Enter or Search. Returning false lets other keys reach the field.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (!(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
            return false;
        }
        String query = this.activity.searchInput.getText().toString();
        // Writing the text back and selecting its length puts the cursor at the end.
        this.activity.searchInput.setText(query);
        this.activity.searchInput.setSelection(query.length());
        // A query of only whitespace is not searched, and the key is not consumed.
        if (TextUtils.isEmpty(query.trim())) {
            return false;
        }
        // Collapses the action view and records the query only after the search has been started.
        this.activity.performSearch(query);
        this.menuItem.collapseActionView();
        // Set after collapseActionView, because the collapse listener clears searchQuery while a
        // HomeFragment is still current, which would otherwise wipe the query just searched.
        SearchActivity.searchQuery = query;
        SearchActivity.searchExpanded = false;
        return true;
    }

    SearchKeyListener(SearchActivity activity, MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
    }
}
