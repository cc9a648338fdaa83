/*
 * Scroll listener that jumps the row back to its last item (index lastIndex − 1) after every
 * scroll, which keeps a padded row pinned to its end.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.support.v7.widget.RecyclerView;

class ScrollToEndListener extends RecyclerView.OnScrollListener {

    final HomeFragment home;
    private final int lastIndex;

    ScrollToEndListener(final HomeFragment home, int lastIndex) {
        this.home = home;
        this.lastIndex = lastIndex;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView,
                           int dx, int dy) {
        recyclerView.scrollToPosition(lastIndex - 1);
        super.onScrolled(recyclerView, dx, dy);
    }

}
