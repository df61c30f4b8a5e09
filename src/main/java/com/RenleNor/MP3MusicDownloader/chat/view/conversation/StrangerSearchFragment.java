/*
 * Screen shown while the app looks for a chat partner, or while it offers to start a new chat. The
 * "type" argument picks the mode. "again" shows a "Chat again" button. Any other value, including
 * null, shows the searching layout at once and starts an 8-second timer that replaces the status
 * text with a please-wait message. The host activity must implement ChatEventListener, and the
 * start button hands control to its onStartChat. The Handler created in onCreate is used both to
 * schedule the status update and, in onStop, to cancel it.
 */
package com.RenleNor.MP3MusicDownloader.chat.view.conversation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.chat.callback.ChatEventListener;
import com.RenleNor.MP3MusicDownloader.helpers.AdConfig;
import com.RenleNor.MP3MusicDownloader.helpers.AdScheduler;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.j;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StrangerSearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StrangerSearchFragment extends Fragment {

    /**
     * Set from the host context in onAttach and cleared in onDetach; the click listener checks it
     * for null, so a click after detach does not start a chat.
     */
    private ChatEventListener interactionHandler;
    private ViewGroup searchingLayout;
    private String type;
    private String topic;
    private TextView statusText;
    private Handler handler;

    /**
     * Runs once, 8000 ms after scheduleStatusUpdate posts it, and does not post itself again.
     */
    Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            statusText.setText("Seems like other Strangers are too busy in Chat! Please wait...");
        }
    };

    /**
     * Either value may be null; onCreate reads only the keys that are present.
     */
    public static StrangerSearchFragment newInstance(String type, String topic) {
        StrangerSearchFragment fragment = new StrangerSearchFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("topic", topic);
        fragment.setArguments(args);
        return fragment;
    }

    public StrangerSearchFragment() {
        // Required empty public constructor
    }

    /**
     * handler is created in onCreate, which runs before onViewCreated calls this method, so it is
     * set by then.
     */
    private void scheduleStatusUpdate() {
        handler.postDelayed(statusRunnable, 8000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_again, container, false);

        // adView is added to topLayout hidden. It becomes visible only when the listener's
        // no-argument a() callback runs; the other overrides only call super.
        RelativeLayout topLayout = (RelativeLayout) v.findViewById(R.id.topLayout);
        final j adView = new j(getActivity());
        adView.setAdUnitId(AdConfig.admobNativeId);
        adView.setAdSize(new d_2(360, 132));
        topLayout.addView(adView);
        adView.setVisibility(View.GONE);

        c_2 adRequest = new c_2.a_2().b("2CCA0D3B9A461DC8AF80172FC0D9735D").a();
        adView.a(adRequest);
        adView.setAdListener(new a_2() {
            @Override
            public void a() {
                super.a();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void a(int i) {
                super.a(i);
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                super.c();
            }

            @Override
            public void d() {
                super.d();
            }
        });
        return v;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time makes a host that lacks ChatEventListener crash on entry rather
        // than when the button is pressed.
        if (context instanceof ChatEventListener) {
            interactionHandler = (ChatEventListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement UserInteractionHandler");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("type")) {
                type = getArguments().getString("type");
            }
            if (getArguments().containsKey("topic")) {
                topic = getArguments().getString("topic");
            }
        }
        // A no-argument Handler binds to the looper of the thread that creates it. onCreate runs
        // on the main thread, so statusRunnable can safely touch statusText.
        handler = new Handler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchingLayout = (ViewGroup) view.findViewById(R.id.lay_searching);
        statusText = (TextView) view.findViewById(R.id.tv_search_status);
        // When topic is null, the status text keeps the text from the layout.
        if (topic != null)
            statusText.setText(String.format("Searching for stranger in %s", topic));
        Button b = (Button) view.findViewById(R.id.btn_start);
        // Only "again" leaves the button visible, with a new label. "next" and every other value
        // hide the button, show the searching layout and start the 8-second timer.
        if (type != null && type.equals("again")) {
            b.setText("Chat again");
        } else if (type != null && type.equals("next")) {
            searchingLayout.setVisibility(View.VISIBLE);
            b.setVisibility(View.GONE);
            scheduleStatusUpdate();
        } else {
            searchingLayout.setVisibility(View.VISIBLE);
            b.setVisibility(View.GONE);
            scheduleStatusUpdate();
        }
        // The listener is attached in every mode, even when the button is hidden.
        b.setOnClickListener(new StartChatClickListener(b));
    }


    @Override
    public void onDetach() {
        super.onDetach();
        interactionHandler = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here keeps the runnable from editing statusText after the fragment stops;
        // nothing posts it again on restart.
        handler.removeCallbacks(statusRunnable);
    }

    /**
     * Holds the button so the click can hide it when the search starts.
     */
    class StartChatClickListener implements View.OnClickListener {
        final Button b;

        StartChatClickListener(Button b) {
            this.b = b;
        }

        @Override
        public void onClick(View v) {
            // showAd runs on every click, before the null check, so it runs even when no chat is
            // started.
            AdScheduler.showAd(com.facebook.d.f());
            if (interactionHandler != null) {
                // The searching state is shown before onStartChat is called, so the screen has
                // already switched when the host reacts.
                searchingLayout.setVisibility(View.VISIBLE);
                b.setVisibility(View.GONE);
                interactionHandler.onStartChat();
            }
        }
    }
}
