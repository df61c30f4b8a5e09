/*
 * Rating dialog that cannot be cancelled, so it closes only through its three controls. A rating
 * of 3 or more opens the Play Store app, falling back to the web store page when no app handles
 * the market URI. Lower nonzero ratings only show a thank-you. Each closing path first records its
 * outcome in UIApplication.preferences: rated, never ask again, or one more "later". View setup
 * reads that "later" counter to show the never-ask option once the user has put the rating off
 * more than three times.
 */
package com.RenleNor.MP3MusicDownloader.chat.view.conversation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
public class RateUsFragment extends DialogFragment {

    private Button submitButton;
    private Button laterButton;
    private RateUsCallback callback;
    private TextView neverAskView;
    private RatingBar ratingBar;

    public static RateUsFragment newInstance(String param1, boolean param2) {
        RateUsFragment fragment = new RateUsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }

    public RateUsFragment() {
    }

    boolean visible = false;

    /**
     * Every branch that reaches dismiss() records a preference first, so the dialog is only dismissed
     * after the choice is saved.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_rate_submit:
                    // RatingBar reports 0 when no star is chosen. In that case only a toast is
                    // shown, and nothing is saved or dismissed, so the dialog stays open.
                    float val = ratingBar.getRating();
                    if (val==0)
                        Toast.makeText(getActivity(),"Please provide us Rating",
                                Toast.LENGTH_SHORT).show();
                    else {
                        // For example, 3.0 or 4.5 goes to the store and 2.5 only shows thanks;
                        // both paths then mark the app as rated.
                        if (val>=3) {
                            Toast.makeText(getActivity(),"Please rate us on PlayStore",
                                    Toast.LENGTH_SHORT).show();
                            String appPackageName = getActivity().getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                        + appPackageName)));
                            }
                        }
                        else {
                            Toast.makeText(getActivity(),"Thank You!",
                                    Toast.LENGTH_SHORT).show();
                        }
                        UIApplication.preferences.setRated(true);
                        dismiss();
                    }
                    break;
                case R.id.tv_never_ask:
                    UIApplication.preferences.setNeverAskAgain(true);
                    dismiss();
                    break;
                case R.id.btn_rate_later:
                    // Feeds the check in onViewCreated: after the fourth "later" the count is 4,
                    // so the never-ask view is made visible the next time the dialog is shown.
                    UIApplication.preferences.setRateLaterCount(UIApplication.preferences.getRateLaterCount()+1);
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With cancelling off, back presses and outside touches do nothing, so every close passes
        // through clickListener and saves a preference.
        setCancelable(false);
        return inflater.inflate(R.layout.fragment_rate_us, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null ) {

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton = (Button) view.findViewById(R.id.btn_rate_submit);
        laterButton = (Button) view.findViewById(R.id.btn_rate_later);
        neverAskView = (TextView) view.findViewById(R.id.tv_never_ask);
        ratingBar= (RatingBar) view.findViewById(R.id.rb_RateUs);
        // All three controls share one listener, which tells them apart by view id.
        submitButton.setOnClickListener(clickListener);
        laterButton.setOnClickListener(clickListener);
        neverAskView.setOnClickListener(clickListener);
        // The test is strictly greater than 3, so for counts 0 to 3 the never-ask view keeps
        // whatever visibility the layout gives it.
        if (UIApplication.preferences.getRateLaterCount()>3){
            neverAskView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callback = null;
    }

    public interface RateUsCallback {
    }

}
