/*
 * Camera screen built on the CWAC camera fragment, where an options menu picks one of three
 * capture modes: single shot, auto handle and unloss. At the shutter, the checked menu item sets a
 * pending flag and the camera item is disabled. DemoCameraHost.saveImage then consumes one flag,
 * re-enables the camera item and turns the picture bytes into a path added to
 * CameraActivity.photoPaths. Single shot goes through CropActivity and comes back in
 * onActivityResult, auto handle downsamples and saves a JPEG itself, and unloss saves the full
 * data into the same DCIM folder.
 */
package com.beldevo.client.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.acl.CameraFragment;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.beldevo.client.R;
import app.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;

public class DemoCameraFragment extends CameraFragment {
    /**
     * Argument key for the front-camera choice, read back by DemoCameraHost.q().
     */
    private static final String USE_FFC_KEY = "com.commonsware.cwac.camera.demo.USE_FFC";
    /**
     * The menu items stay null until onCreateOptionsMenu runs, and the menu handlers read them.
     */
    private MenuItem singleShotItem = null;
    private MenuItem autofocusItem = null;
    private MenuItem cameraItem = null;
    private MenuItem unlossItem = null;
    private MenuItem autoHandleItem = null;
    private boolean singleShotPending = false;
    private boolean unlossPending = false;
    /**
     * Starts true, so a capture taken before any mode flag is set is handled as auto handle.
     * Because saveImage tests it before unloss, the unloss branch clears it.
     */
    private boolean autoHandlePending = true;
    /**
     * Set for each unloss capture and read by DemoCameraHost.m() to build the file name.
     */
    private String photoName;

    @Override
    public Object getHost() {
        return (super.a());
    }

    /**
     * Storing the flag in the fragment arguments keeps it across fragment recreation.
     */
    static DemoCameraFragment newInstance(boolean useFfc) {
        DemoCameraFragment f = new DemoCameraFragment();
        Bundle args = new Bundle();
        args.putBoolean(USE_FFC_KEY, useFfc);

        f.setArguments(args);

        return (f);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setHasOptionsMenu(true);
        // getActivity is already available in onCreate, so the host gets its context here.
        setHost(new DemoCameraHost(getActivity()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.camera, menu);

        cameraItem = menu.findItem(R.id.camera);
        singleShotItem = menu.findItem(R.id.single_shot);
        autofocusItem = menu.findItem(R.id.autofocus);
        unlossItem = menu.findItem(R.id.unloss);
        autoHandleItem = menu.findItem(R.id.auto_handle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.camera:
                // Priority is single shot, then auto handle, then unloss, matching the order
                // saveImage tests the flags.
                if (singleShotItem.isChecked()) {
                    singleShotPending = true;
                } else if (autoHandleItem.isChecked()) {
                    autoHandlePending = true;
                } else if (unlossItem.isChecked()) {
                    unlossPending = true;
                    autoHandlePending = false;
                }
                // Stays disabled until saveImage re-enables it, which blocks overlapping captures.
                cameraItem.setEnabled(false);
                // The autofocus item's enabled state picks between g() and b().
                if (autofocusItem.isEnabled()) {
                    g();
                } else {
                    b();
                }
                result = true;
                break;
            case R.id.single_shot:
                // Single shot, unloss and auto handle act as a radio group: checking one unchecks
                // the other two.
                item.setChecked(true);
                unlossItem.setChecked(false);
                autoHandleItem.setChecked(false);
                result = true;
                break;
            case R.id.unloss:
                item.setChecked(true);
                singleShotItem.setChecked(false);
                autoHandleItem.setChecked(false);
                result = true;
                break;
            case R.id.auto_handle:
                item.setChecked(true);
                singleShotItem.setChecked(false);
                unlossItem.setChecked(false);
                result = true;
                break;
            case R.id.autofocus:
                if (singleShotItem.isChecked()) {
                    singleShotPending = true;
                } else if (autoHandleItem.isChecked()) {
                    autoHandlePending = true;
                } else if (unlossItem.isChecked()) {
                    unlossPending = true;
                    autoHandlePending = false;
                }
                cameraItem.setEnabled(false);
                g();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return (result);
    }

    boolean isSingleShotPending() {
        return (singleShotPending);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 192 is the request code used when single shot starts CropActivity; only a non-empty url
        // is kept.
        if (requestCode == 192 && resultCode == Activity.RESULT_OK && data != null) {
            String url = data.getStringExtra("url");
            if (!StringUtils.isEmpty(url))
                ((CameraActivity) getActivity()).photoPaths.add(url);
        }
    }

    /**
     * 保存图片到指定路径
     */
    private String saveBitmap(Bitmap bitmap) {
        // Creates the DCIM folder under external storage if needed and writes a JPEG at quality
        // 100, named by the current time in milliseconds.
        String sdCardDir = Environment.getExternalStorageDirectory() + File.separator + "androidvendor" + File.separator + "DCIM";
        File dirFile = new File(sdCardDir);  //直接这个目录
        if (!dirFile.exists()) {              //如果不存在，那就建立这个文件夹
            dirFile.mkdirs();
        }                     //文件夹有啦
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(dirFile.getPath() + File.separator + fileName);//在文件夹当中建立文件
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    class DemoCameraHost extends SimpleCameraHost {
        public DemoCameraHost(Context _ctxt) {
            super(_ctxt);
        }

        @Override
        public boolean q() {
            // Returns the front-camera flag passed to newInstance.
            return (getArguments().getBoolean(USE_FFC_KEY));
        }

        @Override
        public boolean g() {
            // Returns whether the single shot menu item is checked.
            return (singleShotItem.isChecked());
        }

        @Override
        public void saveImage(PictureTransaction picture, byte[] data) {
            // Each call runs at most one branch, tested in the order single shot, auto handle,
            // unloss. Each branch clears its flag and posts the camera item's re-enable through
            // runOnUiThread so the menu is only touched on the UI thread.
            if (singleShotPending) {
                singleShotPending = false;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        cameraItem.setEnabled(true);
                    }
                });
                // The bytes go through a static field on CropActivity, not the Intent; the cropped
                // path comes back through onActivityResult.
                CropActivity.pictureData = data;
                startActivityForResult(new Intent(getActivity(), CropActivity.class), 192);
            } else if (autoHandlePending) {
                autoHandlePending = false;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        cameraItem.setEnabled(true);
                    }
                });

