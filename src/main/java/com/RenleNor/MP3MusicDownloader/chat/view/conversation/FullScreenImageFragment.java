package com.RenleNor.MP3MusicDownloader.chat.view.conversation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.q;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.chat.config.MediaUrls;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.a.b_2;
import com.bumptech.glide.request.b.j;
import com.bumptech.glide.request.c_2;

import java.io.File;

/**
 * Shows one image full screen, either from a local file path or from MediaUrls.imageBaseUrl plus
 * the name.
 */
public class FullScreenImageFragment extends q {

    private ImageCallback listener;
    private String imageName;
    private boolean fromLocal = false;

    /**
     * The name and flag go through the arguments bundle, so they can be read back if the fragment
     * is recreated.
     */
    public static FullScreenImageFragment newInstance(String name, boolean fromLocal) {

        FullScreenImageFragment fragment = new FullScreenImageFragment();

        Bundle args = new Bundle();
        args.putString("image_name", name);
        args.putBoolean("fromLocal", fromLocal);
        fragment.g(args);
        return fragment;
    }

    public FullScreenImageFragment() {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_full_screen_image, container, false);
    }

    @Override
    public void a(Context context) {
        super.a(context);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        a(2, R.style.MyCustomTheme);
        // Without arguments, imageName stays null and fromLocal stays false, so the remote branch
        // would load the base URL followed by "null".
        if (i() != null) {
            imageName = i().getString("image_name");
            fromLocal = i().getBoolean("fromLocal");
        }
    }

    @Override
    public void a(final View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        ImageView ivFull = (ImageView) view.findViewById(R.id.iv_image);
        // When fromLocal is true, imageName is taken as a file path, not a name appended to the
        // base URL.
        if (fromLocal){
            g_2.a(k()).a(new File(imageName))
                    .a(R.drawable.placehoder)
                    .a(ivFull);
        } else {
            // Remote images use the full disk cache strategy, so reopening the same image can skip
            // the network.
            g_2.a(k()).a(MediaUrls.imageBaseUrl + imageName)
                    .a(R.drawable.placehoder)
                    .a(DiskCacheStrategy.ALL)
                    .a(new c_2<String, b_2>() {
                        @Override
                        public boolean a(b_2 resource, String model, j<b_2> target,
                                         boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets the default handling place the image into the
                            // view.
                            return false;
                        }

                        @Override
                        public boolean a(Exception e, String model,
                                         j<b_2> target, boolean isFirstResource) {
                            // Returning false on failure leaves the placeholder in place rather
                            // than handling the error here.
                            return false;
                        }
                    })
                    .a(ivFull);
        }
    }

    @Override
    public void d() {
        super.d();

        listener = null;
    }

    public interface ImageCallback {
    }

}
