/*
 * Keeps only the MenuItem and ignores the field and the text passed to onImeBack. Collapsing runs
 * the item's collapse listener, which decides whether the stored query survives.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.view.MenuItem;

import com.cyleto.apps.magazines.viewer.custom.views.ImeBackListener;
import com.cyleto.apps.magazines.viewer.custom.views.SamAutoCompleteTextView;

/**
 * Collapses the search item when Back hides the keyboard of the search field.
 */
class SearchImeBackListener implements ImeBackListener {
    private final MenuItem menuItem;

    public void onImeBack(SamAutoCompleteTextView editText, String text) {
        this.menuItem.collapseActionView();
    }

    SearchImeBackListener(MenuItem menuItem) {
        this.menuItem = menuItem;
    }
}
