/*
 * Replacement of the image selector io.github.lijunguan.imgselector, which Maven Central does not serve.
 * startSelect opens AlbumActivity for request REQUEST_SELECT_IMAGE; its result (RESULT_OK) holds the
 * chosen paths under SELECTED_RESULT. The settings apply to the next startSelect, as in the library.
 */
package io.github.lijunguan.imgselector;

import android.app.Activity;
import android.content.Intent;

import com.lidong.photopicker.PhotoPickerActivity;

import io.github.lijunguan.imgselector.album.AlbumActivity;

public class ImageSelector {

    public static final String SELECTED_RESULT = "selected_result";
    public static final int REQUEST_SELECT_IMAGE = 0x1024;
    public static final int MULTI_MODE = 0x1;

    private static final ImageSelector instance = new ImageSelector();

    private int selectModel = MULTI_MODE;
    private int maxCount = 9;
    private boolean showCamera;
    private int gridColumns = 3;
    private int toolbarColor = -1;

    private ImageSelector() {
    }

    public static ImageSelector getInstance() {
        return instance;
    }

    public ImageSelector setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ImageSelector setSelectModel(int model) {
        this.selectModel = model;
        return this;
    }

    public ImageSelector setShowCamera(boolean shown) {
        this.showCamera = shown;
        return this;
    }

    public ImageSelector setGridColumns(int columns) {
        this.gridColumns = columns;
        return this;
    }

    public ImageSelector setToolbarColor(int toolbarColor) {
        this.toolbarColor = toolbarColor;
        return this;
    }

    public void startSelect(Activity activity) {
        Intent intent = new Intent(activity, AlbumActivity.class)
                .putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE,
                        selectModel == MULTI_MODE ? PhotoPickerActivity.MODE_MULTI : PhotoPickerActivity.MODE_SINGLE)
                .putExtra(PhotoPickerActivity.EXTRA_SELECT_COUNT, maxCount)
                .putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(PhotoPickerActivity.EXTRA_GRID_COLUMNS, gridColumns);
        if (toolbarColor != -1) {
            intent.putExtra(PhotoPickerActivity.EXTRA_BAR_COLOR, toolbarColor);
        }
        activity.startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }
}
