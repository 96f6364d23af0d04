package com.IXVIVAN;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, shared by the tests and the start example. Robolectric runs
 * activities and services but does not run a started service by itself: the host runs each started
 * intent on one live instance of its service, destroys an instance that stopped itself once its
 * work is done, answers bindService with the real service's binder, and idles the loopers.
 */
final class Host
{
	/**
	 * One controller per service class, so every started intent for that class runs on the same
	 * instance.
	 */
	private static final Map<Class<?>, ServiceController<? extends Service>> live = new HashMap<>();
	/**
	 * For these classes an intent without an action is a recorded bind, not a start.
	 */
	private static final Set<Class<?>> bound = new HashSet<>();
	/**
	 * Files whose tags the metadata shadow already has, so that each file is described only once.
	 */
	private static final Set<File> described = new HashSet<>();
	/**
	 * reset leaves this counter alone, so start ids keep rising across resets and are never
	 * reused.
	 */
	private static int startId;

	private Host()
	{
	}

	/**
	 * A new process: forgets the live services, the started intents not yet run and what static
	 * fields hold. Files and preferences stay.
	 */
	static void reset() throws ReflectiveOperationException
	{
		live.clear();
		bound.clear();
		described.clear();
		// Drains intents started by the previous process so that the new one does not run them.
		while( shadowOf(app()).getNextStartedService() != null )
			continue;
		// These statics would otherwise carry one test's objects into the next.
		clearStatic(AudioCacheService.class, "cacheMaps");
		ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
		clearStatic(LocalBroadcastManager.class, "mInstance");
		clearStatic(AudioService.class, "player");
		clearStatic(AudioService.class, "playlistId");
		PlaylistManager.setCurrentPlaylist(null);
	}

	static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity and runs what it starts. */
	static ActivityController<Audioplayer> launch()
	{
		bind(AudioCacheService.class);
		ActivityController<Audioplayer> player = Robolectric.buildActivity(Audioplayer.class).setup();
		run();
		return player;
	}

	/** Taps the track at the position in the player's grid. */
	static void tap(Activity player, int position)
	{
		((RecyclerView) player.findViewById(R.id.track_grid)).getChildAt(position).performClick();
	}

	/** The column count of the player's grid. */
	static int columns(Activity player)
	{
		RecyclerView grid = player.findViewById(R.id.track_grid);
		return ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
	}

	/** Runs started services and idles the loopers until nothing has happened for a while. */
	static void run()
	{
		// Three quiet rounds of 25 ms each end a run, about 75 ms in all; any busy round restarts
		// the count.
		runUntil(() -> false, 3);
	}

	/** Runs as run() does until the condition holds; fails after ten seconds. */
	static void runUntil(BooleanSupplier condition)
	{
		// With no quiet limit, only the condition or the ten-second deadline ends the loop.
		runUntil(condition, Integer.MAX_VALUE);
		if( !condition.getAsBoolean() )
			throw new AssertionError("the host waited ten seconds in vain");
	}

	private static void runUntil(BooleanSupplier condition, int quietRounds)
	{
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0;
		while( quiet < quietRounds && !condition.getAsBoolean() && System.currentTimeMillis() < end )
		{
			// Tags reach the metadata shadow before any service reads a newly downloaded file.
			describeDownloads();
			boolean busy = deliver();
			busy |= idle();
			if( busy )
				quiet = 0;
			else
			{
				quiet++;
				sleep(25);
			}
		}
	}

	/** Hands each started intent to its service; true if there was one. */
	static boolean deliver()
	{
		boolean any = false;
		Intent intent;
		while( (intent = shadowOf(app()).getNextStartedService()) != null )
		{
			any = true;
			start(intent);
		}
		return any;
	}

	private static void start(Intent intent)
	{
		Class<? extends Service> type;
		try
		{
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		}
		catch( ClassNotFoundException e )
		{
			throw new AssertionError(e);
		}
		// Robolectric records a bindService among the started services too; a bind has no action.
		if( intent.getAction() == null && bound.contains(type) )
			return;
		// Each start gets flags 0 and a fresh id.
		service(type).withIntent(intent).startCommand(0, ++startId);
	}

