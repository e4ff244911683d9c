/*
 * Replacement of the image selector io.github.lijunguan.imgselector, which Maven Central does not serve:
 * the album screen, the picture grid of the com.lidong.photopicker replacement returning its paths under
 * ImageSelector.SELECTED_RESULT.
 */
package io.github.lijunguan.imgselector.album;

import com.lidong.photopicker.PhotoPickerActivity;

import io.github.lijunguan.imgselector.ImageSelector;

public class AlbumActivity extends PhotoPickerActivity {

    @Override
    protected String resultKey() {
        return ImageSelector.SELECTED_RESULT;
    }
}
