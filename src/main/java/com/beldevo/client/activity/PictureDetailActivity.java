/*
 * Shows the pictures for one photo id as swipeable pages, each with a title, a time and an
 * optional memo. From this screen the user can share the set, open its comments, post a comment,
 * and add or remove it from favorites. onCreate reads the id and loads the details in one of two
 * ways: from the local xUtils database when application.netState is -1, or from an HTTP GET whose
 * parsed result is also saved to that database. Background runnables and HTTP callbacks post coded
 * messages to messageHandler, which applies their results on the main thread. Posting a comment or
 * changing a favorite needs a stored User; without one, the login screen opens and
 * onActivityResult retries the action.
 */
package com.beldevo.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.json.EntityJsonParser;
import app.util.ClickUtils;
import app.util.StringUtils;
import app.widget.TransparentDialog;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.HouseInfo;
import com.beldevo.client.entity.PictureDetail;
import com.beldevo.client.entity.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureDetailActivity extends BaseBDMDActivity {
    @ViewInject(R.id.process_layout)
    private View processLayout;
    /**
     * Shown by submitFavorite while a favorite request runs, and dismissed by handler messages 4
     * and 5, the two outcomes of that request.
     */
    private TransparentDialog loadingDialog;
    @ViewInject(R.id.news_house)
    private View houseButton;
    @ViewInject(R.id.pic_container)
    private ViewPager picContainer;
    @ViewInject(R.id.reply_layout)
    private View replyLayout;
    @ViewInject(R.id.reply_content)
    private EditText replyContent;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private DbUtils dbUtils;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Comma-joined URLs of all pictures in load order, for example "a,b,c", handed to
     * PhotoViewActivity as one string; the loaders append to it starting from empty.
     */
    private String imageUrls = "";

    /**
     * Backing list for the pager; getCount and instantiateItem read it, so it must hold the loaded
     * details before message 0 builds the adapter.
     */
    private List<PictureDetail> pictureDetails = new ArrayList<PictureDetail>();

    /**
     * Taken from the "id" intent extra; it is 0 when that extra is absent.
     */
    private int photoId;

    private String pictureTitle;

    private String addTime;

    /**
     * Server id of this user's favorite record, set from the local HouseInfo row or from a
     * successful add, and sent as houseID when removing.
     */
    private int houseId;

    /**
     * Lets message 0 hide the progress layout only the first time an adapter is built.
     */
    private boolean firstLoad = true;

    /**
     * Refreshed from the database by restoreFavoriteState and submitFavorite; FavoriteCallback
     * reads its user id when saving the new HouseInfo row.
     */
    public User currentUser = null;

    private int retryCount;

    // 0: 显示图片 1: 加载失败 2/3: 评论结果 4: 收藏状态切换 5: 收藏失败
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The handler is created with the activity on the main thread, so these cases run
            // there even though the messages come from background runnables and HTTP callbacks.
            switch (msg.what) {
                case 0:
                    // A new adapter is set each time, so the pager re-reads pictureDetails,
                    // pictureTitle and addTime as they stand now.
                    pagerAdapter = new ImagePagerAdapter();
                    picContainer.setAdapter(pagerAdapter);
                    if (firstLoad) {
                        firstLoad = false;
                        processLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // A load failure shows the text and then leaves through back, which also
                    // cancels image tasks.
                    showToast(msg.obj.toString());
                    back(null);
                    break;
                case 2:
                    showToast(msg.obj.toString());
                    hideReplyBoard();
                    break;
                case 3:
                    showToast(msg.obj.toString());
                    hideReplyBoard();
                    break;
                case 4:
                    // Case 4 is sent after both a successful add and a successful removal, so
                    // flipping the selected state keeps the button in step with the server, with
                    // selected meaning favorited.
                    loadingDialog.dismiss();
                    showToast(msg.obj.toString());
                    if (houseButton.isSelected())
                        houseButton.setSelected(false);
                    else
                        houseButton.setSelected(true);
                    break;
                case 5:
                    // A failure leaves the selected state untouched, so the button still shows the
                    // state before the attempt.
                    loadingDialog.dismiss();
                    showToast(msg.obj.toString());
                    break;
            }
        }
    };

    @OnClick(R.id.back)
    public void back(View view) {
        // The adapter exists only after message 0, so leaving before that skips the cancellation.
        if (pagerAdapter != null) {
            pagerAdapter.cancelDisplayTasks();
        }
        finishWithAnim();
    }

    @OnClick(R.id.intercept)
    public void intercept(View view) {
    }

    @OnClick({R.id.topbar_more, R.id.news_edit, R.id.news_share, R.id.news_messages, R.id.news_house})
    public void clickBottom(View view) {
        // Ignores a tap that ClickUtils judges too soon after the previous one, so a quick double
        // tap does not send the action twice.
        if (ClickUtils.isFastDoubleClick())
            return;
        switch (view.getId()) {
            case R.id.topbar_more:
            case R.id.news_share:
                // The imgUrl extra is read from the current intent, which onNewIntent may have
                // replaced.
                shareContent(PictureDetailActivity.this, pictureTitle, "http://m.retailnews.example/picture/show.aspx?id=" + photoId, 0, getIntent().getStringExtra("imgUrl"), pictureTitle);
                break;
            case R.id.news_edit:
                showReplyBoard();
                break;
            case R.id.news_messages:
                Intent intent = new Intent(this, CommentListActivity.class);
                intent.putExtra("id", photoId);
                // Type 1 is the same type value that reply and submitFavorite post for this
                // content.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.news_house:
                // Selected means already favorited, so a tap sends action 1 to remove it, and an
                // unselected button sends action 0 to add it. The button itself changes only when
                // the handler receives message 4.
                if (view.isSelected()) {
                    trackFavorite(true, pictureTitle);
                    submitFavorite(1);
                } else {
                    trackFavorite(false, pictureTitle);
                    submitFavorite(0);
                }
                break;
        }
    }

    @Override
    public void onViewClicked(View view) {
        // After the base handling, sends the favorite request that matches the current button
        // state, the same choice clickBottom makes for news_house.
        super.onViewClicked(view);
        if (houseButton.isSelected())
            submitFavorite(1);
        else
            submitFavorite(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 137 is the request code submitFavorite uses to open login; after a successful login this
        // always sends an add (action 0), whatever the button shows.
        if (requestCode == 137 && resultCode == RESULT_OK) {
            submitFavorite(0);
        } else if (requestCode == 138 && resultCode == RESULT_OK) {
            // 138 comes from reply; the typed text is still in replyContent because it is cleared
            // only when a send happens, so reply(null) posts it now that a user may be stored.
            reply(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_picture_detail);
        // Injection must run before restoreFavoriteState, which touches houseButton; dbUtils and
        // photoId are set before that call as well, because it queries by photoId.
        ViewUtils.inject(this);
        baseContext = this;
        loadingDialog = new TransparentDialog(this);
        dbUtils = DbUtils.create(daoConfig);
        photoId = getIntent().getIntExtra("id", 0);

        initAnimations();
        restoreFavoriteState();
        // When netState is -1, the details come only from rows saved earlier by
        // PictureDetailCallback, matched on photoId, and no request is made.
        if (application.netState == -1) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        pictureDetails = dbUtils.findAll(Selector.from(PictureDetail.class).where("photoId", "=", photoId));
                        if (null != pictureDetails && pictureDetails.size() > 0) {
                            for (PictureDetail pd : pictureDetails) {
                                imageUrls += pd.getImgUrl() + ",";
                            }
                            pictureTitle = pictureDetails.get(0).getTitle();
                            String time = pictureDetails.get(0).getAddtime();
                            // Example: "XTY" splits into two parts and becomes "X Y". A value with
                            // no T, or a value like "XT" whose trailing empty part is dropped,
                            // gives one part and leaves addTime null.
                            if (!StringUtils.isEmpty(time) && time.split("T").length == 2)
                                addTime = time.split("T")[0] + " " + time.split("T")[1];
                            // The list is non-empty here, so a trailing comma exists, and removing
                            // the last character turns "a,b," into "a,b".
                            imageUrls = imageUrls.substring(0, imageUrls.length() - 1);
                            messageHandler.sendEmptyMessage(0);
                        } else {
                            // No matching rows sends message 1, which shows the text and closes
                            // the screen.
                            messageHandler.obtainMessage(1, "未找到相关数据").sendToTarget();
                        }
                    } catch (DbException e) {
                        messageHandler.obtainMessage(1, "数据库查询异常").sendToTarget();
                    }
                }
            });
        } else {
            loadPictureDetail();
        }
    }

    @Override
    public void onDestroy() {
        // Drops queued messages so none of them run after destruction.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open reply board and stays on the screen; otherwise it leaves
            // through back so that image tasks are cancelled. Both paths return true, so the
            // default back handling does not run.
            if (replyLayout.getVisibility() == View.VISIBLE) {
                hideReplyBoard();
                return true;
            } else {
                back(null);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls, such as the imgUrl read when
        // sharing, see its extras.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick({R.id.empty_field, R.id.reply_cancle})
    public void replyCancle(View view) {
        if (ClickUtils.isFastDoubleClick())
            return;
        hideReplyBoard();
    }

    public class ImagePagerAdapter extends PagerAdapter {
        /**
         * Every ImageView this adapter creates is kept here, so cancelDisplayTasks can cancel
         * pending loads for all of them.
         */
        private List<ImageView> imageViews = new ArrayList<ImageView>();
        private LayoutInflater inflater = LayoutInflater.from(PictureDetailActivity.this);
        private ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * The same placeholder covers loading, an empty URI and failure. Images are cached on disc
         * but not in memory, and ARGB_4444 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
         */
        private DisplayImageOptions displayOptions =
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.default_320_150)
                        .showImageForEmptyUri(R.drawable.default_320_150)
                        .showImageOnFail(R.drawable.default_320_150)
                        .cacheInMemory(false)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.ARGB_4444)
                        .build();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // ViewPager passes back the object that instantiateItem returned, which is the page
            // view itself, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reads the activity's list at call time, so the count follows whichever list the last
            // loader stored.
            return pictureDetails.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = inflater.inflate(R.layout.link_pic_detail_item, null);
            ImageView imgView = (ImageView) itemView.findViewById(R.id.detail_img);
            // The final position lets the click listener open PhotoViewActivity at this page's
            // index in the joined imageUrls.
            imageViews.add(imgView);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PictureDetailActivity.this, PhotoViewActivity.class);
                    intent.putExtra("image_urls", imageUrls);
                    intent.putExtra("image_index", position);

                    startActivity(intent);
                }
            });
            // The counter shows position plus one over the total, so index 0 of 5 pictures reads
            // "1/5"; title and time are the same on every page.
            PictureDetail pictureDetail = pictureDetails.get(position);
            // The memo view is made visible only when this picture has a non-empty memo.
            if (!StringUtils.isEmpty(pictureDetail.getMemo())) {
                ((TextView) itemView.findViewById(R.id.detail_introduction)).setText(pictureDetail.getMemo());
                ((TextView) itemView.findViewById(R.id.detail_introduction)).setVisibility(View.VISIBLE);
            }
            ((TextView) itemView.findViewById(R.id.detail_title)).setText(pictureTitle);
            ((TextView) itemView.findViewById(R.id.detail_time)).setText(addTime);
            ((TextView) itemView.findViewById(R.id.detail_count)).setText((position + 1) + "/" + getCount());

            // Mode 0 loads through ImageLoader. Mode -1 uses only the disc cache file and shows
            // the placeholder if that file is missing. Mode 1 loads through ImageLoader only when
            // netState is 0 and otherwise acts like -1. Any other mode sets no image here.
            switch (application.imageLoadMode) {
                case 0:
                    imageLoader.displayImage(pictureDetail.getImgUrl(), imgView, displayOptions, new LoadingFailureListener());
                    break;
                case -1:
                    File file = imageLoader.getDiscCache().get(pictureDetail.getImgUrl());
                    if (!file.exists()) {
                        imgView.setImageResource(R.drawable.default_320_150);
                    } else {
                        imgView.setImageURI(Uri.fromFile(file));
                    }
                    break;
                case 1:
                    if (application.netState == 0) {
                        imageLoader.displayImage(pictureDetail.getImgUrl(), imgView, displayOptions, new LoadingFailureListener());
                    } else {
                        File file1 = imageLoader.getDiscCache().get(pictureDetail.getImgUrl());
                        if (!file1.exists()) {
                            imgView.setImageResource(R.drawable.default_320_150);
                        } else {
                            imgView.setImageURI(Uri.fromFile(file1));
                        }
                    }
                    break;
            }
            // The page must be added to the container and returned, because isViewFromObject
            // matches the returned object to the view by identity.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void cancelDisplayTasks() {
            // Reached only from back, and only once an adapter exists.
            if (imageLoader != null) {
                for (ImageView imageView : imageViews) {
                    imageLoader.cancelDisplayTask(imageView);
                }
            }
        }
    }

    public class LoadingFailureListener extends SimpleImageLoadingListener {
        /**
         * The private constructor means only code inside this activity can create one.
         */
        private LoadingFailureListener() {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            String message = null;
            // Each failure type maps to a message that is only logged, not shown to the user; the
            // view itself gets the showImageOnFail placeholder.
            switch (failReason.getType()) {
                case IO_ERROR:
                    message = "下载错误";
                    break;
                case DECODING_ERROR:
                    message = "图片无法显示";
                    break;
                case NETWORK_DENIED:
                    message = "网络有问题，无法下载";
                    break;
                case OUT_OF_MEMORY:
                    message = "图片太大无法显示";
                    break;
                case UNKNOWN:
                    message = "未知的错误";
                    break;
            }
            Log.i("info", message);
        }
    }

    private void loadPictureDetail() {
        // 0 is the default for a missing "id" extra; returning here sends no request and posts no
        // message, so the progress layout stays up.
        if (photoId == 0)
            return;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", "" + photoId);
        // The response goes to PictureDetailCallback, which parses it in a background runnable.
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retailnews.example/api/retailnews/picturedetail", params, new PictureDetailCallback());
    }

    private void showReplyBoard() {
        // The board slides in from the right, then the edit text takes focus and the keyboard is
        // toggled for it.
        replyLayout.setVisibility(View.VISIBLE);
        replyLayout.startAnimation(enterAnimation);
        replyContent.requestFocus();
        toggleKeyboard(replyContent);
    }

    public class PictureDetailCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String errorMessage = EntityJsonParser.getErrorMessage(json);
                        // An empty error message from EntityJsonParser means success; any other
                        // text is shown and closes the screen through message 1.
                        if ("".equals(errorMessage)) {
                            pictureDetails = EntityJsonParser.parsePictureDetailList(json);

                            for (PictureDetail pd : pictureDetails) {
                                imageUrls += pd.getImgUrl() + ",";
                            }
                            if (null != pictureDetails && pictureDetails.size() > 0) {
                                pictureTitle = pictureDetails.get(0).getTitle();
                                String time = pictureDetails.get(0).getAddtime();
                                if (!StringUtils.isEmpty(time) && time.split("T").length == 2)
                                    addTime = time.split("T")[0] + " " + time.split("T")[1];
                            }
                            // Unlike the database path, the parsed list may be empty, so the
                            // trailing comma is trimmed only when something was appended.
                            if (imageUrls.length() > 0)
                                imageUrls = imageUrls.substring(0, imageUrls.length() - 1);
                            // The display message is posted before the save, so the pictures do
                            // not wait for the database; a save error is only logged.
                            messageHandler.sendEmptyMessage(0);
                            dbUtils.saveAll(pictureDetails);
                        } else {
                            messageHandler.obtainMessage(1, errorMessage).sendToTarget();
                        }
                    } catch (JSONException e) {
                        // Unparseable JSON also closes the screen, with the parse_json_error
                        // string.
                        messageHandler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {
                        Log.i("info", e.toString());
                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // A network failure shows the library's message string and closes the screen, as a
            // parse error does.
            messageHandler.obtainMessage(1, s).sendToTarget();
        }
    }

    private void initAnimations() {
        // Enter slides the board from one full width to the right (1.0 of its own width) to its
        // place over 300 ms; exit runs the same path in reverse.
        enterAnimation = new TranslateAnimation(

                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        enterAnimation.setDuration(300);

        exitAnimation = new TranslateAnimation(

                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        exitAnimation.setDuration(300);
    }

    private void hideReplyBoard() {
        replyLayout.setVisibility(View.GONE);
        replyLayout.startAnimation(exitAnimation);

        hideKeyboard(replyContent);
    }

    @OnClick({R.id.reply_sumit})
    public void reply(View view) {
        User user = null;
        try {
            // Any stored User counts as logged in; a database error leaves user null and is
            // treated as no login.
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        String replyText = replyContent.getEditableText().toString();
        // Empty text is rejected before the login check, so an empty comment never opens the login
        // screen.
        if (StringUtils.isEmpty(replyText)) {
            showToast("评论内容不能为空");
            return;
        }
        if (null == user) {
            showToast(getResources().getString(R.string.login_sumit));
            // Request code 138 brings the result to onActivityResult, which calls reply again.
            startActivityForResult(new Intent(this, LoginAndRegisterActivity.class)
                    .putExtra("tag", 0), 138);
        } else {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams param = new RequestParams();
            param.addBodyParameter("id", "" + photoId);
            param.addBodyParameter("content", replyText);
            // Type "1" is the same value the comment list and the favorite request use for this
            // screen's content.
            param.addBodyParameter("type", "1");
            param.addBodyParameter("userId", user.getUserid());
            param.addBodyParameter("nickName", user.getNetname());
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retailnews.example/api/retailnews/reply", param, new ReplyCallback());
            // The field is cleared as soon as the asynchronous send starts, before the server
            // answers.
            replyContent.setText("");
        }
    }

    public class ReplyCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String errorMessage = EntityJsonParser.getErrorMessage(json);
                        // Success and failure both close the reply board, through messages 2 and
                        // 3; only the toast text differs.
                        if ("".equals(errorMessage)) {
                            messageHandler.obtainMessage(2, "评论成功").sendToTarget();
                        } else {
                            messageHandler.obtainMessage(3, errorMessage).sendToTarget();
                        }
                    } catch (JSONException e) {
                        messageHandler.obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // An HTTP failure is reported the same way as a server error, using the library's
            // message.
            messageHandler.obtainMessage(3, msg).sendToTarget();
        }

    }

    private void submitFavorite(int delete) {
        try {
            // The user is read again on each call, so a login that has just finished is picked up.
            currentUser = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (null == currentUser) {
            showToast(getResources().getString(R.string.login_house));
            startActivityForResult(new Intent(this, LoginAndRegisterActivity.class)
                    .putExtra("tag", 0), 137);
            return;
        }
        loadingDialog.show();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // houseID is sent only when removing (delete 1), using the id from restoreFavoriteState or
        // from the last successful add.
        if (delete == 1)
            params.addBodyParameter("houseID", houseId + "");
        params.addBodyParameter("contentID", photoId + "");
        params.addBodyParameter("title", pictureTitle);
        // The delete argument itself becomes the action field, so 0 adds and 1 removes.
        params.addBodyParameter("action", delete + "");
        params.addBodyParameter("userId", currentUser.getUserid());
        params.addBodyParameter("type", "1");
        //action：0=添加 1＝删除
        http.send(HttpRequest.HttpMethod.POST,
                "http://newapi.retailnews.example/api/retailnews/house",
                params,
                new FavoriteCallback());
    }

    public class FavoriteCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            Log.i("info", responseInfo.result);
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String errorMessage = EntityJsonParser.getErrorMessage(json);
                        if ("".equals(errorMessage)) {
                            // A numeric Msg is taken as the new record id, and the add is copied
                            // into a local HouseInfo row; for example, Msg "42" sets houseId to
                            // 42. Any non-numeric Msg is taken as a removal, and the row with the
                            // current houseId is deleted.
                            String result = json.getString("Msg");
                            if (StringUtils.isNumeric(result)) {
                                houseId = Integer.parseInt(result);
                                dbUtils.save(new HouseInfo(houseId, photoId, currentUser.getUserid(), pictureTitle, 0, "", "", addTime, ""));
                                // In the add branch the message goes out after the local save; in
                                // the removal branch it goes out before the delete.
                                messageHandler.obtainMessage(4, "收藏成功").sendToTarget();
                            } else {
                                messageHandler.obtainMessage(4, "取消收藏").sendToTarget();
                                dbUtils.deleteById(HouseInfo.class, houseId);
                            }
                        } else {
                            // Server errors, parse failures and HTTP failures all go to message 5,
                            // which dismisses the dialog and leaves the button as it was.
                            messageHandler.obtainMessage(5, errorMessage).sendToTarget();
                        }
                    } catch (JSONException e) {
                        messageHandler.obtainMessage(5, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {

                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            messageHandler.obtainMessage(5, msg).sendToTarget();
        }

    }

    private void restoreFavoriteState() {
        try {
            currentUser = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        try {
            // Without a stored user, no favorite is looked up and the button stays unselected.
            if (null != currentUser) {
                // Looks up this user's saved favorite for the photo; a match keeps its id for a
                // later removal and marks the button selected.
                HouseInfo house = dbUtils.findFirst(Selector.from(HouseInfo.class).where("dataID", "=", photoId).and("userId", "=", currentUser.getUserid()));
                if (null != house) {
                    houseId = house.getFid();
                    houseButton.setSelected(true);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
