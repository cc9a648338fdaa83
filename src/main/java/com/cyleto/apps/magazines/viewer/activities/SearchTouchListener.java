/*
 * Gives the search field focus and a visible cursor on every touch event. It sets the static
 * drawableTouched flag when a touch ends while a right-hand drawable is shown.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.view.MotionEvent;
import android.view.View;

class SearchTouchListener implements View.OnTouchListener {
    final SearchActivity activity;

    /**
     * Returns false so the field still handles the touch itself.
     */
    public boolean onTouch(View v, MotionEvent event) {
        // This runs for every motion event, including moves, not only the first touch down.
        this.activity.searchInput.requestFocus();
        this.activity.searchInput.setCursorVisible(true);
        // Index 2 is the right drawable. The flag is set only on ACTION_UP when that drawable
        // exists, and it is not reset here.
        if (!(this.activity.searchInput.getCompoundDrawables()[2] == null || event.getAction() != MotionEvent.ACTION_UP)) {
            SearchActivity.drawableTouched = true;
        }
        return false;
    }

    SearchTouchListener(SearchActivity activity) {
        this.activity = activity;
    }
}
