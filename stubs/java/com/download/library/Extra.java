/*
 * Replacement of Downloader (com.download.library, Justson), which Maven Central does not serve: what a
 * download was asked for, handed to the result callback.
 */
package com.download.library;

import java.io.File;

public class Extra {

    private final String url;
    private final File file;

    Extra(String url, File file) {
        this.url = url;
        this.file = file;
    }
}