                // inSampleSize scales both dimensions down: 8 turns 4000x3000 into 500x375, 16
                // into 250x187. Any netState other than 0 or 1 decodes at full size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // 按网络状态缩小图片
                if (((CameraActivity) getActivity()).app.netState == 0)
                    options.inSampleSize = 8;
                else if (((CameraActivity) getActivity()).app.netState == 1)
                    options.inSampleSize = 16;
                Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                String url = saveBitmap(b);
                if (!StringUtils.isEmpty(url))
                    ((CameraActivity) getActivity()).photoPaths.add(url);
            } else if (unlossPending) {
                // 无损拍照
                unlossPending = false;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        cameraItem.setEnabled(true);
                    }
                });
                // photoName must be set before the save, since m() builds the file name from it;
                // the path recorded below uses l() and the same name.
                photoName = "" + System.currentTimeMillis();
                super.saveImage(picture, data);
                ((CameraActivity) getActivity()).photoPaths.add(l() + File.separator + photoName + ".jpg");
            }
        }

        @Override
        protected String m() {
            // Returns photoName with a .jpg extension.
            return (photoName + ".jpg");
        }

        @Override
        protected File l() {
            // Uses the same DCIM folder as saveBitmap when external storage is mounted; otherwise
            // it falls back to super.l().
            File storageDir = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String sdCardDir = Environment.getExternalStorageDirectory() + File.separator + "androidvendor" + File.separator + "DCIM";
                File dirFile = new File(sdCardDir);  //直接这个目录
                storageDir = dirFile;
                if (!dirFile.exists()) {              //如果不存在，那就建立这个文件夹
                    dirFile.mkdirs();
                }                      //文件夹有啦
            } else {
                storageDir = super.l();
            }
            return (storageDir);
        }

        @Override
        public void a() {
            // Re-enables the autofocus menu item.
            autofocusItem.setEnabled(true);
        }

        @Override
        public void b() {
            // Disables the autofocus menu item.
            autofocusItem.setEnabled(false);
        }

        @Override
        public void onCameraFail(CameraHost.FailureReason reason) {
            super.onCameraFail(reason);
            Toast.makeText(getActivity(), "Sorry, but you cannot use the camera now!", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            super.onAutoFocus(success, camera);
            // The DemoCameraFragment.this qualifier calls the fragment's b() rather than the
            // host's own b().
            DemoCameraFragment.this.b();
        }
    }
}
