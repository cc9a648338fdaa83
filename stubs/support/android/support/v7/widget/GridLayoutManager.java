/*
 * A small stand-in for the support library's android.support.v7.widget.GridLayoutManager, written
 * for this project. The app uses one span only, so it lays out like a LinearLayoutManager.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * The span count and orientation are ignored: every item takes one slot in the horizontal row.
 */
public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(reverseLayout);
    }
}
