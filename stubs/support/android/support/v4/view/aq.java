/*
 * A small stand-in for the support library's menu-item action-expand listener
 * (android.support.v4.view.aq), written for this project. It is a platform
 * MenuItem.OnActionExpandListener, so it can be set on a MenuItem directly.
 */
package android.support.v4.view;

import android.view.MenuItem;

/**
 * a is called when the action view expands, b when it collapses.
 */
public interface aq extends MenuItem.OnActionExpandListener {

    boolean a(MenuItem item);

    boolean b(MenuItem item);

    @Override
    default boolean onMenuItemActionExpand(MenuItem item) {
        return a(item);
    }

    @Override
    default boolean onMenuItemActionCollapse(MenuItem item) {
        return b(item);
    }
}
