/*
 * Callbacks for scroll offset with first and last child flags, scroll stop, and ScrollDirection
 * changes.
 */
package com.cyleto.apps.magazines.viewer.utilities;

public interface ScrollListener {
    public void onScrolled(int vertical, boolean firstChild, boolean lastChild);
    public void onScrollStopped();
    public void onScrollDirectionChanged(ScrollDirection direction);
}
