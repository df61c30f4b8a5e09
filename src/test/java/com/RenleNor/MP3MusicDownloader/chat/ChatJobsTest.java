package com.RenleNor.MP3MusicDownloader.chat;

import static com.RenleNor.MP3MusicDownloader.chat.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.chat.view.HomeActivity;
import com.RenleNor.MP3MusicDownloader.chat.view.TopicListActivity;
import com.RenleNor.MP3MusicDownloader.chat.view.conversation.ConversationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.ChatServer;

/** The chat's jobs as a new user meets them, against the stand-in server, with a second client. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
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
        ChatServer.disconnectAll();
    }

    /** Opens the topic list, taps the topic and opens the chat it starts. */
    static HomeActivity openChat(String topic) throws Exception {
        final TopicListActivity topics = Robolectric.setupActivity(TopicListActivity.class);
        final ListView list = topics.findViewById(R.id.lv_topics);
        waitFor("the topics", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        int position = 0;
        while (!list.getAdapter().getItem(position).equals(topic)) {
            position++;
        }
        shadowOf(list).performItemClick(position);
        Intent next = shadowOf(topics).getNextStartedActivity();
        assertEquals(topic, next.getStringExtra("topic"));
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    static TextView status(HomeActivity chat) {
        return chat.findViewById(R.id.tv_status);
    }

    @Test
    public void pickingATopicSearchesAndASecondClientJoinsBoth() throws Exception {
        UIApplication.preferences.setToken(ChatTestSupport.login("my-device"));
        final HomeActivity chat = openChat("Music");
        assertEquals("Searching for stranger in Music",
                ((TextView) chat.findViewById(R.id.tv_search_status)).getText().toString());
        waitFor("searching", new Callable<Boolean>() {
            public Boolean call() {
                return status(chat).getText().toString().equals("searching..");
            }
        });

        stranger = ChatTestSupport.Stranger.connect();
        stranger.start();

        stranger.awaitState("joined");
        waitFor("the conversation", new Callable<Boolean>() {
            public Boolean call() {
                return chat.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_holder) instanceof ConversationFragment;
            }
        });
        assertEquals("online", status(chat).getText().toString());
    }
}
