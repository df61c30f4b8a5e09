/*
 * Backs a grid with its own copy of the DownloadItem list and draws each file's title into a
 * recycled movies_item_download view. clearItems and addItems change that copy and notify the
 * grid, so a refresh is a clear followed by an add.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.DownloadItem;

import java.util.ArrayList;

/**
 * Grid of the downloaded video files, by file name.
 */
public class DownloadAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<DownloadItem> items;

    public DownloadAdapter(Context context, ArrayList<DownloadItem> items) {
        this.inflater = LayoutInflater.from(context);
        // Copied so later changes to the caller's list reach the grid only through addItems or
        // clearItems.
        this.items = new ArrayList<DownloadItem>(items);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<DownloadItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across clearItems and addItems.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A view is inflated only when the grid has none to recycle; a recycled one just gets the
        // new title.
        if (view == null) {
            view = inflater.inflate(R.layout.movies_item_download, parent, false);
        }
        ((TextView) view.findViewById(R.id.download_title)).setText(items.get(position).title);
        return view;
    }
}
