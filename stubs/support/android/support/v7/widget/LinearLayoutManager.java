/*
 * A small stand-in for the support library's android.support.v7.widget.LinearLayoutManager,
 * written for this project. It only carries the orientation and the reverse flag that
 * RecyclerView lays its row out by.
 */
package android.support.v7.widget;

/**
 * Single-row layout: horizontal or vertical, optionally reversed.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final int orientation;
    final boolean reverseLayout;

    LinearLayoutManager(int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }
}
