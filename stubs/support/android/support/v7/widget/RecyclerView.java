/*
 * A small stand-in for the support library's android.support.v7.widget.RecyclerView, written for
 * this project. It recycles nothing: it keeps one view per adapter item in a single horizontal
 * scrolling row, the only layout the app asks for.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its adapter's items out in one horizontal row, inside its padding, with the decorations'
 * offsets around each item. A reversed layout manager puts item 0 at the end and the row's scroll
 * range below zero. Scrolls by touch drag and by scrollToPosition, and reports every scroll change
 * to its OnScrollListeners.
 */
public class RecyclerView extends ViewGroup {

    private Adapter<?> adapter;
    private boolean reversed;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> listeners = new ArrayList<>();
    /** Row width (items, offsets, margins, padding) and how far it can scroll. */
    private int content;
    private int range;
    /** Position asked for by scrollToPosition before the current children were laid out, or -1. */
    private int pending = -1;
    private boolean laidOut;
    /** Last touch x. */
    private float last;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Scrolls just enough to show that item; a negative position is ignored. */
    public void scrollToPosition(int position) {
        if (position >= 0 && laidOut) {
            show(position);
        } else if (position >= 0) {
            pending = position;
        }
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        listeners.add(listener);
    }

    public void setLayoutManager(LayoutManager layout) {
        reversed = layout instanceof LinearLayoutManager && ((LinearLayoutManager) layout).reverseLayout;
        requestLayout();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.recycler = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recycler = this;
        }
        populate();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    /** Nothing to do: the size is always measured from the items. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Makes one holder per item and adds the item views as children, in adapter order. */
    private void populate() {
        removeAllViews();
        laidOut = false;
        if (adapter != null) {
            addItems(adapter);
        }
    }

    private <VH extends ViewHolder> void addItems(Adapter<VH> adapter) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The view type passed is always 0, and getItemViewType is never called; the support
            // adapter passes getItemViewType(position), whose default is also 0.
            VH holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    /** Sum of the decorations' offsets for the item at position. */
    private Rect offsets(int position) {
        Rect total = new Rect();
        Rect one = new Rect();
        for (ItemDecoration decoration : decorations) {
            one.setEmpty();
            decoration.getItemOffsets(one, position, this);
            total.set(total.left + one.left, total.top + one.top, total.right + one.right, total.bottom + one.bottom);
        }
        return total;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int sum = 0;
        int max = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect o = offsets(i);
            measureChildWithMargins(child, free, o.left + o.right, heightSpec, o.top + o.bottom);
            sum += o.left + o.right + child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            max = Math.max(max, o.top + o.bottom + child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        int width = sum + getPaddingLeft() + getPaddingRight();
        int height = max + getPaddingTop() + getPaddingBottom();
        content = width;
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = r - l;
        // A reversed row runs from the end padding towards the start.
        int pos = reversed ? size - getPaddingRight() : getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect o = offsets(i);
            int w = child.getMeasuredWidth();
            int before = o.left + lp.leftMargin;
            int length = before + w + o.right + lp.rightMargin;
            pos = reversed ? pos - length : pos + length;
            int x = (reversed ? pos : pos - length) + before;
            int y = getPaddingTop() + o.top + lp.topMargin;
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
        }
        range = Math.max(0, content - size);
        laidOut = true;
        scrollTo(getScrollX(), getScrollY());
        if (pending >= 0) {
            int position = pending;
            pending = -1;
            show(position);
        }
    }

    /** Scrolls the least distance that brings the item at position (clamped) into view. */
    private void show(int position) {
        View child = getChildAt(Math.min(position, getChildCount() - 1));
        if (child == null) {
            return;
        }
        int first = getScrollX() + getPaddingLeft();
        int end = getScrollX() + getWidth() - getPaddingRight();
        int d = Math.min(0, child.getLeft() - first);
        if (d == 0) {
            d = Math.max(0, child.getRight() - end);
        }
        scrollBy(d, 0);
    }

    /** Keeps the scroll horizontal and inside its range. */
    @Override
    public void scrollTo(int x, int y) {
        // Unlike the support RecyclerView, which ignores scrollTo and never moves its own scroll
        // position, this one scrolls by the View scroll offset; x is clamped to min through min +
        // range and y to 0, so with a reversed row and range 300 a request for 50 lands at 0 and
        // one for -400 lands at -300.
        int min = reversed ? -range : 0;
        super.scrollTo(Math.max(min, Math.min(min + range, x)), 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only onScrolled is reported; this listener has no onScrollStateChanged, which the
        // support listener also gets.
        for (OnScrollListener listener : listeners) {
            listener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    /** Takes over a drag along the row once it passes the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float p = e.getX();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            last = p;
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(p - last) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // No fling or nested scrolling here, unlike the support class: the row stops moving as
        // soon as the finger lifts.
        float p = e.getX();
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
            int d = (int) (last - p);
            scrollBy(d, 0);
            last -= d;
        } else {
            last = p;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** Makes the item views; notifyDataSetChanged makes them all again. */
    public static abstract class Adapter<VH extends ViewHolder> {
        private RecyclerView recycler;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recycler != null) {
                recycler.populate();
            }
        }
    }

    /** Adds space around items and draws under them. */
    public static abstract class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent) {
        }

        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /** Told of every scroll change. */
    public static abstract class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Layout parameters of the item views. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** Chooses how the items are laid out; see LinearLayoutManager. */
    public static abstract class LayoutManager {
    }

    /** Holds one item's view; RecyclerView adds itemView as its child. */
    public static abstract class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
