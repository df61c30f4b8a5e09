package com.RenleNor.MP3MusicDownloader.adapters;

import android.content.Context;

import com.RenleNor.MP3MusicDownloader.models.Folder;

import java.util.ArrayList;

public class FolderAdapter extends NamedItemAdapter<Folder> {
    private final FolderClickListener listener;

    public interface FolderClickListener {
        void onFolderClick(Folder item);
    }

    public FolderAdapter(Context context, ArrayList<Folder> items, FolderClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    public void setData(ArrayList<Folder> items) {
        replaceItems(items);
    }

    public void setFilteredData(ArrayList<Folder> items) {
        showItems(items);
    }

    @Override
    String getTitle(Folder item) {
        return item.getName();
    }

    @Override
    String getSubtitle(Folder item) {
        return item.getPath();
    }

    @Override
    void onItemClick(Folder item) {
        listener.onFolderClick(item);
    }
}
