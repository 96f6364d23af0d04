package com.IXVIVAN;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkUtils
{
	private NetworkUtils()
	{
	}

	/** Whether the device has a connected network, asked of the application's ConnectivityManager. */
	static boolean isConnected()
	{
		// It asks the current application rather than a caller's context, so an application must
		// be running.
		ConnectivityManager manager = (ConnectivityManager) ActivityThread.currentApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network counts as disconnected, and so does a network that is present but not
		// yet connected.
		return network != null && network.isConnected();
	}
}
