package com.RenleNor.MP3MusicDownloader.adapters;

import android.content.Context;

import com.RenleNor.MP3MusicDownloader.models.Track;

import java.util.ArrayList;

public class TrackAdapter extends NamedItemAdapter<Track> {
    private final TrackClickListener listener;

    public interface TrackClickListener {
        void onTrackClick(Track item);
    }

    public TrackAdapter(Context context, ArrayList<Track> items, TrackClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    public void setData(ArrayList<Track> items) {
        replaceItems(items);
    }

    public void setFilteredData(ArrayList<Track> items) {
        showItems(items);
    }

    @Override
    String getTitle(Track item) {
        return item.getName();
    }

    @Override
    String getSubtitle(Track item) {
        return item.getPath();
    }

    @Override
    void onItemClick(Track item) {
        listener.onTrackClick(item);
    }
}
