package com.IXVIVAN;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * The tags of a track's audio file, as the framework's MediaMetadataRetriever reads them.
 */
final class TrackInfo
{
	final String artist;
	final String album;
	final String year;

	private TrackInfo(String artist, String album, String year)
	{
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/** Null when the file has none of these tags; throws when the file cannot be read. */
	static TrackInfo read(String path) throws IOException
	{
		// try-with-resources releases the retriever even when setDataSource throws.
		try( MediaMetadataRetriever retriever = new MediaMetadataRetriever() )
		{
			retriever.setDataSource(path);
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
			// When at least one tag is present, the info is returned with each missing tag as an
			// empty string, never null.
			if( artist == null && album == null && year == null )
				return null;
			return new TrackInfo(orEmpty(artist), orEmpty(album), orEmpty(year));
		}
	}

	private static String orEmpty(String tag)
	{
		return tag == null ? "" : tag;
	}
}
