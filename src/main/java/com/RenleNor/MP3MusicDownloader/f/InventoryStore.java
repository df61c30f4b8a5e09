/*
 * Keeps the player's persistent state in one private SharedPreferences file named Inventory. It
 * stores the queue, the current song and its index, position and state, the shuffle and repeat
 * modes, a sleep timer end time and the equalizer settings. A lazily created single instance is
 * shared, and each accessor opens the preferences from the Context it is given (saveQueue does so
 * through the two savers it calls), so no setup call is needed first. Lists and objects are stored
 * as Gson JSON strings and read back with TypeToken types, while simple values use the matching
 * typed put and get. Writes go through apply, and each getter supplies its own default when a key
 * is missing.
 */
package com.RenleNor.MP3MusicDownloader.f;

import android.content.Context;
import android.content.SharedPreferences;

import com.RenleNor.MP3MusicDownloader.models.Song;
import com.RenleNor.MP3MusicDownloader.utils.PlaylistUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class InventoryStore {

    private static InventoryStore instance = null;
    private SharedPreferences prefs;

    /**
     * Creates the instance on the first call and returns that same one on every later call; the
     * prefs field is overwritten by each accessor and carries nothing between calls.
     */
    public static InventoryStore getInstance(){
        if(instance==null){
            instance = new InventoryStore();
        }
        return instance;
    }

    private void saveSongIds(Context context, long[] ids){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Gson writes the primitive array as a JSON array of numbers, which loadSongIds reads back
        // from the SongIdArray key.
        editor.putString("SongIdArray",new Gson().toJson(ids));
        editor.apply();
    }

    private void saveSongList(Context context, ArrayList<Song> songs){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The whole song list is stored as one JSON string under SongList, the key loadSongList
        // reads.
        editor.putString("SongList",new Gson().toJson(songs));
        editor.apply();
    }

    public ArrayList<Song> loadSongList(Context context){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        // Returns null when nothing was saved yet, because Gson's fromJson gives null for a null
        // string.
        return new Gson().fromJson(prefs.getString("SongList",null),new TypeToken<ArrayList<Song>>(){}.getType());
    }

    public void saveSongIndex(Context context, int index){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The key is the lowercase songIndex; getSongIndex reads it and returns -1 when it was
        // never written.
        editor.putInt("songIndex",index);
        editor.apply();
    }

    public void saveSleepTimer(Context context, long endTime){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The value is an end time; getSleepTimer returns 0 when none was stored.
        editor.putLong("SleepTimer",endTime);
        editor.apply();
    }

    public void saveSong(Context context, Song song){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A single Song goes in as JSON under SongObject, read back by loadSong.
        editor.putString("SongObject",new Gson().toJson(song));
        editor.apply();
    }

    public void saveEqualizerPreset(Context context,String preset){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("EqualizerPreset",preset);
        editor.apply();
    }

    public void saveQueue(Context context, ArrayList<Song> songs){
        // Two separate applied edits: the list under SongList, then the id array that
        // PlaylistUtils.getSongIds derives from the same list under SongIdArray.
        saveSongList(context,songs);
        saveSongIds(context, PlaylistUtils.getSongIds(songs));
    }

    public void saveShuffle(Context context,boolean isShuffle){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Shuffle",isShuffle);
        editor.apply();
    }

    public void saveSongPosition(Context context, int pos){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("SongPosition",pos);
        editor.apply();
    }

    public void saveEqualizerParams(Context context, String params){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("EqualizerParams",params);
        editor.apply();
    }

    public void saveEqualizerEnabled(Context context,boolean enabled){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Equalizer",enabled);
        editor.apply();
    }

    
    /*Yukarida yaptigimizi load etmek icin de burayi kullaniyoruz.
     */
    public long[] loadSongIds(Context context){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        // The TypeToken for long[] lets Gson rebuild a primitive array; like loadSongList, this
        // returns null if SongIdArray was never saved.
        return new Gson().fromJson(prefs.getString("SongIdArray",null),new TypeToken<long[]>(){}.getType());

    }

    public int getSongIndex(Context context){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        return prefs.getInt("songIndex",-1);
    }

    public void saveSongState(Context context,int state){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("SongState",state);
        editor.apply();
    }

    public int getSongPosition(Context context){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        // The position defaults to 0 when none was saved.
        return prefs.getInt("SongPosition",0);
    }

    public void saveRepeatMode(Context context,int repeat){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Repeat",repeat);
        editor.apply();
    }

    public Song loadSong(Context context){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        // Null when no song has been saved.
        return new Gson().fromJson(prefs.getString("SongObject",null),new TypeToken<Song>(){}.getType());
    }

    public int getSongState(Context context){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        // Defaults to 2 when saveSongState was never called.
        return prefs.getInt("SongState", 2);
    }

    public boolean isShuffle(Context context){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        return prefs.getBoolean("Shuffle",false);
    }

    public int getRepeatMode(Context context){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        // The repeat mode defaults to 0.
        return prefs.getInt("Repeat",0);
    }

    public long getSleepTimer(Context context){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        return prefs.getLong("SleepTimer",0);
    }

    public boolean isEqualizerEnabled(Context context){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        return prefs.getBoolean("Equalizer",false);
    }

    public String getEqualizerPreset(Context context){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        // Both equalizer getters return an empty string, not null, when nothing was saved.
        return prefs.getString("EqualizerPreset","");
    }

    public String getEqualizerParams(Context context){
        prefs = context.getSharedPreferences("Inventory",context.MODE_PRIVATE);
        return prefs.getString("EqualizerParams","");
    }


}
