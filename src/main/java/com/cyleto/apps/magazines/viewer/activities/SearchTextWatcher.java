/*
 * Keeps the clear button's visibility in line with whether the field has text, and marks the query
 * as changed. Only onTextChanged does any work; the other two callbacks are empty.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
    final SearchActivity activity;

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * VISIBLE shows the clear button and INVISIBLE hides it without changing the layout. Any edit
     * sets queryChanged, including setText calls made in code.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The field is read directly rather than through s, and an empty field hides the button.
        this.activity.clearButton.setVisibility(TextUtils.isEmpty(this.activity.searchInput.getText()) ? View.INVISIBLE : View.VISIBLE);
        this.activity.queryChanged = true;
    }

    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }
}
