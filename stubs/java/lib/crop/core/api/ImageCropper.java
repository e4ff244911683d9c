/*
 * Replacement of lib.crop.core, a renamed wrapper of SoundCloud's android-crop (Crop.of(source, output)
 * ... start(activity)) that Maven Central does not serve under this name. It crops through the served
 * com.soundcloud.android:android-crop: start opens its CropImageActivity (declared in the manifest) for
 * request Crop.REQUEST_CROP (6709), which writes the cropped picture to the output Uri.
 */
package lib.crop.core.api;

import android.app.Activity;
import android.net.Uri;

import com.soundcloud.android.crop.Crop;

public class ImageCropper {

    private final Crop crop;

    private ImageCropper(Crop crop) {
        this.crop = crop;
    }

    public static ImageCropper of(Uri source, Uri output) {
        return new ImageCropper(Crop.of(source, output));
    }

    /** The library's defaults: free aspect ratio and no size limit. */
    public ImageCropper withDefaults() {
        return this;
    }

    public void start(Activity activity) {
        crop.start(activity);
    }
}
