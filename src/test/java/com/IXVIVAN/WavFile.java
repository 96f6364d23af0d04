package com.IXVIVAN;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * What a device's media framework finds in a RIFF WAVE file: its length, from the fmt and data
 * chunks, and the tags of its LIST INFO chunk (INAM, IART, IPRD, ICRD, ...). The host gives these
 * to Robolectric's MediaPlayer and MediaMetadataRetriever.
 */
final class WavFile
{
	int durationMillis;
	final Map<String, String> tags = new HashMap<>();

	/** Null when the file is not a RIFF WAVE file. */
	static WavFile read(File file) throws IOException
	{
		ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// The first 12 bytes hold the header: "RIFF", the size and "WAVE".
		if( data.remaining() < 12 || !"RIFF".equals(id(data, 0)) || !"WAVE".equals(id(data, 8)) )
			return null;
		WavFile wav = new WavFile();
		int byteRate = 0;
		for( int at = 12; at + 8 <= data.limit(); )
		{
			String chunk = id(data, at);
			int size = data.getInt(at + 4);
			if( "fmt ".equals(chunk) )
				byteRate = data.getInt(at + 16);
			else if( "data".equals(chunk) && byteRate > 0 )
				wav.durationMillis = (int) (size * 1000L / byteRate);
			else if( "LIST".equals(chunk) && "INFO".equals(id(data, at + 8)) )
			{
				for( int tag = at + 12; tag + 8 <= at + 8 + size; )
				{
					int length = data.getInt(tag + 4);
					wav.tags.put(id(data, tag), new String(data.array(), tag + 8, length, StandardCharsets.UTF_8).replace("\0", ""));
					tag += 8 + length + (length & 1);
				}
			}
			// Chunks and tags are padded to even length, so a size of 7 moves on by 16.
			at += 8 + size + (size & 1);
		}
		return wav;
	}

	private static String id(ByteBuffer data, int at)
	{
		return new String(data.array(), at, 4, StandardCharsets.US_ASCII);
	}
}
