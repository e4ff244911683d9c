/*
 * Exercises the personal settings screen against the local server. It covers picking an avatar
 * from the gallery or the camera through a crop step, editing the nickname, binding a mobile
 * number with an SMS code, and logging out. setUp stores a logged-in user with a password in the
 * local database before building the activity, so each test starts on a screen for that user.
 * Picker, camera and crop screens are never run: each started-for-result intent is taken from the
 * shadow and answered with receiveResult, in the order the screen starts them. Server state is
 * read through area(...) and local state through the first stored User row.
 */
package com.beldevo.client.activity;

import static com.beldevo.client.MineTestSupport.click;
import static com.beldevo.client.MineTestSupport.opened;
import static com.beldevo.client.MineTestSupport.settle;
import static com.beldevo.client.MineTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.base.AppGlobals;
import app.event.IdNamePair;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.MineTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.revision2020.activity.PersonalEditActivity;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingActivityTest {

    private LocalServer server;
    private PersonalSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        // MineTestSupport.start returns the running server that tearDown stops.
        server = MineTestSupport.start();
        AppTestSupport.logIn("100001", "林小零");
        User user = stored();
        user.setUserpassword("123456");
        // Passing the column name limits the update to the password column of the row saved by
        // logIn.
        AppGlobals.dbUtils.update(user, "userpassword");
        // The activity is built only after the user row is complete, so it shows that user from
        // its first layout.
        settings = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads one field of the first user in the server's account data as a string. The tests
     * compare it with what the screen saved.
     */
    private String serverUser(String field) {
        return server.area("account").getAsJsonArray("users").get(0).getAsJsonObject().get(field).getAsString();
    }

    private String shown(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /**
     * Wraps checked database exceptions so the method can be called inside the conditions passed
     * to settle.
     */
    private static User stored() {
        try {
            return AppGlobals.dbUtils.findFirst(User.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPickedPhotoIsCroppedAndUploadedAsTheAvatar() throws Exception {
        // Granting the permissions first lets the click go straight to the chooser without a
        // permission prompt.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(settings, R.id.user_head);
        // settle repeats until the bottom layout with the source buttons is visible.
        settle(() -> settings.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        click(settings, R.id.from_local);
        IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File photo = new File(settings.getCacheDir(), "photo.jpg");
        // Five bytes that begin with the JPEG start marker 0xff 0xd8, enough for the screen to
        // treat the file as a picture.
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        // Answers the picker with a file URI; the screen then starts its crop step with that URI
        // as input.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        // No crop screen runs, so the test writes the cropped file itself at the output URI the
        // screen asked for.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo.toPath(), new File(cropped.getPath()).toPath());
        // The crop result carries no data; the screen reads the picture from the output URI it
        // chose.
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // The upload is asynchronous. First wait until the server's avatar address carries this
        // user's id, then until the local user row holds the same address.
        settle(() -> serverUser("myface").startsWith("http://img.retailportal.example/face/100001_"));
        settle(() -> serverUser("myface").equals(stored().getMyface()));
    }

    @Test
    public void aCameraPhotoIsTheOneCropped() throws Exception {
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera path needs mounted external storage, where the shot is kept.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(settings, R.id.user_head);
        click(settings, R.id.from_photo);
        IntentForResult capture = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture output is a content URI, so the test writes the five bytes through the
        // content resolver, as a camera app would.
        Uri taken = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", taken.getScheme());
        try (OutputStream out = settings.getContentResolver().openOutputStream(taken)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        // A camera that was given an output URI returns no data, hence the null result intent.
        shadowOf(settings).receiveResult(capture.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // Five bytes at face.jpg show that the content URI resolves to this file, and the crop is
        // started on that same file.
        File face = new File(settings.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "face.jpg");
        assertEquals(5, face.length());
        assertEquals(Uri.fromFile(face), crop.intent.getData());
    }

    @Test
    public void theNameIsEditedAMobileIsBoundAndLogoutPostsTheEvent() throws Exception {
        click(settings, R.id.user_nickname);
        // opened returns the intent the settings screen started for PersonalEditActivity, which
        // carries the current name as "value".
        Intent editName = opened(settings, PersonalEditActivity.class);
        assertEquals("林小零", editName.getStringExtra("value"));
        PersonalEditActivity edit = Robolectric.buildActivity(PersonalEditActivity.class, editName).setup().get();
        type(edit, R.id.name_edit, "林新名");
        click(edit, R.id.save);
        // Waits until the settings screen shows the new name, then checks that the server stored
        // it too.
        settle(() -> "林新名".equals(shown(R.id.nick_text)));
        assertEquals("林新名", serverUser("netname"));

        click(settings, R.id.user_mobile);
        // The mobile dialog is a support DialogFragment found by the tag the screen shows it
        // under; settle waits until it is added.
        settle(() -> settings.getSupportFragmentManager().findFragmentByTag("") != null);
        View dialog = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("")).getView();
        ((TextView) dialog.findViewById(R.id.phone)).setText("13600000008");
        dialog.findViewById(R.id.getcode).performClick();
        // The server records each code it sends under the phone number, so the test reads the code
        // from there instead of a real SMS.
        JsonObject codes = server.area("vip").getAsJsonObject("smsCodes");
        settle(() -> codes.has("13600000008"));
        ((TextView) dialog.findViewById(R.id.code)).setText(codes.get("13600000008").getAsString());
        dialog.findViewById(R.id.btn_submit).performClick();
        settle(() -> "13600000008".equals(shown(R.id.mobile_text)));
        assertEquals("13600000008", serverUser("mobile"));

        // The listener is registered only around the logout click and removed in finally, so it
        // receives no events from later tests.
        LogoutListener listener = new LogoutListener();
        EventBus.getDefault().register(listener);
        try {
            click(settings, R.id.logcat);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertTrue(listener.events.contains(AppGlobals.EventIds.LOGOUT_REQUESTED));
        // Logging out also finishes the screen with result code 10.
        assertEquals(10, shadowOf(settings).getResultCode());
    }

    public static class LogoutListener {
        final List<Integer> events = new ArrayList<>();

        @Subscribe
        public void onEvent(IdNamePair event) {
            events.add(event.getId());
        }
    }
}
