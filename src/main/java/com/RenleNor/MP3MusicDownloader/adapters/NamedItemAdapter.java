/*
 * Subclasses supply the title and the tap action. onCreateViewHolder inflates a single row layout
 * and attaches the click handlers, and onBindViewHolder fills the two text views. The adapter
 * keeps the last list it was given, without copying it, and binding, counting and clicks all read
 * through that field. Rows update only after a notify call reaches the RecyclerView.
 */
package com.RenleNor.MP3MusicDownloader.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;

import java.util.ArrayList;

/**
 * A list of items shown as a title and a subtitle; a tap goes to onItemClick, a long press to
 * onItemLongClick.
 */
public abstract class NamedItemAdapter<T> extends RecyclerView.Adapter<NamedItemAdapter.Holder> {
    private final Context context;
    /**
     * Swapped by replaceItems and showItems and held by reference, so edits the caller makes to
     * that same list appear after the next notify.
     */
    private ArrayList<T> items;

    NamedItemAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    abstract String getTitle(T item);

    String getSubtitle(T item) {
        return "";
    }

    abstract void onItemClick(T item);

    boolean onItemLongClick(T item) {
        // Returning false leaves the long press unconsumed, so subclasses that keep this default
        // get no long-click handling.
        return false;
    }

    /**
     * Swaps the list without redrawing (callers notify on the UI thread).
     */
    void replaceItems(ArrayList<T> items) {
        this.items = items;
    }

    void showItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_list, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than when the holder is created, so a
                // recycled holder opens the item it now shows.
                onItemClick(items.get(holder.getAdapterPosition()));
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onItemLongClick(items.get(holder.getAdapterPosition()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        T item = items.get(position);
        holder.title.setText(getTitle(item));
        holder.subtitle.setText(getSubtitle(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.itemTitle);
            subtitle = (TextView) view.findViewById(R.id.itemSubtitle);
        }
    }
}
