/*
 * Runs the stranger-chat screen. It sets up the views and the ad object, shows a search fragment,
 * and opens a Socket.IO connection whose event listeners move the screen between searching,
 * conversation and disconnected states. The listeners and the ChatCallbacks methods share
 * currentFragment, statusText, handler, the socket and several counters. On API 23 and above,
 * storage permissions must be granted before onStartChat runs. onStartChat must finish its setup
 * before connectSocket, because the listeners depend on the handler, the views, the fragment
 * manager and interstitialAd. onPause and onResume flip inBackground, which decides between system
 * notifications and in-app updates.
 */
package com.RenleNor.MP3MusicDownloader.chat.view;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.chat.ChatConfig;
import com.RenleNor.MP3MusicDownloader.chat.callback.ChatCallbacks;
import com.RenleNor.MP3MusicDownloader.chat.callback.ChatEventListener;
import com.RenleNor.MP3MusicDownloader.chat.manager.ChatManager;
import com.RenleNor.MP3MusicDownloader.chat.view.conversation.ConversationFragment;
import com.RenleNor.MP3MusicDownloader.chat.view.conversation.RateUsFragment;
import com.RenleNor.MP3MusicDownloader.chat.view.conversation.StrangerSearchFragment;
import com.RenleNor.MP3MusicDownloader.helpers.AdConfig;
import com.RenleNor.MP3MusicDownloader.helpers.AdScheduler;
import com.RenleNor.MP3MusicDownloader.helpers.BaseActivity;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

