package com.RenleNor.MP3MusicDownloader.tinymusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.RenleNor.MP3MusicDownloader.New_Start_Activity;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.RenleNor.MP3MusicDownloader.helpers.SplashActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TinyMusicEnv env;

    @Before
    public void setUp() throws Exception {
        env = new TinyMusicEnv(folder.newFolder("songs"));
    }

    @Test
    public void theHubOpensFourTabsAndTheLibraryPager() throws Exception {
        SplashActivity.tinyTunesEnabled = "true";
        New_Start_Activity hub = Robolectric.setupActivity(New_Start_Activity.class);
        LinearLayout buttons = hub.findViewById(R.id.hub_buttons);
        Button tiny = (Button) buttons.getChildAt(0);
        assertEquals("TinyTunes music downloader", tiny.getText().toString());
        tiny.performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        ActionBar bar = main.getSupportActionBar();
        assertEquals(4, bar.getTabCount());
        assertEquals("Charts", bar.getTabAt(0).getText());
        assertEquals("Downloads", bar.getTabAt(1).getText());
        assertEquals("Library", bar.getTabAt(2).getText());
        assertEquals("Queue", bar.getTabAt(3).getText());

        bar.getTabAt(2).select();
        TinyMusicEnv.waitFor(() -> main.findViewById(R.id.pager).getVisibility() == View.VISIBLE);
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Playlists", pager.getAdapter().getPageTitle(4));
    }
}
