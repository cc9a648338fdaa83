/*
 * Keeps SearchActivity's static search state in step with the expand and collapse events of the
 * action item. Collapse rebuilds the options menu, so onCreateOptionsMenu runs again and puts
 * searchQuery into the new field. Both methods return true, which lets the item expand or
 * collapse.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.cyleto.apps.magazines.viewer.screens.CardGridFragment;
import com.cyleto.apps.magazines.viewer.screens.HomeFragment;
import com.cyleto.apps.magazines.viewer.model.MagazineListType;
import com.cyleto.apps.magazines.widget.R;

class SearchMenuItemListener implements MenuItem.OnActionExpandListener {
    final SearchActivity activity;

    /**
     * The stored query is cleared only when a HomeFragment is current. The expanded flag is always
     * cleared.
     */
    public boolean onMenuItemActionCollapse(MenuItem item) {
        if (this.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment) {
            SearchActivity.searchQuery = "";
        }
        SearchActivity.searchExpanded = false;
        // The rebuilt menu reads searchExpanded as false, so it does not expand the item again.
        this.activity.invalidateOptionsMenu();
        return true;
    }

    /**
     * A leftover query is cleared unless the current fragment is a CardGridFragment already
     * showing SEARCH results. Focus and the cursor are always restored.
     */
    public boolean onMenuItemActionExpand(MenuItem item) {
        Fragment currentFragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Any other fragment, such as a SearchFragment or a HomeFragment, keeps the stored query
        // and the field's text.
        if ((currentFragment instanceof CardGridFragment) && ((CardGridFragment) currentFragment).getCardType() != MagazineListType.SEARCH) {
            SearchActivity.searchQuery = "";
            this.activity.searchInput.setText("");
        }
        this.activity.searchInput.requestFocus();
        this.activity.searchInput.setCursorVisible(true);
        return true;
    }

    SearchMenuItemListener(SearchActivity activity) {
        this.activity = activity;
    }
}
