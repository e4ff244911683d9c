package app.media.loader.setup;

import android.content.Context;

import java.io.File;

/**
 * Prepares the image loaders' disc cache folder before the loaders are configured.
 */
public class LoaderSetup {

    public static void init(Context context) {
        File cacheDir = context.getCacheDir();
        // mkdirs remakes the cache folder if it has been removed.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
