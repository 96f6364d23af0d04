package com.IXVIVAN;

/**
 * What PlaylistManager is doing or last did with the playlist; stored in preferences by name.
 */
enum PlaylistStatus
{
	/**
	 * Statuses are stored by name, so renaming a constant loses what was stored under the old
	 * name.
	 */
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
