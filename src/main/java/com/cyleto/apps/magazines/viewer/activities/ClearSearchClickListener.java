package com.cyleto.apps.magazines.viewer.activities;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
    final SearchActivity activity;

    /**
     * Clears the field and the shared static query together, so the two stay in step.
     */
    public void onClick(View v) {
        this.activity.searchInput.setText("");
        SearchActivity.searchQuery = "";
        // Invisible rather than gone, so the button keeps its layout space.
        this.activity.clearButton.setVisibility(View.INVISIBLE);
    }

    ClearSearchClickListener(SearchActivity activity) {
        this.activity = activity;
    }
}
