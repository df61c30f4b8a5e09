/*
 * Shows one movie's poster, name, info and description on the detail screen, with a progress view
 * until the text arrives. onCreateView takes the movie from the host FrmMovieDetail and loads the
 * poster with Universal Image Loader. It also stores the info, description and progress views in
 * static fields, so the static setInfo can later fill the text and hide the progress view without
 * an instance. onDestroyView clears those statics only while they still belong to this fragment's
 * view, so views of a newer instance are kept.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.MovieDetailSource;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.AppLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MovieInfoFragment extends Fragment {
    protected MovieDetailSource movie;

    /**
     * Static so setInfo can fill the text without an instance; it always targets the most recently
     * created view, until that view is destroyed.
     */
    private static TextView infoView, descriptionView;
    private String nameText = "";
    private String serverText = "";
    
    /**
     * Progress overlay of the current view; setInfo hides it even when its text arguments are
     * null.
     */
    static View progressView; 
    
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shows the thumb drawable while loading, for an empty URI and on failure; RGB_565 uses two
     * bytes per pixel instead of four, and images are cached in memory and on disk.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.thumb)
        .showImageForEmptyUri(R.drawable.thumb)
        .showImageOnFail(R.drawable.thumb)
        .resetViewBeforeLoading(true)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    
    public static void setInfo(String info, String description){
    	// Text is set only when a view exists and both strings are non-null; both are trimmed and
    	// rendered as HTML. The progress view is hidden in any case, so even a call with null text
    	// ends the spinner.
    	if (infoView != null && description != null && info != null) {
            infoView.setText(Html.fromHtml(info.trim()));
            descriptionView.setText(Html.fromHtml(description.trim()));
		}
    	
    	if (progressView != null) {
    		progressView.setVisibility(View.GONE);
		}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("FrmMovieDetail_Info", "onCreateView");
        setHasOptionsMenu(true);
        // The host must be FrmMovieDetail or this cast throws ClassCastException; its movie must
        // be non-null, since its image and name are read right away.
        movie = ((FrmMovieDetail) getActivity()).getMovie();
        View v = inflater.inflate(R.layout.frm_movie_info, container, false);
        infoView = (TextView) v.findViewById(R.id.txt_info);
        descriptionView = (TextView) v.findViewById(R.id.txt_des);
        progressView = v.findViewById(R.id.progressContainer);
        
        imageLoader.displayImage(movie.image, (ImageView) v.findViewById(R.id.image), displayOptions, null);
        ((TextView) v.findViewById(R.id.name)).setText(movie.name);
        return v;
    }
    
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Compares identity with this view's own progress container: if another instance has since
		// created its view and overwritten the statics, they are left for that instance.
		if (progressView == getView().findViewById(R.id.progressContainer)) {
			infoView = descriptionView = null;
			progressView = null;
		}
	}
    
    

}
