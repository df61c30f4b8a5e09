/*
 * Adapts a list of DrawerMenuItem entries for a list view. A row is inflated from solmenutek only
 * when no view is recycled, and its title view is cached in a MenuItemHolder stored as the row's
 * tag. On every bind that view gets the entry's title; the subtitle is not displayed.
 */
package com.RenleNor.MP3MusicDownloader.g;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.c.ImageLoader;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

	public static final String TAG = null;
	
	private ArrayList<DrawerMenuItem> items;
	private Activity activity;
	private Context context;

	MenuItemHolder holder;
	public ImageLoader imageLoader;

	private LayoutInflater inflater=null;

	public MenuAdapter(Activity a,Context c,ArrayList<DrawerMenuItem> items){
		this.context = c;
		this.activity = a;
		this.items = items;
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position is used as the id.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		View v = view;
		 
	    if(view==null){
	    	// This inflater comes from the constructor's Context; the inflater field is not
	    	// used here.
	    	LayoutInflater li=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// A null parent means the root layout parameters from the XML are not applied to the
	    	// row.
	    	v = li.inflate(R.layout.solmenutek,null);
			
	    	holder = new MenuItemHolder();
	    	holder.titleView = (TextView) v.findViewById(R.id.menubaslik);
	    	v.setTag(holder);
	    }
	    else{
	    	// A reused row already carries its holder, so the title view needs no new lookup.
	    	holder = (MenuItemHolder) v.getTag();
	    }
	 
	    holder.titleView.setText(items.get(i).getTitle());
		return v;
	}
}
