/*
 * Runnable that scrolls the given RecyclerView to index lastIndex − 1; HomeFragment posts it with
 * a 200 ms delay.
 */
package com.cyleto.apps.magazines.viewer.screens;

import android.support.v7.widget.RecyclerView;

class ScrollToEndTask implements Runnable {

    final HomeFragment home;
    private final RecyclerView recyclerView;
    private final int lastIndex;

    ScrollToEndTask(final HomeFragment home, RecyclerView recyclerView, int lastIndex) {
        this.home = home;
        this.recyclerView = recyclerView;
        this.lastIndex = lastIndex;
    }

    @Override
    public void run() {
        recyclerView.scrollToPosition(lastIndex - 1);
    }
}
