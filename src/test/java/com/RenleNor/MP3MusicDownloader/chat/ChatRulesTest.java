/*
 * Checks one by one the rules the chat screens follow. They cover the start button's token
 * handling, a failed topic list, the version comparison in ChatUtils.mustUpdate, storage
 * permission, leaving the server on destroy, the typing timeout, background notifications and
 * receipts, and the rating dialog. Tests that need a partner pair one through ChatTestSupport and
 * keep it in the shared field, which tearDown closes before dropping every server connection. The
 * rating dialog tests show RateUsFragment on a bare FragmentActivity, so its buttons are checked
 * without a chat.
 */
package com.RenleNor.MP3MusicDownloader.chat;

import static com.RenleNor.MP3MusicDownloader.chat.ChatTestSupport.conversation;
import static com.RenleNor.MP3MusicDownloader.chat.ChatTestSupport.messages;
import static com.RenleNor.MP3MusicDownloader.chat.ChatTestSupport.status;
import static com.RenleNor.MP3MusicDownloader.chat.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.chat.util.ChatUtils;
import com.RenleNor.MP3MusicDownloader.chat.view.HomeActivity;
import com.RenleNor.MP3MusicDownloader.chat.view.InitActivity;
import com.RenleNor.MP3MusicDownloader.chat.view.TopicListActivity;
import com.RenleNor.MP3MusicDownloader.chat.view.conversation.RateUsFragment;
import com.RenleNor.MP3MusicDownloader.helpers.AdConfig;
import com.RenleNor.MP3MusicDownloader.helpers.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.ChatServer;

