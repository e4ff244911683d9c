/*
 * Tests posting a thread, replying to a thread, the camera screen and the blog reply list against
 * the local server. Screens are built by open from an intent that carries their extras. Answers to
 * confirm dialogs go through the latest shown dialog. Camera, gallery and crop results are fed
 * back with receiveResult, in the order the screen starts them. Posted data is checked in the
 * server's "legacy" area: the thread list, and the replies kept per thread id.
 */
package com.beldevo.client.activity;

import static com.beldevo.client.activity.SpecialColumnNewsDetailActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.camera.CameraActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ThreadAndBlogReplyTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        // setClass sets the component of the passed intent itself, then builds the screen through
        // the whole create-to-resume lifecycle.
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void answer(int button) {
        // Clicks a button in the dialog shown most recently, which is the confirm dialog the last
        // action opened.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static File photo() throws Exception {
        // Writes a real 40 by 40 JPEG at quality 90, so the screen can decode it. Each call
        // overwrites the same cache file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "taken.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private JsonObject newestThread() {
        // The test treats the first entry of the server's thread list as the most recent post.
        return server.area("legacy").getAsJsonArray("tips").get(0).getAsJsonObject();
    }

    @Test
    public void aThreadIsPostedWithoutAndWithAPhotoFromTheCameraOrTheGallery() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        // Tag 0 with no id is the new-thread mode; the reply test uses tag 1 with a thread id.
        ThreadAddActivity add = open(ThreadAddActivity.class, new Intent().putExtra("tag", 0));
        ((EditText) add.findViewById(R.id.content_title)).setText("周末市集摊位招募");
        // A title without body text is refused with a toast, and nothing is posted.
        click(add, R.id.server_confirm);
        assertEquals("请写正文", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.content_text)).setText("本周六上午，二十个摊位。");
        click(add, R.id.server_confirm);
        AppTestSupport.waitFor(() -> newestThread().get("title").getAsString().equals("周末市集摊位招募"));
        // A thread posted without photos has an empty picture list.
        assertEquals("", newestThread().get("picList").getAsString());
        // add is reassigned below, so the lambda needs this effectively final copy.
        ThreadAddActivity posted = add;
        AppTestSupport.waitFor(posted::isFinishing);

        add = open(ThreadAddActivity.class, new Intent().putExtra("tag", 0));
        click(add, R.id.from_photo);
        Intent toCamera = shadowOf(add).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), toCamera.getComponent().getClassName());
        ArrayList<String> taken = new ArrayList<>(Collections.singletonList(photo().getPath()));
        // The camera screen returns its picture paths as a string list under "result".
        shadowOf(add).receiveResult(toCamera, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", taken));

        click(add, R.id.from_local);
        // The gallery returns a content URI, and the screen asks whether to crop. The crop result
        // then returns the picture as a bitmap under "data".
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/12")));
        answer(R.id.confirm_ok); // crop, as the gallery offers
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));

        ((EditText) add.findViewById(R.id.content_title)).setText("市集照片");
        ((EditText) add.findViewById(R.id.content_text)).setText("本周六上午，二十个摊位。");
        click(add, R.id.server_confirm);
        AppTestSupport.waitFor(() -> newestThread().get("title").getAsString().equals("市集照片"));
        // The picture list is comma separated. It holds the camera picture first, then the cropped
        // gallery picture.
        String[] pictures = newestThread().get("picList").getAsString().split(",");
        assertEquals(2, pictures.length);
        assertTrue(pictures[0].endsWith("/taken.jpg"));
    }

    @Test
    public void aReplyToAThreadNeedsALoginThenClosesTheScreen() throws Exception {
        // Tag 1 with id 7 is reply mode for thread 7, opened with no user logged in.
        ThreadAddActivity reply = open(ThreadAddActivity.class, new Intent().putExtra("tag", 1).putExtra("id", 7));
        ((EditText) reply.findViewById(R.id.content_text)).setText("周末去看看");
        click(reply, R.id.server_confirm);
        // Without a login, confirming the dialog starts the login screen for a result.
        answer(R.id.confirm_ok);
        Intent toLogin = shadowOf(reply).getNextStartedActivityForResult().intent;
        assertEquals(LoginAndRegisterActivity.class.getName(), toLogin.getComponent().getClassName());

        AppTestSupport.logIn("100002", "周编辑");
        // Once the user row is stored, the same screen posts the reply, finishes, and returns
        // RESULT_OK.
        click(reply, R.id.server_confirm);
        AppTestSupport.waitFor(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        JsonArray comments = server.area("legacy").getAsJsonObject("tipReplies").getAsJsonArray("7");
        // The thread's replies grow to three, and the new one comes first.
        assertEquals(3, comments.size());
        assertEquals("周末去看看", comments.get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void theCameraReturnsAKeptAndACroppedPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = open(CameraActivity.class, new Intent());
        // Two shots are taken. The first dialog answer is cancel, which keeps the picture as
        // taken; the second is ok, which sends it to crop.
        for (int button : new int[]{R.id.confirm_cancel, R.id.confirm_ok}) {
            // The menu item with this id is what starts the capture intent.
            shadowOf(camera).clickMenuItem(R.id.content);
            Intent capture = shadowOf(camera).getNextStartedActivity();
            Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // the camera app writes through the content URI it is handed
            assertEquals("content", output.getScheme());
            try (OutputStream out = camera.getContentResolver().openOutputStream(output)) {
                Files.copy(photo().toPath(), out);
            }
            shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
            answer(button);
        }
        // Only the second shot started a crop, so the next started activity is the crop screen.
        Intent crop = shadowOf(camera).getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        shadowOf(camera).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // Back returns the collected list: the kept picture and then the crop output path.
        camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ArrayList<String> result = shadowOf(camera).getResultIntent().getStringArrayListExtra("result");
        assertEquals(2, result.size());
        assertEquals(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), result.get(1));
    }

    @Test
    public void theBlogReplyListShowsItsCommentsAndTakesOneAfterLogin() throws Exception {
        // replyNum gives the screen the count it starts from; the wait ends when the progress
        // layout is hidden after the load.
        BlogReplyListActivity list = open(BlogReplyListActivity.class, new Intent().putExtra("id", 3001).putExtra("replyNum", 2));
        AppTestSupport.waitFor(() -> list.findViewById(R.id.process_layout).getVisibility() == View.GONE);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.index_list)).getRefreshableView();
        // The list's count includes header views, so they are subtracted to count comment rows.
        assertEquals(2, rows.getCount() - rows.getHeaderViewsCount());

        click(list, R.id.reply);
        answer(R.id.confirm_ok);
        // Replying without a login goes through the confirm dialog to a screen started for result
        // with request code 137.
        assertEquals(137, shadowOf(list).getNextStartedActivityForResult().requestCode);
        AppTestSupport.logIn("100001", "林小零");
        click(list, R.id.reply);
        // With a login but no text, the reply is refused with a toast.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) list.findViewById(R.id.reply_content)).setText("社区店要做熟客");
        click(list, R.id.reply);
        AppTestSupport.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("共3条评论", ((TextView) list.findViewById(R.id.show_num)).getText().toString());
        AppTestSupport.waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() == 3);
        // The first row after the headers is the new comment; getView builds it without needing a
        // layout pass.
        View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("林小零", ((TextView) first.findViewById(R.id.comment_name)).getText().toString());

        click(list, R.id.topbar_back_btn);
        // The shown total is 3, but the result extra is 1: it counts only the reply added on this
        // screen.
        assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("currentReplyNum", 0));
    }

    @Test
    public void anUnknownBlogClosesItsReplyList() {
        // The server has no blog with this id, so the screen shows a toast and finishes.
        BlogReplyListActivity list = open(BlogReplyListActivity.class, new Intent().putExtra("id", 404));
        AppTestSupport.waitFor(list::isFinishing);
        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
    }
}
