/*
 * Feeds a list of search results into a list view. getView inflates the sonuctek row only when no
 * view is recycled, caches its image view and two text views in a SearchResultHolder stored as the
 * view's tag, and then fills the title, description and image for the requested position. Images
 * go through an ImageLoader built on the application context. The result list is kept by
 * reference, so the count and the rows follow whatever that list holds when the view asks.
 */
package com.RenleNor.MP3MusicDownloader.e;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.c.ImageLoader;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter{
    /*Arama islemi icin adapter
    * */
    public static final String TAG = null;

    private ArrayList<SearchResult> items;
    private Activity activity;
    private Context context;
    public ImageLoader imageLoader;
    SearchResultHolder holder;

    private static LayoutInflater inflater=null;

    public SearchResultAdapter(Activity a,Context c,ArrayList<SearchResult> items){
        this.context = c;
        this.items = items;

        activity=a;
        inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    //ilk basta layout xml dosyasini inflate ediyoruz ve convertviewe esitleyip bos olup olmadigina bakiyor
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = view;

        //view bos ise kendimiz olusturuyoruz
        if(view==null){
            LayoutInflater li=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the root layout parameters from the XML are not applied to the
            // inflated row.
            v = li.inflate(R.layout.sonuctek,null);

            holder = new SearchResultHolder();
            holder.image = (ImageView)v.findViewById(R.id.resim);
            holder.title = (TextView)v.findViewById(R.id.baslik);
            // The font is read from the assets for each newly inflated row; recycled rows skip
            // this branch and keep the font already set on their title.
            Typeface myFont = Typeface.createFromAsset(context.getAssets(), "fonts/Exo2-Medium.ttf");
            holder.title.setTypeface(myFont);
            holder.description = (TextView)v.findViewById(R.id.aciklama);
            v.setTag(holder);
        }
        else{
            // A recycled view already carries the holder set in the branch above, so its child
            // views need no new lookups.
            holder = (SearchResultHolder) v.getTag();
        }
        //searchresultition objesindeki ilk basligi, ikinci aciklamayi buradan aliyoruz
        holder.title.setText(items.get(position).getTitle());
        holder.description.setText(items.get(position).getDescription());
        // This runs on every bind, recycled rows included, so the reused image view is handed the
        // current item's URL each time.
        imageLoader.display(items.get(position).getImageUrl(),holder.image);
        return v;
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
        // The row position serves as the id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }
}
