package com.RenleNor.MP3MusicDownloader.TinyMusic.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.cache.MediaCacheManager;
import com.RenleNor.MP3MusicDownloader.TinyMusic.compat.remotecontrol.RemoteControlClientWrapper;
import com.RenleNor.MP3MusicDownloader.TinyMusic.compat.remotecontrol.RemoteControlRegistry;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.AppPreferences;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlayerState;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.Song;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.StreamUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicPlaybackService extends Service {

	private static final String TAG = MusicPlaybackService.class.toString();
	public static class MediaButtonReceiver extends BroadcastReceiver {
		public static MusicPlaybackService instance;

		@Override
		public void onReceive(Context context, Intent intent) {
			// instance is set in onCreate and cleared in onDestroy. Button events with no live
			// service are dropped.
			if (instance != null) {
				if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
					KeyEvent event = intent
							.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
					if (event != null) {
						int keycode = event.getKeyCode();
						int action = event.getAction();

						// Only key-down events are handled, so each press acts once instead of
						// also on release.
						if (action == KeyEvent.ACTION_DOWN) {
							switch (keycode) {
							case KeyEvent.KEYCODE_MEDIA_STOP:
								instance.stopPlayback();
								break;
							case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
								if (instance.state == PlayerState.PAUSED) {
									instance.resumePlayback();
								} else if (instance.state == PlayerState.PLAYING) {
									instance.pausePlayback();
								} else {
									instance.playSong(null);
								}
								break;
							case KeyEvent.KEYCODE_MEDIA_NEXT:
								 instance.playNext();
								break;
							case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
								instance.playPrevious();
								break;
							case KeyEvent.KEYCODE_MEDIA_PLAY:
								if (instance.state == PlayerState.PAUSED) {
									instance.resumePlayback();
								} else {
									instance.playSong(null);
								}
								break;
							case KeyEvent.KEYCODE_MEDIA_PAUSE:
								instance.pausePlayback();
								break;
							}
						}
					}
				}
			}
		}
	}

	public interface PlaybackListener {
		public void onBufferPercent(int percent);

		public void onStateChanged(PlayerState state);
	}

	public class PlaybackBinder extends Binder {
		public MusicPlaybackService getService() {
			return MusicPlaybackService.this;
		}
	}

	protected UIApplication app;
	private Handler handler = new Handler();
	protected int bufferPercent = 0;
	private int errorCount = 0;

	private LoadSongTask loadSongTask;
	private PlaybackQueue queueDatabase;
	private AppPreferences prefs;
	private MediaCacheManager mediaCache;
	private ComponentName mediaButtonComponent;
	private MediaPlayer mediaPlayer;
	protected PlaybackListener listener;
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	private AudioManager audioManager;
	private RemoteControlClientWrapper remoteControl;
	private TelephonyManager telephonyManager;

	private int duration = 0;
	private int position = 0;

	// playing, paused, etc.
	public PlayerState state = PlayerState.STOPPED;

	private IntentFilter noisyFilter = new IntentFilter(
			AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	private NoisyReceiver noisyReceiver = new NoisyReceiver();

	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		boolean pausedByFocusLoss = false;

		public void onAudioFocusChange(int focusChange) {
			// A transient loss pauses only when playing and records that this listener caused the
			// pause. A later gain then resumes only playback that it paused itself.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				if (state == PlayerState.PLAYING) {
					pausedByFocusLoss = true;
					pausePlayback();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				if (pausedByFocusLoss) {
					resumePlayback();
				}
				pausedByFocusLoss = false;
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				pausedByFocusLoss = false;
				audioManager
						.unregisterMediaButtonEventReceiver(mediaButtonComponent);
				RemoteControlRegistry.unregister(audioManager, remoteControl);
				audioManager.abandonAudioFocus(audioFocusListener);
				stopPlayback();
			} else {
				pausedByFocusLoss = false;
			}
		}
	};

	private void showNotification() {
		// The builder is built once and reused. startForeground runs only on the first build, or
		// after hideNotification has cleared the builder.
		if (notificationBuilder == null) {
			String notificationTitle = getResources().getString(
					R.string.notification_playing);

			NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(notificationTitle);

			Intent targetIntent = new Intent(this, MainActivity.class);
			targetIntent.putExtra("tab", R.string.queue_tab);

			// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with
			// this tab value.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.setContentIntent(contentIntent);

			notificationBuilder = notification;
			startForeground(UIApplication.NOTIFICATION_ID.intValue(),
					notificationBuilder.build());
		}

		if (app.getCurrentSong() != null) {
			Song song = app.getCurrentSong();
			// The stored position is 0-based, so position 0 in a queue of 5 displays as "(1/5)".
			long position = prefs.getCurrentSongIndex() + 1;

			notificationBuilder.setContentTitle(song.getTitle());
			notificationBuilder.setContentText(song.getArtist());
			notificationBuilder.setContentInfo("(" + position + "/" + app.getQueueSize() + ")");

			remoteControl.editMetadata(true).putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getArtist())
					.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, song.getAlbum())
					.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getTitle()).apply();
		}

		notificationManager.notify(UIApplication.NOTIFICATION_ID.intValue(),
				notificationBuilder.build());
	}

	private class LoadSongTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			// discover which file we will be playing
			queueSong(params[0]);

			if (app.getCurrentSong() != null) {
				// get the stream address to make a convenient Uri
				try {
					String streamUrl = StreamUtils.getStreamUrl(app.getCurrentSong());
					Uri mediaUri = Uri.parse(streamUrl);

					// get a fresh player in setup mode
					preparePlayer();

					// start the process of preparing the song
					if (streamUrl.startsWith("content://")) {
						// local content always shows as fully buffered
						handler.post(new Runnable() {
							public void run() {
								setBufferPercent(100);
							}
						});
					}

					mediaPlayer.setDataSource(MusicPlaybackService.this,
							mediaUri,
							StreamUtils
									.getHeaders(app.getCurrentSong()));
					setState(PlayerState.LOADING);

					mediaPlayer.prepareAsync();
				} catch (Exception e) {
					Log.e(TAG,
							"Error setting media player data source", e);
					handleError();
				}
			}

			return null;
		}
	}

	private void releasePlayer() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {
			// okay, well, we tried to release it
		}
	}

	private Integer pickRandomSong() {
		Integer randomSong = null;
		List<Integer> availableSongs = new ArrayList<Integer>();

		Cursor songCursor = queueDatabase
				.query(PlaybackQueue.QUEUE_TABLE);

		// if we have played through all songs (or more), reset the history
		if (app.getPlayerHistory().size() >= songCursor.getCount()) {
			app.resetPlayerHistory();
		}

		// record all of the songs in the database
		List<Integer> allSongs = new ArrayList<Integer>();
		songCursor.moveToFirst();
		while (!songCursor.isAfterLast()) {
			Integer nextSong = songCursor.getInt(songCursor
					.getColumnIndex("_id"));

			// record this as a possibility if it's not in the history
			if (!app.getPlayerHistory().contains(nextSong)) {
				availableSongs.add(nextSong);
			}

			allSongs.add(nextSong);
			songCursor.moveToNext();
		}
		songCursor.close();

		// every song may already be in the history
		if (availableSongs.size() == 0) {
			app.resetPlayerHistory();
			availableSongs.addAll(allSongs);
		}

		// randomly select the next song to play
		if (availableSongs.size() > 0) {
			// Casting the double to float can round a value just below 1 up to 1.0f. With 5 songs
			// that gives index 5, which the next check rejects. With 0.47 it gives floor(2.35) =
			// index 2.
			int selected = (int) Math.floor(((float) Math.random() * availableSongs
					.size()));
			if (selected < availableSongs.size()) {
				randomSong = availableSongs.get(selected);
			}
		}

		return randomSong;
	}

	private void preparePlayer() {
		// reset the media player
		releasePlayer();
		mediaPlayer = new MediaPlayer();

		// set relevant configuration details
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// A partial wake lock keeps the CPU running during playback with the screen off.
		mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

		// reset buffer percentage
		setBufferPercent(0);

		// handle song end
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// COMPLETE is published before playNext, which may replace it with LOADING
						// or STOPPED.
						setState(PlayerState.COMPLETE);
						playNext();
					}
				});

		// handle playback errors
		mediaPlayer
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaPlayer, int what,
							int extra) {
						return handleError();
					}
				});

		// handle buffering events
		mediaPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						setBufferPercent(percent);
					}
				});

		// handle playback events
		mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						// start playback as soon as we can
						errorCount = 0;
						setState(PlayerState.PLAYING);

						try {
							mediaPlayer.start();
						} catch (Exception e) {
							Log.e(TAG, "Prepared mediaplayer failed", e);
							handleError();
						}
					}
				});
	}

	/**
	 * Counts consecutive failures, since onPrepared resets errorCount to 0. The first and second
	 * failures each skip to the next track; the third stops advancing. Returning true tells
	 * MediaPlayer the error was handled, so it does not also fire the completion listener and call
	 * playNext a second time.
	 */
	private boolean handleError() {
		Log.e(TAG, "MediaPlayer error, moving to next track");

		// track the number of errors
		errorCount++;
		setState(PlayerState.FAILED);

		// limit how many retries will be attempted
		if (errorCount <= 2) {
			playNext();
		} else {
			Log.e(TAG, "Max error limit reached.  Not moving to next song");
		}

		// we handled this
		return true;
	}

	public void saveQueue() {
		queueDatabase.save();
	}

	protected void setBufferPercent(int percent) {
		bufferPercent = percent;
		if (listener != null) {
			listener.onBufferPercent(percent);
		}
	}

	public void setState(PlayerState state) {
		this.state = state;
		notifyStateChanged();
	}

	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	protected void queueSong(Integer id) {
		Log.d(TAG, "Queue song: " + id);

		// A null id means the current song.
		if (id == null && app.getCurrentSong() != null) {
			id = app.getCurrentSong().getId();
		}
		if (id != null) {
			// discover the proper position of that song id
			Integer trackPosition = queueDatabase
					.findPosition(PlaybackQueue.QUEUE_TABLE, id);

			if (trackPosition != null) {
				// specify the actual position
				prefs.setCurrentSongIndex(trackPosition);
			} else {
				// the media id is missing.  add it and specify the position
				queueDatabase
						.insert(
								PlaybackQueue.QUEUE_TABLE,
								queueDatabase.createEntry(id));

				// the new song is the last in the queue
				Cursor songCursor = queueDatabase
						.query(PlaybackQueue.QUEUE_TABLE);
				// The inserted id is the last row. With 4 rows after the insert, the position
				// becomes 3.
				prefs.setCurrentSongIndex(songCursor.getCount() - 1);

				songCursor.close();
			}

			// save all position changes
			queueDatabase.save();
		}
	}

	protected void notifyStateChanged() {
		Log.d(TAG, "State change: " + state.toString());

		// notify anyone we have a listener for
		if (listener != null && handler != null) {
			// setState is also called from LoadSongTask's background thread, so the listener
			// callback is posted to the handler created with the service. The inner null check
			// covers a listener cleared before the post runs.
			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onStateChanged(state);
					}
				}
			});
		}

		// manage state at different transitions
		switch (state) {
		case FAILED:
			hideNotification();
			remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
			break;

		case PLAYING:
		// default shares the PLAYING branch, so LOADING and COMPLETE also report playing to the
		// remote control and post the notification.
		default:
			remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			showNotification();
			break;

		case PAUSED:
			hideNotification();
			remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
			break;

		case STOPPED:
			hideNotification();
			remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
			break;
		}
	}

	public void seekToPercent(int position) {
		// ensure the conversion into milliseconds takes place as a float
		try {
			if (mediaPlayer != null) {
				// Dividing by 100.0f keeps the ratio fractional; integer division would give 0 for
				// anything below 100. For example, 50% of 200000 ms seeks to 100000 ms.
				// getDuration returns the last cached value when the player is not playing.
				Float seekPos = ((position / 100.0f) * getDuration());
				mediaPlayer.seekTo(seekPos.intValue());
				this.position = seekPos.intValue();
			}
		} catch (Exception e) {
			// possibly an IllegalStateException
			Log.e(TAG, "Media player blew up seeking", e);
		}
	}

	public void playSong(Integer songId) {
		int result = audioManager.requestAudioFocus(audioFocusListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			audioManager
					.registerMediaButtonEventReceiver(mediaButtonComponent);
			RemoteControlRegistry.register(audioManager, remoteControl);
		}

		// kill of any scheduled song loading to prevent awkward behavior
		if (this.loadSongTask != null) {
			this.loadSongTask.cancel(true);
		}

		// kick off a thread to begin setup
		this.loadSongTask = new LoadSongTask();
		loadSongTask.execute(songId);
	}

	public void hideNotification() {
		stopForeground(true);
		notificationManager.cancel(UIApplication.NOTIFICATION_ID.intValue());
		// Clearing the builder makes the next showNotification rebuild it and call
		// startForeground again.
		notificationBuilder = null;
	}

	public void stopPlayback() {
		// stop service and update UI
		setState(PlayerState.STOPPED);
		bufferPercent = 0;
		releasePlayer();
	}

	public void pausePlayback()  {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			setState(PlayerState.PAUSED);
		} catch (Exception e) {
			// ignore... something made mediaPlayer invalid
			Log.e(TAG, "Media player blew up pausing", e);
		}
	}

	public void resumePlayback() {
		try {
			// restart paused song
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
			setState(PlayerState.PLAYING);
		} catch (Exception e) {
			// ignore... something made mediaPlayer invalid
			Log.e(TAG, "Media player blew up resuming", e);
		}
	}

	public void playNext() {
		Log.d(TAG, "Next song");
		if (app.getQueueSize() > 0) {
			// repeat mode: 0 = off, 1 = repeat queue, 2 = repeat song
			if (!prefs.getShuffle()
					&& prefs.getRepeatMode() == 0
					&& prefs.getCurrentSongIndex() >= app
							.getQueueSize() - 1) {
				stopPlayback();
			} else if (prefs.getRepeatMode() == 2) {
				playSong(null);
			} else {
				// remember the last song played if it is newly changed
				if (app.getCurrentSong() != null
						&& (app.getPlayerHistory().size() <= 0 || !app
								.getPlayerHistory().peek().equals(app.getCurrentSong().getId()))) {
					app.getPlayerHistory().push(app.getCurrentSong().getId());
				}
				// play a random song
				if (prefs.getShuffle()
						&& app.getForwardHistory().size() > 0) {
					playSong(app.getForwardHistory().pop());
				} else if (prefs.getShuffle()) {
					playSong(pickRandomSong());
				} else if (prefs.getCurrentSongIndex() < app.getQueueSize() - 1) {
					// move to next song
					prefs.setCurrentSongIndex(prefs.getCurrentSongIndex() + 1);
					queueDatabase.save();
					if (app.getCurrentSong() != null) {
						playSong(app.getCurrentSong().getId());
					}
				} else if (prefs.getRepeatMode() == 1) {
					// start over in the queue
					prefs.setCurrentSongIndex(0);
					queueDatabase.save();
					if (app.getCurrentSong() != null) {
						playSong(app.getCurrentSong().getId());
					}
				}
			}
		}
	}

	// the player history is only used to go back when shuffle is on
	public void playPrevious() {
		Log.d(TAG, "Previous song");
		if (prefs.getShuffle()) {
			Integer songId = null;

			// loop to skip over removed elements
			while (app.getPlayerHistory().size() > 0) {
				songId = app.getPlayerHistory().pop();

				// confirm this is a valid move
				if (queueDatabase.contains(
						PlaybackQueue.QUEUE_TABLE, songId)) {
					break;
				}
			}

			if (songId != null) {
				// remember the current song
				if (app.getCurrentSong() != null
						&& (app.getForwardHistory().size() <= 0 || !app
								.getForwardHistory().peek().equals(app.getCurrentSong().getId()))) {
					app.getForwardHistory().push(app.getCurrentSong().getId());
				}

				// play an element from history
				playSong(songId);
			}
		} else if (prefs.getCurrentSongIndex() > 0) {
			// move to previous song
			prefs.setCurrentSongIndex(prefs.getCurrentSongIndex() - 1);
			queueDatabase.save();
			if (app.getCurrentSong() != null) {
				playSong(app.getCurrentSong().getId());
			}
		}
	}

	public PlayerState getState()  {
		return state;
	}

	public int getPosition()  {
		// return the current position in the song
		try {
			// While paused or stopped, the position from the last playing call or seek is
			// returned.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				position = mediaPlayer.getCurrentPosition();
			}
		} catch (Exception e) {
			// fine... the player could be dead
		}
		return position;
	}

	public int getDuration()  {
		// return the maximum bounds for the song
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				duration = mediaPlayer.getDuration();
			}
		} catch (Exception e) {
			// fine... the player could be dead
		}
		return duration;
	}

	public int getBufferPercent() {
		return bufferPercent;
	}

	private class NoisyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// only act on this if we are playing music
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY
					.equals(intent.getAction())) {
				// The pause happens only while playing, so an unplug while paused or stopped
				// changes nothing.
				if (state == PlayerState.PLAYING) {
					pausePlayback();
				}
			}
		}
	}

	private final IBinder binder = new PlaybackBinder();

	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		app = (UIApplication) getApplication();

		// create the preferences and cache
		prefs = new AppPreferences(app);
		mediaCache = new MediaCacheManager(app);

		// get a reference to audio utils, and set up the
		// media button receiver for remote control (headset buttons)
		audioManager = (AudioManager) getSystemService(
				Context.AUDIO_SERVICE);
		mediaButtonComponent = new ComponentName(getPackageName(),
				MediaButtonReceiver.class.getName());
		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonIntent.setComponent(mediaButtonComponent);
		// Remote transport controls are delivered as ACTION_MEDIA_BUTTON broadcasts to
		// MediaButtonReceiver.
		remoteControl = new RemoteControlClientWrapper(PendingIntent.getBroadcast(this,
				0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE));
		remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		remoteControl
				.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
						| RemoteControlClient.FLAG_KEY_MEDIA_NEXT
						| RemoteControlClient.FLAG_KEY_MEDIA_PLAY
						| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
						| RemoteControlClient.FLAG_KEY_MEDIA_STOP);

		// connect to the playback database
		queueDatabase = app
				.getPlaybackQueue();

		// create a notification manager for later use
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		saveQueue();

		// mediaPlayer is non-null from here on, so the pause, resume and seek paths always have a
		// player.
		preparePlayer();

		// indicate which object is mean to receive media button calls
		MediaButtonReceiver.instance = this;

		// listen for unplugging of headphone jack (and similar events)
		registerReceiver(noisyReceiver, noisyFilter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(noisyReceiver);
		// Cleared before stopping so that late button events do not reach a service being
		// destroyed.
		MediaButtonReceiver.instance = null;
		stopPlayback();
		audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
		RemoteControlRegistry.unregister(audioManager, remoteControl);
		audioManager.abandonAudioFocus(audioFocusListener);
		super.onDestroy();
	}

}
