package com.IXVIVAN;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and tells the listener, on the main thread, whether it went.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	interface DeleteResultListener
	{
		void onResult(boolean success);
	}

	private final DeleteResultListener listener;

	FileDeleteTask(DeleteResultListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		// Only the first path is used. A missing file, or a folder that is not empty, gives false.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean success)
	{
		listener.onResult(success);
	}
}
