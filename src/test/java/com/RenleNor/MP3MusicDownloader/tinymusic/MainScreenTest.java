/*
 * Robolectric tests for how TinyTunes is entered and laid out. The hub's first button starts
 * MainActivity, which shows four action bar tabs, a search view that starts SearchActivity with
 * the typed query, and a library tab with a five-page pager. A second test sets up MainActivity
 * with external storage removed and expects a "No storage" alert to be showing.
 */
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
import com.RenleNor.MP3MusicDownloader.TinyMusic.SearchActivity;
import com.RenleNor.MP3MusicDownloader.helpers.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends TinyMusicEnv {

    @Test
    public void theHubOpensFourTabsAndTheLibraryPager() throws Exception {
        // The static flag is a String and is set before the hub is created, so the TinyTunes
        // button is present at index 0.
        SplashActivity.tinyTunesEnabled = "true";
        New_Start_Activity hub = Robolectric.setupActivity(New_Start_Activity.class);
        LinearLayout buttons = hub.findViewById(R.id.hub_buttons);
        Button tiny = (Button) buttons.getChildAt(0);
        assertEquals("TinyTunes music downloader", tiny.getText().toString());
        tiny.performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();

        // Building main from the intent the hub started means it sees whatever extras the hub
        // passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        ActionBar bar = main.getSupportActionBar();
        assertEquals(4, bar.getTabCount());
        assertEquals("Charts", bar.getTabAt(0).getText());
        assertEquals("Downloads", bar.getTabAt(1).getText());
        assertEquals("Library", bar.getTabAt(2).getText());
        assertEquals("Queue", bar.getTabAt(3).getText());

        // the search box opens the search screen with the query
        android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(main);
        // The options menu is filled into a hand-made MenuBuilder so that the search item's action
        // view can be reached directly.
        main.onCreateOptionsMenu(menu);
        ((android.support.v7.widget.SearchView) menu.findItem(R.id.search_menu_item).getActionView()).setQuery("blue", true);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals("blue", search.getStringExtra("searchTerm"));
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

        bar.getTabAt(2).select();
        // The pager only becomes visible once the Library tab is selected.
        waitFor(() -> main.findViewById(R.id.pager).getVisibility() == View.VISIBLE);
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Playlists", pager.getAdapter().getPageTitle(4));
        // With storage present, no alert dialog has been shown, in contrast to the next test.
        assertEquals(null, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutStorageTheDialogSaysSo() {
        // The storage state is set before the activity is set up, so its startup sees no storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(MainActivity.class).setup();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No storage", shadowOf(dialog).getTitle().toString());
        assertEquals(true, dialog.isShowing());
    }
}
