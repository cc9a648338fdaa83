/*
 * A small stand-in for the support library's android.support.v7.widget.LinearLayoutManager,
 * written for this project. It only carries the reverse flag that RecyclerView lays its
 * horizontal row out by; the orientation constants are those DividerItemDecoration reads.
 */
package android.support.v7.widget;

/**
 * Single-row layout, optionally reversed.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final boolean reverseLayout;

    /**
     * Only this package can construct it, unlike the support class.
     */
    LinearLayoutManager(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
    }
}
