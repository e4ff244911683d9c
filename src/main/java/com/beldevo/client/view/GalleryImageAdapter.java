package com.beldevo.client.view;

import android.content.Context;

import app.widget.ImagePagerAdapter;

import java.util.ArrayList;

/**
 * The headline pages of an AutoPlayGallery: ImagePagerAdapter's looping image pages, reporting a
 * tap as a click on the headline at that index.
 */
public class GalleryImageAdapter extends ImagePagerAdapter {

    public GalleryImageAdapter(Context context, ArrayList<String> imageUrls) {
        super(context, imageUrls);
    }

    public void setHeadlineClickListener(final HeadlineClickListener headlineClickListener) {
        setListener(new ImageClickListener() {
            @Override
            public void onImageClick(int i) {
                // The index is passed on unchanged. A null listener is not checked here and would
                // throw on the first tap.
                headlineClickListener.onHeadlineClick(i);
            }
        });
    }

    public interface HeadlineClickListener {
        void onHeadlineClick(int position);
    }
}
