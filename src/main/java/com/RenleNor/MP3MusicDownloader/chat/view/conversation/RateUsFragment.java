package com.RenleNor.MP3MusicDownloader.chat.view.conversation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.q;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.R;

/**
 * A simple Fragment subclass.
 * Use the {@link RateUsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RateUsFragment extends q {

    private Button submitButton;
    private Button laterButton;
    private RateUsCallback callback;
    private TextView neverAskView;
    private RatingBar ratingBar;

    public static RateUsFragment newInstance(String param1, boolean param2) {
        RateUsFragment fragment = new RateUsFragment();
        Bundle args = new Bundle();
        fragment.g(args);
        return fragment;

    }

    public RateUsFragment() {
    }

    boolean visible = false;

    /**
     * Every branch that reaches a() records a preference first, so the dialog is only dismissed
     * after the choice is saved.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_rate_submit:
                    float val = ratingBar.getRating();
                    // A rating of zero means no stars were picked; the dialog stays open and
                    // nothing is saved.
                    if (val==0)
                        Toast.makeText(k(),"Please provide us Rating",
                                Toast.LENGTH_SHORT).show();
                    else {
                        // Only ratings of 3 or more are sent to the store; lower ratings are
                        // thanked and stored without leaving the app.
                        if (val>=3) {
                            Toast.makeText(k(),"Please rate us on PlayStore",
                                    Toast.LENGTH_SHORT).show();
                            String appPackageName = k().getPackageName();
                            // The market: scheme needs a store app installed; if none can handle
                            // it, the web details page opens instead.
                            try {
                                a(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                a(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                        + appPackageName)));
                            }
                        }
                        else {
                            Toast.makeText(k(),"Thank You!",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // A rating from 1 to 5 marks the app as rated, whichever branch ran.
                        UIApplication.preferences.setRated(true);
                        a();
                    }
                    break;
                case R.id.tv_never_ask:
                    UIApplication.preferences.setNeverAskAgain(true);
                    a();
                    break;
                case R.id.btn_rate_later:
                    // Each "later" adds one to the count; after the fourth press the count is 4,
                    // and the next time the dialog opens it offers "never ask".
                    UIApplication.preferences.setRateLaterCount(UIApplication.preferences.getRateLaterCount()+1);
                    a();
                    break;
            }
        }
    };

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false makes the dialog non-cancelable, so it only closes through the three
        // buttons.
        b(false);
        return inflater.inflate(R.layout.fragment_rate_us, container, false);
    }

    @Override
    public void a(Context context) {
        super.a(context);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (i() == null ) {

        }
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        submitButton = (Button) view.findViewById(R.id.btn_rate_submit);
        laterButton = (Button) view.findViewById(R.id.btn_rate_later);
        neverAskView = (TextView) view.findViewById(R.id.tv_never_ask);
        ratingBar= (RatingBar) view.findViewById(R.id.rb_RateUs);
        submitButton.setOnClickListener(clickListener);
        laterButton.setOnClickListener(clickListener);
        neverAskView.setOnClickListener(clickListener);
        // The check is strictly greater than 3, so "never ask" appears from a count of 4 onward.
        if (UIApplication.preferences.getRateLaterCount()>3){
            neverAskView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void d() {
        super.d();

        callback = null;
    }

    public interface RateUsCallback {
    }

}
