/*
 * Shows a full-screen splash with a spinning loader, stores the first-launch time in default
 * SharedPreferences and, when any network is connected, fetches a JSON config on a background
 * AsyncTask. The task copies feature flags, ad IDs, URLs and promotional fields into public static
 * fields here and in AdConfig, keeping every flag except tinytunes at "false" until enough time
 * has passed since first launch. Back on the main thread it initializes the Facebook, AdMob and
 * OneSignal SDKs and posts a runnable that starts an AdMob interstitial and opens
 * New_Start_Activity. With no network, a dialog goes straight to New_Start_Activity, skipping the
 * config and SDK setup.
 */
package com.RenleNor.MP3MusicDownloader.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.RenleNor.MP3MusicDownloader.New_Start_Activity;
import com.RenleNor.MP3MusicDownloader.R;
import com.onesignal.OneSignal;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    public static String deviceModel;

        /**
         * These defaults are kept when there is no network or when the fetch fails before their
         * assignment; flags hold the strings "true" or "false" rather than booleans.
         */
        public static String appVersion="1.0";
        public static String tinyTunesEnabled = "false";
        public static String playerEnabled = "false";
        public static String tubeMp3Enabled = "false";
        public static String chatEnabled = "false";
        public static String showBoxEnabled = "false";
        public static String fbLikerEnabled = "false";
        public static String down1Enabled = "false";
        public static String down2Enabled = "false";
        public static String accountName="DemoAcc";
        public static String privacyPolicyUrl = "http://www.sample-apps.example/PrivacyPolicy/index.html";
        public static String updateAppUrl="";
        public static String providerNumber="";
        public static String oneSignalAppId="";
        public static String providerPlayerUrl="market://details?id=";

        /**
         * Filled from the newApp* keys of the config; newAppIconBitmap is decoded from the
         * newAppIcon URL afterwards.
         */
        public static String newAppName;
        public static String newAppFlag = "false";
        public static String newAppIcon;
        public static Bitmap newAppIconBitmap;
        public static String newAppLink;
        public static String newAppText;
        /**
         * appUser comes from the integer key appuser, and image1 to image5 come from img1 to img5.
         */
        public static int appUser;
        public static String image1;
        public static String image2;
        public static String image3;
        public static String image4;
        public static String image5;

    /**
     * An AdConfig used here just for isNetworkAvailable.
     */
    private AdConfig connectionChecker;
    /**
     * Created in onCreate on the main thread, so the runnable posted from initSdks also runs on
     * the main thread.
     */
    Handler handler;

    /**
     * The dialog is non-cancellable, so OK is the only way on. It opens New_Start_Activity without
     * loading the config or initializing any ad SDK, leaving the static fields at their defaults.
     */
    void showNoNetworkDialog() {
        //create our dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //set its title
        builder.setTitle(getResources().getString(R.string.app_name));
        //set its icon
        builder.setIcon(R.mipmap.ic_launcher);
        //set its message
        builder.setMessage("Network Not Available! Please Check your Internet Connection!!");

        //add the ok button and its click listener
        builder.setPositiveButton("OK", new StartMainOnClickListener());
        //set if it cancellable
        builder.setCancelable(false);
        //show the dialog
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout-fullscreen flag is set only from API 21 (LOLLIPOP) upward; older devices keep
        // the default window layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }


        setContentView(R.layout.activity_splash);



        //initialize variables
        deviceModel = Build.MODEL;

        // remember the time of the first launch
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        // Written only when absent, so later launches keep the first value; fetchConfig parses it
        // back with the same yyyy-MM-dd HH:mm:ss pattern to measure elapsed time.
        if(!appSharedPrefs.contains("first")) {
            Calendar calendar = Calendar.getInstance();
            System.out.println("Current time => " + calendar.getTime());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            prefsEditor.putString("first",formatter.format(calendar.getTime()));
            // commit writes synchronously, so the value is stored before ConfigLoadTask reads it
            // on another thread.
            prefsEditor.commit();
        }
        //set rotating loading icon
        try {
            // A pivot at half width and half height turns the loader around its own centre, one
            // full turn per 3000 ms at constant speed, repeating without end.
            RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(3000);

            //set the animation
            View loader = findViewById(R.id.iv_loading);
            loader.startAnimation(anim);
        }catch(Exception ex)
        {
            // A failure such as a missing iv_loading view is caught here, so the splash goes on
            // without the animation; getStackTrace only returns the trace and prints nothing.
            ex.getStackTrace();
        }

        handler = new Handler();
        connectionChecker = new AdConfig(SplashActivity.this);

        // The config task runs only when a connection is reported; otherwise the dialog path skips
        // fetching entirely.
        if (connectionChecker.isNetworkAvailable()) {
            // The empty Void array reaches doInBackground as its params array.
            new ConfigLoadTask().execute(new Void[0]);
        } else {
            showNoNetworkDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * A raw AsyncTask: doInBackground forwards to fetchConfig on a worker thread and onPostExecute
     * forwards to initSdks on the main thread, with a result that is always null.
     */
    public class ConfigLoadTask extends AsyncTask {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds because execute receives a Void[] from onCreate, and the raw
            // varargs pass that array through unchanged.
            return fetchConfig((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            initSdks((Void) result);
        }

        /**
         * Reads the whole response into one string, parses it and copies values out. Every
         * exception is caught and printed, so a failure leaves later fields at their old values
         * and onPostExecute still runs.
         */
        protected Void fetchConfig(Void... voids) {
            try {

                StringBuilder builder = new StringBuilder();
                try {
                    //download the remote config file
                    URL url = new URL("https://config-host.example/config/MusicDownPlayer.json");
                    HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();

                    BufferedInputStream bfstream = new BufferedInputStream(httpconn.getInputStream());
                    BufferedReader bfreader = new BufferedReader(new InputStreamReader(bfstream));

                    String inputLine;
                    while ((inputLine = bfreader.readLine()) != null) {
                        // Lines are joined without separators; JSON treats line breaks only as
                        // whitespace between tokens.
                        builder.append(inputLine);
                    }
                    bfreader.close();


                    if (builder.toString() != null) {
                        // A body that is not a JSON object throws JSONException here, before any
                        // field or preference changes.
                        JSONObject jsonUpdate = new JSONObject(builder.toString());

                        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this.getApplicationContext());
                        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

                        // Missing btn_* entries read as "false". Once a flag is stored as anything
                        // but "false", it is rewritten as "true" and its JSON key is no longer
                        // consulted. For example, tinytunes "true" on one run stays "true" even if
                        // the JSON later says "false".
                        String temp_tiny_state = appSharedPrefs.getString("btn_tiny","false");
                        String temp_player_state = appSharedPrefs.getString("btn_player","false");
                        String temp_tubemp3_state = appSharedPrefs.getString("btn_tubemp3","false");
                        String temp_chat_state = appSharedPrefs.getString("btn_chat","false");
                        String temp_showbox_state = appSharedPrefs.getString("btn_showbox","false");
                        String temp_fbliker_state = appSharedPrefs.getString("btn_fbliker","false");
                        String temp_down1_state = appSharedPrefs.getString("btn_down1","false");
                        String temp_down2_state = appSharedPrefs.getString("btn_down2","false");
                        // onCreate always stores first before this task starts. An empty value
                        // would make format.parse throw ParseException, which only the outer catch
                        // handles, skipping every assignment below.
                        String getDate = appSharedPrefs.getString("first","");

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date d1 = format.parse(getDate);// start date

                        Calendar calendar = Calendar.getInstance();
                        System.out.println("Current time => " + calendar.getTime());
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Formatting and then parsing the current time drops the milliseconds,
                        // matching the stored value's second precision.
                        Date d2 = formatter.parse(formatter.format(calendar.getTime())); //endDate

                        //in milliseconds
                        long diff = d2.getTime() - d1.getTime();
                        System.out.println("startDate : " + d1);
                        System.out.println("endDate : "+ d2);
                        System.out.println("different : " + diff);


                        // tinytunes is the only flag applied regardless of the elapsed time.
                        if(temp_tiny_state.equals("false"))
                        {
                            prefsEditor.putString("btn_tiny", jsonUpdate.getString("tinytunes"));
                            prefsEditor.commit();
                            tinyTunesEnabled = jsonUpdate.getString("tinytunes");
                        }
                        else
                        {
                            prefsEditor.putString("btn_tiny", "true");
                            prefsEditor.commit();
                            tinyTunesEnabled =  "true";
                        }
                        // the other buttons stay off until some time has passed since the first launch
                        if(diff < 20*100000)
                        {
                            // 20*100000 is 2,000,000 ms, about 33 minutes. Below that the flags
                            // are forced to "false" without touching their stored btn_* values, so
                            // a stored "true" applies again once the threshold is passed. For
                            // example, a launch 600,000 ms after the first lands here.
                            playerEnabled = "false";
                            tubeMp3Enabled = "false";
                            chatEnabled = "false";
                            showBoxEnabled = "false";
                            fbLikerEnabled = "false";
                            down1Enabled = "false";
                            down2Enabled = "false";
                        }
                        else
                        {
                            // Each block repeats the tinytunes rule for its own key pair, such as
                            // btn_player and player; a missing JSON key throws JSONException and
                            // abandons all remaining assignments.
                            if(temp_player_state.equals("false"))
                            {
                                prefsEditor.putString("btn_player", jsonUpdate.getString("player"));
                                prefsEditor.commit();
                                playerEnabled = jsonUpdate.getString("player");
                            }
                            else
                            {
                                prefsEditor.putString("btn_player", "true");
                                prefsEditor.commit();
                                playerEnabled =  "true";
                            }

                            if(temp_tubemp3_state.equals("false"))
                            {
                                prefsEditor.putString("btn_tubemp3", jsonUpdate.getString("tubemp3"));
                                prefsEditor.commit();
                                tubeMp3Enabled = jsonUpdate.getString("tubemp3");
                            }
                            else
                            {
                                prefsEditor.putString("btn_tubemp3", "true");
                                prefsEditor.commit();
                                tubeMp3Enabled =  "true";
                            }
                            if(temp_chat_state.equals("false"))
                            {
                                prefsEditor.putString("btn_chat", jsonUpdate.getString("chat"));
                                prefsEditor.commit();
                                chatEnabled = jsonUpdate.getString("chat");
                            }
                            else
                            {
                                prefsEditor.putString("btn_chat", "true");
                                prefsEditor.commit();
                                chatEnabled =  "true";
                            }
                            if(temp_showbox_state.equals("false"))
                            {
                                prefsEditor.putString("btn_showbox", jsonUpdate.getString("showbox"));
                                prefsEditor.commit();
                                showBoxEnabled = jsonUpdate.getString("showbox");
                            }
                            else
                            {
                                prefsEditor.putString("btn_showbox", "true");
                                prefsEditor.commit();
                                showBoxEnabled =  "true";
                            }
                            if(temp_fbliker_state.equals("false"))
                            {
                                prefsEditor.putString("btn_fbliker", jsonUpdate.getString("fbliker"));
                                prefsEditor.commit();
                                fbLikerEnabled = jsonUpdate.getString("fbliker");
                            }
                            else
                            {
                                prefsEditor.putString("btn_fbliker", "true");
                                prefsEditor.commit();
                                fbLikerEnabled =  "true";
                            }
                            if(temp_down1_state.equals("false"))
                            {
                                prefsEditor.putString("btn_down1", jsonUpdate.getString("down1"));
                                prefsEditor.commit();
                                down1Enabled = jsonUpdate.getString("down1");
                            }
                            else
                            {
                                prefsEditor.putString("btn_down1", "true");
                                prefsEditor.commit();
                                down1Enabled =  "true";
                            }

                            if(temp_down2_state.equals("false"))
                            {
                                prefsEditor.putString("btn_down2", jsonUpdate.getString("down2"));
                                prefsEditor.commit();
                                down2Enabled = jsonUpdate.getString("down2");
                            }
                            else
                            {
                                prefsEditor.putString("btn_down2", "true");
                                prefsEditor.commit();
                                down2Enabled =  "true";
                            }


                        }


                        // These overwrite the AdConfig placeholders. getString, getInt and
                        // getBoolean throw JSONException on a missing or unconvertible key, so
                        // fields before the failing key keep their new values and those after keep
                        // their old ones.
                        AdConfig.admobAppId = jsonUpdate.getString("admob_app_id");
                        AdConfig.admobBannerId = jsonUpdate.getString("admob_banner_id");
                        AdConfig.admobFullId = jsonUpdate.getString("admob_full_id");
                        AdConfig.admobNativeId = jsonUpdate.getString("admob_native_id");
                        AdConfig.admobSmallNativeId = jsonUpdate.getString("admob_smallnative_id");

                        AdConfig.fbAppId = jsonUpdate.getString("fb_app_id");
                        AdConfig.fbBannerId = jsonUpdate.getString("fb_banner_id");
                        AdConfig.fbFullId = jsonUpdate.getString("fb_full_id");

                        // adsCount sets how many AdScheduler.showAd calls pass between
                        // interstitials.
                        AdConfig.adsCount = jsonUpdate.getInt("ads_count");
                        AdConfig.adsEnabled = jsonUpdate.getBoolean("ads_enable");
                        AdConfig.adsViceVersa = jsonUpdate.getBoolean("ads_visaversa");

                        AdConfig.mainUrl = jsonUpdate.getString("url_main");
                        AdConfig.configFragmentUrl = jsonUpdate.getString("url_confrag");
                        AdConfig.chatListUrl = jsonUpdate.getString("url_chatlist");

                        appVersion=jsonUpdate.getString("version");
                        accountName=jsonUpdate.getString("accname");
                        privacyPolicyUrl=jsonUpdate.getString("ppurl");
                        providerPlayerUrl=jsonUpdate.getString("provplayer");
                        providerNumber=jsonUpdate.getString("pronum");
                        oneSignalAppId=jsonUpdate.getString("osappid");
                        updateAppUrl=jsonUpdate.getString("update_app_url");

                        // newAppFlag is stored as the raw string from the JSON.
                        newAppFlag = jsonUpdate.getString("newApp");
                        newAppName = jsonUpdate.getString("newAppname");
                        newAppIcon = jsonUpdate.getString("newAppicon");
                        newAppLink = jsonUpdate.getString("newApplink");
                        newAppText = jsonUpdate.getString("newApptext");
                        appUser = jsonUpdate.getInt("appuser");

                        image1 = jsonUpdate.getString("img1");
                        image2 = jsonUpdate.getString("img2");
                        image3 = jsonUpdate.getString("img3");
                        image4 = jsonUpdate.getString("img4");
                        image5 = jsonUpdate.getString("img5");

                    } else {
                        Log.e("Update", "Couldn't get any data from the url");
                    }

                    // If newAppIcon is null or not a valid URL, newicon stays null and
                    // openConnection below throws NullPointerException, which only the outer catch
                    // handles.
                    URL newicon = null;
                    try {
                        newicon = new URL(newAppIcon);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The icon is read on this worker thread so the network call stays off the
                        // main thread; newAppIconBitmap becomes null if the bytes cannot be
                        // decoded.
                        newAppIconBitmap = BitmapFactory.decodeStream(newicon.openConnection()
                                .getInputStream());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Always null; initSdks ignores it.
            return null;
        }

        /**
         * Runs on the main thread even after a failed fetch, in which case the SDKs receive
         * whatever IDs AdConfig still holds, possibly the placeholders.
         */
        protected void initSdks(Void result) {
            super.onPostExecute(result);

            //initialize facebook sdk
            com.facebook.d.a(AdConfig.fbAppId);
            com.facebook.d.a(SplashActivity.this.getApplicationContext());
            //initialize admob
            com.google.android.gms.ads.i.a(SplashActivity.this.getApplicationContext(), AdConfig.admobAppId);

            //go to the main activity through the handler
            handler.postDelayed(new LaunchMainRunnable(), 0);

            // One Signal Code
            OneSignal.a(SplashActivity.this.getApplicationContext(), providerNumber, oneSignalAppId);
            // Builds an object that maps the app name to the package name and the key JSON to the
            // config URL, then passes it to OneSignal.a.
            JSONObject obj = new JSONObject();
            try {
                // Each put has its own try, so a failure on one key still lets the other be added.
                obj.put(getResources().getString(R.string.app_name), getPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                obj.put("JSON", "https://config-host.example/config/MusicDownPlayer.json");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OneSignal.a(obj);

        }
    }

    /**
     * Started from the no-network dialog's OK button.
     */
    class StartMainOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //show the main activity
            Intent mainIntent = new Intent(SplashActivity.this, New_Start_Activity.class);
            SplashActivity.this.startActivity(mainIntent);
            // finish removes the splash, so pressing back in New_Start_Activity does not return to
            // it.
            SplashActivity.this.finish();
        }
    }

    /**
     * Posted with zero delay from initSdks, so it runs after initSdks returns. It starts an AdMob
     * interstitial with the application Context, whose listener calls showInterstitial, then opens
     * New_Start_Activity and finishes the splash.
     */
    class LaunchMainRunnable implements Runnable {
        @Override
        public void run() {
            //initialize interstitial ads
            AdMobHelper.initInterstitial(SplashActivity.this.getApplicationContext());
            //show the main activity
            Intent mainIntent = new Intent(SplashActivity.this, New_Start_Activity.class);
            SplashActivity.this.startActivity(mainIntent);
            SplashActivity.this.finish();
        }
    }
}
