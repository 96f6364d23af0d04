/*
 * Stand-in for the support library's RecyclerView, which no registry serves: a ViewGroup that
 * shows every item of its adapter, measured and placed by its LayoutManager. It keeps only the
 * members that the app calls; it does not scroll or recycle views.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    private final Recycler recycler = new Recycler();
    private LayoutManager layout;
    private Adapter<?> adapter;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLayoutManager(LayoutManager manager) {
        if (layout != null && isAttachedToWindow()) {
            layout.onDetachedFromWindow(this, recycler);
        }
        layout = manager;
        manager.recyclerView = this;
        if (isAttachedToWindow()) {
            manager.onAttachedToWindow(this);
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        // A null adapter throws here; the library accepts null and clears the list.
        adapter.recyclerView = this;
        populate();
    }

    /** Makes and binds a view for each item of the adapter. */
    @SuppressWarnings("unchecked")
    void populate() {
        removeAllViews();
        Adapter<ViewHolder> items = (Adapter<ViewHolder>) adapter;
        for (int position = 0; position < items.getItemCount(); position++) {
            // The view type is always 0 here; the library passes getItemViewType(position).
            ViewHolder holder = items.onCreateViewHolder(this, 0);
            items.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (layout != null) {
            layout.onAttachedToWindow(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (layout != null) {
            layout.onDetachedFromWindow(this, recycler);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        int content = layout == null ? 0
                : layout.measureChildren(this, width - getPaddingLeft() - getPaddingRight());
        setMeasuredDimension(width, resolveSize(content + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (layout != null) {
            layout.layoutChildren(this);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params) {
        return new MarginLayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams params) {
        return params instanceof MarginLayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                // Rebuilds every view at once; the library defers the rebind to the next layout
                // pass.
                recyclerView.populate();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        /** Called when the RecyclerView joins a window; subclasses may look at it then. */
        public void onAttachedToWindow(RecyclerView view) {
        }

        /** Called when the RecyclerView leaves its window. */
        public void onDetachedFromWindow(RecyclerView view, Recycler recycler) {
        }

        /** Measures the children for the given content width and returns the content height. */
        abstract int measureChildren(RecyclerView parent, int width);

        /** Places the measured children. */
        abstract void layoutChildren(RecyclerView parent);
    }

    public static final class Recycler {
    }
}
