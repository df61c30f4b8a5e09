package com.RenleNor.MP3MusicDownloader.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.chat.view.HomeActivity;
import com.RenleNor.MP3MusicDownloader.chat.view.conversation.ConversationFragment;
import com.RenleNor.MP3MusicDownloader.helpers.AdConfig;
import com.RenleNor.MP3MusicDownloader.helpers.SplashActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInServers;

/** What the chat tests share: the stand-ins, the state SplashActivity leaves, waiting, and a second client. */
final class ChatTestSupport {
    /**
     * Base address for every request here: the topic list URL, the login call and each Stranger
     * socket.
     */
    static final String SERVER = "https://chat-server.example:4000";

    /** Starts the stand-ins and sets what the splash screen would have set; storage permission granted. */
    static void setUp() throws Exception {
        StandInServers.start();
        Application app = RuntimeEnvironment.getApplication();
        AdConfig.chatListUrl = SERVER + "/api/topics";
        SplashActivity.appVersion = "1.0";
        com.facebook.d.a(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "my-device");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked only after idling, so UI work posted by the last answer has
            // already run when it is tested.
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws AssertionError, so a timeout ends the test with the description in its
        // message.
        fail("timed out waiting for " + what);
    }

    /** Opens the chat on the topic "Music" with a fresh token. */
    static ActivityController<HomeActivity> openChat() throws Exception {
        // The token is stored before the activity is built, so it is in place when setup runs
        // onCreate through onResume.
        UIApplication.preferences.setToken(login("my-device"));
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("topic", "Music")).setup();
    }

    /** Connects a new stranger that meets the chat. */
    static Stranger join(final HomeActivity chat) throws Exception {
        Stranger stranger = Stranger.connect();
        stranger.start();
        // Blocks until the server reports the stranger as joined; state events with other statuses
        // are consumed and dropped.
        stranger.awaitState("joined");
        // The server's match and the app's fragment switch are separate steps; this also waits
        // until the app has built the conversation view.
        waitFor("the conversation", () -> conversation(chat) != null);
        return stranger;
    }

    static ConversationFragment conversation(HomeActivity chat) {
        Fragment fragment = chat.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_holder);
        // Null while another fragment holds the container or the conversation's view is not
        // created yet, which lets waitFor poll on it.
        return fragment instanceof ConversationFragment && fragment.getView() != null ? (ConversationFragment) fragment : null;
    }

    static String status(HomeActivity chat) {
        return ((TextView) chat.findViewById(R.id.tv_status)).getText().toString();
    }

    static ListView messages(HomeActivity chat) {
        // Assumes a conversation is showing; otherwise conversation returns null and this throws
        // NullPointerException.
        return conversation(chat).getView().findViewById(R.id.lv_messages);
    }

    /** The message row at this position, as the list draws it. */
    static View row(HomeActivity chat, int position) {
        ListView list = messages(chat);
        // Passing null as convertView makes the adapter bind a new row, so the result reflects the
        // adapter's data whatever rows the list has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(HomeActivity chat, int position, int id) {
        return ((TextView) row(chat, position).findViewById(id)).getText().toString();
    }

    /** Logs in as the app does and returns the token. */
    static String login(String androidId) throws Exception {
        Request request = new Request.Builder().url(SERVER + "/api/auth/login")
                .post(new FormBody.Builder().add("android_id", androidId).build()).build();
        // Reads the response body once and takes its token field; an answer that is not JSON, or
        // lacks the field, throws JSONException.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getString("token");
    }

    /** A second user: a plain socket.io client that records what the server sends it. */
    static final class Stranger {
        final Socket socket;
        /**
         * Each entry holds the event name and its first argument as a string, or an empty string
         * when the event had no arguments.
         */
        private final BlockingQueue<String[]> events = new LinkedBlockingQueue<>();

        Stranger(final String token) throws Exception {
            IO.Options options = new IO.Options();
            // forceNew gives this client its own connection instead of a cached manager for the
            // same address, so several strangers do not share one socket.
            options.forceNew = true;
            socket = IO.socket(SERVER, options);
            // Authenticates on every connect with the token passed in.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        socket.emit("authenticate", new JSONObject().put("token", token));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // All listeners are registered before connect, so no early event is missed.
            for (final String event : new String[] {"state", "chat message", "typing", "receipt", "unauthorized"}) {
                socket.on(event, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        events.add(new String[] {event, args.length > 0 ? String.valueOf(args[0]) : ""});
                    }
                });
            }
            socket.connect();
            // The constructor returns only after the first state event, which await removes from
            // the queue.
            await("state");
        }

        static Stranger connect() throws Exception {
            return new Stranger(login("stranger-device"));
        }

        void start() throws Exception {
            socket.emit("start", new JSONObject().put("id", "stranger-device"));
        }

        /** Waits for the next event of this name (others are skipped) and returns its payload. */
        String await(String event) throws Exception {
            // Events of other names taken off the queue while waiting are discarded, not kept for
            // later calls.
            String payload = poll(event, 20000);
            if (payload == null) {
                fail("the stranger got no " + event);
            }
            return payload;
        }

        /** The payload of the next event of this name within the time, or null. */
        String poll(String event, long millis) throws Exception {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                // The app's main looper keeps running while the stranger waits, so both sides of
                // the chat make progress.
                shadowOf(Looper.getMainLooper()).idle();
                // Each poll waits at most 20 ms, so the deadline is checked and the looper idled
                // often.
                String[] next = events.poll(20, TimeUnit.MILLISECONDS);
                if (next != null && next[0].equals(event)) {
                    return next[1];
                }
            }
            return null;
        }

        /** Waits for a "state" with this status. */
        void awaitState(String status) throws Exception {
            while (!new JSONObject(await("state")).getString("status").equals(status));
        }

        void send(String id, int type, String text) throws Exception {
            socket.emit("chat message", new JSONObject().put("id", id).put("type", type).put("text", text));
        }

        void close() {
            socket.disconnect();
            // off after disconnect removes every listener, so no more events are queued.
            socket.off();
        }
    }
}