	/** bindService for the type is answered with the binder of its live instance. */
	static <T extends Service> T bind(Class<T> type)
	{
		// The binder comes from the live instance, so bound clients and started intents reach the
		// same object.
		T service = service(type).get();
		bound.add(type);
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), type),
				service.onBind(new Intent(app(), type)));
		return service;
	}

	/** Collects the local broadcasts of the given actions from now on. */
	static List<Intent> record(String... actions)
	{
		List<Intent> received = new ArrayList<>();
		IntentFilter filter = new IntentFilter();
		for( String action : actions )
			filter.addAction(action);
		// Broadcasts carrying CATEGORY_DEFAULT match only a filter that lists that category.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				received.add(intent);
			}
		}, filter);
		// The list fills as broadcasts are delivered. The receiver stays registered until reset
		// drops the manager.
		return received;
	}

	/** The notifications that are up. */
	static int notifications()
	{
		return notificationManager().getAllNotifications().size();
	}

	private static ShadowNotificationManager notificationManager()
	{
		return shadowOf(app().getSystemService(NotificationManager.class));
	}

	/** The live instance of a service, created on first use. */
	@SuppressWarnings("unchecked")
	static <T extends Service> ServiceController<T> service(Class<T> type)
	{
		ServiceController<T> controller = (ServiceController<T>) live.get(type);
		if( controller == null )
		{
			controller = Robolectric.buildService(type).create();
			live.put(type, controller);
		}
		return controller;
	}

	private static boolean idle()
	{
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// isIdle is read before idle() runs, so busy tells whether anything was waiting.
		boolean busy = !main.isIdle();
		main.idle();
		busy |= idleBackground();
		for( Iterator<ServiceController<? extends Service>> it = live.values().iterator(); it.hasNext(); )
		{
			ServiceController<? extends Service> controller = it.next();
			ShadowService service = shadowOf(controller.get());
			if( service.isStoppedBySelf() )
			{
				// The controller is removed before destroy, so the next started intent creates a
				// fresh instance.
				it.remove();
				controller.destroy();
				// as on a device, a destroyed service takes its foreground notification along
				if( service.getLastForegroundNotification() != null && !service.isForegroundStopped() )
					app().getSystemService(NotificationManager.class).cancel(service.getLastForegroundNotificationId());
				// A destroyed service counts as activity, so the run continues for whatever its
				// stop set off.
				busy = true;
			}
		}
		return busy;
	}

	/** Lets the background loopers run what they were given, the main looper not; true if they had any. */
	static boolean idleBackground()
	{
		boolean busy = false;
		for( Looper looper : ShadowLooper.getAllLoopers() )
		{
			if( looper != Looper.getMainLooper() )
			{
				ShadowLooper background = shadowOf(looper);
				busy |= !background.isIdle();
				background.idle();
			}
		}
		return busy;
	}

	/** What a device's MediaPlayer finds in a downloaded file: its length. */
	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source)
	{
		for( File file : downloads() )
		{
			if( DataSource.toDataSource(file.getPath()).equals(source) )
			{
				try
				{
					WavFile wav = WavFile.read(file);
					// A file that WavFile cannot read gives no media info, the same as a file that
					// was not found.
					return wav == null ? null : new ShadowMediaPlayer.MediaInfo(wav.durationMillis, 0);
				}
				catch( IOException e )
				{
					throw new UncheckedIOException(e);
				}
			}
		}
		return null;
	}

	/** What a device's MediaMetadataRetriever finds in each downloaded file: its tags. */
	private static void describeDownloads()
	{
		for( File file : downloads() )
		{
			try
			{
				WavFile wav = WavFile.read(file);
				// add returns false for a file already described, so tags are added once per file.
				if( wav != null && described.add(file) )
				{
					for( Map.Entry<String, String> tag : wav.tags.entrySet() )
					{
						Integer key = TAG_KEYS.get(tag.getKey());
						if( key != null )
							ShadowMediaMetadataRetriever.addMetadata(file.getPath(), key, tag.getValue());
					}
				}
			}
			catch( IOException e )
			{
				throw new UncheckedIOException(e);
			}
		}
	}

	/**
	 * Maps RIFF INFO tag ids to the retriever's keys; other tags are ignored.
	 */
	private static final Map<String, Integer> TAG_KEYS = Map.of(
			"INAM", MediaMetadataRetriever.METADATA_KEY_TITLE,
			"IART", MediaMetadataRetriever.METADATA_KEY_ARTIST,
			"IPRD", MediaMetadataRetriever.METADATA_KEY_ALBUM,
			"ICRD", MediaMetadataRetriever.METADATA_KEY_YEAR);

	/** The files in the app's cache directory and below it. */
	static List<File> downloads()
	{
		List<File> files = new ArrayList<>();
		// A breadth-first walk in which a folder that cannot be listed counts as empty.
		List<File> folders = new ArrayList<>(List.of(app().getCacheDir()));
		while( !folders.isEmpty() )
		{
			File[] found = folders.remove(0).listFiles();
			for( File file : found == null ? new File[0] : found )
				(file.isDirectory() ? folders : files).add(file);
		}
		return files;
	}

	private static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch( InterruptedException e )
		{
			Thread.currentThread().interrupt();
		}
	}
}
