/*
 * Tests the sleep timer dialog opened from the drawer's first entry. Preset buttons and the seek
 * bar set a minutes label; confirming schedules an alarm and stores its end time in preferences.
 * Reopening shows a countdown on the negative button, which cancels both, and the alarm firing
 * stops playback. The timer's state lives in the stored end, where 0 means no timer, and in the
 * AlarmManager; storedEnd and alarms read each. Every test starts from fillMediaStore's data and
 * an opened player.
 */
package com.RenleNor.MP3MusicDownloader.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.MusicPlayerActivity;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlayerState;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.MusicPlaybackService;
import com.RenleNor.MP3MusicDownloader.preferences.PreferencesUtility;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    private MusicPlayerActivity player;

    @Before
    public void setUp() throws Exception {
        PlayerScreens.fillMediaStore();
        player = PlayerScreens.openPlayer();
    }

    /** Opens the sleep timer from the drawer's menu. */
    private MaterialDialog openTimer() {
        ListView drawer = player.findViewById(R.id.drawerList);
        // A real row view from the adapter is passed as the clicked item, as a tap on position 0
        // would give.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return PlayerScreens.dialog();
    }

    private long storedEnd() {
        return PreferencesUtility.getInstance().getSleepTimerEnd(player);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE));
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theTimerIsSetCountsDownIsCancelledAndStopsPlaybackAtTheEnd() throws Exception {
        MusicPlaybackService service = PlayerScreens.playbackService();
        MaterialDialog dialog = openTimer();
        TextView label = (TextView) dialog.findViewById(R.id.textSleepTimer);
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBarTimer);
        dialog.findViewById(R.id.btn45).performClick();
        assertEquals("45 min", label.getText().toString());
        // At its two ends, progress 0 and 500, the seek bar's label reads 1 min and 120 min.
        seekBar.setProgress(0);
        assertEquals("1 min", label.getText().toString());
        seekBar.setProgress(500);
        assertEquals("120 min", label.getText().toString());

        dialog.findViewById(R.id.btn30).performClick();
        // Read just before confirming, so the alarm should fall 30 minutes later. Both checks
        // allow 1000 ms of slack.
        long now = System.currentTimeMillis();
        PlayerScreens.clickPositive(dialog);
        long alarm = alarms().getNextScheduledAlarm().triggerAtTime;
        assertEquals(now + 30 * 60000, alarm, 1000);
        assertEquals(alarm, storedEnd(), 1000);

        View cancel = openTimer().getActionButton(DialogAction.NEGATIVE);
        idleFor(2);
        // After two seconds of looper time the countdown shows 29 minutes and fifty-odd seconds.
        assertTrue(((TextView) cancel).getText().toString().startsWith("Cancel timer (29:5"));
        cancel.performClick();
        // Cancelling clears the alarm, resets the stored end to 0 and hides the button. The dialog
        // stays open, so it is dismissed by hand.
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(0, storedEnd());
        assertEquals(View.GONE, cancel.getVisibility());
        PlayerScreens.dialog().dismiss();

        // Playback is started first, so the alarm has something to stop.
        PlayerScreens.tapRow(PlayerScreens.list(player, 0), 0, false);
        PlayerScreens.waitFor(() -> service.getState() == PlayerState.PLAYING);
        dialog = openTimer();
        dialog.findViewById(R.id.btn15).performClick();
        PlayerScreens.clickPositive(dialog);
        // Fires the scheduled alarm's PendingIntent directly instead of waiting 15 minutes. The
        // idle runs what it triggers.
        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.STOPPED, service.getState());
        assertEquals(0, storedEnd());
    }

    @Test
    public void anEndOfZeroMeansNoTimerAndTheCountdownHidesTheCancelButtonWhenItRunsOut() {
        PreferencesUtility.getInstance().setSleepTimerEnd(player, 0);
        assertEquals(View.GONE, openTimer().getActionButton(DialogAction.NEGATIVE).getVisibility());
        PlayerScreens.dialog().dismiss();

        // 90 seconds ahead: after one second the countdown reads 1 minute and twenty-odd seconds.
        // After 91 more seconds it has run out, and the cancel button hides itself.
        PreferencesUtility.getInstance().setSleepTimerEnd(player, System.currentTimeMillis() + 90000);
        View cancel = openTimer().getActionButton(DialogAction.NEGATIVE);
        idleFor(1);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertTrue(((TextView) cancel).getText().toString().startsWith("Cancel timer (1:2"));
        idleFor(91);
        assertEquals(View.GONE, cancel.getVisibility());
    }
}
