/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * reporting results through local broadcasts and writing each status change to private shared
 * preferences so other components can query it through getStatus. LOAD reads a playlist file and
 * accepts it only if it is younger than the max age. EXPAND builds a new playlist from the static
 * current playlist plus four string-array resources, and may save it afterwards. SAVE writes the
 * current playlist to a file. The static currentPlaylist passes playlists between jobs: a
 * successful load or expand sets it, and expand and save read it. CANCEL is handled on the main
 * thread in onStartCommand, which sets volatile flags and cancels the active file or expander; the
 * worker checks these after each step.
 */
package com.IXVIVAN;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioplayerPlaylistManager extends IntentService {
  /**
   * Shared by every action and broadcast name, and returned by getActionPrefix.
   */
  private static final String ACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595042084_c370825c9f.PlaylistManager.";
  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  private static final String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private LocalBroadcastManager broadcastManager;
  /**
   * Name of the preferences file; the status is stored under PREFS_STATUS as the enum constant's
   * name.
   */
  private static final String PREFS = "com.IXVIVAN.Audioplayer_1595042084_c370825c9f.PlaylistManager";
  private static final String PREFS_STATUS = "STATUS";
  /**
   * The fields marked volatile are written by onStartCommand and onDestroy on the main thread and
   * read by the worker thread in onHandleIntent, so each side must see the other's writes.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistFile file;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  /**
   * Static, so it outlives any one service instance; it holds the last playlist that was loaded
   * fresh or expanded.
   */
  private static Playlist currentPlaylist;
  
  public AudioplayerPlaylistManager() {
    super("Audioplayer_1595042084_c370825c9f_PlaylistManager");
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy() {
    // A save in progress is not marked cancelled, so it can finish writing; only a load is stopped
    // here, and the expander is cancelled in every status.
    if (this.status != PlaylistStatus.SAVING) {
      // Cancel the running playlist file operation
      if (this.file != null && (this.file.isStarted() || this.file.isRunning())) {
        this.file.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
      }
    }
    
    // Interrupt the playlist expander
    if (this.expander != null && (this.expander.isStarted() || this.expander.isRunning())) {
      this.expander.cancel();
    }
    
    super.onDestroy();
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // onStartCommand runs before the intent is queued, so CANCEL takes effect while an earlier job
    // is still running on the worker. The intent still goes to super and reaches onHandleIntent,
    // where it does nothing, and stopSelf leads to onDestroy, which repeats the cancellation.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      this.cancelled = true;
      if (this.file != null && status != PlaylistStatus.SAVING) {
        this.file.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    
    return super.onStartCommand(intent, flags, startId);
  }
  
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      
      // Action LOAD
      if (ACTION_LOAD.equals(action)) {
        // Written first so isLoadingOrExpanding reports true for the whole read.
        this.setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Defaults to one day
        long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        
        // No file name given
        if (filename == null || "".equals(filename)) {
          this.setStatus(PlaylistStatus.ERROR_LOADING);
          this.broadcastError(filename, null);
          return;
        }
        
        // loadPlaylist replaces this.file and sets the status (FRESH, STALE, NOT_FOUND or
        // ERROR_LOADING) that the NOT_LOADED broadcast carries.
        Playlist playlist = this.loadPlaylist(filename, maxAgeMillisecs);
        
        // Loading was cancelled?
        if (this.cancelled || (this.file != null && this.file.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
          this.setStatus(PlaylistStatus.CANCELLED_LOADING);
          this.broadcastError(filename, null);
          
        }
        
        // Loading was not cancelled
        else {
          // Loaded playlist not null and fresh
          if (playlist != null) {
            
              Intent newIntent = new Intent();
              newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              newIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Stored before the broadcast is sent, so a receiver that calls getCurrentPlaylist
              // gets this playlist.
              setCurrentPlaylist(playlist);
              newIntent.putExtra(EXTRA_FILENAME, filename);
              newIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              this.broadcastManager.sendBroadcast(newIntent);
          }

          // Loaded playlist null, stale or nonexistent
          else {
            Intent newIntent = new Intent();
            newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
            newIntent.putExtra(EXTRA_STATUS, this.status.name());
            newIntent.putExtra(EXTRA_FILENAME, filename);
            this.broadcastManager.sendBroadcast(newIntent);
          }
        }
      }
      
      // Action EXPAND
      else if (ACTION_EXPAND.equals(action)) {
        this.setStatus(PlaylistStatus.EXPANDING);
        Playlist rootPlaylist = getCurrentPlaylist();
        
        // No root playlist to expand
        if (rootPlaylist == null) {
          this.setStatus(PlaylistStatus.ERROR_EXPANDING);
          this.broadcastError(null, null);
          return;
        }
        
        Playlist playlist = null;
        String rootPlaylistId = rootPlaylist.id;
        Resources res = null;
        String[] files;
        String[] titles;
        String[] descriptions;
        String[] trackTypes;
        // The caller must supply all four resource ids: a missing one defaults to 0, which
        // getStringArray rejects with Resources.NotFoundException.
        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A null filename passes this check, because "".equals(null) is false, but savePlaylist
        // then reports ERROR_SAVING.
        boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        
        // Expanding was cancelled?
        if (this.cancelled) {
          this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          this.broadcastError(null, rootPlaylist.id);
          return;
        }
        
        else {
          // Get the root playlist
          playlist = rootPlaylist;
          
          // Set up the expander and perform the expansion
          if (playlist != null) {
            res = this.getResources();
            if (res != null) {
              // A new expander is made for each job and kept in a field so that onStartCommand and
              // onDestroy can cancel it; the root's metadata is copied onto it.
              this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
              files = res.getStringArray(filesResId);
              titles = res.getStringArray(titlesResId);
              descriptions = res.getStringArray(descriptionsResId);
              trackTypes = res.getStringArray(trackTypesResId);
              this.expander.description = playlist.description;
              this.expander.artwork = playlist.artwork;
              this.expander.author = playlist.author;
              this.expander.genre = playlist.genre;
              // A null result from the expansion ends in ERROR_EXPANDING below.
              playlist = this.expander.expand(files, titles, descriptions, trackTypes).getResult();
            }
            else {
              playlist = null;
            }
          }
        }
        
        // Expanding was cancelled during the expansion?
        if (this.expander != null && this.expander.isCancelled()) {
          this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          this.broadcastError(null, rootPlaylistId);
          return;
        }
        
        // Expanded playlist not null?
        if (playlist != null) {
          this.setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(playlist);
          
          // Broadcast the expanded playlist
          Intent newIntent = new Intent();
          newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
          newIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // The expanded playlist replaces the root, so a later EXPAND or SAVE works on the
          // expanded one.
          setCurrentPlaylist(playlist);
          newIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          this.broadcastManager.sendBroadcast(newIntent);
          
          // Save the playlist if requested
          if (saveAfterExpanding) {
            // Runs after the EXPANDED broadcast, and overwrites that status with SAVING and then
            // SAVED or ERROR_SAVING.
            this.savePlaylist(playlist, filename);
          }
        }
        
        // Expanded playlist null
        else {
          this.setStatus(PlaylistStatus.ERROR_EXPANDING);
          this.broadcastError(null, rootPlaylistId);
        }
      }
      
      // Action SAVE
      else if (ACTION_SAVE.equals(action)) {
        // SAVING is set before the file exists, so a cancel arriving now leaves the save alone; a
        // null current playlist or a missing filename ends in ERROR_SAVING.
        this.setStatus(PlaylistStatus.SAVING);
        this.savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
      }
      
      // Action CANCEL
      else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand
      }
    }
  }
  
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }
  
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  /**
   * Returns the playlist only when it is fresh. Example: a start time of 10,000 and a file
   * timestamp of 4,000 give an age of 6,000; with maxAge 5,000 the status becomes STALE and null
   * is returned, and with maxAge 0 the age check is skipped. A timestamp in the future, which
   * gives a negative age, also counts as stale when maxAge is above 0.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    Playlist playlist = null;
    // Kept in a field so that a cancel from the main thread can reach it during load.
    this.file = new Playlist.PlaylistFile();
    try {
      // Captured before loading, so time spent reading is not added to the file's age.
      long creationTime = System.currentTimeMillis();
      this.file.load(this, filename);
      // A cancelled load returns null without setting a status, so the caller's status check
      // decides what is broadcast; a failed one sets ERROR_LOADING.
      if (this.file.hasFailed()) {
        this.setStatus(PlaylistStatus.ERROR_LOADING);
      }
      if (this.file.isCancelled() || this.file.hasFailed()) {
        return null;
      }
      long ourMaxAge = creationTime - this.file.timestamp;
      if (maxAge > 0 && (ourMaxAge < 0 || ourMaxAge > maxAge)) {
        this.setStatus(PlaylistStatus.STALE);
      }
      else {
        playlist = this.file.toPlaylist(this);
        this.setStatus(PlaylistStatus.FRESH);
        // AudioService is told only about fresh playlists.
        AudioService.onPlaylistLoaded(playlist);
      }
    }
    catch (FileNotFoundException e) {
      this.setStatus(PlaylistStatus.NOT_FOUND);
    }
    catch (IOException e) {
      e.printStackTrace();
      this.setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }
  
  private void savePlaylist(Playlist playlist, String filename) {
    // Fails on a null playlist, or on a null or empty filename.
    boolean ok = playlist != null && filename != null && !"".equals(filename);
    if (ok) {
      this.setStatus(PlaylistStatus.SAVING);
      // Replaces this.file; because the status is SAVING, a cancel does not mark it cancelled.
      this.file = new Playlist.PlaylistFile(playlist);
      try {
        this.file.save(this, filename);
        this.setStatus(PlaylistStatus.SAVED);
        this.broadcastSaved(filename);
        // Returning here skips the error path, which is reached on invalid input or on an
        // IOException.
        return;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    this.setStatus(PlaylistStatus.ERROR_SAVING);
    this.broadcastError(filename, null);
  }
  
  /**
   * The in-memory status is what broadcasts report, and the stored copy is what the static
   * getStatus checks read from other components.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    this.writeStatus(PREFS_STATUS, status);
  }
  
  private void writeStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = this.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes the value synchronously, so the status is stored before the job moves on.
        editor.commit();
      }
    }
  }
  
  /**
   * Returns UNKNOWN if no status has been written. valueOf throws IllegalArgumentException if the
   * stored name matches no constant.
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(PREFS_STATUS)) {
      status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  static boolean isExpanding(ContextWrapper context) {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }
  
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }
  
  /**
   * A max age of 0 turns off the age check in loadPlaylist, so any readable file counts as FRESH.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
    return intent;
  }
  
  private void broadcastSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * Reports the current this.status, so callers must set the status before calling; the filename
   * and playlist id are added only when they are non-null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, this.status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }
}
