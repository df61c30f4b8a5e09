package com.RenleNor.MP3MusicDownloader.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.RenleNor.MP3MusicDownloader.f.InventoryStore;
import com.RenleNor.MP3MusicDownloader.models.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InventoryStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final InventoryStore store = InventoryStore.getInstance();

    @Test
    public void thePlayerStateIsSavedAndLoadedBack() {
        ArrayList<Song> queue = new ArrayList<>(Arrays.asList(
                new Song(3, "Blue Moon", "Ella", "/music/jazz/blue_moon.mp3"),
                new Song(7, "Quiet", "Solo", "/music/calm/quiet.mp3")));
        store.saveQueue(context, queue);
        store.saveSong(context, queue.get(1));
        store.saveSongIndex(context, 1);
        store.saveSongPosition(context, 42000);
        store.saveSongState(context, 1);
        store.saveShuffle(context, true);
        store.saveRepeatMode(context, 2);
        store.saveSleepTimer(context, 1234567L);
        store.saveEqualizerEnabled(context, true);
        store.saveEqualizerPreset(context, "Rock");
        store.saveEqualizerParams(context, "5,3,0,-2,4");

        ArrayList<Song> loaded = store.loadSongList(context);
        assertEquals(2, loaded.size());
        assertEquals("Quiet", loaded.get(1).getTitle());
        assertEquals("/music/jazz/blue_moon.mp3", loaded.get(0).getPath());
        assertArrayEquals(new long[]{3, 7}, store.loadSongIds(context));
        assertEquals(7, store.loadSong(context).getId());
        assertEquals(1, store.getSongIndex(context));
        assertEquals(42000, store.getSongPosition(context));
        assertEquals(1, store.getSongState(context));
        assertTrue(store.isShuffle(context));
        assertEquals(2, store.getRepeatMode(context));
        assertEquals(1234567L, store.getSleepTimer(context));
        assertTrue(store.isEqualizerEnabled(context));
        assertEquals("Rock", store.getEqualizerPreset(context));
        assertEquals("5,3,0,-2,4", store.getEqualizerParams(context));
    }

    @Test
    public void nothingSavedGivesTheDefaults() {
        assertNull(store.loadSongList(context));
        assertNull(store.loadSongIds(context));
        assertNull(store.loadSong(context));
        assertEquals(-1, store.getSongIndex(context));
        assertEquals(2, store.getSongState(context));
        assertEquals(0, store.getSleepTimer(context));
        assertEquals("", store.getEqualizerPreset(context));
    }
}
