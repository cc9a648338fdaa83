/*
 * Draws a divider drawable below each visible child of a vertical RecyclerView and reserves
 * matching space under each item. For horizontal lists it draws nothing and reserves an 8 dp gap
 * to the right of each item instead. The divider comes from the theme's listDivider attribute,
 * read once in the constructor. The orientation set there, or later through setOrientation, picks
 * the branch in both onDraw and getItemOffsets, so the reserved gap and the drawn line stay
 * matched.
 */
package com.cyleto.apps.magazines.viewer.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int orientation;
    private Context context;

    public DividerItemDecoration(Context context, int orientation) {
        // Resolves the theme's list divider drawable; the styled-attribute array is recycled right
        // after the drawable is taken.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
        this.context = context;
    }

    public void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants are accepted, so onDraw and getItemOffsets
        // can treat anything that is not VERTICAL as horizontal.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height, filling exactly the gap getItemOffsets reserved;
            // horizontally it spans the parent minus its left and right padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    // Horizontal lists draw no divider; spacing comes from the item offsets only.
    public void drawHorizontal(Canvas c, RecyclerView parent) {

    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            // Horizontal items get an 8 dp gap on their right, converted to pixels through
            // AppUtils with the stored context.
            outRect.set(0, 0, (int) AppUtils.dpToPx(8.0F, context), 0);
        }
    }
}