/** The rules, branches and error paths the chat's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
    /**
     * Partner client of the current test, or null; tearDown closes it only when set.
     */
    private ChatTestSupport.Stranger stranger;

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.setUp();
    }

    @After
    public void tearDown() {
        if (stranger != null) {
            stranger.close();
        }
        // Dropping all connections after each test keeps searches and pairings from carrying into
        // the next one.
        ChatServer.disconnectAll();
    }

    @Test
    public void theStartButtonSkipsLoginWithATokenAndStaysWhenLoginFails() throws Exception {
        // An empty device id makes login fail. The button is disabled while login runs and enabled
        // again after the failure, with no token saved and nothing started.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        InitActivity init = Robolectric.setupActivity(InitActivity.class);
        Button start = init.findViewById(R.id.btn_start);
        start.performClick();
        assertFalse(start.isEnabled());
        // the server refuses an empty device id
        waitFor("the login to end", () -> start.isEnabled());
        assertNull(UIApplication.preferences.getToken());
        assertNull(shadowOf(init).getNextStartedActivity());

        // With a token already saved, the click opens the topic list at once without a login round
        // trip, so no waiting is needed.
        UIApplication.preferences.setToken("saved-token");
        start.performClick();
        assertEquals(TopicListActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTopicListThatCannotBeHadSaysSo() throws Exception {
        // Pointing the list URL at a path the server lacks makes loading fail; the status line
        // then reports it and the list stays empty.
        AdConfig.chatListUrl = ChatTestSupport.SERVER + "/api/no-such-list";
        TopicListActivity topics = Robolectric.setupActivity(TopicListActivity.class);
        TextView status = topics.findViewById(R.id.tv_topics_status);
        waitFor("the failure", () -> status.getText().toString().equals("The topics could not be loaded"));
        assertEquals(0, ((android.widget.ListView) topics.findViewById(R.id.lv_topics)).getCount());
    }

    @Test
    public void anUpdateIsNeededOnlyWhenTheConfigVersionIsNewer() {
        Context context = RuntimeEnvironment.getApplication();
        // Each pair is a config version and whether an update is expected. 1.0.1 and 10.0 count as
        // newer; 1.0, 0.9 and 1.0.0 do not, so a trailing zero part compares equal. The version is
        // the assertion message, so a failure names its case.
        String[][] cases = {{"1.0", "false"}, {"0.9", "false"}, {"1.0.1", "true"}, {"10.0", "true"}, {"1.0.0", "false"}};
        for (String[] c : cases) {
            SplashActivity.appVersion = c[0];
            assertEquals(c[0], Boolean.parseBoolean(c[1]), ChatUtils.mustUpdate(context));
        }
    }

    @Test
    public void theChatWaitsForStoragePermission() throws Exception {
        // With storage denied, creating the chat requests permission with code 37 and does not
        // inflate the search screen yet.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UIApplication.preferences.setToken(ChatTestSupport.login("my-device"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("topic", "Music")).setup().get();
        assertEquals(37, shadowOf(home).getLastRequestedPermission().requestCode);
        assertNull(home.findViewById(R.id.tv_search_status));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting the permissions and then delivering a granted result for code 37 starts the
        // search.
        home.onRequestPermissionsResult(37, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor("searching", () -> status(home).equals("searching.."));
    }

    @Test
    public void storagePermissionRefusedForGoodClosesTheChatAndSaysWhy() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("topic", "Music")).setup().get();
        // A denied result for the same code finishes the chat and shows a toast.
        home.onRequestPermissionsResult(37, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(home.isFinishing());
        assertEquals("We require requested permissions to in order to function correctly.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChatDestroyedOtherThanByBackLeavesTheServer() throws Exception {
        ActivityController<HomeActivity> controller = ChatTestSupport.openChat();
        waitFor("searching", () -> status(controller.get()).equals("searching.."));
        // Destroying the screen outside the back path while searching takes this user out of the
        // queue. A partner that searches afterwards gets no state within one second, so no pairing
        // was made.
        controller.pause().stop().destroy();
        stranger = ChatTestSupport.Stranger.connect();
        stranger.start();
        assertNull(stranger.poll("state", 1000));
    }

    @Test
    public void theTypingNoticeLastsTwoSecondsAndBackgroundMessagesNotifyAndAreReadOnReturn() throws Exception {
        ActivityController<HomeActivity> controller = ChatTestSupport.openChat();
        HomeActivity home = controller.get();
        stranger = ChatTestSupport.join(home);
        stranger.socket.emit("typing", "1");
        waitFor("the typing notice", () -> status(home).equals("typing..."));
        // Advancing the main looper's clock two seconds without a new typing event turns typing...
        // back into online.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("online", status(home));

        // While paused, a text message raises one notification with its text and sends no receipt;
        // poll returning null after 300 ms shows none came.
        controller.pause();
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        stranger.send("bg-1", 0, "are you there?");
        waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("are you there?", shadowOf(notification).getContentText().toString());
        assertNull(stranger.poll("receipt", 300));

        // Resuming sends the held receipt for bg-1.
        controller.resume();
        assertEquals("bg-1", new org.json.JSONObject(stranger.await("receipt")).getString("id"));
        controller.pause();
        // A picture message of type 1 notifies with a fixed line instead of the picture's name.
        stranger.send("bg-2", 1, "picture-name");
        waitFor("the picture notification", () -> "Stranger sent you a picture!".equals(
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString()));
    }

    @Test
    public void theRatingIsAskedOnlyPastEightyMessagesAndNotAfterNeverAsk() throws Exception {
        HomeActivity home = ChatTestSupport.openChat().get();
        stranger = ChatTestSupport.join(home);
        exchange(home, 80);
        // 80 is not more than 80: no dialog, and the count starts again
        stranger.socket.emit("next", "");
        waitFor("the again screen", () -> home.findViewById(R.id.btn_start) != null);
        assertNull(home.getSupportFragmentManager().findFragmentByTag(""));

        // With never-ask set, even 81 messages followed by a leave show no rating dialog.
        UIApplication.preferences.setNeverAskAgain(true);
        ((Button) home.findViewById(R.id.btn_start)).performClick();
        stranger.awaitState("joined");
        waitFor("the conversation", () -> conversation(home) != null);
        exchange(home, 81);
        stranger.socket.emit("leave", "");
        waitFor("the again screen", () -> home.findViewById(R.id.btn_start) != null);
        assertNull(home.getSupportFragmentManager().findFragmentByTag(""));
    }

    /**
     * Sends count messages and waits until the list holds exactly that many. This assumes the
     * conversation's list starts empty, as the second exchange of 81 after 80 shows a new pairing
     * does.
     */
    private void exchange(final HomeActivity home, final int count) throws Exception {
        for (int i = 0; i < count; i++) {
            stranger.send("m" + i, 0, "message " + i);
        }
        waitFor(count + " messages", () -> messages(home).getAdapter().getCount() == count);
    }

    /**
     * Shows the dialog under the tag rate and idles the main looper, so the dialog exists before
     * its views are used.
     */
    private static RateUsFragment showRateUs(FragmentActivity host) {
        RateUsFragment dialog = RateUsFragment.newInstance("", false);
        dialog.show(host.getSupportFragmentManager(), "rate");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Idles after the click so work the handler posts, such as dismissal, runs before the
     * assertions.
     */
    private static void click(RateUsFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void submitNeedsAStarAndOnlyGoodRatingsGoToTheStore() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        RateUsFragment dialog = showRateUs(host);
        // Without a star, submit only shows a toast, keeps the dialog open and records no rating.
        click(dialog, R.id.btn_rate_submit);
        assertEquals("Please provide us Rating", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(UIApplication.preferences.hasRated());

        ((RatingBar) dialog.getDialog().findViewById(R.id.rb_RateUs)).setRating(2);
        click(dialog, R.id.btn_rate_submit);
        assertEquals("Thank You!", ShadowToast.getTextOfLatestToast());
        assertTrue(UIApplication.preferences.hasRated());
        assertNull(dialog.getDialog());
        assertNull(shadowOf(host).getNextStartedActivity());

        dialog = showRateUs(host);
        ((RatingBar) dialog.getDialog().findViewById(R.id.rb_RateUs)).setRating(4);
        click(dialog, R.id.btn_rate_submit);
        assertEquals("Please rate us on PlayStore", ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals("market://details?id=" + host.getPackageName(), store.getDataString());
    }

    @Test
    public void laterCountsUpAndFromTheFourthTimeNeverAskIsOffered() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // Four later clicks in a row each dismiss the dialog with never-ask hidden; the count is
        // kept in the preferences across dialogs.
        for (int i = 0; i < 4; i++) {
            RateUsFragment dialog = showRateUs(host);
            assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.tv_never_ask).getVisibility());
            click(dialog, R.id.btn_rate_later);
            assertNull(dialog.getDialog());
        }
        assertEquals(4, UIApplication.preferences.getRateLaterCount());

        // The fifth showing offers never-ask; using it records a refusal, dismisses the dialog and
        // leaves rated false.
        RateUsFragment dialog = showRateUs(host);
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.tv_never_ask).getVisibility());
        click(dialog, R.id.tv_never_ask);
        assertTrue(UIApplication.preferences.hasDeclinedRating());
        assertNull(dialog.getDialog());
        assertFalse(UIApplication.preferences.hasRated());
    }

    @Test
    public void backWhileSearchingClosesTheChatAndAServerDisconnectDoesToo() throws Exception {
        HomeActivity home = ChatTestSupport.openChat().get();
        waitFor("searching", () -> status(home).equals("searching.."));
        // One second of main-looper time passes during the search; back then finishes the screen
        // without asking through a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.onBackPressed();
        assertTrue(home.isFinishing());

        HomeActivity other = ChatTestSupport.openChat().get();
        waitFor("searching", () -> status(other).equals("searching.."));
        // Dropping every server connection while a second chat is searching closes that chat as
        // well.
        ChatServer.disconnectAll();
        waitFor("the chat to close", () -> other.isFinishing());
    }
}
