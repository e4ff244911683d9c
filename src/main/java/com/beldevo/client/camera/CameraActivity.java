/*
 * Hosts a camera preview fragment and collects the file paths of the pictures taken, then hands
 * them back to the calling activity. If the device has more than one camera, the action bar list
 * picks the back fragment (position 0) or the front fragment; each is created on first use and
 * then reused. If there is only one camera, a single fragment is installed in onCreate. A menu
 * item asks for camera permission and then starts the system capture app, which writes to a JPEG
 * named by timestamp. When a capture returns, a dialog either starts a crop or keeps the original,
 * and the chosen path is added to resultPaths. Any key press that the camera-key branch does not
 * consume sets that list as the "result" extra.
 */
package com.beldevo.client.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import lib.camera.core.fragment.CameraFragment;

import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;

import com.soundcloud.android.crop.Crop;

import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Covers the reflective access to a private ViewConfiguration field in disablePermanentMenuKey.
 */
@SuppressLint("SoonBlockedPrivateApi")
public class CameraActivity extends BaseActivity implements ActionBar.OnNavigationListener {
    /**
     * Passed to startActivityForResult when the capture intent starts, and matched in
     * onActivityResult so that only capture results open the crop dialog.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1337;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState; the
     * names must match in both places.
     */
    private static final String SELECTED_NAVIGATION_ITEM_KEY="selected_navigation_item";
    private static final String LOCK_TO_LANDSCAPE_KEY="lock_to_landscape";
    private static final String PHOTO_FILE_KEY="photo_file";
    /**
     * Created lazily in onNavigationItemSelected and kept, so switching between cameras reuses the
     * same instance.
     */
    private CameraFragment backFragment=null;
    private CameraFragment frontFragment=null;
    /**
     * The fragment now shown; it receives the landscape lock and the camera-key shutter.
     */
    private CameraFragment currentFragment=null;
    /**
     * Evaluated once, when the activity object is constructed; it decides between list navigation
     * and a single fixed fragment.
     */
    private boolean hasMultipleCameras=(Camera.getNumberOfCameras()>1);
    private boolean lockToLandscape=false;

