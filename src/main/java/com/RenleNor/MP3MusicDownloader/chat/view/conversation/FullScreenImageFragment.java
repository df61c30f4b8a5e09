/*
 * Shows one image full screen in a frameless dialog, loaded with Glide either from a file path on
 * the device or from a remote URL built from MediaUrls.imageBaseUrl plus the image name.
 * newInstance packs the name and a local/remote flag into the arguments bundle, onCreate reads
 * them back into fields, and onViewCreated uses them to choose the image source. Because the
 * values travel through arguments rather than the constructor, they are still there when the
 * system recreates the fragment.
 */
package com.RenleNor.MP3MusicDownloader.chat.view.conversation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.chat.config.MediaUrls;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class FullScreenImageFragment extends DialogFragment {

    private ImageCallback listener;
    private String imageName;
    /**
     * Stays false until onCreate reads the "fromLocal" argument; it decides whether imageName is
     * used as a file path or appended to the base image URL.
     */
    private boolean fromLocal = false;

    /**
     * The keys "image_name" and "fromLocal" must match the ones read back in onCreate.
     */
    public static FullScreenImageFragment newInstance(String name, boolean fromLocal) {

        FullScreenImageFragment fragment = new FullScreenImageFragment();

        Bundle args = new Bundle();
        args.putString("image_name", name);
        args.putBoolean("fromLocal", fromLocal);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework calls this empty constructor when it recreates the fragment, and the state
     * then comes back from the arguments bundle.
     */
    public FullScreenImageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_full_screen_image, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, for STYLE_NO_FRAME and the custom
        // theme to take effect.
        setStyle(STYLE_NO_FRAME, R.style.MyCustomTheme);
        // With no arguments, imageName stays null and fromLocal stays false, so onViewCreated
        // takes the remote branch.
        if (getArguments() != null) {
            imageName = getArguments().getString("image_name");
            fromLocal = getArguments().getBoolean("fromLocal");
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView ivFull = (ImageView) view.findViewById(R.id.iv_image);
        // Local files load without a disk cache setting, while remote images use
        // DiskCacheStrategy.ALL, so reopening the same image can be served from the disk cache.
        if (fromLocal){
            Glide.with(getActivity()).load(new File(imageName))
                    .placeholder(R.drawable.placehoder)
                    .into(ivFull);
        } else {
            Glide.with(getActivity()).load(MediaUrls.imageBaseUrl + imageName)
                    .placeholder(R.drawable.placehoder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                         boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model,
                                         Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(ivFull);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    public interface ImageCallback {
    }

}
