package com.IXVIVAN;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager
{
    protected int spanCount; //keeps a reference to the passed in span count
	protected WeakReference<RecyclerView> recyclerRef = new WeakReference<RecyclerView>(null);
	/**
	 * Creates a vertical GridLayoutManager
	 *
	 * @param context   Current context, will be used to access resources.
	 * @param spanCount The number of columns in the grid
	 */
	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}
	
	/**
	 * Computes a span count for the available width, aiming at a target cell width
	 * and starting from the wanted minimum span count.
	 *
	 * @param minimumSpanCount wanted minimum number of spans for this layout manager
	 * @return the computed span count.
	 */
	protected final int computeSpanCount(int minimumSpanCount) {
		RecyclerView recycler = recyclerRef.get();
		if (null == recycler)
			return minimumSpanCount;
		
		// A width of 0 means the view has not been measured yet, so a listener recomputes after
		// the next layout.
		if (0 == recycler.getWidth()) {
			// the layout has no width yet, so we wait for the next layout pass
			recycler.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(recycler));
			
			return minimumSpanCount;
		}
		
		Context context = recycler.getContext();
		
		if (LayoutUtils.useAdaptiveColumns(context)) {
			int widthAvailable = recycler.getWidth();
			
			// target cell width for the minimum span count
			int targetCellWidth = LayoutUtils.getReferenceGridWidth(context) / minimumSpanCount;
			
			int calculatedSpanCount = minimumSpanCount;
			
			int previousDiff = Integer.MAX_VALUE;
			int currentDiff = Integer.MAX_VALUE;
			
			// try to choose at least minimumSpanCount
			for(int i = 0; i < 9; i++) { // magic number is number of attempts
				int candidate = minimumSpanCount + i;
				// Integer division. With a width of 1000 and a target of 400, 2 spans give 100 and
				// 3 spans give 67.
				int targetDiff = Math.abs((widthAvailable / candidate) - targetCellWidth);
				
				if (targetDiff < currentDiff) {
					calculatedSpanCount = candidate;
					currentDiff = targetDiff;
				} else if (targetDiff > previousDiff) {
					// choosing a better value than a previous was not possible, so don't keep trying
					break;
				}
				
				previousDiff = targetDiff;
			}
			
			return calculatedSpanCount;
		}
		
		return minimumSpanCount;
	}

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);

        this.spanCount = spanCount;
    }
	
	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		
		recyclerRef = new WeakReference<>(view);
		// The field spanCount is only set through setSpanCount. Until then it holds 0, and a 0
		// reaching computeSpanCount's adaptive branch would divide by zero.
		setSpanCount(computeSpanCount(spanCount));
	}
	
	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		
		recyclerRef = new WeakReference<>(null);
	}
	
	/**
	 * The listener removes itself on its first call, so each registration recomputes the span
	 * count exactly once.
	 */
	protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private RecyclerView recyclerView;
		
		public SpanCountLayoutListener(RecyclerView view) {
			this.recyclerView = view;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public final void onGlobalLayout() {
			// using proper way to remove listener according to api level
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			else
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			
			GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
			
			// This reads the enclosing manager's recyclerRef, so it falls back to spanCount if the
			// view was detached in the meantime.
			manager.setSpanCount(computeSpanCount(spanCount));
		}
	}
}
