/*
 * Asks the input method manager to show the soft keyboard for SearchActivity's search field, with
 * flags 0; as a Runnable it can be posted to run later.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final SearchActivity activity;

    public void run() {
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.activity.searchInput, 0);
    }

    ShowKeyboardRunnable(SearchActivity activity) {
        this.activity = activity;
    }
}
