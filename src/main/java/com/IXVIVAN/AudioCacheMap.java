package com.IXVIVAN;

import android.app.ActivityThread;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache's items by key, oldest first. It holds at most its size of items: a new one drops the
 * oldest item that is not persistent, deletes its file and tells deleteListener. State changes go
 * to statusListener. A map is kept in the app's private files as one line per item.
 */
final class AudioCacheMap
{
	/**
	 * Called when an evicted item's file is deleted: from is the key, to the file's path, success
	 * what File.delete returned.
	 */
	interface DeleteListener
	{
		void onDelete(String from, String to, boolean success);
	}

	/** A map with no room, for a service that has none of its own. */
	static final AudioCacheMap EMPTY_MAP = new AudioCacheMap(0, null);

	DeleteListener       deleteListener;
	StatusChangeListener statusListener;

	private final int size;
	/**
	 * Insertion order is the age order that dropOldest walks. A key set again keeps its place,
	 * because the map is in insertion order, not access order.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();

	AudioCacheMap(int size, DeleteListener deleteListener)
	{
		this.size = size;
		this.deleteListener = deleteListener;
	}

	synchronized boolean isTracked(String key)
	{
		return items.containsKey(key);
	}

	/** Whether a file path is recorded for the key. */
	synchronized boolean hasEntry(String key)
	{
		// An unknown key and a key with an empty path both answer false.
		return items.containsKey(key) && !items.get(key).path.isEmpty();
	}

	synchronized CacheItem getItem(String key)
	{
		CacheItem item = items.get(key);
		// An unknown key gets a fresh item that is not stored, so a read never adds a key or
		// evicts one.
		return item != null ? item : CacheItem.empty();
	}

	CacheItem.CacheState getState(String key)
	{
		return getItem(key).state;
	}

	String getFilePath(String key)
	{
		return getItem(key).path;
	}

	String getFileName(String key)
	{
		// An empty path gives an empty name.
		return new File(getFilePath(key)).getName();
	}

	/** The folder of the downloaded files, under the app's cache. */
	String getDirectory()
	{
		return new File(ActivityThread.currentApplication().getCacheDir(), "audio").getPath();
	}

	/** A file in the directory named after the key, so that two keys get two files. */
	String createPath(String uri)
	{
		String name = uri.substring(uri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(getDirectory(), Integer.toHexString(uri.hashCode()) + "_" + name).getPath();
	}

	/**
	 * Each setter adds an unknown key through obtain, which may first evict the oldest
	 * non-persistent item and delete its file.
	 */
	synchronized void setPath(String key, String path)
	{
		obtain(key).path = path;
	}

	synchronized void setPersistent(String key, boolean persistent)
	{
		obtain(key).persistent = persistent;
	}

	synchronized void setSize(String key, int size)
	{
		obtain(key).size = size;
	}

	/**
	 * The listener is picked up under the lock but called after it is released, so it may call
	 * back into the map. An unchanged state sends nothing.
	 */
	void setState(String key, CacheItem.CacheState state)
	{
		StatusChangeListener listener;
		synchronized( this )
		{
			CacheItem item = obtain(key);
			if( item.state == state )
				return;
			item.state = state;
			listener = statusListener;
		}
		if( listener != null )
			listener.onStateChanged(key, state);
	}

	/**
	 * Two separate locked steps: another thread can see the new size with the old state in
	 * between.
	 */
	void setSizeAndState(String key, int size, CacheItem.CacheState state)
	{
		setSize(key, size);
		setState(key, state);
	}

	/** Takes over the other map's items; its items replace this one's under the same key. */
	void mergeFrom(AudioCacheMap other)
	{
		// The other map is copied under its own lock, and only then is this one locked, so the two
		// locks are never held at once.
		Map<String, CacheItem> taken;
		synchronized( other )
		{
			taken = new LinkedHashMap<String, CacheItem>(other.items);
		}
		synchronized( this )
		{
			// Copied keys go through obtain, so a merge can evict this map's items and delete
			// their files. statusListener hears none of the copied states. Existing keys keep
			// their place; new ones go last, in the other map's order.
			for( Map.Entry<String, CacheItem> entry : taken.entrySet() )
			{
				CacheItem item = obtain(entry.getKey());
				item.path = entry.getValue().path;
				item.size = entry.getValue().size;
				item.state = entry.getValue().state;
				item.persistent = entry.getValue().persistent;
			}
		}
	}

	private CacheItem obtain(String key)
	{
		CacheItem item = items.get(key);
		if( item == null )
		{
			// The limit is checked before inserting: with size 3 and 3 items, a fourth key evicts
			// one first. If every item is persistent, nothing goes and the map grows past size.
			if( items.size() >= size )
				dropOldest();
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	private void dropOldest()
	{
		for( Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry<String, CacheItem> entry = it.next();
			if( !entry.getValue().persistent )
			{
				// Reached from the synchronized setters, so deleteListener runs with this map's
				// lock held.
				it.remove();
				String path = entry.getValue().path;
				if( !path.isEmpty() && new File(path).exists() )
				{
					boolean deleted = new File(path).delete();
					if( deleteListener != null )
						deleteListener.onDelete(entry.getKey(), path, deleted);
				}
				// At most one item goes per new key: the first that is not persistent.
				return;
			}
		}
	}

	/** Reads a map from the app's private file; FileNotFoundException when there is none. */
	static AudioCacheMap read(Context context, String filename) throws IOException
	{
		// The map gets the default size, not the size it was written with. With no deleteListener,
		// evictions during reading delete files without telling anyone.
		AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
		try( InputStream in = context.openFileInput(filename) )
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while( (line = reader.readLine()) != null )
			{
				// Limit -1 keeps trailing empty fields, so an empty path still yields five. Keys
				// and paths must hold no tab or line break, or a line won't split into five
				// fields.
				String[] fields = line.split("\t", -1);
				if( fields.length != 5 )
					throw new IOException("not a cache map line: " + line);
				CacheItem item = map.obtain(fields[0]);
				item.path = fields[1];
				item.size = Integer.parseInt(fields[2]);
				item.state = CacheItem.CacheState.valueOf(fields[3]);
				// Anything but "true" (in any case) reads as false.
				item.persistent = Boolean.parseBoolean(fields[4]);
			}
		}
		catch( IllegalArgumentException e )
		{
			// A bad number from parseInt and an unknown state name from valueOf are both
			// IllegalArgumentException. Callers get one failure type: IOException.
			throw new IOException("not a cache map: " + filename, e);
		}
		return map;
	}

	/** Writes the map to the app's private file, one tab-separated line per item. */
	synchronized void write(Context context, String filename) throws IOException
	{
		// MODE_PRIVATE replaces the whole file. The lock keeps setters out while the lines are
		// written.
		try( OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE) )
		{
			Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
			for( Map.Entry<String, CacheItem> entry : items.entrySet() )
			{
				CacheItem item = entry.getValue();
				writer.write(entry.getKey() + "\t" + item.path + "\t" + item.size + "\t" + item.state + "\t" + item.persistent + "\n");
			}
			// try-with-resources closes only the stream underneath, so the writer's buffer has to
			// be flushed by hand.
			writer.flush();
		}
	}
}
