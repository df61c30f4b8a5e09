/*
 * A Robolectric test that a SearchResultAdapter row shows its result's title and description and
 * fills its image view from the image address. Laying out the ListView at 480 by 800 makes it
 * create the row views. The test then polls the main looper for up to ten seconds until the image
 * arrives.
 */
package com.RenleNor.MP3MusicDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.e.SearchResult;
import com.RenleNor.MP3MusicDownloader.e.SearchResultAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class LooseAdaptersTest {

    @Test
    public void searchResultRowsShowTitleDescriptionAndTheLoadedImage() throws Exception {
        StandInServers.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        ListView list = new ListView(activity);
        activity.setContentView(list);
        list.setAdapter(new SearchResultAdapter(activity, activity, new ArrayList<>(Arrays.asList(
                new SearchResult("First", "one", "http://images.example/images/1.png"),
                new SearchResult("Second", "two", "http://images.example/images/2.png")))));
        // Without a layout pass, the ListView has no child rows to read.
        list.layout(0, 0, 480, 800);

        // Child 1 is the row of the second result.
        View row = list.getChildAt(1);
        assertEquals("Second", ((TextView) row.findViewById(R.id.baslik)).getText().toString());
        assertEquals("two", ((TextView) row.findViewById(R.id.aciklama)).getText().toString());
        ImageView image = row.findViewById(R.id.resim);
        long end = System.currentTimeMillis() + 10000;
        // Each pass sleeps briefly and then runs whatever work the main looper has queued, so a
        // result delivered to the main thread can reach the view. The 10000 ms deadline ends the
        // loop.
        while (image.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A null drawable after the deadline, or one that is not a BitmapDrawable, fails the test
        // here.
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
