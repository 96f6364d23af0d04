/*
 * Stand-in for the support library's GridLayoutManager, which no registry serves: it places the
 * RecyclerView's children in rows of spanCount equal columns. Only the members the app calls.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

/**
 * Places the parent's children in rows of spanCount equal-width cells, each row as tall as its
 * tallest child with margins; layoutChildren reuses the cellWidth that measureChildren stores.
 * Unlike the library class, it lays out every child, each one span wide.
 */
public class GridLayoutManager extends RecyclerView.LayoutManager {
    private int spanCount;
    private int cellWidth;

    public GridLayoutManager(Context context, int spanCount) {
        setSpanCount(spanCount);
    }

    public void setSpanCount(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        if (spanCount != this.spanCount) {
            this.spanCount = spanCount;
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }
    }

    public int getSpanCount() {
        return spanCount;
    }

    @Override
    int measureChildren(RecyclerView parent, int width) {
        cellWidth = width / spanCount;
        int height = 0;
        int rowHeight = 0;
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = Math.max(0, cellWidth - params.leftMargin - params.rightMargin);
            child.measure(View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
            if (i % spanCount == spanCount - 1 || i == count - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        return height;
    }

    @Override
    void layoutChildren(RecyclerView parent) {
        int top = parent.getPaddingTop();
        int rowHeight = 0;
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int left = parent.getPaddingLeft() + (i % spanCount) * cellWidth + params.leftMargin;
            int childTop = top + params.topMargin;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
            if (i % spanCount == spanCount - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }
}
