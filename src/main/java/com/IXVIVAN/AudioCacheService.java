/*
 * Keeps one current in-memory AudioCacheMap of audio files downloaded from URIs, tracks each
 * item's download state, and persists the map to a named cache file. Work is handed to helper
 * services: FileDownloader, AudioCacheLoader, AudioCacheSaver and AudioCacheUpdater. Their results
 * come back as local broadcasts, which the four inner receivers turn into map updates and into
 * this service's own BROADCAST_NS broadcasts. Requests arrive either as onStartCommand actions or
 * as direct calls through the binder from onBind. activeDownloads, pendingDownloads and the
 * in-flight load and save names are shared by all receivers. When the last counted download ends,
 * the service saves if lastModifiedTime is newer than lastSavedTime and leaves the foreground.
 */
package com.IXVIVAN;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheProvider {
  private static final String ACTION_SAVE_CACHE =
    "com.IXVIVAN.AudioCache.action.SAVE_CACHE";
  private static final String ACTION_LOAD_CACHE =
    "com.IXVIVAN.AudioCache.action.LOAD_CACHE";
  private static final String ACTION_START =
    "com.IXVIVAN.AudioCache.action.START";
  private static final String ACTION_SET_ITEM =
    "com.IXVIVAN.AudioCache.action.SET_ITEM";
  private static final String ACTION_DOWNLOAD =
    "com.IXVIVAN.AudioCache.action.DOWNLOAD";
  private static final String ACTION_DELETE =
    "com.IXVIVAN.AudioCache.action.DELETE";
  static final String EXTRA_FILENAME =
    "com.IXVIVAN.extra.FILENAME";
  static final String EXTRA_KEY = "com.IXVIVAN.extra.KEY";
  static final String EXTRA_PATH = "com.IXVIVAN.extra.PATH";
  static final String EXTRA_FROM_URI = "com.IXVIVAN.extra.FROM_URI";
  static final String EXTRA_TO_PATH = "com.IXVIVAN.extra.TO_PATH";
  static final String EXTRA_AUDIO_CACHE_FILENAME =
    "com.IXVIVAN.extra.AUDIO_CACHE_FILENAME";
  private static final String EXTRA_ONLY_IF_CHANGED =
    "com.IXVIVAN.extra.ONLY_IF_CHANGED";
  static final String EXTRA_OVERWRITE =
    "com.IXVIVAN.extra.OVERWRITE";
  private static final String EXTRA_AUTOPLAY =
    "com.IXVIVAN.extra.AUTOPLAY";
  private static final String EXTRA_AUTOPLAY_INTENT =
    "com.IXVIVAN.extra.AUTOPLAY_INTENT";
  private static final String BROADCAST_NS = "com.IXVIVAN.AudioCache.broadcast.";
  static final String BROADCAST_DOWNLOADED =
    BROADCAST_NS + "DOWNLOADED";
  static final String BROADCAST_ALREADY_IN_CACHE =
    BROADCAST_NS + "ALREADY_IN_CACHE";
  private static final String BROADCAST_DOWNLOADING =
    BROADCAST_NS + "DOWNLOADING";
  private static final String BROADCAST_SAVED = BROADCAST_NS + "SAVED";
  private static final String BROADCAST_LOADED = BROADCAST_NS + "LOADED";
  private static final String BROADCAST_CANCELLED = BROADCAST_NS + "CANCELLED";
  private static final String BROADCAST_DELETED = BROADCAST_NS + "DELETED";
  static final String BROADCAST_STATUS_CHANGE =
    BROADCAST_NS + "STATUS_CHANGE";
  static final String BROADCAST_ERROR = BROADCAST_NS + "ERROR";
  /**
   * Passed as the size argument of every AudioCacheMap this service creates, through
   * getDefaultCacheSize.
   */
  private static final int DEFAULT_CACHE_SIZE = 1024;
  static final String STATUS_KEY = "com.IXVIVAN.extra.STATUS";
  static final String ERROR_MESSAGE_KEY =
    "com.IXVIVAN.extra.ERROR_MESSAGE";
  static final String FILE_KEY = "com.IXVIVAN.extra.FILE";
  private static final String TIMESTAMP_KEY =
    "com.IXVIVAN.extra.TIMESTAMP";
  static final String EXTRA_MERGE_AND_DELETE =
    "com.IXVIVAN.extra.MERGE_AND_DELETE";
  /**
   * Registry of cache maps keyed by cache file name. It is static, so it outlives any single
   * service instance and can be reached through getMap. It stays null until the first registerMap
   * call, and getMap returns null until then.
   */
  private static Map<String, AudioCacheMap> cacheMaps = null;
  
  LocalBroadcastManager broadcastManager;
  private FileDownloaderReceiver downloaderReceiver;
  private AudioCacheSaverReceiver saverReceiver;
  private AudioCacheLoaderReceiver loaderReceiver;
  private AudioCacheUpdaterReceiver updaterReceiver;
  /**
   * An empty string means no named cache file is current. In that case saveIfChanged has nothing
   * to save under, and registerMap ignores the name.
   */
  private String currentFileName = "";
  /**
   * Name of a cache file whose load is started once the running save ends, by whichever save
   * outcome arrives. startLoad and a matching load result clear it.
   */
  private String pendingFileName = "";
  /**
   * Name of the load in flight. startLoad refuses to start a second load of the same name, and
   * each load outcome for it resets it to an empty string. It is null until onCreate sets it.
   */
  private String loadingFileName;
  /**
   * Name of the save in flight, with the same de-duplication role for startSaving. The saver
   * receiver ignores outcomes whose file name differs from it.
   */
  private String savingFileName;
  private long lastModifiedTime;
  /**
   * hasUnsavedChanges compares lastModifiedTime against this value. It is set to the time the save
   * started, not the time it finished, so a change made while a save runs still counts as unsaved
   * afterwards.
   */
  private long lastSavedTime;
  private long savingStartTime;
  private AudioCacheMap cacheMap;
  /**
   * Extra listener that broadcastStatusListener forwards to after broadcasting, when it is
   * non-null.
   */
  private StatusChangeListener statusListener;
  /**
   * Keys of downloads that this service started, or saw reach DOWNLOADING. The set is dropped back
   * to null whenever it becomes empty, which is why every reader checks for null first.
   */
  private Set<String> pendingDownloads;
  /**
   * Turns a map's asynchronous delete result into a DELETED broadcast or a per-file error
   * broadcast. It is attached to every map that becomes current.
   */
  private AudioCacheMap.DeleteListener mapDeleteListener =
      new AudioCacheMap.DeleteListener() {
        @Override
        public void onDelete(String from, String to, boolean success) {
          if (success) {
            broadcastDeleted(from, to);
          } else {
            broadcastErrorForFile(from, getString(R.string.unable_to_delete_file, to));
          }
        }
      };

  /**
   * Attached to the current map. Every state change marks the cache as modified, which makes
   * saveIfChanged write it later, and is then rebroadcast as STATUS_CHANGE with the key and the
   * state name.
   */
  private StatusChangeListener broadcastStatusListener =
      new StatusChangeListener() {
        @Override
        public void onStateChanged(String key, CacheItem.CacheState state) {
          lastModifiedTime = System.currentTimeMillis();

          Intent intent = new Intent();
          intent.setAction(BROADCAST_STATUS_CHANGE);
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.putExtra(STATUS_KEY, state.name());
          intent.putExtra(FILE_KEY, key);
          broadcastManager.sendBroadcast(intent);
          if (statusListener != null) {
            statusListener.onStateChanged(key, state);
          }
        }
      };

  /**
   * Built lazily and reused, so text and progress set by one update stay on the builder until the
   * next update changes them.
   */
  private NotificationCompat.Builder notificationBuilder;
  private NotificationManager notificationManager;
  /**
   * Counts foreground starts made by showForegroundNotification. Each counted download end
   * decrements it, and it is clamped at zero before the service leaves the foreground.
   */
  private int activeDownloads;

  /**
   * Handles FileDownloader broadcasts. A key is acted on only when the broadcast's cache file name
   * equals currentFileName, or when the current map already tracks that key.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String intentFileName = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
      // A missing file-name extra never matches. An empty extra matches while no cache file is
      // current, because currentFileName is then also empty.
      boolean intentMatchesCurrent = intentFileName != null && intentFileName.equals(currentFileName);

      if (FileDownloader.BROADCAST_DOWNLOADING.equals(action)) {
        String key = intent.getStringExtra(EXTRA_FROM_URI);
        // Adding the key to pendingDownloads here means the later DOWNLOADED, CANCELLED or ERROR
        // broadcast for it ends the download and decrements activeDownloads.
        if (key != null && key.length() > 0 && (intentMatchesCurrent || cacheMap.isTracked(key))) {
          String path = intent.getStringExtra(EXTRA_TO_PATH);
          cacheMap.setState(key, CacheItem.CacheState.DOWNLOADING);
          addPendingDownload(key);
          broadcastDownloading(key, path);
        }
      }
      
      // These are separate if statements, but each compares the same action string, so at most one
      // of them runs per broadcast.
      if (FileDownloader.BROADCAST_DOWNLOADED.equals(action)) {
        String key = intent.getStringExtra(EXTRA_FROM_URI);
        if (key != null && key.length() > 0) {
          if (intentMatchesCurrent || cacheMap.isTracked(key)) {
            String path = intent.getStringExtra(EXTRA_TO_PATH);
            // The item is made persistent before its state changes. The state change then fires
            // broadcastStatusListener, which marks the cache as modified.
            cacheMap.setPersistent(key, true);
            cacheMap.setState(key, CacheItem.CacheState.DOWNLOADED);
            if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false)) {
              PendingIntent autoplay = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
              if (autoplay != null) {
                try {
                  autoplay.send();
                } catch (PendingIntent.CanceledException e) {
                  // Pending intent is cancelled, do nothing.
                }
              }
            }
              
            // Only downloads for the current cache or started by this service
            // count towards the active downloads.
            boolean shouldEndDownload = intentMatchesCurrent || isPendingDownload(key);
            // shouldEndDownload must be computed before this removal, because isPendingDownload
            // reads the same set.
            if (pendingDownloads != null) {
              pendingDownloads.remove(key);
              if (pendingDownloads.isEmpty()) {
                pendingDownloads = null;
              }
            }
            broadcastDownloaded(key, path);
            // Once the count reaches zero, unsaved changes are written under currentFileName, and
            // stopForeground(true) removes the download notification.
            if (shouldEndDownload) {
              activeDownloads--;
              if (activeDownloads <= 0) {
                activeDownloads = 0;
                saveIfChanged();
                // This may be called multiple times, it has no effect after the first
                // time.
                stopForeground(true);
              }
            }
          }
          // Runs even after the tracked branch above when the file names differ. The download is
          // forwarded to AudioCacheUpdater as a foreground service start, so the other cache file
          // can record it.
          if (!intentMatchesCurrent) {
            // The download belongs to another cache file; let AudioCacheUpdater
            // record it there.
            String path = intent.getStringExtra(EXTRA_TO_PATH);
            // The forward needs all three values non-empty: the target cache file name, the key
            // and the destination path.
            if (intentFileName != null
                && !intentFileName.isEmpty()
                && key != null
                && !key.isEmpty()
                && path != null
                && !path.isEmpty()) {
              Intent setIntent = new Intent(
                  "com.IXVIVAN.AudioCacheUpdater.action.SET_DOWNLOADED",
                  null,
                  getApplicationContext(),
                  AudioCacheUpdater.class
              );
              // All original extras are copied first. The key and path are then put again under
              // the EXTRA_KEY and EXTRA_PATH names.
              setIntent.putExtras(intent.getExtras());
              setIntent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, intentFileName);
              setIntent.putExtra(EXTRA_KEY, key);
              setIntent.putExtra(EXTRA_PATH, path);
              ContextCompat.startForegroundService(AudioCacheService.this, setIntent);
            }
          }
        }
      }

      // Progress is shown only in the notification; it is not rebroadcast.
      if (FileDownloader.BROADCAST_PROGRESS.equals(action)) {
        // update notification with progress
        String key = intent.getStringExtra(EXTRA_FROM_URI);
        if (key == null || key.length() == 0) {
          return;
        }
        if (intentMatchesCurrent || cacheMap.isTracked(key)) {
          long progress =
              intent.getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0);
          long max = intent.getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, 0);
          String fileName = "";
          String path = intent.getStringExtra(EXTRA_TO_PATH);
          if (path != null) {
            // The shown name is the part after the last slash, or after the last backslash if
            // there is no slash. For example, "/data/c/a.mp3" gives "a.mp3", and "a.mp3" is kept
            // whole.
            int start = path.lastIndexOf('/');
            if (start < 0) {
              start = path.lastIndexOf('\\');
            }
            if (start >= 0) {
              fileName = path.substring(start + 1);
            } else {
              fileName = path;
            }
          }
          // Both byte counts are cast from long to int before they are passed to setProgress.
          Notification notification =
              getNotificationBuilder()
                  .setContentText(fileName)
                  .setProgress((int) max, (int) progress, false)
                  .build();
          // Uses the same id that startForeground uses, so this update replaces the foreground
          // notification instead of adding a second one.
          notificationManager.notify(R.id.audio_download_notification,
              notification);
        }
      }
      if (FileDownloader.BROADCAST_CANCELLED.equals(action)) {
        String key = intent.getStringExtra(EXTRA_FROM_URI);
        if (key != null && key.length() > 0) {
          if (!intentMatchesCurrent && !cacheMap.isTracked(key)) {
            return;
          }
          // The item is marked CANCELLED even when the download does not count toward
          // activeDownloads.
          cacheMap.setState(key, CacheItem.CacheState.CANCELLED);

          // End the download only if it belongs to the current cache or is pending.
          if (intentMatchesCurrent || isPendingDownload(key)) {
            if (pendingDownloads != null) {
              pendingDownloads.remove(key);
              if (pendingDownloads.isEmpty()) {
                pendingDownloads = null;
              }
            }

            activeDownloads--;
            if (activeDownloads <= 0) {
              activeDownloads = 0;
              saveIfChanged();
              // This may be called multiple times, it has no effect after the first
              // time.
              stopForeground(true);
            }
          }
        }
      } else if (FileDownloader.BROADCAST_ERROR.equals(action)) {
        String key = intent.getStringExtra(EXTRA_FROM_URI);
        if (key == null || key.length() == 0) {
          return;
        }
        if (intentMatchesCurrent || cacheMap.isTracked(key)) {
          // A non-empty message from the downloader is rebroadcast together with the key.
          // Otherwise the generic error broadcast is sent, which has an empty file key.
          cacheMap.setState(key, CacheItem.CacheState.ERROR);
          String errorMessage =
              intent.getStringExtra(ERROR_MESSAGE_KEY);
          if (errorMessage != null && errorMessage.length() > 0) {
            Intent errorIntent = new Intent();
            errorIntent.setAction(BROADCAST_ERROR);
            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
            errorIntent.putExtra(ERROR_MESSAGE_KEY, errorMessage);
            errorIntent.putExtra(FILE_KEY, key);
            broadcastManager.sendBroadcast(errorIntent);
          } else {
            broadcastError();
          }

          if (intentMatchesCurrent || isPendingDownload(key)) {
            if (pendingDownloads != null) {
              pendingDownloads.remove(key);
              if (pendingDownloads.isEmpty()) {
                pendingDownloads = null;
              }
            }
            activeDownloads--;
            if (activeDownloads <= 0) {
              activeDownloads = 0;
              saveIfChanged();
              // This may be called multiple times, it has no effect after the first
              // time.
              stopForeground(true);
            }
          }
        }
      }
    }
  }

  /**
   * Handles AudioCacheSaver outcomes, but only for the save named in savingFileName. Every outcome
   * frees the save slot and starts any load queued in pendingFileName. Only a successful save
   * updates lastSavedTime.
   */
  public class AudioCacheSaverReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (AudioCacheSaver.BROADCAST_SAVED.equals(action)) {
        String filename =
            intent.getStringExtra(EXTRA_FILENAME);
        if (filename != null && filename.equals(savingFileName)) {
          // Using the start time keeps any modification made during the save newer than
          // lastSavedTime. For example, a save started at 1000 with a change at 1500 stays dirty,
          // because 1500 > 1000.
          lastSavedTime = savingStartTime;
          broadcastSaved(filename);
          savingFileName = "";
          if (pendingFileName != null && pendingFileName.length() > 0) {
            startLoad(pendingFileName);
            pendingFileName = "";
          }
        }
      } else if ("com.IXVIVAN.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
        String filename =
            intent.getStringExtra(EXTRA_FILENAME);
        if (filename != null && filename.equals(savingFileName)) {
          broadcastCancelled(filename);
          savingFileName = "";
          if (pendingFileName != null && pendingFileName.length() > 0) {
            startLoad(pendingFileName);
            pendingFileName = "";
          }
        }
      } else if (AudioCacheSaver.BROADCAST_ERROR.equals(action)) {
        String filename =
            intent.getStringExtra(EXTRA_FILENAME);
        if (filename != null && filename.equals(savingFileName)) {
          broadcastError();
          savingFileName = "";
          if (pendingFileName != null && pendingFileName.length() > 0) {
            startLoad(pendingFileName);
            pendingFileName = "";
          }
        }
      }
    }
  }

  /**
   * Handles AudioCacheLoader outcomes in two modes, chosen by EXTRA_MERGE_AND_DELETE. A normal
   * load makes the file current. A merge load, started by loadAndMerge, folds another cache file
   * into the current one and then removes that file.
   */
  public class AudioCacheLoaderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (AudioCacheLoader.BROADCAST_LOADED.equals(action)) {
        String file = intent.getStringExtra(EXTRA_FILENAME);
        // The loaded map is looked up in the registry by its file name. When that name is not
        // registered, nothing happens.
        if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
          if (file != null && file.length() > 0) {
            if (!file.equals(currentFileName)) {
              AudioCacheMap map = AudioCacheService.getMap(file);
              if (map != null) {
                map.deleteListener = mapDeleteListener;
                map.statusListener = broadcastStatusListener;
                // The current entries are merged into the loaded map, and that map then becomes
                // current.
                if (map != cacheMap && cacheMap != null) {
                  map.mergeFrom(cacheMap);
                }

                cacheMap = map;
                // The merged map is registered under the current file name, not under the merged
                // file's name. If no file is current, registerMap ignores the call.
                registerMap(currentFileName, cacheMap);
                File localFile = getFileStreamPath(file);
                String mapPath = localFile.getAbsolutePath();
                // The merged source file is deleted in the background, and its result is ignored.
                if (localFile.exists()) {
                  FileDeleteTask deleteTask =
                      new FileDeleteTask(
                          new FileDeleteTask.DeleteResultListener() {
                            @Override
                            public void onResult(boolean success) {
                              // The result is ignored.
                            }
                          });
                  deleteTask.execute(mapPath);
                }
                // Marking the file as not found makes loadAndMerge skip it from now on. Removing
                // it from the registry drops its separate map.
                markNotFound(AudioCacheService.this, file);
                if (cacheMaps != null) {
                  cacheMaps.remove(file);
                }
                // Marks the merged result as modified, so the next saveIfChanged writes it.
                lastModifiedTime = System.currentTimeMillis();
                broadcastLoaded(file);
              }
            }
          }
        } else if (file != null && file.length() > 0) {
          // A normal load is applied only if it is still the current file. A late result for a
          // file switched away from is dropped, and its load is over all the same.
          if (file.equals(currentFileName)) {
            // With restore set, a registered map for this file receives the entries of the map
            // that was current until now.
            switchToCache(file, true);
            if (file.equals(pendingFileName)) {
              pendingFileName = "";
            }
            lastModifiedTime = System.currentTimeMillis();
            broadcastLoaded(file);
            loadingFileName = "";
          } else if (file.equals(loadingFileName)) {
            loadingFileName = "";
          }
        }
      } else if (AudioCacheLoader.BROADCAST_FILE_NOT_FOUND.equals(action)) {
        String file = intent.getStringExtra(EXTRA_FILENAME);
        if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
          markNotFound(AudioCacheService.this, file);
        } else if (file != null && file.equals(loadingFileName)) {
          broadcastError();
          loadingFileName = "";
        }
      } else if (AudioCacheLoader.BROADCAST_CANCELLED.equals(action)) {
        String file =
            intent.getStringExtra(EXTRA_FILENAME);
        if (file != null && file.equals(loadingFileName)) {
          broadcastCancelled(file);
          loadingFileName = "";
        }
      } else if (AudioCacheLoader.BROADCAST_ERROR.equals(action)) {
        String file =
            intent.getStringExtra(EXTRA_FILENAME);
        // The loading slot is not touched in merge mode, because merge loads never set
        // loadingFileName.
        if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
          // Errors of merge loads are ignored.
        } else if (file != null && file.equals(loadingFileName)) {
          broadcastError();
          loadingFileName = "";
        }
      }
    }
  }

  /**
   * Handles AudioCacheUpdater results for downloads that were forwarded to another cache file. A
   * saved result is always rebroadcast as DOWNLOADED. A saved, cancelled or error result
   * decrements activeDownloads only when its key is in pendingDownloads.
   */
  public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (AudioCacheUpdater.BROADCAST_SAVED.equals(action)) {
        String key = intent.getStringExtra(EXTRA_KEY);
        if (key != null && key.length() > 0) {
          String path = intent.getStringExtra(EXTRA_PATH);
          if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false)) {
            PendingIntent autoplay = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
            if (autoplay != null) {
              try {
                autoplay.send();
              } catch (PendingIntent.CanceledException e) {
                // Pending intent is cancelled, do nothing.
              }
            }
          }
          if (isPendingDownload(key)) {
            if (pendingDownloads != null) {
              pendingDownloads.remove(key);
              if (pendingDownloads.isEmpty()) {
                pendingDownloads = null;
              }
            }

            broadcastDownloaded(key, path);

            activeDownloads--;
            if (activeDownloads <= 0) {
              activeDownloads = 0;
              saveIfChanged();
              // This may be called multiple times, it has no effect after the first
              // time.
              stopForeground(true);
            }
          } else {
            // A download that this service did not count is still announced, but it does not
            // change activeDownloads.
            broadcastDownloaded(key, path);
          }
        }
      } else if (AudioCacheUpdater.BROADCAST_CANCELLED.equals(action)) {
        String key = intent.getStringExtra(EXTRA_KEY);
        if (key != null && key.length() > 0) {
          if (isPendingDownload(key)) {
            if (pendingDownloads != null) {
              pendingDownloads.remove(key);
              if (pendingDownloads.isEmpty()) {
                pendingDownloads = null;
              }
            }

            activeDownloads--;
            if (activeDownloads <= 0) {
              activeDownloads = 0;
              saveIfChanged();
              // This may be called multiple times, it has no effect after the first
              // time.
              stopForeground(true);
            }
          }
        }
      } else if (AudioCacheUpdater.BROADCAST_ERROR.equals(action)) {
        String key = intent.getStringExtra(EXTRA_KEY);
        if (key != null && key.length() > 0) {
          // Only deal with this broadcast if it was initiated by the application code.
          if (isPendingDownload(key)) {
            if (pendingDownloads != null) {
              pendingDownloads.remove(key);
              if (pendingDownloads.isEmpty()) {
                pendingDownloads = null;
              }
            }
            activeDownloads--;
            if (activeDownloads <= 0) {
              activeDownloads = 0;
              saveIfChanged();
              // This may be called multiple times, it has no effect after the first
              // time.
              stopForeground(true);
            }
          }
        }
      }
    }
  }

  /**
   * Gives the service a map before onCreate runs. The status listener is attached in onCreate.
   */
  public AudioCacheService() {
    cacheMap = new AudioCacheMap(getDefaultCacheSize(), mapDeleteListener);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
    notificationManager =
        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // Notification channels exist only from Android O. The id must match the "audio_cache" id
    // passed to the builder in getNotificationBuilder. The channel is low importance and hidden on
    // the lock screen, with no badge, lights or vibration.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = "audio_cache";
      CharSequence name  = getString(R.string.audio_manager_notification_channel);
      int importance = NotificationManager.IMPORTANCE_LOW;
      NotificationChannel channel = new NotificationChannel(channelId, name, importance);
      channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
      channel.setShowBadge(false);
      channel.enableLights(false);
      channel.enableVibration(false);
      notificationManager.createNotificationChannel(channel);
    }

    // Replaces a missing map, or the shared EMPTY_MAP, with a fresh map before the status listener
    // is attached.
    if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY_MAP) {
      cacheMap = new AudioCacheMap(getDefaultCacheSize(), mapDeleteListener);
    }
    cacheMap.statusListener = broadcastStatusListener;
    // Each receiver is registered only while its field is null. onDestroy unregisters it and sets
    // the field back to null.
    if (downloaderReceiver == null) {
      // Register a broadcastReceiver for FileDownloader broadcasts.
      IntentFilter filter = new IntentFilter(FileDownloader.BROADCAST_DOWNLOADED);
      filter.addAction(FileDownloader.BROADCAST_DOWNLOADING);
      filter.addAction(FileDownloader.BROADCAST_PROGRESS);
      filter.addAction(FileDownloader.BROADCAST_CANCELLED);
      filter.addAction(FileDownloader.BROADCAST_ERROR);
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      downloaderReceiver = new FileDownloaderReceiver();
      broadcastManager.registerReceiver(downloaderReceiver, filter);
    }

    // Register a broadcastReceiver for AudioCacheSaver broadcasts.
    if (saverReceiver == null) {
      IntentFilter filter =
          new IntentFilter(AudioCacheSaver.BROADCAST_SAVED);
      filter.addAction("com.IXVIVAN.AudioCacheSaver.broadcast.CANCELLED");
      filter.addAction(AudioCacheSaver.BROADCAST_ERROR);
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      saverReceiver = new AudioCacheSaverReceiver();
      broadcastManager.registerReceiver(saverReceiver, filter);
      // Starts with no save in flight.
      savingFileName = "";
    }

    // Register a broadcastReceiver for AudioCacheLoader broadcasts.
    if (loaderReceiver == null) {
      IntentFilter filter =
          new IntentFilter(AudioCacheLoader.BROADCAST_LOADED);
      filter.addAction(AudioCacheLoader.BROADCAST_FILE_NOT_FOUND);
      filter.addAction(AudioCacheLoader.BROADCAST_CANCELLED);
      filter.addAction(AudioCacheLoader.BROADCAST_ERROR);
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      loaderReceiver = new AudioCacheLoaderReceiver();
      broadcastManager.registerReceiver(loaderReceiver, filter);
      // Starts with no load in flight.
      loadingFileName = "";
    }

    if (updaterReceiver == null) {
      IntentFilter filter =
          new IntentFilter(AudioCacheUpdater.BROADCAST_SAVED);
      filter.addAction(AudioCacheUpdater.BROADCAST_CANCELLED);
      filter.addAction(AudioCacheUpdater.BROADCAST_ERROR);
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      updaterReceiver = new AudioCacheUpdaterReceiver();
      broadcastManager.registerReceiver(updaterReceiver, filter);
    }
  }

  /**
   * Dispatches on the intent action, which must be set because it is dereferenced directly. START
   * and SET_ITEM do nothing beyond starting the service. START_NOT_STICKY means the system does
   * not restart the service on its own after killing it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String action = intent.getAction();

    if (action.equals(ACTION_START)) {
    } else if (action.equals(ACTION_SAVE_CACHE)) {
      String fileName = intent.getStringExtra(EXTRA_FILENAME);
      // A missing or empty file name falls back to the current cache file. If neither is set,
      // startSaving ignores the request.
      if ((fileName == null || fileName.length() == 0)
          && currentFileName != null && currentFileName.length() > 0) {
        fileName = currentFileName;
      }
      boolean onlyIfChanged =
          intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
      // With ONLY_IF_CHANGED, the save is skipped unless something has changed since the last save
      // started.
      if (!onlyIfChanged || hasUnsavedChanges()) {
        saveCache(fileName);
      }
    } else if (action.equals(ACTION_LOAD_CACHE)) {
      String fileName = intent.getStringExtra(EXTRA_FILENAME);
      if ((fileName == null || fileName.length() == 0)
          && currentFileName != null && currentFileName.length() > 0) {
        fileName = currentFileName;
      }
      startLoad(fileName);
    } else if (action.equals(ACTION_SET_ITEM)) {

    } else if (action.equals(ACTION_DOWNLOAD)) {
      // The overwrite, autoplay and autoplay intent extras are passed unchanged to downloadFile.
      boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
      boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
      PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
      String uri = intent.getStringExtra(EXTRA_FROM_URI);
      downloadFile(uri, overwrite, autoplay, autoplayIntent);

    } else if (action.equals(ACTION_DELETE)) {
      String uri = intent.getStringExtra(EXTRA_FROM_URI);
      deleteCachedFile(uri);
    }
    return START_NOT_STICKY;
  }

  /**
   * Each call counts one more active download. Repeated startForeground calls with the same id
   * keep a single notification.
   */
  private void showForegroundNotification(Notification notification) {
    activeDownloads++;
    startForeground(R.id.audio_download_notification, notification);
  }

  /**
   * Creating the builder requires the channel from onCreate on Android O and later. The ongoing
   * flag and alert-once keep it a quiet, persistent status notification.
   */
  private NotificationCompat.Builder getNotificationBuilder() {
    if (notificationBuilder == null) {
      notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
              .setContentTitle(getString(R.string.status_downloading))
              .setCategory(NotificationCompat.CATEGORY_SERVICE)
              .setSmallIcon(android.R.drawable.stat_sys_download)
              .setTicker("")
              .setOnlyAlertOnce(true)
              .setOngoing(true)
              .setShowWhen(false);
    }
    return notificationBuilder;
  }

  /**
   * Saves under currentFileName. This does nothing while that name is empty.
   */
  private void saveIfChanged() {
    if (hasUnsavedChanges()) {
      startSaving(currentFileName, cacheMap);
    }
  }

  private void saveCache(String fileName) {
    startSaving(fileName, cacheMap);
  }

  /**
   * Refuses an empty name, a null map, or a second save of the name already being saved. Starting
   * a save for a different name replaces savingFileName, so the earlier save's outcome is then
   * ignored by the saver receiver.
   */
  private void startSaving(String filename, AudioCacheMap map) {
    if (filename == null || filename.length() <= 0 || map == null
        || filename.equals(savingFileName)) {
      return;
    }
    Intent intent = new Intent(this, AudioCacheSaver.class);
    // The saver intent carries only the file name, so the map is published in the registry under
    // that name before the saver is started.
    registerMap(filename, map);
    intent.putExtra(EXTRA_FILENAME, filename);
    savingFileName = filename;
    savingStartTime = System.currentTimeMillis();
    ContextCompat.startForegroundService(this, intent);
  }

  /**
   * Refuses an empty name or a repeat of the load already in flight. The loader runs as a plain
   * service start, while the saver is started as a foreground service.
   */
  void startLoad(String fileName) {
    if (fileName == null || fileName.length() <= 0
        || fileName.equals(loadingFileName)) {
      return;
    }
    Intent intent = new Intent(this, AudioCacheLoader.class);
    intent.putExtra(EXTRA_FILENAME, fileName);
    loadingFileName = fileName;
    startService(intent);
    if (fileName.equals(pendingFileName)) {
      pendingFileName = "";
    }
  }

  /**
   * An empty or null name is ignored. A null map removes the entry for that name.
   */
  public static void registerMap(String fileName, AudioCacheMap map) {
    if (fileName != null && fileName.length() > 0) {
      if (cacheMaps == null) {
        cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
      }
      if (map != null) {
        cacheMaps.put(fileName, map);
      } else {
        cacheMaps.remove(fileName);
      }
    }
  }

  public static AudioCacheMap getMap(String fileName) {
    if (fileName == null || fileName.length() <= 0 || cacheMaps == null) {
      return null;
    }
    return cacheMaps.get(fileName);
  }

  // Loads the given cache file in the background; the loader merges it into the
  // current cache and deletes it.
  public void loadAndMerge(String fileName) {
    // A null file name throws here.
    if (fileName.length() > 0) {
      // Skip files that are already known to be missing.
      SharedPreferences prefs = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
      // The flag is written by markNotFound. Once it is set for a name, this method never tries to
      // merge that file again.
      if (prefs != null) {
        if (prefs.getBoolean("notfound_" + fileName, false)) {
          // If file is not found, don't attempt loading it again.
          return;
        }
      }
      // The current file is never merged into itself.
      if (!fileName.equals(currentFileName)) {
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MERGE_AND_DELETE, true);
        startService(intent);
      }
    }
  }

  /**
   * When no map is registered for the name, a fresh empty map becomes current, is registered, and
   * its load is started. When a map is registered, it is reused with this service's listeners
   * reattached. If restore is set, the previous current map's entries are merged into it.
   * currentFileName changes last in both cases.
   */
  private void switchToCache(String fileName, boolean restore) {
    AudioCacheMap map = getMap(fileName);
    if (map == null) {
      cacheMap = new AudioCacheMap(getDefaultCacheSize(), mapDeleteListener);
      cacheMap.statusListener = broadcastStatusListener;
      registerMap(fileName, cacheMap);
      startLoad(fileName);
    } else {
      map.deleteListener = mapDeleteListener;
      map.statusListener = broadcastStatusListener;
      if (restore && cacheMap != null && map != cacheMap) {
        map.mergeFrom(cacheMap);
      }
      cacheMap = map;
    }
    currentFileName = fileName;
  }

  /**
   * fileName must be non-null. Switching to the current name does nothing. With a named current
   * cache, that cache is saved under its own name, and the switch happens without merging. With no
   * named current cache, the switch uses restore, so entries gathered while no cache was named
   * carry over.
   */
  public void changeCache(String fileName) {
    if (fileName.length() > 0) {
      if (cacheMap != null) {
        if (fileName.equals(currentFileName)) {
          return;
        }
        if (currentFileName != null && currentFileName.length() > 0) {
          registerMap(currentFileName, cacheMap);
          saveCache(currentFileName);
        } else {
          switchToCache(fileName, true);
          return;
        }
      }
      switchToCache(fileName, false);
    }
  }

  /**
   * Uses a strict comparison, so a change stamped at exactly the save's start time counts as
   * saved.
   */
  private boolean hasUnsavedChanges() {
    return lastModifiedTime > lastSavedTime;
  }

  /**
   * The set is created on first use. Adding a key that is already present changes nothing.
   */
  private void addPendingDownload(String key) {
    if (pendingDownloads == null) {
      pendingDownloads = new ArraySet<String>();
    }
    pendingDownloads.add(key);
  }

  boolean isPendingDownload(String key) {
    return pendingDownloads != null && key != null && pendingDownloads.contains(key);
  }

  // Request a download only if it's already not in cache. If already in
  // cache, return true.
  public boolean requestDownload(String uri) {
    // Passes no autoplay intent, so a finished download triggers no playback.
    boolean overwrite = false, autoplay = false;
    return downloadFile(uri, overwrite, autoplay, null);
  }

  /**
   * Returns true when the URI is already pending, is already cached on disk, or a download was
   * started. Returns false with no map, an empty URI, or no network connection.
   */
  public boolean downloadFile(String uri, boolean overwrite, boolean autoplay,
                              PendingIntent autoplayIntent) {
    if (isPendingDownload(uri)) {
      return true;
    }
    if (cacheMap != null && uri != null && uri.length() > 0) {
      // An entry counts as cached only if its file still exists. Otherwise the URI is downloaded
      // again to a newly created path.
      if (!overwrite && cacheMap.hasEntry(uri)) {
        String filePath = cacheMap.getFilePath(uri);
        File startFile = new File(filePath);
        if (startFile.exists()) {
          cacheMap.setState(uri, CacheItem.CacheState.READY);
          broadcastAlreadyInCache(uri, filePath);
          return true;
        }
      }

      // If there's no internet, abort.
      if (!NetworkUtils.isConnected()) {
        return false;
      }
      // Queuing fires the status listener before the download starts. The cache directory is
      // created first so the new path has a parent.
      cacheMap.setState(uri, CacheItem.CacheState.QUEUED);
      File cacheDir = new File(cacheMap.getDirectory());
      cacheDir.mkdirs();
      String filePath = cacheMap.createPath(uri);
      cacheMap.setPath(uri, filePath);

      Intent newIntent = new Intent(this, FileDownloader.class);
      newIntent.putExtra(EXTRA_FROM_URI, uri);
      newIntent.putExtra(EXTRA_TO_PATH,
          cacheMap.getFilePath(uri));

      newIntent.putExtra(FileDownloader.EXTRA_ACCEPT_HEADER, "audio/*");
      newIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
      // Tags the download with the current cache file name. The receiver uses this name to decide
      // whether the result belongs here or is forwarded to AudioCacheUpdater.
      newIntent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFileName);
      newIntent.putExtra(TIMESTAMP_KEY, System.currentTimeMillis());
      if (autoplayIntent != null) {
        newIntent.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
      }
      newIntent.putExtra(EXTRA_OVERWRITE, false);
      ArrayList<String> unacceptableMimeTypes =
          new ArrayList<String>();
      // Responses of type text/html are to be refused by the downloader.
      unacceptableMimeTypes.add("text/html");
      newIntent.putStringArrayListExtra(
          FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES,
          unacceptableMimeTypes);
      // The notification is shown, and the download counted, before the downloader service is
      // started.
      showForegroundNotification(getNotificationBuilder().setContentText("").build());
      startService(newIntent);
      // Remember that this download was started by this service.
      addPendingDownload(uri);
      return true;
    }
    return false;
  }

  /**
   * Only queued or downloading items are cancelled. The outcome arrives later as a FileDownloader
   * CANCELLED broadcast, which FileDownloaderReceiver handles.
   */
  public void cancelDownload(String key) {
    if (cacheMap != null && key != null && key.length() > 0) {
      CacheItem.CacheState state = cacheMap.getState(key);
      if (state == CacheItem.CacheState.QUEUED
          || state == CacheItem.CacheState.DOWNLOADING) {
        Intent intent = new Intent(FileDownloader.ACTION_CANCEL, null,
            getApplicationContext(), FileDownloader.class);
        intent.putExtra(EXTRA_FROM_URI, key);
        intent.putExtra(TIMESTAMP_KEY, System.currentTimeMillis());
        intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFileName);
        startService(intent);
      }
    }
  }

  /**
   * Returns true once the map, a non-empty key, a network connection and an entry are all present,
   * even if the path turns out empty. The deletion itself finishes later, and its result is
   * reported by broadcast.
   */
  public boolean deleteCachedFile(String key) {
    if (cacheMap != null && key != null && key.length() > 0 && NetworkUtils.isConnected() && cacheMap.hasEntry(key)) {
      final String path = cacheMap.getFilePath(key);
      if (path != null && path.length() > 0) {
        File file = new File(path);
        if (file.exists()) {
          final String uri = key;
          FileDeleteTask deleteTask =
              new FileDeleteTask(
                  new FileDeleteTask.DeleteResultListener() {
                    @Override
                    public void onResult(boolean success) {
                      if (success) {
                        // After a successful deletion, the item stays tracked but is no longer
                        // persistent, and goes back to READY.
                        cacheMap.setPersistent(uri, false);
                        cacheMap.setState(uri, CacheItem.CacheState.READY);
                        broadcastDeleted(uri, path);
                      } else {
                        broadcastErrorForFile(uri, getString(R.string.unable_to_delete_file, path));
                      }
                    }
                  });
          deleteTask.execute(path);
        } else {
          // The file is already gone; only reset the item's state.
          cacheMap.setPersistent(key, false);
          // No DELETED broadcast is sent on this path.
          cacheMap.setState(key, CacheItem.CacheState.READY);
        }
      }
      return true;
    }
    return false;
  }

  /**
   * This and the following accessors delegate to the current map. They return empty defaults, or
   * do nothing, while cacheMap is null, as it is after onDestroy.
   */
  public String getCacheDirectory() {
    if (cacheMap != null) {
      return cacheMap.getDirectory();
    } else {
      return "";
    }
  }

  /**
   * CacheItem.empty() is returned when there is no current map.
   */
  public CacheItem getItem(String key) {
    if (cacheMap != null) {
      return cacheMap.getItem(key);
    } else {
      return CacheItem.empty();
    }
  }

  public boolean isTracked(String key) {
    if (cacheMap != null) {
      return cacheMap.isTracked(key);
    } else {
      return false;
    }
  }

  public boolean hasEntry(String key) {
    if (cacheMap != null) {
      return cacheMap.hasEntry(key);
    } else {
      return false;
    }
  }

  public void setPersistent(String key, boolean persistent) {
    if (cacheMap != null) {
      cacheMap.setPersistent(key, persistent);
    }
  }

  public void setSize(String key, int size) {
    if (cacheMap != null) {
      cacheMap.setSize(key, size);
    }
  }

  public void setState(String key, CacheItem.CacheState state) {
    if (cacheMap != null) {
      cacheMap.setState(key, state);
    }
  }

  public void setSizeAndState(String key, int size,
      CacheItem.CacheState state) {
    if (cacheMap != null) {
      cacheMap.setSizeAndState(key, size, state);
    }
  }

  public String getFilePath(String key) {
    if (cacheMap != null) {
      return cacheMap.getFilePath(key);
    } else {
      return "";
    }
  }

  public String getFileName(String key) {
    if (cacheMap != null) {
      return cacheMap.getFileName(key);
    } else {
      return "";
    }
  }

  /**
   * Receivers are unregistered first, so the save started by saveIfChanged below is not observed
   * by this instance. Resetting savingFileName beforehand lets that save start even if a save of
   * the same name was in flight.
   */
  @Override
  public void onDestroy() {
    // Unregister all receivers.
    if (downloaderReceiver != null) {
      broadcastManager.unregisterReceiver(downloaderReceiver);
      downloaderReceiver = null;
    }
    if (saverReceiver != null) {
      broadcastManager.unregisterReceiver(saverReceiver);
      saverReceiver = null;
      savingFileName = "";
    }
    if (loaderReceiver != null) {
      broadcastManager.unregisterReceiver(loaderReceiver);
      loaderReceiver = null;
      loadingFileName = "";
    }

    if (updaterReceiver != null) {
      broadcastManager.unregisterReceiver(updaterReceiver);
      updaterReceiver = null;
    }

    saveIfChanged();
    if (cacheMap != null) {
      // The listeners are detached because the map can stay in the static registry after this
      // service instance is gone.
      cacheMap.statusListener = null;
      cacheMap.deleteListener = null;
    }

    cacheMap = null;
    super.onDestroy();
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  /**
   * Each bind returns a new LocalBinder wrapping this service, which is how bound callers reach
   * the public methods directly.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return new LocalBinder<AudioCacheService>(this);
  }

  @Override
  public boolean onUnbind(Intent intent) {
    // True so that later binds trigger onRebind.
    return true;
  }

  /**
   * Each outgoing broadcast adds CATEGORY_DEFAULT, the same category the filters in onCreate
   * require for incoming broadcasts.
   */
  private void broadcastDownloading(String key, String path) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_DOWNLOADING);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FROM_URI, key);
    intent.putExtra(EXTRA_TO_PATH, path);
    broadcastManager.sendBroadcast(intent);
  }

  void broadcastDownloaded(String key, String path) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_DOWNLOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FROM_URI, key);
    intent.putExtra(EXTRA_TO_PATH, path);
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastAlreadyInCache(String key, String path) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ALREADY_IN_CACHE);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FROM_URI, key);
    intent.putExtra(EXTRA_TO_PATH, path);
    broadcastManager.sendBroadcast(intent);
  }

  void broadcastSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }

  void broadcastLoaded(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }

  void broadcastCancelled(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_CANCELLED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * The first argument is sent under EXTRA_FROM_URI; the callers pass an item key.
   */
  void broadcastDeleted(String filename, String path) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_DELETED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FROM_URI, filename);
    intent.putExtra(EXTRA_TO_PATH, path);
    broadcastManager.sendBroadcast(intent);
  }

  // For general errors.
  void broadcastError() {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // An empty FILE_KEY tells receivers that the error is not tied to one item, unlike
    // broadcastErrorForFile.
    intent.putExtra(FILE_KEY, "");
    broadcastManager.sendBroadcast(intent);
  }

  void broadcastErrorForFile(String filename, String message) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(ERROR_MESSAGE_KEY, message);
    intent.putExtra(FILE_KEY, filename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * The flag is written to the "AudioCacheService" preferences with the same "notfound_" prefix
   * that loadAndMerge reads, so it survives restarts. apply() writes it asynchronously.
   */
  private static void markNotFound(Context context, String key) {
    if (key != null && key.length() > 0) {
      SharedPreferences prefs = context.getSharedPreferences("AudioCacheService",
          Context.MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor edit = prefs.edit();
        if (edit != null) {
          edit.putBoolean("notfound_" + key, true);
          edit.apply();
        }
      }
    }
  }

  /**
   * Package-level access to the default size used for new maps.
   */
  static int getDefaultCacheSize() {
    return DEFAULT_CACHE_SIZE;
  }
}
