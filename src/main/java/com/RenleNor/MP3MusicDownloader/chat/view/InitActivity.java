/*
 * Runs the entry screen of the chat. It checks the network, makes sure a login token exists, and
 * opens TopicListActivity. When no token is saved, the start button is disabled while LoginTask
 * posts the device's ANDROID_ID to the login endpoint on a background thread and stores any
 * returned token. onPostExecute re-enables the button and continues only if a token was stored and
 * no update is required. onResume checks whether an update is required, and if so shows a blocking
 * update dialog.
 */
package com.RenleNor.MP3MusicDownloader.chat.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog.Builder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.chat.util.ChatUtils;
import com.RenleNor.MP3MusicDownloader.helpers.AdConfig;
import com.RenleNor.MP3MusicDownloader.helpers.AdMobHelper;
import com.RenleNor.MP3MusicDownloader.helpers.AdScheduler;
import com.RenleNor.MP3MusicDownloader.helpers.BaseActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends BaseActivity {
    private static final String TAG = InitActivity.class.getSimpleName();
    private Context context;
    private Button startButton;
    /**
     * An AdConfig instance, used here only for its network availability check.
     */
    private AdConfig networkChecker;

    /**
     * With no connection it only shows a message. With a saved token it goes straight to the topic
     * list. Otherwise it disables and dims the button until LoginTask finishes.
     */
    private void onStartClicked() {
        if (!ChatUtils.isConnected(context)) {
            Toast.makeText(context, "Oops! Check your Network Connection", Toast.LENGTH_SHORT).show();
        } else if (UIApplication.preferences.getToken()!=null) {
            startActivity(new Intent(context, TopicListActivity.class));
        }
        else {
            startButton.setEnabled(false);
            startButton.setAlpha(0.5f);
            requestToken();

        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Update opens the store app and falls
     * back to the store's web page if no app handles that intent. Later closes this screen.
     */
    private void showUpdateDialog() {
        new Builder(context)
                .setMessage("You must update App.")
                .setCancelable(false)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Starts LoginTask with the device id. If the id is null, no task starts.
     */
    private void requestToken() {
        String androidId =Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
if(androidId!=null){
    new LoginTask().execute(androidId);
}


    }



    /**
     * Performs a blocking HTTP call, so it must run off the main thread, as LoginTask does. Each
     * call builds its own client with 60-second connect and read timeouts. A non-2xx reply closes
     * the response and throws IOException. Otherwise the body is returned as a string.
     */
    public String postLogin(String androidId) throws IOException {
         OkHttpClient client =new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

        FormBody formBody = new FormBody.Builder()
                .add("android_id", String.valueOf(androidId))
                .build();
        Request request = new Request.Builder()

                .url("https://chat-server.example:4000/api/auth/login")
                .post(formBody)

                .build();

        Response response = client.newCall(request).execute();
        System.out.println("response is"+response.code());

        if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
        Headers headers = response.headers();
        for (int i = 0; i < headers.size(); i++) {
            System.out.println(headers.name(i) + ": " + headers.value(i));
        }

        return response.body().string();
    }

    /**
     * Network and JSON failures, or a status other than "success", are only logged. The token is
     * left unchanged, so onPostExecute sees null and asks the user to try again.
     */
    private class LoginTask extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... androidId) {
            try {

                try {
                    JSONObject jsonObject = new JSONObject(postLogin(androidId[0]));
                    if (jsonObject.getString("status").equals("success")) {
                        UIApplication.preferences.setToken(jsonObject.getString("token"));
                    }else{
                        Log.i(TAG, "request token failed");


                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Runs on the UI thread. It restores the button first, so every outcome leaves it usable
         * again.
         */
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            startButton.setEnabled(true);
            startButton.setAlpha(1f);
            if (UIApplication.preferences.getToken() == null) {
                Toast.makeText(context, "Please try once again!", Toast.LENGTH_SHORT).show();
            } else if (!ChatUtils.mustUpdate(context)) {
                startActivity(new Intent(context, TopicListActivity.class));
            }

        }
    }

    /**
     * The dialog cannot be cancelled, and OK closes the activity, so the screen cannot be used
     * without a network.
     */
    void showNoNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Network Not Available! Please Check your Internet Connection!!");

        builder.setPositiveButton("OK", new ExitOnOkListener());

        builder.setCancelable(false);
        builder.show();
    }

    class ExitOnOkListener implements DialogInterface.OnClickListener{
        public void onClick(DialogInterface dialog, int which) {
           InitActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        initAdView();
        AdMobHelper.loadBanner(this.getApplicationContext(),adView);
        AdScheduler.showAd(this.getApplicationContext());

        context = this;
        startButton = (Button) findViewById(R.id.btn_start);
        // Each tap on Start or Invite calls AdScheduler.showAd before doing its own work.
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdScheduler.showAd(getApplicationContext());

                onStartClicked();
            }
        });
        findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdScheduler.showAd(getApplicationContext());

                // If no app can handle the invite intent, the exception is only logged.
                try {
                    startActivity(ChatUtils.inviteIntent(context));
                } catch (android.content.ActivityNotFoundException anfe) {
                    Log.i(TAG, anfe.getMessage());
                }
            }
        });

        handler = new Handler();

        networkChecker =new AdConfig(this);
        if (!networkChecker.isNetworkAvailable()){
            showNoNetworkDialog();
        }

    }
Handler handler;

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "checking must update");

        // Runs on every return to this screen. When an update is required, it shows the dialog and
        // also requests a token.
        if (ChatUtils.mustUpdate(context)) {
            Log.i(TAG, "yes! must update it");

            showUpdateDialog();
            requestToken();
        }
    }

}
