package com.IXVIVAN;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A playlist: what identifies it and its tracks. PlaylistFile keeps one in the app's private files;
 * PlaylistExpander builds one from the arrays of its entries.
 */
final class Playlist
{
	final String id;
	final String title;
	/**
	 * Unlike id and title, these are set after construction, by toPlaylist or by
	 * PlaylistExpander.build.
	 */
	String location;
	String format;
	String options;
	String metadata;
	final List<AudioItem> tracks = new ArrayList<AudioItem>();

	Playlist(String id, String title)
	{
		this.id = id;
		this.title = title;
	}

	/**
	 * Reads and writes a playlist as a properties file: its fields, its tracks and the time it was
	 * written. CANCELLED may be set from another thread while it reads or writes.
	 */
	static final class PlaylistFile
	{
		enum LoaderState { IDLE, READING, WRITING, DONE, CANCELLED, FAILED }

		/**
		 * Volatile so that a CANCELLED set by another thread is seen by the thread reading or
		 * writing.
		 */
		volatile LoaderState state = LoaderState.IDLE;
		/** When the file was written, in milliseconds since the epoch. */
		long timestamp;
		private final Properties properties = new Properties();

		PlaylistFile()
		{
		}

		PlaylistFile(Playlist playlist)
		{
			put("id", playlist.id);
			put("title", playlist.title);
			put("location", playlist.location);
			put("format", playlist.format);
			put("options", playlist.options);
			put("metadata", playlist.metadata);
			// The count tells toPlaylist how many indexed keys to read back; two tracks give
			// track.0.* and track.1.*.
			put("tracks", Integer.toString(playlist.tracks.size()));
			for( int i = 0; i < playlist.tracks.size(); i++ )
			{
				AudioItem item = playlist.tracks.get(i);
				put("track." + i + ".location", item.location);
				put("track." + i + ".title", item.title);
				put("track." + i + ".description", item.description);
				put("track." + i + ".type", item.type);
			}
		}

		private void put(String key, String value)
		{
			// Properties takes no null values, so a null field is left out of the file and reads
			// back as null.
			if( value != null )
				properties.setProperty(key, value);
		}

		/** Throws FileNotFoundException when there is no such file. */
		void read(Context context, String filename) throws IOException
		{
			state = LoaderState.READING;
			try( InputStream in = context.openFileInput(filename) )
			{
				properties.load(in);
				// A file with no timestamp line makes parseLong fail, so the read ends FAILED and
				// throws an IOException naming the file.
				timestamp = Long.parseLong(properties.getProperty("timestamp", ""));
			}
			catch( IOException | NumberFormatException e )
			{
				state = LoaderState.FAILED;
				// Callers see only IOException, and a FileNotFoundException passes through
				// unwrapped.
				throw e instanceof IOException ? (IOException) e : new IOException("no timestamp in " + filename, e);
			}
			finish();
		}

		void write(Context context, String filename) throws IOException
		{
			state = LoaderState.WRITING;
			timestamp = System.currentTimeMillis();
			// The timestamp goes into the properties before storing, so the file carries the time
			// of this write.
			properties.setProperty("timestamp", Long.toString(timestamp));
			try( OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE) )
			{
				properties.store(out, null);
			}
			catch( IOException e )
			{
				state = LoaderState.FAILED;
				throw e;
			}
			finish();
		}

		/**
		 * A CANCELLED set during the read or write survives; any other state becomes DONE.
		 */
		private synchronized void finish()
		{
			if( state != LoaderState.CANCELLED )
				state = LoaderState.DONE;
		}

		/** The playlist that was read. */
		Playlist toPlaylist(Context context)
		{
			Playlist playlist = new Playlist(properties.getProperty("id"), properties.getProperty("title"));
			playlist.location = properties.getProperty("location");
			playlist.format = properties.getProperty("format");
			playlist.options = properties.getProperty("options");
			playlist.metadata = properties.getProperty("metadata");
			// A missing count means no tracks, while a count that is not a number throws
			// NumberFormatException.
			int count = Integer.parseInt(properties.getProperty("tracks", "0"));
			for( int i = 0; i < count; i++ )
			{
				playlist.tracks.add(new AudioItem(properties.getProperty("track." + i + ".location"),
						properties.getProperty("track." + i + ".title"),
						properties.getProperty("track." + i + ".description"),
						properties.getProperty("track." + i + ".type")));
			}
			return playlist;
		}

		boolean isReading()
		{
			return state == LoaderState.READING;
		}

		boolean isWriting()
		{
			return state == LoaderState.WRITING;
		}

		boolean isCancelled()
		{
			return state == LoaderState.CANCELLED;
		}

		boolean hasFailed()
		{
			return state == LoaderState.FAILED;
		}
	}

	/**
	 * Builds a playlist from parallel arrays: one track per file, with the title, description and
	 * type at the same index. cancel may be called from another thread.
	 */
	static final class PlaylistExpander
	{
		private final Playlist target;
		String location;
		String format;
		String options;
		String metadata;
		/**
		 * pending stays true until expand starts, and running is true only while its loop runs.
		 */
		private volatile boolean pending = true;
		private volatile boolean running;
		private volatile boolean cancelled;

		PlaylistExpander(String id, String title)
		{
			target = new Playlist(id, title);
		}

		PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types)
		{
			pending = false;
			running = true;
			// The loop stops between tracks once cancelled and keeps the tracks added so far. The
			// other arrays must be at least as long as files.
			for( int i = 0; i < files.length && !cancelled; i++ )
				target.tracks.add(new AudioItem(files[i], titles[i], descriptions[i], types[i]));
			running = false;
			return this;
		}

		/**
		 * Returns the same Playlist object each time, with the expander's current fields copied
		 * onto it.
		 */
		Playlist build()
		{
			target.location = location;
			target.format = format;
			target.options = options;
			target.metadata = metadata;
			return target;
		}

		boolean isPending()
		{
			return pending;
		}

		boolean isRunning()
		{
			return running;
		}

		void cancel()
		{
			cancelled = true;
		}

		boolean isCancelled()
		{
			return cancelled;
		}
	}
}
