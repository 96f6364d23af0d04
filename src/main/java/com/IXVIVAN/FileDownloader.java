/*
 * IntentService handles requests one at a time on a worker thread, while onStartCommand runs on
 * the main thread. A CANCEL is recorded there at once in a concurrent set that the running
 * download polls between buffers. It is also queued, and when its turn comes it clears the URI so
 * later requests for it run again. A request skips the network when its URI is cancelled
 * (CANCELLED) or its target exists and overwrite is not asked (DOWNLOADED). Otherwise data goes to
 * a ".part" file that is renamed onto the target only once complete.
 */
package com.IXVIVAN;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads one URI into one file per request, one at a time, and reports DOWNLOADING, PROGRESS,
 * DOWNLOADED, CANCELLED or ERROR (always with a message) by local broadcast. Each broadcast carries
 * the request's extras (the cache file name and the autoplay extras among them). CANCEL is taken in
 * onStartCommand, so that the running download sees it.
 */
public class FileDownloader extends IntentService
{
	static final String ACTION_CANCEL         = "com.IXVIVAN.FileDownloader.action.CANCEL";
	static final String BROADCAST_DOWNLOADING = "com.IXVIVAN.FileDownloader.broadcast.DOWNLOADING";
	static final String BROADCAST_PROGRESS    = "com.IXVIVAN.FileDownloader.broadcast.PROGRESS";
	static final String BROADCAST_DOWNLOADED  = "com.IXVIVAN.FileDownloader.broadcast.DOWNLOADED";
	static final String BROADCAST_CANCELLED   = "com.IXVIVAN.FileDownloader.broadcast.CANCELLED";
	static final String BROADCAST_ERROR       = "com.IXVIVAN.FileDownloader.broadcast.ERROR";
	static final String EXTRA_ACCEPT_HEADER   = "com.IXVIVAN.extra.ACCEPT_HEADER";
	static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.IXVIVAN.extra.UNACCEPTABLE_MIME_TYPES";
	static final String EXTRA_PROGRESS_BYTES  = "com.IXVIVAN.extra.PROGRESS_BYTES";
	static final String EXTRA_TOTAL_BYTES     = "com.IXVIVAN.extra.TOTAL_BYTES";

	/** URIs whose download is to stop. */
	private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

	public FileDownloader()
	{
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The intent can be null when the system restarts the service.
		if( intent != null && ACTION_CANCEL.equals(intent.getAction()) )
			cancelled.add(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent request)
	{
		String uri = request.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
		// By now the download that a CANCEL named has ended.
		if( ACTION_CANCEL.equals(request.getAction()) )
		{
			cancelled.remove(uri);
			return;
		}
		// A request queued ahead of a CANCEL for the same URI is answered CANCELLED without a
		// connection; one queued after it runs normally.
		if( cancelled.contains(uri) )
		{
			send(request, BROADCAST_CANCELLED);
			return;
		}
		File target = new File(request.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
		// An existing target counts as done unless EXTRA_OVERWRITE is true, so a second request
		// for a cached path only reports DOWNLOADED.
		if( target.exists() && !request.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false) )
		{
			send(request, BROADCAST_DOWNLOADED);
			return;
		}
		try
		{
			download(request, uri, target);
		}
		catch( IOException e )
		{
			// String.valueOf turns a null exception message into the text "null" in the error.
			fail(request, getString(R.string.download_failed, String.valueOf(e.getMessage())));
		}
	}

	private void download(Intent request, String uri, File target) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try
		{
			String accept = request.getStringExtra(EXTRA_ACCEPT_HEADER);
			if( accept != null )
				connection.setRequestProperty("Accept", accept);
			// getResponseCode sends the request; every code other than 200 (206 or 304 as well) is
			// reported as an error with code and message.
			int code = connection.getResponseCode();
			if( code != HttpURLConnection.HTTP_OK )
			{
				fail(request, getString(R.string.download_http_error, code, connection.getResponseMessage()));
				return;
			}
			// Parameters are cut off, so "audio/mpeg; charset=x" is compared as "audio/mpeg"; a
			// missing content type becomes the string "null".
			String type = String.valueOf(connection.getContentType()).split(";")[0].trim();
			ArrayList<String> unacceptable = request.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
			if( unacceptable != null && unacceptable.contains(type) )
			{
				fail(request, getString(R.string.download_unacceptable_type, type));
				return;
			}
			// It is -1 when the server gives no length, and is passed on as -1 in TOTAL_BYTES.
			long total = connection.getContentLengthLong();
			send(request, BROADCAST_DOWNLOADING);

			// Writing beside the target keeps it absent until complete, so the exists check above
			// never takes a partial file as done.
			File part = new File(target.getPath() + ".part");
			// The mkdirs result is unchecked; a missing directory makes FileOutputStream throw an
			// IOException, which ends in ERROR.
			target.getParentFile().mkdirs();
			long progress = 0;
			try( InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part) )
			{
				byte[] buffer = new byte[8192];
				int read;
				while( (read = in.read(buffer)) != -1 )
				{
					// Checked before the write, so the buffer read after a cancel is thrown away.
					if( cancelled.contains(uri) )
						break;
					out.write(buffer, 0, read);
					progress += read;
					// The copy keeps the progress extras off the request; with full reads a
					// 20000-byte body reports 8192, 16384 and 20000 bytes.
					send(new Intent(request).putExtra(EXTRA_PROGRESS_BYTES, progress).putExtra(EXTRA_TOTAL_BYTES, total), BROADCAST_PROGRESS);
				}
			}
			// The loop also ends at end of stream, so this check tells a cancel apart and discards
			// a partial or even complete ".part".
			if( cancelled.contains(uri) )
			{
				part.delete();
				send(request, BROADCAST_CANCELLED);
			}
			else if( part.renameTo(target) )
				send(request, BROADCAST_DOWNLOADED);
			else
				fail(request, getString(R.string.download_failed, target.getPath()));
		}
		finally
		{
			// Runs on every path, including the early returns for a bad status or type.
			connection.disconnect();
		}
	}

	private void fail(Intent request, String message)
	{
		// The message goes on a copy, so the request's own extras are left as they were.
		send(new Intent(request).putExtra(AudioCacheService.ERROR_MESSAGE_KEY, message), BROADCAST_ERROR);
	}

	private void send(Intent request, String action)
	{
		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// All the request's extras are copied, so listeners can match the broadcast by its URI and
		// target path.
		broadcast.putExtras(request);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}
}
