package com.RenleNor.MP3MusicDownloader.c;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads an image address into an ImageView through Universal Image Loader, which UIApplication
 * sets up.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }

    public void display(String url, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
    }
}
