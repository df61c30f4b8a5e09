/*
 * Robolectric tests that drive playback through the queue tab's list and buttons, the media-button
 * receiver and the noisy-audio broadcast. They check the player's state, the current song, the
 * saved index and the playing notification. The main test queues three local songs plus one web
 * song found by search, then plays, pauses, skips, seeks, reorders and deletes, and each step
 * relies on the queue order the previous one left. The shorter tests cover select-all toggling,
 * the shuffle and repeat buttons, and removing the notification on stop.
 */
package com.RenleNor.MP3MusicDownloader.tinymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.SearchActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlayerState;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.MusicPlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class PlaybackTest extends TinyMusicEnv {
    private PlaybackQueue queue;

    @Before
    public void setUp() throws Exception {
        queue = app.getPlaybackQueue();
    }

    /**
     * Builds an ACTION_MEDIA_BUTTON intent carrying a key-down event and calls the receiver's
     * onReceive directly, without sending a broadcast.
     */
    private void press(int keyCode) {
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        new MusicPlaybackService.MediaButtonReceiver().onReceive(app, button);
    }

    /**
     * Used where the state changes through a broadcast and so isn't set by the time the call
     * returns.
     */
    private void waitForState(PlayerState state) throws Exception {
        waitFor(() -> player.getState() == state);
    }

    @Test
    public void queuedSongsPlayPauseSkipSeekAndLeaveTheQueue() throws Exception {
        // Durations are 200000, 150000 and 100000 ms. These three are queue positions 0 to 2, and
        // the web song found by search becomes position 3.
        List<Integer> local = Arrays.asList(addLocalSong("Alpha", "Ann", "First", 200000),
                addLocalSong("Beta", "Bob", "First", 150000), addLocalSong("Gamma", "Cy", "Second", 100000));
        app.getSongStore().appendToPlaylist(PlaybackQueue.QUEUE, local);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("searchTerm", "golden")).setup().visible().get();
        waitFor(() -> app.getSearchResults().size() == 1);
        ListView results = search.findViewById(R.id.search_list);
        results.performItemClick(row(results, 0), 0, 0);
        app.getActionMode().getMenu().performIdentifierAction(R.id.song_add_queue, 0);
        // One selected result is added, so the toast reads "1 songs" and the queue grows from 3 to
        // 4.
        assertEquals("1 songs added to the queue", ShadowToast.getTextOfLatestToast());
        assertEquals(4, queue.getQueueSize());

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("tab", R.string.queue_tab)).setup().visible().get();
        ListView list = main.getQueueFragment().getView().findViewById(android.R.id.list);
        // only the web song shows the stream marker
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.song_stream).getVisibility());
        // Position 3 is built directly through the adapter's getView with no recycled view, so its
        // stream marker can be checked.
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.song_stream).getVisibility());
        play(() -> list.performItemClick(row(list, 1), 1, 1));
        assertEquals(PlayerState.PLAYING, player.getState());
        assertEquals(1, prefs.getCurrentSongIndex());
        // The notification with id 1 describes the current song. "(2/4)" is index 1 plus one, over
        // a queue size of 4.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("Beta", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bob", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("(2/4)", shown.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());

        main.findViewById(R.id.pause).performClick();
        assertEquals(PlayerState.PAUSED, player.getState());
        main.findViewById(R.id.play).performClick();
        assertEquals(PlayerState.PLAYING, player.getState());
        // Next moves from Beta (index 1) to Gamma (index 2), and previous moves back to Beta.
        play(() -> main.findViewById(R.id.next).performClick());
        assertEquals("Gamma", app.getCurrentSong().getTitle());
        play(() -> main.findViewById(R.id.previous).performClick());
        assertEquals("Beta", app.getCurrentSong().getTitle());

        player.getDuration();
        SeekBar seek = main.findViewById(R.id.seekbar);
        // The seek is applied when tracking stops, so the test calls onStopTrackingTouch itself
        // and then idles the main looper before reading the position.
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(player.getPosition() >= 90000 && player.getPosition() < 91000);

        // media buttons and unplugging act on the player
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PlayerState.PAUSED, player.getState());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PlayerState.PLAYING, player.getState());
        // From Beta, the next key moves to Gamma.
        play(() -> press(KeyEvent.KEYCODE_MEDIA_NEXT));
        assertEquals("Gamma", app.getCurrentSong().getTitle());
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitForState(PlayerState.PAUSED);
        // The stop key leaves the player STOPPED, not paused.
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertEquals(PlayerState.STOPPED, player.getState());

        // drag Alpha by its grip below Gamma: the current song (Gamma) keeps playing
        float x = list.getWidth() - 10;
        long now = SystemClock.uptimeMillis();
        // The grip is 10 pixels inside the right edge. Dropping row 0 (Alpha) on row 2 gives Beta,
        // Gamma, Alpha, and the current song stays Gamma even though its position changed.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, row(list, 0).getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, row(list, 2).getTop() + 5, 0));
        assertEquals(Arrays.asList(local.get(1), local.get(2), local.get(0)), queue.getSongIds(PlaybackQueue.QUEUE).subList(0, 3));
        assertEquals("Gamma", app.getCurrentSong().getTitle());

        // select Beta with a long press and delete it from the queue
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        // After the drag, row 0 is Beta, and deleting it leaves Gamma then Alpha as the first two.
        app.getActionMode().getMenu().performIdentifierAction(R.id.delete, 0);
        assertEquals(Arrays.asList(local.get(2), local.get(0)), queue.getSongIds(PlaybackQueue.QUEUE).subList(0, 2));
        assertEquals("Gamma", app.getCurrentSong().getTitle());
    }

    @Test
    public void selectAllSelectsEachSongOnceAndDeletingAllShowsTheEmptyQueue() throws Exception {
        app.getSongStore().appendToPlaylist(PlaybackQueue.QUEUE, Arrays.asList(addLocalSong("Alpha", "Ann", "First", 200000),
                addLocalSong("Beta", "Bob", "First", 150000)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("tab", R.string.queue_tab)).setup().visible().get();
        ListView list = main.getQueueFragment().getView().findViewById(android.R.id.list);
        // The long press selects Alpha and select-all adds Beta. A second long press on Alpha
        // unselects it, which leaves one. Select-all then reaches two again rather than counting
        // Beta twice.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        shadowOf(main).clickMenuItem(R.id.select_all_queue);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        assertEquals("1 selected", app.getActionMode().getTitle());
        shadowOf(main).clickMenuItem(R.id.select_all_queue);
        app.getActionMode().getMenu().performIdentifierAction(R.id.delete, 0);
        // Deleting both songs empties the queue, so the empty-state view is shown.
        assertEquals(View.VISIBLE, main.getQueueFragment().getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void shuffleAndRepeatButtonsCycleTheirChoices() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("tab", R.string.queue_tab)).setup().visible().get();
        main.findViewById(R.id.shuffle).performClick();
        assertTrue(prefs.getShuffle());
        assertTrue(main.findViewById(R.id.shuffle).isSelected());
        // Each click moves the repeat mode one step, in the order 1, 2, then back to 0.
        for (int mode : new int[] {1, 2, 0}) {
            main.findViewById(R.id.repeat).performClick();
            assertEquals(mode, prefs.getRepeatMode());
        }
    }

    @Test
    public void stoppingTakesThePlayingNotificationAway() throws Exception {
        int song = addLocalSong("Alpha", "Ann", "First", 200000);
        // Notification id 1 is set while playing and is cleared by stopPlayback.
        play(() -> player.playSong(song));
        player.stopPlayback();
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }
}
