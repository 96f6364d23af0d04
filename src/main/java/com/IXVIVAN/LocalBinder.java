package com.IXVIVAN;

import android.os.Binder;

/**
 * Hands a bound client the service itself, within this process.
 */
final class LocalBinder<T> extends Binder
{
	/**
	 * This is the instance the binder was made with, and getService returns it unchanged.
	 */
	private final T service;

	LocalBinder(T service)
	{
		this.service = service;
	}

	T getService()
	{
		return service;
	}
}