import io.socket.client.Socket;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements ChatCallbacks, ChatEventListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * The same two permissions are used for the grant check, the rationale check and the request
     * itself.
     */
    private static String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Set to this in onCreate and passed to the static permission helpers, which cast their
     * Context back to an Activity.
     */
    private android.app.Activity activity;
    private Toolbar toolbar;
    /**
     * Static, so the last server URL read by connectSocket is visible outside this instance.
     */
    public static String serverUrl;
    private Socket socket;

    private TextView statusText;
    private Handler handler;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    /**
     * Taken from the "topic" intent extra and passed to every StrangerSearchFragment. It stays
     * null when the extra is absent.
     */
    private String topic;

    /**
     * True between onPause and onResume. While it is set, ad thresholds do not fire, and incoming
     * events raise notifications instead.
     */
    private boolean inBackground = false;
    private boolean adPending = false;

    /**
     * Counts "state" events. tickStateCounter resets it to zero each time it triggers an ad.
     */
    private int stateCounter = 0;
    /**
     * Counts chat messages sent and received. It is reset by the ad threshold and by every "state"
     * event, so it only grows within one conversation.
     */
    private int messageCounter = 0;
    /**
     * Counts messages for the rate-us prompt. It is reset on every call to maybeShowRateUs.
     */
    private int rateUsMessageCount = 0;
    /**
     * Cleared while connectSocket is starting the connection. onBackPressed finishes the activity
     * only when this is true.
     */
    private boolean canExit = true;
    private boolean screenshotsAllowed = false;
    private boolean liveCamEnabled = true;

    /**
     * If the user has already denied once, shows a dialog where Yes asks again and No finishes the
     * activity. Otherwise it asks the system directly.
     */
    private static void requestStoragePermissions(final Context context) {


        if (shouldShowPermissionRationale(context)) {
            new AlertDialog.Builder(context)
                    .setMessage("We require requested permissions to in order to function correctly.")
                    .setPositiveButton("Yes", new PermissionRetryListener(context))
                    .setNegativeButton("No", new ExitOnCancelListener(context))
                    .show();
        } else {
            // Request code 37 is the only code handled in onRequestPermissionsResult.
            android.support.v4.app.ActivityCompat.requestPermissions((android.app.Activity) context, permissions, 37);
        }
    }

    /**
     * Posts a notification that reopens HomeActivity when tapped. With a null bitmap the style
     * stays null and a plain text notification is shown.
     */
    private void showNotification(String title, String text, Bitmap bitmap) {
        PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.BigPictureStyle notificationStyle = null;
        if (bitmap != null) {
            notificationStyle = new NotificationCompat.BigPictureStyle().setSummaryText(text).bigPicture(bitmap);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification myNotification = new android.support.v4.app.NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(notificationStyle)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(intent)
                .build();

        // Uses the fixed id 0, so each new notification replaces the one before it.
        notificationManager.notify(0, myNotification);
    }

    /**
     * Returns false on the first permission not granted. It returns true below API 23, or when
     * context or permissions is null, because there is nothing to check at runtime.
     */
    public static boolean hasPermissions(Context context, String... permissions) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True if the system advises a rationale for any one of the permissions.
     */
    private static boolean shouldShowPermissionRationale(Context context) {


        for (String permission : permissions) {
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((android.app.Activity) context, permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts the chat when everything is granted. Otherwise it asks for permissions, and
     * onRequestPermissionsResult calls this method again.
     */
    private void checkPermissionsAndStart() {


        if (hasPermissions(activity, permissions)) {
            onStartChat();

        } else {

            requestStoragePermissions(activity);

        }
    }

    /**
     * With the threshold at > 5, the sixth state event in the foreground resets the count and
     * loads an ad. In the background the count keeps growing and triggers on the first foreground
     * event.
     */
    private void tickStateCounter() {
        stateCounter += 1;
        Log.i(TAG, "counter is" + stateCounter);
        if (!inBackground && stateCounter > 5) {
            stateCounter = 0;
            loadAd();

        }


    }

    /**
     * The nineteenth counted message in the foreground triggers loadAd and resets the count.
     */
    private void checkMessageAdThreshold() {
        if (!inBackground && messageCounter > 18) {
            messageCounter = 0;
            loadAd();
        }

    }

    h interstitialAd;

    /**
     * Hops to the UI thread before touching interstitialAd. That field is only set by initAds, so
     * this must not run before onStartChat.
     */
    private void loadAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.a(new c_2.a_2().a());
            }
        });

    }

    /**
     * Creates the socket, registers all event listeners, then connects. A URISyntaxException from
     * a bad server URL is only logged, and the socket field keeps its earlier value.
     */
    private void connectSocket() {
        try {
            ChatConfig chatConfig = new ChatConfig();
            serverUrl = chatConfig.url;
            canExit = false;
            io.socket.client.IO.Options options = new io.socket.client.IO.Options();
            // Sent as a query parameter on the connection request.
            options.query = "version_code=6";
            socket = io.socket.client.IO.socket(serverUrl, options);

            socket.on("connect", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.i(TAG, "connected");
                    try {
                        // Authenticates with the token saved in preferences. A server reply of
                        // "unauthorized" clears that token.
                        JSONObject jsonObject = new JSONObject().put("token", UIApplication.preferences.getToken());
                        socket.emit("authenticate", jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If the authentication payload cannot be built, the chat cannot go on, so
                        // the activity closes.
                        finish();

                    }

                }
            }).on("state", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.i(TAG, "status " + objects[0].toString());
                    tickStateCounter();

                    // Any state change starts a new conversation window for the message ad
                    // threshold.
                    messageCounter = 0;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(objects[0].toString());
                        String status = jsonObject.getString("status");
                        // State events can arrive after the activity has begun to close. Returning
                        // here avoids fragment transactions on a dead activity.
                        if (isFinishing()) {
                            Log.i(TAG, "activity finishing, return");
                            return;
                        }
                        if (isActivityDestroyed()) {
                            return;
                        }
                        // The payload decides liveCamEnabled. A missing or unreadable
                        // "liveCamStatus" turns it off, and the value is passed later to
                        // ConversationFragment.
                        if (status.equals("connected")) {
                            try{
                                if (jsonObject.has("liveCamStatus")) {
                                    liveCamEnabled = jsonObject.getBoolean("liveCamStatus");
                                } else {
                                    liveCamEnabled = false;
                                }

                            }catch (Exception e){
                                liveCamEnabled = false;

                            }

                            // onConnected writes to statusText, so it must run on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onConnected();
                                }
                            });
                        } else if (status.equals("joined")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    statusText.setText("online");
                                    if (inBackground) {
                                        showNotification(getString(R.string.app_name), "connected to new stranger!", null);

                                    }
                                }
                            });
                            // Each new match clears the stored chat state before a fresh
                            // ConversationFragment replaces the search screen.
                            ChatManager.getInstance(HomeActivity.this).clear();

                            currentFragment = ConversationFragment.newInstance(liveCamEnabled, screenshotsAllowed);
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.replace(R.id.fl_fragment_holder, currentFragment);
                            // commitAllowingStateLoss lets the swap happen even after the activity
                            // has saved its state, for example while it is in the background.
                            if (!isFinishing() && !isActivityDestroyed()) {
                                ft.commitAllowingStateLoss();
                            }
                        } else if (status.equals("left")) {
                            // Cancels any pending reset to "online" from a typing event, so it
                            // cannot overwrite "disconnected".
                            handler.removeCallbacks(onlineRunnable);
                            ChatManager.getInstance(HomeActivity.this).clear();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    statusText.setText("disconnected");
                                    maybeShowRateUs();
                                }
                            });
                            // The "again" argument marks a search that follows an ended
                            // conversation.
                            currentFragment = StrangerSearchFragment.newInstance("again", topic);
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.replace(R.id.fl_fragment_holder, currentFragment);
                            if (!isFinishing() && !isActivityDestroyed()) {
                                ft.commitAllowingStateLoss();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on("chat message", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.i(TAG, "event msg :::" + objects[0].toString());
                    // Incoming messages count toward both the ad threshold and the rate-us
                    // threshold, the same as outgoing ones in onChatMessage.
                    messageCounter += 1;
                    rateUsMessageCount += 1;
                    checkMessageAdThreshold();
                    // Messages are forwarded only while a conversation is shown. During a search
                    // they are counted but otherwise dropped.
                    if (currentFragment != null && currentFragment instanceof ConversationFragment) {
                        ((ConversationFragment) currentFragment).onMessageReceived(objects[0].toString());
                        if (inBackground) {
                            try {
                                JSONObject jsonObject = new JSONObject(objects[0].toString());
                                // Types 1 and 2 get a fixed picture notice. Any other type shows
                                // the message's "text" field.
                                if (jsonObject.getInt("type") == 1 || jsonObject.getInt("type") == 2) {
                                    //mediaMessage

                                    showNotification("Stranger", "Stranger sent you a picture!", null);

                                } else {
                                    showNotification("Stranger", jsonObject.getString("text"), null);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).on("receipt", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.i(TAG, "receipt " + objects[0].toString());
                    if (currentFragment != null && currentFragment instanceof ConversationFragment) {
                        ((ConversationFragment) currentFragment).onStatusReceived(objects[0].toString());
                        if (!inBackground) {

                        }
                    }
                }
            }).on("typing", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.i(TAG, "receipt " + objects[0].toString());
                    // Only the payload "1" counts as typing.
                    if (currentFragment != null && currentFragment instanceof ConversationFragment && objects[0].toString().equals("1")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                statusText.setText("typing...");
                            }
                        });
                        // Sets the status back to "online" two seconds after the last typing
                        // event. Any pending resets are cancelled when the stranger leaves or the
                        // user moves on.
                        handler.postDelayed(onlineRunnable, 2000);
                    }
                }
            }).on("unauthorized", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.i(TAG, "client is unauthorized");
                    // Clears the saved token and returns RESULT_UNAUTHORIZED to the caller before
                    // closing.
                    UIApplication.preferences.setToken(null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HomeActivity.this, "Please try once again!", Toast.LENGTH_LONG).show();

                        }
                    });

                    setResult(TopicListActivity.RESULT_UNAUTHORIZED);
                    finish();

                }
            }).on("disconnect", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.i(TAG, "disconnect");
                    // A dropped connection clears the chat state and closes the screen.
                    ChatManager.getInstance(HomeActivity.this).clear();
                    finish();
                }
            });
            // If the socket is already connected, connect is not called a second time.
            if (socket.connected()) {
                Log.i(TAG, "already skipping");

            } else {
                Log.i(TAG, "new connecting");

                socket.connect();
            }
            // back navigation only closes the screen after the connection attempt has settled
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canExit = true;
                }
            }, 1000);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    // isDestroyed() is only available from API 17
    private boolean isActivityDestroyed() {

        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && isDestroyed();

    }


    /**
     * Shared between the typing timer and the removeCallbacks calls, so that a single instance can
     * be cancelled.
     */
    Runnable onlineRunnable = new Runnable() {
        @Override
        public void run() {
            statusText.setText("online");
        }
    };

    /**
     * Shows the rate-us dialog when more than 80 messages were counted and the user has neither
     * rated nor declined. The count is reset on every call, so the tally covers one conversation.
     * For example, 81 messages followed by a leave shows the dialog, while 80 does not.
     */
    private void maybeShowRateUs() {
        if (rateUsMessageCount > 80 && !UIApplication.preferences.hasRated() && !UIApplication.preferences.hasDeclinedRating()) {
            RateUsFragment.newInstance("", false).show(getSupportFragmentManager().beginTransaction(), "");

        }
        rateUsMessageCount = 0;
    }

    /**
     * Forwards the read receipt for the message id to the server.
     */
    @Override
    public void onRead(String id) {
        socket.emit("read", id);
    }

    /**
     * Called for outgoing messages. It counts them like incoming ones before sending them to the
     * server.
     */
    @Override
    public void onChatMessage(JSONObject messageJsonObject) {
        messageCounter += 1;

        rateUsMessageCount += 1;
        checkMessageAdThreshold();

        socket.emit("chat message", messageJsonObject);
    }

    /**
     * Tells the server to find a new partner, cancels any pending "online" reset, and swaps in a
     * search fragment. It uses a plain commit, unlike the socket listeners.
     */
    @Override
    public void onNextRequested() {
        socket.emit("next", "");
        handler.removeCallbacks(onlineRunnable);
        statusText.setText("searching..");
        maybeShowRateUs();
        currentFragment = StrangerSearchFragment.newInstance(null, topic);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fl_fragment_holder, currentFragment);
        ft.commit();
    }

    /**
     * Order matters here. The toolbar, ads, status view, handler and fragment manager are all set
     * up before connectSocket registers the listeners that use them.
     */
    @Override
    public void onStartChat() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Creates interstitialAd before any counter can reach loadAd.
        initAds();

        statusText = (TextView) findViewById(R.id.tv_status);
        handler = new Handler();
        fragmentManager = getSupportFragmentManager();
        currentFragment = StrangerSearchFragment.newInstance(null, topic);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fl_fragment_holder, currentFragment);
        ft.commitAllowingStateLoss();
        connectSocket();
    }

    @Override
    public void onTypingStarted() {
        socket.emit("typing", '1');

    }

    /**
     * Runs when the server reports "connected". It asks to start matching, using the device's
     * ANDROID_ID as the id.
     */
    @Override
    public void onConnected() {
        try {
           String           android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            JSONObject jsonObject = new JSONObject().put("id",android_id);
            socket.emit("start", jsonObject);
            statusText.setText("searching..");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the current conversation from the user's side and shows the same "again" search screen
     * that the server's "left" state shows.
     */
    @Override
    public void onLeaveRequested() {
        socket.emit("leave", "");
        handler.removeCallbacks(onlineRunnable);
        statusText.setText("disconnected");

        maybeShowRateUs();
        currentFragment = StrangerSearchFragment.newInstance("again", topic);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fl_fragment_holder, currentFragment);
        ft.commit();
    }

    /**
     * Creates the ad object with the configured id and registers a listener. When callback a fires
     * and interstitialAd.a() is true, it calls b() at once in the foreground, or sets adPending in
     * the background.
     */
    public void initAds() {
        interstitialAd = new h(this);
        interstitialAd.a(AdConfig.admobFullId);
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void b() {
            }

            @Override
            public void a() {
                super.a();
                if (interstitialAd.a()) {
                    if (inBackground) {
                        adPending = true;
                    } else {
                        interstitialAd.b();
                        adPending = false;

                    }
                }
            }
        });

    }

    /**
     * During a conversation, back opens the leave dialog instead. Otherwise it disconnects and
     * drops all socket listeners, then closes only if canExit is set.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null && currentFragment instanceof ConversationFragment) {
            ((ConversationFragment) currentFragment).showLeaveDialog();

        } else {
            if (socket != null) {
                Log.i(TAG, "disconnecting..");
                socket.disconnect();
                socket.off();
            }
            if (canExit) {
                finish();

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // blocks screenshots and screen recording of the chat
        if (!screenshotsAllowed)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_home);

        AdScheduler.showAd(this.getApplicationContext());
        activity = this;
        Bundle bundle;
        // The topic is optional. Without the extra, it stays null for every search fragment.
        if ((bundle = getIntent().getExtras()) != null && bundle.containsKey("topic")) {
            topic = bundle.getString("topic");
        }
        // Sets the background alpha to 60 out of 255, which makes the fragment holder mostly
        // see-through.
        findViewById(R.id.fl_fragment_holder).getBackground().setAlpha(60);

        // Runtime permissions only exist from API 23. Older devices go straight to onStartChat.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            checkPermissionsAndStart();
        } else {
            onStartChat();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every listener after disconnecting, so no socket event can reach this destroyed
        // activity.
        if (socket != null) {
            socket.disconnect();
            socket.off();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inBackground = true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult()");


        switch (requestCode) {
            case 37: {
                // Retries when the permissions are granted, or when the system still allows a
                // rationale, which leads to the explanation dialog. Otherwise the user has refused
                // for good, so the screen shows a notice and closes.
                if (hasPermissions(activity, HomeActivity.permissions) || shouldShowPermissionRationale(activity)) {
                    checkPermissionsAndStart();
                } else {
                    Toast.makeText(activity, "We require requested permissions to in order to function correctly.", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
        // On return to the foreground, this calls b() whenever interstitialAd.a() is true,
        // whatever the value of adPending.
        if (interstitialAd != null && interstitialAd.a()) {
            interstitialAd.b();
            adPending = false;
        }
    }

    /**
     * Handles the "No" button of the rationale dialog by finishing the activity it was given.
     */
    static class ExitOnCancelListener implements DialogInterface.OnClickListener {
        final Context context;

        ExitOnCancelListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((android.app.Activity) context).finish();
        }
    }

    /**
     * Handles the "Yes" button by asking again with request code 37, so onRequestPermissionsResult
     * evaluates the answer.
     */
    static class PermissionRetryListener implements DialogInterface.OnClickListener {
        final Context context;

        PermissionRetryListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            android.support.v4.app.ActivityCompat.requestPermissions((android.app.Activity) context, permissions, 37);
        }
    }
}
