/*
 * Drives the chat screens end to end under Robolectric. The path runs from the hub button through
 * login, topic choice, pairing, messaging, pictures, leaving and rating. A real socket client
 * (Stranger) acts as the partner on the local ChatServer. Each test builds its activities, waits
 * on asynchronous server work through waitFor, then asserts on views, toasts, dialogs and started
 * intents. Intents are passed by hand from InitActivity to TopicListActivity to HomeActivity,
 * because Robolectric does not launch the next activity itself.
 */
package com.RenleNor.MP3MusicDownloader.chat;

import static com.RenleNor.MP3MusicDownloader.chat.ChatTestSupport.conversation;
import static com.RenleNor.MP3MusicDownloader.chat.ChatTestSupport.messages;
import static com.RenleNor.MP3MusicDownloader.chat.ChatTestSupport.row;
import static com.RenleNor.MP3MusicDownloader.chat.ChatTestSupport.rowText;
import static com.RenleNor.MP3MusicDownloader.chat.ChatTestSupport.status;
import static com.RenleNor.MP3MusicDownloader.chat.ChatTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.New_Start_Activity;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.chat.view.HomeActivity;
import com.RenleNor.MP3MusicDownloader.chat.view.InitActivity;
import com.RenleNor.MP3MusicDownloader.chat.view.TopicListActivity;
import com.RenleNor.MP3MusicDownloader.chat.view.conversation.FullScreenImageFragment;
import com.RenleNor.MP3MusicDownloader.chat.view.conversation.RateUsFragment;
import com.RenleNor.MP3MusicDownloader.helpers.SplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.ChatServer;
import standin.StandInServers;

