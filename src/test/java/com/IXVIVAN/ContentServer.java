package com.IXVIVAN;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the content server: a plain HTTP file server on this machine, on the port that the
 * playlist's files name, serving the files of one folder (the audio files in stubs/content). One
 * server lives for the whole test run; serve() points it at a folder.
 */
final class ContentServer
{
	/**
	 * Created once and never stopped, so all test classes share it; only root and the holds
	 * change.
	 */
	private static HttpServer server;
	private static volatile File root;
	private static final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();

	private ContentServer()
	{
	}

	static synchronized void serve(File folder) throws IOException
	{
		root = folder;
		// Holds left from a previous test would otherwise stall that test's requests.
		held.clear();
		if( server == null )
		{
			// The port is taken from the first playlist file, so the app's own playlist URLs reach
			// this server.
			int port = Uri.parse(Host.app().getResources().getStringArray(R.array.playlist_files)[0]).getPort();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", ContentServer::answer);
			server.start();
		}
	}

	/** Serves a copy of the audio files of stubs/content in the given folder, which may get more. */
	static File serveCopy(File folder) throws IOException
	{
		// Files.copy refuses an existing name, so the folder must not already hold a file of that
		// name.
		for( File file : new File("stubs/content").listFiles() )
			Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
		serve(folder);
		return folder;
	}

	static String url(String name)
	{
		// This is only valid once serve has started the server.
		return "http://localhost:" + server.getAddress().getPort() + "/" + name;
	}

	/** The next answer for the file sends its first bytes, then waits until the latch is opened. */
	static CountDownLatch hold(String name)
	{
		CountDownLatch gate = new CountDownLatch(1);
		held.put(name, gate);
		return gate;
	}

	private static void answer(HttpExchange exchange) throws IOException
	{
		String name = exchange.getRequestURI().getPath().substring(1);
		File file = new File(root, name);
		// An empty name is the root path, which has no file to serve.
		if( name.isEmpty() || !file.isFile() )
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html" : "audio/wav");
		exchange.sendResponseHeaders(200, body.length);
		try( OutputStream out = exchange.getResponseBody() )
		{
			// remove makes a hold apply to a single answer only.
			CountDownLatch gate = held.remove(name);
			if( gate != null )
			{
				// A held file must have more than 1024 bytes; the client gets the first 1024
				// before the wait.
				out.write(body, 0, 1024);
				out.flush();
				gate.await();
				out.write(body, 1024, body.length - 1024);
			}
			else
				out.write(body);
		}
		catch( InterruptedException e )
		{
			// Restores the interrupt flag. The response then ends short of its declared length.
			Thread.currentThread().interrupt();
		}
	}
}
