package com.IXVIVAN;

import android.content.Context;
import android.preference.PreferenceManager;

final class LayoutUtils
{
	/** Key of the settings' checkbox that turns adaptive columns on and off. */
	static final String ADAPTIVE_COLUMNS = "adaptive_columns";

	private LayoutUtils()
	{
	}

	/**
	 * Adaptive columns are on unless the user has unchecked the setting, because a missing key
	 * reads as true.
	 */
	static boolean useAdaptiveColumns(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ADAPTIVE_COLUMNS, true);
	}

	/** The grid width, in pixels, that the minimum column count is drawn for. */
	static int getReferenceGridWidth(Context context)
	{
		return context.getResources().getDimensionPixelSize(R.dimen.reference_grid_width);
	}
}
