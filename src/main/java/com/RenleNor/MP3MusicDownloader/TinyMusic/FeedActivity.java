package com.RenleNor.MP3MusicDownloader.TinyMusic;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.R;

import java.util.Date;

/**
 * The entries of one chart feed ("feed_id", "feed_title"), newest first; a tap opens the entry's
 * link.
 */
public class FeedActivity extends AppCompatActivity {

    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_activity);
        setTitle(getIntent().getStringExtra("feed_title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cursor = ((UIApplication) getApplication()).getPlaybackQueue()
                .getFeedEntriesCursor(getIntent().getIntExtra("feed_id", 0));
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.feed_entry_row, cursor,
                new String[] {"title", "publish_date"}, new int[] {R.id.title, R.id.date}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor c, int column) {
                if (view.getId() != R.id.date) {
                    return false;
                }
                ((TextView) view).setText(DateFormat.getDateFormat(FeedActivity.this).format(new Date(c.getLong(column))));
                return true;
            }
        });
        ListView list = (ListView) findViewById(R.id.feed_entries);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cursor.moveToPosition(position);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cursor.getString(cursor.getColumnIndex("link")))));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        cursor.close();
        super.onDestroy();
    }
}