    /**
     * Target file of the latest capture. It is set just before the capture intent starts and read
     * when the result comes back, so it is saved in the bundle to survive recreation.
     */
    private File photoFile;
    /**
     * Grows by one path for each accepted result and is never cleared; onKeyDown copies it into
     * the result intent.
     */
    public ArrayList<String> resultPaths = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_main);
        // Clears the flag that reports a hardware menu key before the action bar builds its menu.
        disablePermanentMenuKey();
        // With several cameras no fragment is added here; installing one is left to
        // onNavigationItemSelected.
        if (hasMultipleCameras) {
            final androidx.appcompat.app.ActionBar bar= getSupportActionBar();

            bar.setDisplayShowTitleEnabled(false);
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            SpinnerAdapter adapter = ArrayAdapter.createFromResource(bar.getThemedContext(),
                    R.array.nav,
                    android.R.layout.simple_list_item_1);

            bar.setListNavigationCallbacks(adapter, this);
        }
        else {
            // Uses the same argument that onNavigationItemSelected uses for position 0.
            currentFragment=CameraFragment.newInstance(false);
            getSupportFragmentManager().beginTransaction().replace( R.id.container, currentFragment)
                    .commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The navigation index exists only in list mode, so it is saved only then.
        if (hasMultipleCameras) {
            bundle.putInt(SELECTED_NAVIGATION_ITEM_KEY,
                    getSupportActionBar().getSelectedNavigationIndex());
        }
        bundle.putBoolean(LOCK_TO_LANDSCAPE_KEY, lockToLandscape);
        // Saved only after a capture has started; onRestoreInstanceState leaves photoFile null
        // when the key is missing.
        if (photoFile != null) {
            bundle.putString(PHOTO_FILE_KEY, photoFile.getPath());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Shows the restored lock state as the check mark.
        menu.findItem(R.id.landscape).setChecked(lockToLandscape);

        return(super.onCreateOptionsMenu(menu));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This item starts a capture, but only after the camera permission check succeeds.
        if (item.getItemId() == R.id.content) {
            SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CAMERA, new CheckRequestPermissionListener() {
                @Override
                public void onPermissionDenied(Permission permission) {
                    showToast("\u6ca1\u6709\u62cd\u7167\u6743\u9650");
                }

                @Override
                public void onPermissionOk(Permission permission) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Same folder as in the crop handler and saveBitmap: the app's external
                    // Downloads directory plus the two fixed subfolders, created if missing.
                    String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "androidlinkshop" + File.separator + "DCIM";
                    File folder = new File(path);
                    if (!folder.exists())
                        folder.mkdirs();
                    // Named by the current time in milliseconds plus ".jpg".
                    photoFile = new File(folder.getPath() + File.separator + System.currentTimeMillis() + ".jpg");
                    // The capture app gets a content URI from FileProvider, not a file path. The
                    // authority is the package name plus ".fileprovider".
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(CameraActivity.this, getPackageName() + ".fileprovider", photoFile));
                    startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                }
            });
        }
        else if (item.getItemId() == R.id.landscape) {
            // The check mark is flipped by hand, and that new state drives both the fragment and
            // the saved flag.
            item.setChecked(!item.isChecked());
            currentFragment.setLockToLandscape(item.isChecked());

            // Kept in the activity so a newly selected fragment and a recreated activity can apply
            // it again.
            lockToLandscape=item.isChecked();
        }

        return(super.onOptionsItemSelected(item));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK capture result opens the dialog; a cancelled capture adds nothing.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            showConfirmDialog("\u662f\u5426\u9700\u8981\u88c1\u51cf?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // photoFile is an instance field, restored from the instance state if the
                    // activity was recreated while the capture app was open.
                    Uri sourceuri = Uri.fromFile(photoFile);
                    // The cropped image goes to its own timestamped file in the same folder, so
                    // the original capture is left in place.
                    String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "androidlinkshop" + File.separator + "DCIM";
                    File folder = new File(path);
                    if (!folder.exists())
                        folder.mkdirs();
                    File outPutFile = new File(folder.getPath() + File.separator + System.currentTimeMillis() + ".jpg");
                    cropUri = Uri.fromFile(outPutFile);// 裁剪图片保存到文件中
                    Crop.of(sourceuri, cropUri).start(CameraActivity.this);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeping the uncropped image adds photoFile's path as it is.
                    resultPaths.add("" + photoFile.getPath());
                }
            });
        } else if (requestCode == 199 && resultCode == RESULT_OK && data != null) {
            // The bitmap comes from the "data" extra and is written to a new JPEG by saveBitmap.
            Bitmap bitmap = data.getParcelableExtra("data");
            resultPaths.add("" + saveBitmap(bitmap));
        }else if (requestCode == 6709) {
            if (resultCode == RESULT_OK && cropUri != null) {
                  resultPaths.add(cropUri.getPath());
            }
        }
        // Called after every branch, so all request codes also reach the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set when the crop listener runs and read when request code 6709 returns.
     */
    private Uri cropUri = null;
    /**
     * Writes the bitmap as a JPEG at quality 100 to a new timestamped file. Any exception is
     * printed and ignored, and the path is returned even if writing failed.
     */
    private String saveBitmap(Bitmap bitmap) {
        String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "androidlinkshop" + File.separator + "DCIM";
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
        File file = new File(folder.getPath() + File.separator + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // Position 0 uses the fragment built with false and any other position uses the one built
        // with true; each is cached after first use.
        if (position == 0) {
            if (backFragment==null) {
                backFragment=CameraFragment.newInstance(false);
            }

            currentFragment=backFragment;
        }
        else {
            if (frontFragment==null) {
                frontFragment=CameraFragment.newInstance(true);
            }

            currentFragment=frontFragment;
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();

        // commit only queues the transaction, so the lock is posted to run on a later pass of the
        // main loop, after the queued replace.
        findViewById(android.R.id.content).post(new Runnable() {
            @Override
            public void run() {
                currentFragment.setLockToLandscape(lockToLandscape);
            }
        });

        return(true);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        // The stored index is applied only in list mode and only if the key is present.
        if (hasMultipleCameras) {
            final androidx.appcompat.app.ActionBar bar= getSupportActionBar();

            if (bundle.containsKey(SELECTED_NAVIGATION_ITEM_KEY)) {
                bar.setSelectedNavigationItem(bundle.getInt(SELECTED_NAVIGATION_ITEM_KEY));
            }
        }

        // getBoolean returns false when the key is absent.
        lockToLandscape=bundle.getBoolean(LOCK_TO_LANDSCAPE_KEY);

        String photoPath = bundle.getString(PHOTO_FILE_KEY);
        if (photoPath != null) {
            photoFile = new File(photoPath);
        }

        // In list mode currentFragment can still be null here; the runnable posted in
        // onNavigationItemSelected applies the lock later.
        if (currentFragment!=null) {
            currentFragment.setLockToLandscape(lockToLandscape);
        }
    }

    /**
     * Uses reflection to set ViewConfiguration's sHasPermanentMenuKey to false; if the field is
     * missing or access fails, the exception is printed and nothing else happens.
     */
    private void disablePermanentMenuKey() {
        try {
            ViewConfiguration config=ViewConfiguration.get(this);
            Field menuKeyField=ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The camera key takes a picture only if a fragment exists and is not busy, and that press
        // is consumed without setting a result.
        if (keyCode==KeyEvent.KEYCODE_CAMERA) {
            if (currentFragment!=null && !currentFragment.isBusy()) {
                currentFragment.takePicture();
                return true;
            }
        }
        // Every other key, including back, stores the current path list as RESULT_OK before the
        // default handling runs, so finishing by key returns the paths collected so far.
        Intent intent=new Intent();
        intent.putStringArrayListExtra("result",resultPaths);
        setResult(Activity.RESULT_OK,intent);
        return super.onKeyDown(keyCode, event);
    }


}