/** The chat's jobs as a new user meets them, against the stand-in server, with a second client. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * The partner client of the current test, or null when a test never pairs; tearDown checks for
     * null before closing it.
     */
    private ChatTestSupport.Stranger stranger;

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.setUp();
    }

    @After
    public void tearDown() {
        // Closes the partner first, then drops every server connection, so no pairing or waiting
        // search carries into the next test.
        if (stranger != null) {
            stranger.close();
        }
        ChatServer.disconnectAll();
    }

    /** Opens the topic list, waits for it and taps the topic; returns the started chat's intent. */
    static Intent tapTopic(TopicListActivity topics, String topic) throws Exception {
        ListView list = topics.findViewById(R.id.lv_topics);
        // Topics load asynchronously from the server, so the list is polled until the adapter
        // holds at least one item.
        waitFor("the topics", () -> list.getAdapter().getCount() > 0);
        // Walks the adapter until an item equals the topic name; nothing bounds the search, so the
        // topic must be in the loaded list.
        int position = 0;
        while (!list.getAdapter().getItem(position).equals(topic)) position++;
        shadowOf(list).performItemClick(position);
        // HomeActivity is started for a result, so the intent comes from the for-result record.
        // Callers build HomeActivity from it and can hand the chat's result code back to the topic
        // list.
        return shadowOf(topics).getNextStartedActivityForResult().intent;
    }

    @Test
    public void theHubsChatButtonOpensTheChatStart() {
        // The flag is a string and is set before the hub is created, so it is already in place
        // while the activity sets itself up.
        SplashActivity.chatEnabled = "true";
        New_Start_Activity hub = Robolectric.setupActivity(New_Start_Activity.class);
        ViewGroup buttons = hub.findViewById(R.id.hub_buttons);
        // The button is found by its label, not an id. Every child of hub_buttons is cast to
        // Button, and if none matches, the assertion below fails on a null intent.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals("Stranger chat")) {
                buttons.getChildAt(i).performClick();
            }
        }
        assertEquals(InitActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startWithoutATokenLogsInAndOpensTheTopicList() throws Exception {
        // Relies on setUp leaving no saved token, so the start button has to log in before moving
        // on.
        assertNull(UIApplication.preferences.getToken());
        InitActivity init = Robolectric.setupActivity(InitActivity.class);
        init.findViewById(R.id.btn_start).performClick();

        // getNextStartedActivity hands out each started intent only once, so the lambda keeps the
        // one it finds in a one-slot array instead of asking again.
        Intent[] started = new Intent[1];
        waitFor("the topic list", () -> (started[0] = shadowOf(init).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertEquals(TopicListActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(UIApplication.preferences.getToken());
        // The topic list is built from the intent InitActivity produced; the server's list holds
        // six topics with Friendship first.
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class, next).setup().get();
        ListView list = topics.findViewById(R.id.lv_topics);
        waitFor("the topics", () -> list.getAdapter().getCount() == 6);
        assertEquals("Friendship", list.getAdapter().getItem(0));
    }

    @Test
    public void startWithoutNetworkShowsTheToast() {
        // Every known network is marked disconnected before InitActivity is created. The
        // no-network alert therefore shows during setup, and the start button later only shows a
        // toast and starts nothing.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        InitActivity init = Robolectric.setupActivity(InitActivity.class);
        assertEquals("Network Not Available! Please Check your Internet Connection!!",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());

        init.findViewById(R.id.btn_start).performClick();
        assertEquals("Oops! Check your Network Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(init).getNextStartedActivity());
    }

    @Test
    public void pickingATopicSearchesAndASecondClientJoinsBoth() throws Exception {
        // Logs in directly through the helper, so the test starts at the topic list with a valid
        // token.
        UIApplication.preferences.setToken(ChatTestSupport.login("my-device"));
        Intent intent = tapTopic(Robolectric.setupActivity(TopicListActivity.class), "Music");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The search line is set as the chat screen is created; the status becomes searching..
        // only once the server has queued this user.
        assertEquals("Searching for stranger in Music",
                ((TextView) home.findViewById(R.id.tv_search_status)).getText().toString());
        waitFor("searching", () -> status(home).equals("searching.."));

        // The second client connects and searches only after this user is waiting, so the server
        // pairs the two. Its joined state and this screen's conversation fragment both confirm the
        // pairing.
        stranger = ChatTestSupport.Stranger.connect();
        stranger.start();

        stranger.awaitState("joined");
        waitFor("the conversation", () -> conversation(home) != null);
        assertEquals("online", status(home));
    }

    @Test
    public void textMessagesGoBothWaysWithTypingAndReadReceipts() throws Exception {
        // openChat and join give an already paired chat; the returned Stranger is kept in the
        // field for tearDown.
        HomeActivity home = ChatTestSupport.openChat().get();
        stranger = ChatTestSupport.join(home);
        EditText input = conversation(home).getView().findViewById(R.id.et_message);

        // Typing into the box alone makes the app emit typing with 1, before anything is sent.
        input.setText("hello stranger");
        assertEquals("1", stranger.await("typing"));
        conversation(home).getView().findViewById(R.id.btn_send).performClick();
        // The partner receives the message as JSON holding the text and an id. That id is what the
        // read event must echo for row 0 to change from Sent to Read.
        JSONObject sent = new JSONObject(stranger.await("chat message"));
        assertEquals("hello stranger", sent.getString("text"));
        assertEquals("Sent", rowText(home, 0, R.id.tv_message_status));
        stranger.socket.emit("read", sent.getString("id"));
        waitFor("the receipt", () -> rowText(home, 0, R.id.tv_message_status).equals("Read"));

        stranger.socket.emit("typing", "1");
        waitFor("the typing notice", () -> status(home).equals("typing..."));
        // send takes an id, a type and a text; type 0 is plain text, while the picture test uses
        // type 1 with an uploaded file name.
        stranger.send("s-1", 0, "hi from the stranger");
        waitFor("the stranger's message", () -> messages(home).getAdapter().getCount() == 2);
        assertEquals("hi from the stranger", rowText(home, 1, R.id.tv_message_text));
        // Rows from the partner hide the delivery status. Showing the message makes the app answer
        // with a receipt carrying the partner's id s-1.
        assertEquals(View.GONE, row(home, 1).findViewById(R.id.tv_message_status).getVisibility());
        assertEquals("s-1", new JSONObject(stranger.await("receipt")).getString("id"));
    }

    @Test
    public void picturesGoBothWaysAndOpenFullScreen() throws Exception {
        HomeActivity home = ChatTestSupport.openChat().get();
        stranger = ChatTestSupport.join(home);
        // The same bytes serve the partner's upload and, later, the check that this user's own
        // upload reached the server unchanged.
        byte[] png = Files.readAllBytes(new File(StandInServers.DATA, "placeholder.png").toPath());

        // the stranger uploads a picture and sends its name
        Request upload = new Request.Builder().url(ChatTestSupport.SERVER + "/api/upload")
                .post(RequestBody.create(MediaType.parse("image/png"), png)).build();
        // The upload's JSON reply names the stored file, and only that name travels in the chat
        // message.
        String name = new JSONObject(new OkHttpClient().newCall(upload).execute().body().string()).getString("name");
        stranger.send("s-pic", 1, name);
        waitFor("the picture", () -> messages(home).getAdapter().getCount() == 1);
        View row = row(home, 0);
        // A picture row shows the image view and hides the text view.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_message_picture).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_message_text).getVisibility());
        row.findViewById(R.id.iv_message_picture).performClick();
        // Idling the main looper lets the fragment transaction started by the click commit before
        // the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment full = home.getSupportFragmentManager().findFragmentByTag("full_screen_image");
        assertTrue(full instanceof FullScreenImageFragment);
        assertEquals(name, full.getArguments().getString("image_name"));
        ImageView shown = ((FullScreenImageFragment) full).getDialog().findViewById(R.id.iv_image);
        // Glide fades from the placeholder (a shape) to the downloaded picture
        waitFor("the full-screen picture", () -> shown.getDrawable() instanceof TransitionDrawable);
        ((FullScreenImageFragment) full).dismiss();

        // this user picks a picture from the device: it is uploaded and the stranger gets its name
        File picked = File.createTempFile("picked", ".png");
        // The copy gives the picker result a real file whose bytes equal png.
        Files.copy(new File(StandInServers.DATA, "placeholder.png").toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        conversation(home).getView().findViewById(R.id.btn_picture).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's answer is fed back by hand. The app then uploads the file and sends its
        // name as a type 1 message, which the partner reads and fetches back from /uploads to
        // compare bytes.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        JSONObject received = new JSONObject(stranger.await("chat message"));
        assertEquals(1, received.getInt("type"));
        Request image = new Request.Builder().url(ChatTestSupport.SERVER + "/uploads/" + received.getString("text")).build();
        assertArrayEquals(png, new OkHttpClient().newCall(image).execute().body().bytes());
        // The own picture is appended after the partner's one, as row 1.
        waitFor("the own picture", () -> messages(home).getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, row(home, 1).findViewById(R.id.iv_message_picture).getVisibility());
    }

    @Test
    public void nextSearchesAgainAndThePartnerSeesDisconnected() throws Exception {
        HomeActivity home = ChatTestSupport.openChat().get();
        stranger = ChatTestSupport.join(home);

        // the stranger goes on to the next one: this user is left
        stranger.socket.emit("next", "");
        // After the partner's next, this user sees disconnected and then a Chat again button. The
        // button exists only once that screen is shown, hence the wait for it to be non-null.
        waitFor("the left state", () -> status(home).equals("disconnected"));
        waitFor("the again screen", () -> home.findViewById(R.id.btn_start) != null);
        Button again = home.findViewById(R.id.btn_start);
        assertEquals("Chat again", again.getText().toString());

        // "Chat again" meets the stranger, who is searching again after its "next"
        again.performClick();
        // The same server pairing as before: the partner entered the search again with its next.
        stranger.awaitState("joined");
        waitFor("the conversation", () -> conversation(home) != null);

        // this user asks for the next one
        home.onBackPressed();
        // Back while paired asks through a dialog whose positive button means next. This user
        // searches again with the searching layout visible, and the partner is told left.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("searching..", status(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_searching).getVisibility());
        stranger.awaitState("left");
    }

    @Test
    public void leaveShowsChatAgainAndThePartnerIsLeft() throws Exception {
        HomeActivity home = ChatTestSupport.openChat().get();
        stranger = ChatTestSupport.join(home);

        // Here the negative button means leave: this user ends on the Chat again screen instead of
        // a new search, and the partner is still told left.
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("disconnected", status(home));
        assertEquals("Chat again", ((Button) home.findViewById(R.id.btn_start)).getText().toString());
        stranger.awaitState("left");
    }

    @Test
    public void anUnauthorizedTokenIsClearedAndTheUserIsBackAtTheStart() throws Exception {
        // The server does not know this token, so the chat closes, clears the saved token and
        // shows a toast.
        UIApplication.preferences.setToken("no-such-token");
        TopicListActivity topics = Robolectric.setupActivity(TopicListActivity.class);
        Intent intent = tapTopic(topics, "Movies");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        waitFor("the chat to close", () -> home.isFinishing());
        waitFor("the toast", () -> "Please try once again!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UIApplication.preferences.getToken());
        // The chat finishes with result code 21; handing that code back to the topic list makes it
        // finish too, returning the user to the start screen.
        assertEquals(21, shadowOf(home).getResultCode());
        shadowOf(topics).receiveResult(intent, shadowOf(home).getResultCode(), null);
        assertTrue(topics.isFinishing());
    }

    @Test
    public void moreThan80StrangerMessagesAskForARatingWhenTheChatEnds() throws Exception {
        HomeActivity home = ChatTestSupport.openChat().get();
        stranger = ChatTestSupport.join(home);
        // 81 partner messages, one more than 80; the rules test shows exactly 80 asks for nothing
        // when the chat ends.
        for (int i = 0; i < 81; i++) {
            stranger.send("m" + i, 0, "message " + i);
        }
        waitFor("81 messages", () -> messages(home).getAdapter().getCount() == 81);

        stranger.socket.emit("leave", "");
        // The rating dialog is looked up under an empty tag once the partner leaves.
        waitFor("the rating dialog", () -> home.getSupportFragmentManager().findFragmentByTag("") instanceof RateUsFragment);
        // Never-ask stays hidden because no later choices have been counted yet; the rules test
        // shows it appears from the fifth showing.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_never_ask).getVisibility());
    }

    @Test
    public void inviteSharesTheAppAndAnOldVersionMustUpdate() throws Exception {
        InitActivity init = Robolectric.setupActivity(InitActivity.class);
        // Invite starts a share whose text contains the store details link for the app's own
        // package.
        init.findViewById(R.id.btn_invite).performClick();
        Intent share = shadowOf(init).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + init.getPackageName()));

        // A config version newer than the app's makes mustUpdate true, so the next start screen
        // shows the update dialog.
        SplashActivity.appVersion = "2.0";
        InitActivity old = Robolectric.setupActivity(InitActivity.class);
        // the screen also logs in on resume, which must not open the topic list past the dialog
        waitFor("the login", () -> UIApplication.preferences.getToken() != null);
        // The screen logs in on resume anyway; the half-second pause gives a wrongly started topic
        // list time to appear before the checks below.
        Thread.sleep(500);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You must update App.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the store page for this package, and nothing else is started
        // after it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(old).getNextStartedActivity();
        assertEquals("market://details?id=" + old.getPackageName(), store.getDataString());
        assertNull(shadowOf(old).getNextStartedActivity());

        // A fresh start screen shows the dialog again, and its negative button finishes the
        // screen.
        InitActivity later = Robolectric.setupActivity(InitActivity.class);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(later.isFinishing());
    }
}
