package com.RenleNor.MP3MusicDownloader.player;

import static org.junit.Assert.assertEquals;

import com.RenleNor.MP3MusicDownloader.MusicPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTabsTest {

    @Before
    public void setUp() {
        PlayerScreens.fillMediaStore();
    }

    @Test
    public void sixTabsListTheLibrary() throws Exception {
        MusicPlayerActivity player = PlayerScreens.openPlayer();
        PlayerScreens.waitFor(() -> PlayerScreens.list(player, 5).getAdapter().getItemCount() == 3);
        assertEquals(3, PlayerScreens.list(player, 1).getAdapter().getItemCount());
        assertEquals(3, PlayerScreens.list(player, 2).getAdapter().getItemCount());
        assertEquals(2, PlayerScreens.list(player, 3).getAdapter().getItemCount());
        assertEquals(1, PlayerScreens.list(player, 4).getAdapter().getItemCount());
    }
}
