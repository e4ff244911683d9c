/*
 * Replacement of youth banner 1.4 (com.youth.banner), which Maven Central does not serve: a loader whose
 * pages are plain ImageViews unless createImageView is overridden; displayImage is the caller's.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
