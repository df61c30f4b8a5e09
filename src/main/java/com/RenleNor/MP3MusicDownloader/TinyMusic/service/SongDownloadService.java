/*
 * Downloads queued songs one at a time inside an Android service, writing each to a temporary
 * file, renaming it and handing it to the media scanner. startNextDownload picks the first queued
 * song not marked as failed and runs a DownloadTask on a new thread. The task posts progress and
 * its final result through a Handler back to the thread that created it, and each completion
 * starts the next song until none is left. Per-song state lives in the static activeDownloads map
 * and is reported to one optional listener and to an ongoing notification. The wake lock and media
 * scanner connection live from onCreate to onDestroy, and the destroyed flag stops writing and
 * chaining after that.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.util.result.DownloadResult;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.AppPreferences;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.DownloadItem;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.DownloadItemState;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.Song;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.List;
import java.util.Map;

public class SongDownloadService extends Service {
    private static final String logTag = SongDownloadService.class.toString();
    /**
     * Static and keyed by song ID, so entries outlive a single service instance until onCreate
     * clears them. Lookups through getItem add an entry for any ID they touch.
     */
    public static SparseArray<DownloadItem> activeDownloads = new SparseArray<DownloadItem>();
    private final IBinder binder = new SongDownloadService.SongBinder();
    private UIApplication app;
    private PlaybackQueue songRepository;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * The single running task, or null when idle. It is cleared by cancel() and by finish(), and a
     * non-null, uncancelled value blocks startNextDownload from starting a second task.
     */
    private DownloadTask currentTask;
    private boolean destroyed = false;
    private SongDownloadService.DownloadListener listener;
    private AppPreferences prefs;
    private MediaScannerConnection mediaScanner = null;
    private PowerManager.WakeLock wakeLock;

    /**
     * Only one download runs at a time: a new task starts only when there is no current task or it
     * was cancelled. With an empty queue, or only failed songs left, the listener hears
     * onQueueEmpty instead.
     */
    public void startNextDownload() {
        if(this.currentTask == null || this.currentTask.isCancelled()) {
            Integer songId = this.findNextSongId();
            if(songId != null) {
                // The item is put into PROCESSING and the listener is told before the worker
                // thread exists, so the UI sees the start even if the thread is slow to run.
                this.markStarting(songId.intValue());
                this.currentTask = new SongDownloadService.DownloadTask(songId.intValue());
                (new Thread(this.currentTask)).start();
            } else {
                this.notifyIdle();
            }
        }

    }

    public void setListener(SongDownloadService.DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels the running download only when its song is among the removed IDs, then moves
     * straight on to the next queued song. Removing songs that are not downloading changes nothing
     * here.
     */
    public void onSongsRemoved(List<Integer> songIds) {
        if(this.currentTask != null) {
            if(songIds.contains(Integer.valueOf(this.currentTask.songId))) {
                this.currentTask.cancel();
                this.startNextDownload();
            }
        }

    }

    public void hideNotification() {
        this.notificationManager.cancel(UIApplication.NOTIFICATION_ID.intValue());
        // Dropping the builder lets showDownloadNotification build a fresh notification the next
        // time it is called.
        this.notificationBuilder = null;
    }

    public IBinder onBind(Intent intent) {
        // Binding also raises the notification, but it does not start a download. Only onStart
        // does that.
        this.showDownloadNotification();
        return this.binder;
    }

    public void onCreate() {
        super.onCreate();
        this.app = (UIApplication)this.getApplication();
        this.songRepository = this.app.getPlaybackQueue();
        this.prefs = new AppPreferences(this);
        this.notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mediaScanner = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
            }

            public void onScanCompleted(String path, Uri uri) {
                // Each finished scan makes the repository refresh, so newly renamed files show up
                // in its listings.
                SongDownloadService.this.songRepository.refresh();
            }
        });
        this.mediaScanner.connect();
        // Clears state left by an earlier instance, including ERROR marks that findNextSongId
        // would otherwise keep skipping.
        activeDownloads.clear();
        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. It is acquired once
        // here and released only in onDestroy.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SongDownloadService.class.getName());
        wakeLock.acquire();
    }

    public void onDestroy() {
        super.onDestroy();
        // Set before the task is cancelled, so a task still running stops writing chunks and its
        // CompletionTask will not start another download.
        destroyed = true;
        hideNotification();
        if(this.currentTask != null && !this.currentTask.isCancelled()) {
            this.currentTask.cancel();
        }

        if(this.mediaScanner != null && this.mediaScanner.isConnected()) {
            this.mediaScanner.disconnect();
        }

        this.mediaScanner = null;
        if(this.wakeLock != null) {
            this.wakeLock.release();
        }

    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        this.showDownloadNotification();
        this.startNextDownload();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        this.onStart(intent, startId);
        // START_STICKY asks the system to restart the service after it is killed. onStart does not
        // read the intent, so a restart with a null intent still resumes the queue.
        return START_STICKY;
    }

    /**
     * Never returns null: a missing entry is created and stored, so the null checks in the callers
     * always pass.
     */
    private DownloadItem getItem(int songId) {
        DownloadItem item = activeDownloads.get(songId);
        if(item == null) {
            item = new DownloadItem(songId);
            activeDownloads.put(songId, item);
        }

        return item;
    }

    private void updateProgress(int songId, int progress) {
        DownloadItem item = this.getItem(songId);
        if(item != null) {
            // Chunks are 51,200 bytes, so many chunks in a row round to the same percent.
            // Returning early skips listener calls and notification rebuilds when the value has
            // not changed.
            if(progress == item.getProgress()) {
                return;
            }

            item.setState(DownloadItemState.DOWNLOADING);
            item.setProgress(progress);
            if(this.listener != null) {
                this.listener.onDownloadProgress(item);
            }

            this.updateNotification();
        }

    }

    /**
     * Runs on the download thread, not the Handler thread. The final path is the temp path with
     * every ".incomplete" removed, so a file named x.incomplete becomes x. After the rename, every
     * other .incomplete file in the download directory is deleted. The scan runs only while the
     * scanner is connected. A failure here is logged and swallowed, and run() still reports
     * success.
     */
    private void renameAndScan(File tempFile, Integer songId) {
        if(songId != null) {
            try {
                String finalPath = tempFile.getAbsolutePath().replace(".incomplete", "");
                tempFile.renameTo(new File(finalPath));
                this.deleteIncompleteFiles();
                if(this.mediaScanner != null && this.mediaScanner.isConnected()) {
                    this.mediaScanner.scanFile(finalPath, null);
                }
            } catch (Exception ex) {
                Log.e(logTag, "Error renaming temp file: " + (tempFile != null?tempFile.getAbsoluteFile():"null"), ex);
            }
        }

    }

    /**
     * Runs on whatever thread called cancel(), and sets CANCELLED right away. The worker thread's
     * own result arrives later through CompletionTask.
     */
    private void handleCanceled(Integer songId) {
        Log.d(logTag, "Download canceled, song ID: " + songId);
        DownloadItem item = this.getItem(songId.intValue());
        if(item != null) {
            item.setState(DownloadItemState.CANCELLED);
            item.setMessage(this.getString(R.string.message_download_canceled));
            if(this.listener != null) {
                this.listener.onDownloadCanceled(item);
            }
        }

    }

    private void setProcessing(Integer songId, String message) {
        DownloadItem item = this.getItem(songId.intValue());
        if(item != null) {
            item.setState(DownloadItemState.PROCESSING);
            item.setMessage(message);
            if(this.listener != null) {
                this.listener.onDownloadProgress(item);
            }
        }

    }

    /**
     * Resets progress and total bytes so values from an earlier attempt of the same song are not
     * shown as the new download begins.
     */
    private void markStarting(int songId) {
        DownloadItem item = this.getItem(songId);
        if(item != null) {
            item.setState(DownloadItemState.PROCESSING);
            item.setMessage(this.getString(R.string.message_download_starting));
            item.setProgress(0);
            item.setTotalBytes(0L);
            if(this.listener != null) {
                this.listener.onDownloadStarted(item);
            }
        }

    }

    private void removeItem(Integer songId) {
        activeDownloads.remove(songId.intValue());
        if(this.listener != null) {
            this.listener.onDownloadRemoved(songId);
        }

    }

    /**
     * A null message falls back to the generic interrupted text. The listener is called after the
     * item is updated, and the item is never null because getItem creates it.
     */
    private void markError(Integer songId, String message) {
        DownloadItem item = this.getItem(songId.intValue());
        if(item != null) {
            item.setState(DownloadItemState.ERROR);
            item.setMessage(message);
            if(message == null) {
                item.setMessage(this.getString(R.string.message_download_interrupted));
            }
        }

        if(this.listener != null) {
            this.listener.onDownloadError(item);
        }

    }

    /**
     * On success the song leaves the download queue and its entry leaves activeDownloads, so
     * findNextSongId will not return it again.
     */
    private void deleteSong(Integer songId) {
        this.songRepository.delete(PlaybackQueue.DOWNLOAD_QUEUE, songId);
        this.removeItem(songId);
    }

    /**
     * Walks the download queue cursor in its own order and returns the first ID whose entry is not
     * in ERROR, or null. Visiting an ID through getItem also creates an entry for it. The cursor
     * is closed before returning.
     */
    private Integer findNextSongId() {
        Cursor c = this.songRepository.query(PlaybackQueue.DOWNLOAD_QUEUE);
        Integer nextSongId = null;
        // Skips queued songs whose last download attempt failed
        while(!c.isAfterLast()) {
            Integer songId = Integer.valueOf(c.getInt(c.getColumnIndex("_id")));
            DownloadItem item = this.getItem(songId.intValue());
            if(item != null && item.getState() != DownloadItemState.ERROR) {
                nextSongId = songId;
                break;
            }

            c.moveToNext();
        }

        c.close();
        return nextSongId;
    }

    private void notifyIdle() {
        if(this.listener != null) {
            this.listener.onQueueEmpty();
        }

    }

    private void showDownloadNotification() {
        // Builds the notification only once, and only when there is something to download. While a
        // builder exists, later calls do nothing.
        if(this.notificationBuilder == null && this.findNextSongId() != null) {
            this.notificationBuilder = (new NotificationCompat.Builder(this)).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(this.getResources().getString(R.string.notification_downloading)).setOngoing(true);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // The extra holds the resource ID of the downloads-tab string, not the text itself, so
            // the activity must compare it as an int.
            notificationIntent.putExtra("tab", R.string.downloads_tab);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            this.notificationBuilder.setContentIntent(contentIntent);
            this.notificationManager.notify(UIApplication.NOTIFICATION_ID.intValue(), this.notificationBuilder.build());
            this.updateNotification();
        }
    }

    /**
     * percent is written by the worker thread and read here without locking, so the bar may lag by
     * a chunk. With no task, the bar is indeterminate and the text is blank. Each call passes the
     * notification to startForeground, which keeps the service in the foreground while the
     * notification exists. Errors reading the song are logged, and the notification is still
     * posted with whatever text was gathered.
     */
    private void updateNotification() {
        if(this.notificationBuilder != null) {
            Song song = null;
            String info = "";
            String progressText = "";
            this.notificationBuilder.setContentTitle(this.getResources().getString(R.string.notification_downloading));

            try {
                if(this.currentTask != null) {
                    int percent = this.currentTask.percent;
                    progressText = percent + "%";
                    song = this.songRepository.getSong(Integer.valueOf(this.currentTask.songId));
                    if(song != null) {
                        info = "" + song.getTitle();
                    }
                    this.notificationBuilder.setProgress(100, percent, false);
                } else {
                    this.notificationBuilder.setProgress(100, 100, true);
                }
            } catch (Exception ex) {
                Log.e(logTag, "Failed updating download notification", ex);
            }

            this.notificationBuilder.setContentText(info);
            this.notificationBuilder.setContentInfo(progressText);
            this.startForeground(UIApplication.NOTIFICATION_ID.intValue(), this.notificationBuilder.build());
        }

    }

    private void deleteIncompleteFiles() {
        File outputDirectory = this.songRepository.getDownloadDir();

        // Each file gets its own try, so one file that cannot be deleted does not stop the rest
        // from being removed.
        for(String file : outputDirectory.list()) {
            try {
                if(file.endsWith(".incomplete")) {
                    File incomplete = new File(outputDirectory.getAbsolutePath() + "/" + file);
                    if(!incomplete.delete()) {
                        Log.d(logTag, file + " wasn\'t deleted");
                    }
                }
            } catch (Exception ex) {
                Log.e(logTag, "Error deleting incomplete file: " + file, ex);
            }
        }

    }

    /**
     * Progress, processing and completion callbacks arrive on the thread whose Handler the task
     * holds. Start and cancel callbacks come directly from the thread that called
     * startNextDownload or cancel.
     */
    public interface DownloadListener {
        void onDownloadStarted(DownloadItem item);

        void onDownloadCanceled(DownloadItem item);

        void onDownloadError(DownloadItem item);

        void onDownloadProgress(DownloadItem item);

        void onDownloadRemoved(Integer songId);

        void onQueueEmpty();
    }

    /**
     * Bound clients use this to reach the service instance directly, for example to call
     * setListener or onSongsRemoved.
     */
    public class SongBinder extends Binder {
        public SongDownloadService getService() {
            return SongDownloadService.this;
        }
    }

    private class DownloadTask implements Runnable {
        /**
         * Public so that updateNotification and onSongsRemoved can read the song ID and current
         * percent of the running task.
         */
        public int songId;
        public int percent = 0;
        /**
         * Polled by the copy loop after each read, so a cancel takes effect at the next chunk
         * boundary, not at once.
         */
        private boolean cancelled = false;
        private int incrementalBytes = 0;
        private int totalBytes = 0;
        /**
         * Created in the constructor, so it is bound to the Looper of the thread that built the
         * task, and every posted update and result runs there.
         */
        private Handler handler = new Handler();

        public DownloadTask(int songId) {
            this.songId = songId;
        }

        private void finish(DownloadResult result) {
            // currentTask is cleared before the completion is posted, so startNextDownload inside
            // CompletionTask sees no active task and can start the next song. A cancelled task's
            // successor is left in place.
            if(SongDownloadService.this.currentTask == this) {
                SongDownloadService.this.currentTask = null;
            }
            this.handler.post(new SongDownloadService.DownloadTask.CompletionTask(result));
        }

        protected void postState(DownloadItemState state, Integer progress, String message) {
            this.handler.post(new SongDownloadService.DownloadTask.StateUpdate(state, progress, message));
        }

        public boolean isCancelled() {
            return this.cancelled;
        }

        /**
         * Clears currentTask at once, so a new task can start while this thread is still winding
         * down. When the loop sees the flag, the result carries the cancelled message, and
         * CompletionTask then passes it to markError.
         */
        public void cancel() {
            this.cancelled = true;
            SongDownloadService.this.currentTask = null;
            SongDownloadService.this.handleCanceled(Integer.valueOf(this.songId));
        }

        public void run() {
            DownloadResult result = new DownloadResult();
            this.incrementalBytes = 0;
            this.percent = 0;
            // The first message a listener sees for the attempt is the connecting text, posted
            // before the stream is opened.
            this.postState(DownloadItemState.PROCESSING, Integer.valueOf(0), SongDownloadService.this.getString(R.string.message_download_connecting));
            Song song = SongDownloadService.this.songRepository.getSong(this.songId);
            // Makes sure the song has an entry in activeDownloads before any state is posted for
            // it.
            SongDownloadService.this.getItem(this.songId);
            File tempFile = SongDownloadService.this.songRepository.createSongFile(this.songId);
            if(tempFile == null) {
                result.setError(SongDownloadService.this.getString(R.string.error_could_not_create_file));
            } else {
                DownloadResult streamResult = StreamUtils.openStream(song);
                if(streamResult.isSuccess()) {
                    // The stream result's data is a map holding the opened stream under "stream"
                    // and its length in bytes under "contentSize".
                    Map streamContainer = (Map)streamResult.getData();
                    InputStream inputStream = (InputStream)streamContainer.get("stream");
                    if(inputStream == null) {
                        result.setError(SongDownloadService.this.getString(R.string.error_stream_missing));
                    } else {
                        int contentSize = ((Integer)streamContainer.get("contentSize")).intValue();
                        OutputStream outputStream = null;

                        try {
                            outputStream = new FileOutputStream(tempFile);
                            byte[] buffer = new byte[51200];

                            int numread;
                            // A chunk is read before the cancel flag is checked, so after a cancel
                            // one last chunk is read and dropped.
                            while((numread = inputStream.read(buffer, 0, buffer.length)) != -1 && !this.cancelled) {
                                // Once the service is destroyed the stream is still drained, but nothing more is written
                                if(!SongDownloadService.this.destroyed) {
                                    outputStream.write(buffer, 0, numread);
                                    this.incrementalBytes += numread;
                                    // Percent of contentSize written so far. For example, 51,200
                                    // of 1,024,000 bytes gives 0.05 × 100 = 5, and 1,024,000 of
                                    // 1,024,000 gives 100.
                                    this.percent = (int) ((float)this.incrementalBytes / (float)contentSize * 100.0F);
                                    this.postState(DownloadItemState.DOWNLOADING, Integer.valueOf(this.percent), "");
                                }
                            }

                            if(this.cancelled) {
                                result.setError(SongDownloadService.this.getResources().getString(R.string.message_download_canceled));
                            } else {
                                // Moves the item back to PROCESSING with the writing-file text
                                // while the rename and scan run.
                                this.postState(DownloadItemState.PROCESSING, Integer.valueOf(0), SongDownloadService.this.getString(R.string.message_writing_file));
                                SongDownloadService.this.renameAndScan(tempFile, Integer.valueOf(this.songId));
                                result.setSuccess(true);
                            }
                        } catch (SocketException ex) {
                            result.setError("Connection interrupted");
                            Log.e(SongDownloadService.logTag, "Connection interrupted", ex);
                            this.finish(result);
                            return;
                        } catch (IOException ex) {
                            result.setError("Error writing temp file");
                            Log.e(SongDownloadService.logTag, "Error writing temp file", ex);
                            this.finish(result);
                            return;
                        } catch (Exception ex) {
                            result.setError("Bad error writing file");
                            Log.e(SongDownloadService.logTag, "Bad error writing file", ex);
                            this.finish(result);
                            return;
                        } catch (Throwable t) {
                            t.printStackTrace();
                        } finally {
                            StreamUtils.closeQuietly(outputStream);
                            StreamUtils.closeQuietly(inputStream);
                        }
                    }
                } else {
                    // A stream that did not open carries its own error text
                    result.setError(streamResult.getError());
                }
            }
            this.finish(result);

        }

        class CompletionTask implements Runnable {
            final DownloadResult result;

            CompletionTask(DownloadResult result) {
                this.result = result;
            }

            /**
             * Runs on the Handler's thread after finish() has already cleared currentTask, so the
             * startNextDownload call below can start a new task.
             */
            public void run() {
                if(this.result.isSuccess()) {
                    SongDownloadService.this.deleteSong(Integer.valueOf(DownloadTask.this.songId));
                } else {
                    SongDownloadService.this.markError(Integer.valueOf(DownloadTask.this.songId), this.result.getError());
                }

                // After onDestroy the queue stops here, even though the result was still recorded.
                if(!SongDownloadService.this.destroyed) {
                    SongDownloadService.this.startNextDownload();
                }

            }
        }

        class StateUpdate implements Runnable {
            final DownloadItemState state;
            final Integer progress;
            final String message;

            StateUpdate(DownloadItemState state, Integer progress, String message) {
                this.state = state;
                this.progress = progress;
                this.message = message;
            }

            /**
             * Only DOWNLOADING and PROCESSING are handled, and any other state is ignored.
             * progress is read only for DOWNLOADING, and message only for PROCESSING.
             */
            public void run() {
                if(this.state == DownloadItemState.DOWNLOADING) {
                    SongDownloadService.this.updateProgress(DownloadTask.this.songId, this.progress.intValue());
                } else if(this.state == DownloadItemState.PROCESSING) {
                    SongDownloadService.this.setProcessing(Integer.valueOf(DownloadTask.this.songId), this.message);
                }

            }
        }
    }
}
