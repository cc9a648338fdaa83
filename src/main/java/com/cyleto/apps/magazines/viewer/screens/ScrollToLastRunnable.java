package com.cyleto.apps.magazines.viewer.screens;

import android.support.v7.widget.RecyclerView;

/**
 * Runnable that passes the index of the last magazine in the card at position to the recycler
 * view.
 */
class ScrollToLastRunnable implements Runnable {
    final HomeFragment fragment;
    private final RecyclerView recyclerView;
    private final int position;

    ScrollToLastRunnable(HomeFragment fragment, RecyclerView recyclerView, int position) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.position = position;
    }

    @Override
    public void run() {
        // A group with no magazines yields -1 here.
        recyclerView.scrollToPosition(fragment.cards.get(position).getMagazines().size() - 1);
    }
}
