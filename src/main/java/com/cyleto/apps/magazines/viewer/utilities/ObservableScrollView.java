/*
 * Three ScrollView hooks feed one ScrollListener. onScrollChanged sends the offset and edge flags,
 * and sends the direction when it turns; onLayout sends top and bottom at once for content shorter
 * than the view; onTouchEvent ends each touch with a stop. The direction field is the state they
 * share: scrolling moves it, and a lifted or cancelled touch resets it to STOP.
 */
package com.cyleto.apps.magazines.viewer.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling to a ScrollListener: the offset with whether it is at the
 * top or the bottom, each change of direction, and the end of a touch scroll.
 */
public class ObservableScrollView extends ScrollView {

    private ScrollListener callbacks;
    /**
     * Because a finished touch puts it back to STOP, the first move of the next gesture is always
     * reported as a change.
     */
    private ScrollDirection direction = ScrollDirection.STOP;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ScrollListener listener) {
        callbacks = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks == null) {
            return;
        }
        // At the bottom when the visible part reaches the end of the single child.
        View child = getChildAt(0);
        // Example: offset 500 in an 800-pixel view over a child ending at 1300 gives 1300 >= 1300,
        // so it is at the bottom; with no child it is never at the bottom.
        boolean atBottom = child != null && t + getHeight() >= child.getBottom();
        callbacks.onScrolled(t, t == 0, atBottom);

        // A growing offset moves the content down the page, a shrinking one up.
        ScrollDirection newDirection = t > oldt ? ScrollDirection.DOWN
                : t < oldt ? ScrollDirection.UP : direction;
        // An unchanged offset keeps the old direction, so listeners hear only real turns.
        if (newDirection != direction) {
            direction = newDirection;
            callbacks.onScrollDirectionChanged(direction);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Content that does not fill the view cannot be scrolled: its end is already in sight.
        View child = getChildAt(0);
        if (callbacks != null && child != null && child.getHeight() <= getHeight()) {
            callbacks.onScrolled(getScrollY(), true, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scroll view handles the event first, and its result is returned unchanged.
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (callbacks != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            direction = ScrollDirection.STOP;
            callbacks.onScrollStopped();
        }
        return handled;
    }
}
