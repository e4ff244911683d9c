package com.nostra13.universalimageloader.cache.disc.naming;

import app.util.Md5Utils;

/**
 * Disc cache file names for Universal Image Loader: the MD5 of the image URI. The app imports it
 * from the library's package, which does not hold it.
 */
public class MyFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        // Equal URIs map to the same cache file. Changing the hashing leaves every file already
        // cached unreachable by name.
        return Md5Utils.md5Hex(imageUri);
    }
}
