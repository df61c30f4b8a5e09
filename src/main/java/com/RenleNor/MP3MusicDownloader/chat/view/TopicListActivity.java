package com.RenleNor.MP3MusicDownloader.chat.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.helpers.AdConfig;
import com.RenleNor.MP3MusicDownloader.helpers.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the chat topics from the config's topic list URL (AdConfig.chatListUrl); a tap opens
 * the chat on that topic. A chat that ends as unauthorized (result 21) cleared the token, so
 * this screen closes too and the user logs in again from the start screen.
 */
public class TopicListActivity extends BaseActivity {
    static final int REQUEST_CHAT = 1;
    static final int RESULT_UNAUTHORIZED = 21;

    private ArrayAdapter<String> adapter;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        statusText = (TextView) findViewById(R.id.tv_topics_status);
        ListView list = (ListView) findViewById(R.id.lv_topics);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TopicListActivity.this, HomeActivity.class);
                intent.putExtra("topic", adapter.getItem(position));
                startActivityForResult(intent, REQUEST_CHAT);
            }
        });
        new TopicsTask().execute(AdConfig.chatListUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHAT && resultCode == RESULT_UNAUTHORIZED) {
            finish();
        }
    }

    /** Reads the topic list, a JSON array of names; null when it cannot be had. */
    static List<String> loadTopics(String url) {
        try {
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            JSONArray array = new JSONArray(response.body().string());
            List<String> topics = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                topics.add(array.getString(i));
            }
            return topics;
        } catch (IOException | JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    private class TopicsTask extends AsyncTask<String, Void, List<String>> {
        @Override
        protected List<String> doInBackground(String... urls) {
            return loadTopics(urls[0]);
        }

        @Override
        protected void onPostExecute(List<String> topics) {
            if (topics == null) {
                statusText.setText(R.string.chat_topics_failed);
                return;
            }
            statusText.setVisibility(View.GONE);
            adapter.addAll(topics);
        }
    }
}
