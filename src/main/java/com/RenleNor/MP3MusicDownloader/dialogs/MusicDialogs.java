/*
 * Builds the app's MaterialDialog popups: a sleep timer dialog plus simple playlist and song
 * dialogs that hand the user's answer to caller-supplied callbacks. In the sleep timer dialog, the
 * seek bar and preset buttons pick 1 to 120 minutes. The set button schedules a broadcast to
 * SleepTimerReceiver and stores the end time in PreferencesUtility. The cancel button removes that
 * broadcast and stores 0. The stored end time is the state shared between dialog openings: 0 means
 * no timer is pending, and any other value starts a countdown shown on the cancel button.
 */
package com.RenleNor.MP3MusicDownloader.dialogs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.SleepTimerReceiver;
import com.RenleNor.MP3MusicDownloader.models.Playlist;
import com.RenleNor.MP3MusicDownloader.models.Song;
import com.RenleNor.MP3MusicDownloader.preferences.PreferencesUtility;
import com.RenleNor.MP3MusicDownloader.TinyMusic.util.text.TimeFormatter;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class MusicDialogs {

    /**
     * Cancels a pending sleep timer. AlarmManager.cancel finds alarms by an equal intent, so this
     * must build the same receiver intent with request code 1234 that SetTimerClick schedules.
     */
    static class CancelTimerClick implements View.OnClickListener {
        final Context context;
        final CountDownTimer timer;
        final View view;

        CancelTimerClick(Context context, CountDownTimer countDownTimer, View view) {
            this.context = context;
            this.timer = countDownTimer;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            PendingIntent sender = PendingIntent.getBroadcast(this.context, 1234, new Intent(this.context, SleepTimerReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE)).cancel(sender);
            // Also cancels the PendingIntent object itself, so nothing else can fire it.
            sender.cancel();
            // Stops the countdown, so onTick no longer rewrites the button label this method just
            // hid.
            this.timer.cancel();
            // The cancel button is hidden once no timer is pending.
            this.view.setVisibility(View.GONE);
            // Storing 0 makes the next showSleepTimerDialog call treat the timer as unset and hide
            // its cancel button.
            PreferencesUtility.getInstance().setSleepTimerEnd(this.context, 0);
        }
    }

    /**
     * Stops only the on-screen countdown when the dialog closes; the scheduled alarm and the
     * stored end time stay as they were.
     */
    static class DismissCancelTimer implements DialogInterface.OnDismissListener {
        final CountDownTimer timer;

        DismissCancelTimer(CountDownTimer countDownTimer) {
            this.timer = countDownTimer;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            this.timer.cancel();
        }
    }

    static class ProgressLabelListener implements SeekBar.OnSeekBarChangeListener {
        final Context context;
        final TextView label;

        ProgressLabelListener(Context context, TextView textView) {
            this.context = context;
            this.label = textView;
        }

        /**
         * Setting the progress to 1 calls this method again with progress 1, and that call writes
         * the label. A drag to 0 therefore shows "1" followed by the R.string.min text, and the
         * method returns before writing a 0 label.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // keep the timer at one minute or more
            if (progress < 1) {
                seekBar.setProgress(1);
                return;
            }
            this.label.setText(Integer.toString(progress) + " " + this.context.getString(R.string.min));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Each SeekPreset class jumps the seek bar to its fixed minute count. setProgress fires
     * ProgressLabelListener, so the label follows the preset.
     */
    static class SeekPreset120 implements View.OnClickListener {
        final SeekBar seekBar;

        SeekPreset120(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public void onClick(View v) {
            this.seekBar.setProgress(120);
        }
    }

    static class SeekPreset15 implements View.OnClickListener {
        final SeekBar seekBar;

        SeekPreset15(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public void onClick(View v) {
            this.seekBar.setProgress(15);
        }
    }

    static class SeekPreset30 implements View.OnClickListener {
        final SeekBar seekBar;

        SeekPreset30(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public void onClick(View v) {
            this.seekBar.setProgress(30);
        }
    }

    static class SeekPreset45 implements View.OnClickListener {
        final SeekBar seekBar;

        SeekPreset45(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public void onClick(View v) {
            this.seekBar.setProgress(45);
        }
    }

    static class SeekPreset105 implements View.OnClickListener {
        final SeekBar seekBar;

        SeekPreset105(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public void onClick(View v) {
            this.seekBar.setProgress(105);
        }
    }

    static class SeekPreset60 implements View.OnClickListener {
        final SeekBar seekBar;

        SeekPreset60(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public void onClick(View v) {
            this.seekBar.setProgress(60);
        }
    }

    static class SeekPreset75 implements View.OnClickListener {
        final SeekBar seekBar;

        SeekPreset75(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public void onClick(View v) {
            this.seekBar.setProgress(75);
        }
    }

    static class SeekPreset90 implements View.OnClickListener {
        final SeekBar seekBar;

        SeekPreset90(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public void onClick(View v) {
            this.seekBar.setProgress(90);
        }
    }

    /**
     * Schedules the sleep timer from the seek bar's minute value, closes the dialog, saves the end
     * time and confirms with a toast.
     */
    static class SetTimerClick implements View.OnClickListener {
        final SeekBar seekBar;
        final Context context;
        final MaterialDialog dialog;

        SetTimerClick(SeekBar seekBar, Context context, MaterialDialog materialDialog) {
            this.seekBar = seekBar;
            this.context = context;
            this.dialog = materialDialog;
        }

        @Override
        public void onClick(View view) {
            // Worked example: 45 minutes gives 60 * 45 * 1000 = 2,700,000 ms. The product is
            // computed in int before widening to long, which holds because the bar's maximum of
            // 120 gives only 7,200,000.
            long timeInMillis = (60 * this.seekBar.getProgress()) * 1000;
            // The request code and intent must match CancelTimerClick's exactly, or cancelling
            // would not find this alarm. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
            // for the same match.
            PendingIntent intent = PendingIntent.getBroadcast(this.context, 1234, new Intent(this.context, SleepTimerReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            // From KitKat on, AlarmManager.set may defer alarms, so setExact keeps the sleep time
            // precise; before that, set was already exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMillis, intent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMillis, intent);
            }
            // Dismissing here matters because this listener replaces the button's own click
            // handling.
            this.dialog.dismiss();
            // currentTimeMillis is read again here, so the stored end can be a few milliseconds
            // later than the alarm time. showSleepTimerDialog later subtracts the current time
            // from this value to resume the countdown.
            PreferencesUtility.getInstance().setSleepTimerEnd(this.context, System.currentTimeMillis() + timeInMillis);
            Toast.makeText(this.context, this.context.getString(R.string.sleep_timer_set), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rewrites the negative button's label with the time remaining, once per tick interval, and
     * hides that button when the time runs out.
     */
    static class SleepCountdown extends CountDownTimer {
        final MaterialDialog dialog;
        final Context context;
        final View view;

        SleepCountdown(long millisInFuture, long countDownInterval, View view, Context context, MaterialDialog materialDialog) {
            super(millisInFuture, countDownInterval);
            this.view = view;
            this.context = context;
            this.dialog = materialDialog;
        }

        @Override
        public void onFinish() {
            // The button is hidden once the countdown reaches zero.
            this.view.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            this.dialog.setActionButton(DialogAction.NEGATIVE, this.context.getString(R.string.cancel_timer) + " (" + TimeFormatter.formatTime(millisUntilFinished) + ")");
        }
    }

    /**
     * Builds the sleep timer dialog and wires its controls, then resumes the countdown of any
     * stored timer.
     */
    public static void showSleepTimerDialog(Context context) {
        MaterialDialog dialog = new MaterialDialog.Builder(context).title(R.string.sleep_timer).customView(R.layout.dg_sleep_timer, true).positiveText(R.string.set_timer).negativeText(R.string.cancel_timer).show();
        View cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
        View positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
        TextView progressLabel = (TextView) dialog.findViewById(R.id.textSleepTimer);
        SeekBar seekbar = (SeekBar) dialog.findViewById(R.id.seekBarTimer);
        // The bar spans 0 to 120, but ProgressLabelListener never lets it rest below 1.
        seekbar.setMax(120);
        // This runs before the listener is attached, so it does not pass through
        // ProgressLabelListener and the label keeps its layout text.
        seekbar.setProgress(1);
        seekbar.setOnSeekBarChangeListener(new ProgressLabelListener(context, progressLabel));
        positiveButton.setOnClickListener(new SetTimerClick(seekbar, context, dialog));
        long timerEnd = PreferencesUtility.getInstance().getSleepTimerEnd(context);
        // The countdown is built even when nothing is stored; with timerEnd 0 its duration is
        // negative, but it is never started. If the stored end is already past, start() gets a
        // negative duration, and CountDownTimer then calls onFinish at once, hiding the button.
        CountDownTimer countTimer = new SleepCountdown(timerEnd - System.currentTimeMillis(), 1000, cancelButton, context, dialog);
        if (timerEnd == 0) {
            // No pending timer means nothing to cancel.
            cancelButton.setVisibility(View.GONE);
        } else {
            countTimer.start();
        }
        // Without this, the countdown would keep ticking and updating a button on a closed dialog.
        dialog.setOnDismissListener(new DismissCancelTimer(countTimer));
        // Setting a view's click listener replaces the dialog's default handling, so cancelling
        // the timer leaves the dialog open and only hides the button.
        cancelButton.setOnClickListener(new CancelTimerClick(context, countTimer, cancelButton));
        ((Button) dialog.findViewById(R.id.btn15)).setOnClickListener(new SeekPreset15(seekbar));
        ((Button) dialog.findViewById(R.id.btn30)).setOnClickListener(new SeekPreset30(seekbar));
        ((Button) dialog.findViewById(R.id.btn45)).setOnClickListener(new SeekPreset45(seekbar));
        ((Button) dialog.findViewById(R.id.btn60)).setOnClickListener(new SeekPreset60(seekbar));
        ((Button) dialog.findViewById(R.id.btn75)).setOnClickListener(new SeekPreset75(seekbar));
        ((Button) dialog.findViewById(R.id.btn90)).setOnClickListener(new SeekPreset90(seekbar));
        ((Button) dialog.findViewById(R.id.btn105)).setOnClickListener(new SeekPreset105(seekbar));
        ((Button) dialog.findViewById(R.id.btn120)).setOnClickListener(new SeekPreset120(seekbar));
    }

    /**
     * Shows a one-line text input with an empty prefill. The title is the rename string, the
     * playlist name in quotes and the "to" string; inputCallback receives the typed name.
     */
    public static void showRenamePlaylistDialog(Context context, Playlist playlist, MaterialDialog.InputCallback inputCallback) {
        new MaterialDialog.Builder(context).title(context.getString(R.string.rename_title) + " \"" + playlist.getName() + "\" " + context.getString(R.string.to)).inputType(InputType.TYPE_CLASS_TEXT).positiveText(context.getString(R.string.save_button)).negativeText(context.getString(R.string.cancel_button)).input(context.getString(R.string.playlist_name), "", inputCallback).show();
    }

    /**
     * Only the positive button runs the callback; the negative button just closes the dialog.
     */
    public static void showDeletePlaylistDialog(Context context, Playlist playlist, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        new MaterialDialog.Builder(context).title(context.getString(R.string.delete_playlist_title)).content("\"" + playlist.getName() + "\" " + context.getString(R.string.delete_playlist_warning)).positiveText(context.getString(R.string.delete_button)).negativeText(context.getString(R.string.cancel_button)).onPositive(singleButtonCallback).show();
    }

    /**
     * Same flow as the playlist delete dialog, with the song title in quotes in the message.
     */
    public static void showDeleteSongDialog(Context context, Song song, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        new MaterialDialog.Builder(context).title(context.getString(R.string.delete_song_title)).content("\"" + song.getTitle() + "\" " + context.getString(R.string.delete_song_warning)).positiveText(context.getString(R.string.delete_button)).negativeText(context.getString(R.string.cancel_button)).onPositive(singleButtonCallback).show();
    }

    public static void showNewPlaylistDialog(Context context, MaterialDialog.InputCallback inputCallback) {
        new MaterialDialog.Builder(context).title(context.getString(R.string.new_playlist)).inputType(InputType.TYPE_CLASS_TEXT).positiveText(context.getString(R.string.save_button)).negativeText(context.getString(R.string.cancel_button)).input(context.getString(R.string.playlist_name), "", inputCallback).show();
    }

    /**
     * Item i is the name of playlists.get(i), so the position passed to itemCallback indexes
     * straight into playlists. An empty list shows a dialog with no items.
     */
    public static void showChoosePlaylistDialog(Context context, ArrayList<Playlist> playlists, MaterialDialog.ListCallback itemCallback) {
        CharSequence[] items = new CharSequence[playlists.size()];
        for (int i = 0; i < playlists.size(); i++) {
            items[i] = playlists.get(i).getName();
        }
        new MaterialDialog.Builder(context).title(context.getString(R.string.choose_playlist)).items(items).itemsCallback(itemCallback).show();
    }
}
