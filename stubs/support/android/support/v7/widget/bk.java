/*
 * A small stand-in for the support library's RecyclerView view holder (android.support.v7.widget.bk),
 * written for this project.
 */
package android.support.v7.widget;

import android.view.View;

/**
 * Holds one item's view; RecyclerView adds itemView as its child.
 */
public abstract class bk {

    public final View itemView;

    public bk(View itemView) {
        this.itemView = itemView;
    }
}
