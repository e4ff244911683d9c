/*
 * Lets a logged-in user write a post with a title, a body and an optional contact, attach up to
 * six images shown in a three-column grid, and upload it all as one multipart POST. send checks
 * the form and shows the progress overlay. submitWithImages stores the fields, turns the selected
 * paths into files on a background executor, and hands the list back through the handler as
 * message 5, which starts uploadPostFiles. PostCallback parses the reply off the handler's thread
 * and posts message 0 (success: finish with RESULT_OK) or 1 (toast the error). selectedImages is
 * shared by the grid adapter and the upload; it holds image paths plus a trailing ADD_IMAGE_TAG
 * entry while there are fewer than MAX_IMAGES.
 */
package com.beldevo.client.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import app.base.AppConfig;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import io.github.lijunguan.imgselector.ImageSelector;
import app.json.EntityJsonParser;
import com.beldevo.client.camera.CameraActivity;
import app.executor.ExecutorHelper;
import com.beldevo.client.entity.User;
import app.util.ClickUtils;
import app.util.ImageFileUtils;
import app.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoliaoActivity extends BaseActivity {

    /**
     * Sentinel stored in selectedImages as an ordinary entry; bindHolder draws it as the add icon,
     * and a click on it opens the image selector.
     */
    static final String ADD_IMAGE_TAG = "ADDIMG";//表示添加图片的标签

    //表示自定义tag的前缀
    static final String IMAGE_TAG_PREFIX = "IMG";
    /**
     * Together with IMAGE_TAG_PREFIX, forms view tags such as "IMG:/x/a.jpg" or "CLOSE:/x/a.jpg",
     * so the click listener can tell from one string which child was tapped and for which entry.
     */
    static final String CLOSE_TAG_PREFIX = "CLOSE";


    /**
     * Shows the upload percentage that the callbacks' onLoading writes; showProcess resets it to
     * "0%".
     */
    @ViewInject(R.id.show_process)
    private  TextView progressText;
    @ViewInject(R.id.process_layout)
    private  View progressLayout;

    /**
     * Bottom chooser panel; bottomBackground is the backdrop shown with it, and a tap on it closes
     * the panel.
     */
    @ViewInject(R.id.bottom_layout)
    private  View bottomLayout;
    @ViewInject(R.id.bottom_background)
    private  View bottomBackground;

    @ViewInject(R.id.show_title)
    private  TextView titleView; // 标题
    @ViewInject(R.id.content_title)
    private  EditText titleEdit;
    @ViewInject(R.id.content_text)
    private  EditText contentEdit;
    @ViewInject(R.id.et_contact)
    private EditText contactEdit;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    private ImageSelector selectorHelper;


    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * Hold the form values from submitWithImages until message 5 reaches the handler, so
     * uploadPostFiles can build the request after the background file step.
     */
    private String pendingTitle;
    private String pendingContent;
    private String pendingExtra;
    private String pendingUserId;
    private String pendingNickName;

    private ImageGridAdapter imageAdapter;



    /**
     * Caps the images a user may pick. It also decides when the add entry is appended: below six
     * entries it is added, at six it is left out.
     */
    private static final int MAX_IMAGES = 6;
    /**
     * Grid column count, also the divisor for cell width in createHolder and the selector's column
     * count.
     */
    private static final int SPAN_COUNT = 3;

    private int currentIndex=-1;
    private List<String> replyImagePaths = new ArrayList<String>();
    /**
     * Runs on the thread that built the activity. what 0 means the post succeeded, 1 carries an
     * error text to toast, and 5 carries the file list built in the background.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideProcess();
                    showToast("你的爆料提交成功，请等待审核...");
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 1:
                    hideProcess();
                    showToast(msg.obj.toString());
                    break;
                case 2:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 3:
                    hideProcess();
                    showToast(msg.obj.toString());
                    break;
                case 5:
                    if (msg.obj != null) {
                        // msg.obj is the List<File> that submitWithImages placed in message 5.
                        uploadPostFiles((List<File>) msg.obj);
                    } else {
                        uploadPostFiles(null);
                    }
                    break;
                default:
            }
        }
    };

    /**
     * Entries are file paths, with ADD_IMAGE_TAG as the last entry while fewer than MAX_IMAGES are
     * present. onActivityResult replaces this list, and setImages then hands the new list to the
     * adapter.
     */
    ArrayList<String> selectedImages = new ArrayList<String>();
    ArrayList<String> tempImages = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoliao);
        // Must run before any injected field is used; titleView and recyclerView are still null
        // until it runs.
        ViewUtils.inject(this);
        titleView.setText(R.string.add_thread);
        // The grid has to exist before onActivityResult or the click listener calls
        // imageAdapter.setImages.
        initRecycler();
        initSlideAnimations();
        initFadeAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * 初始化滑动动画
     */
    private void initSlideAnimations() {
        // Slides the panel up from one full own height below its place to its resting position,
        // over 300 ms.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, // X
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);// Y
        slideInAnimation.setDuration(300);

        // Reverse of the slide-in: moves the panel from rest down by its own height.
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, // X
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);// Y
        slideOutAnimation.setDuration(300);
    }

    /**
     * 初始化淡出淡入动画
     */
    private void initFadeAnimations()
    {
        // Fades from 10% to full opacity over 500 ms; fadeOutAnimation goes the other way.
        fadeInAnimation = new AlphaAnimation(0.1f, 1.0f);
        fadeInAnimation.setDuration(500);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.1f);
        fadeOutAnimation.setDuration(500);
    }

    private void showBottomPanel() {
        bottomBackground.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        // Visibility is set first so that the slide-in plays on a shown view.
        bottomLayout.startAnimation(slideInAnimation);
    }

    private void hideBottomPanel() {
        bottomBackground.setVisibility(View.GONE);
        bottomLayout.startAnimation(slideOutAnimation);
        bottomLayout.setVisibility(View.GONE);
    }

    private void showProcess() {
        // Resets the text, since the last upload may have left a percentage behind.
        progressText.setText("0%");
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.startAnimation(fadeInAnimation);
    }

    private void hideProcess() {
        progressLayout.startAnimation(fadeOutAnimation);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the bottom panel is open, Back closes the panel and is consumed; otherwise normal
        // Back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && bottomLayout.getVisibility() == View.VISIBLE) {
            hideBottomPanel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.title_back)
    public void back(View view) {
        finishWithAnim();
    }

    @OnClick(R.id.btn_release)
    public void send(View view) {
        hideKeyboard(view);

        // Repeated fast taps are ignored, so one tap cannot start two submissions.
        if (ClickUtils.isFastClick()) {
            return;
        }

        User user = null;

        try {
            // A stored User row counts as logged in; a DbException is only logged and leaves user
            // null.
            user = AppConfig.dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (user == null) {
            // Without a user, the login screen opens with request code 137 and nothing is sent.
            startActivityForResult(new Intent(this, LoginAndRegisterActivity.class).putExtra("tag", 0), 137);
        } else {
            String title = titleEdit.getEditableText().toString();
            String mobile = contactEdit.getEditableText().toString();
            if (StringUtils.isEmpty(title)) {
                showToast("请写标题");
                return;
            }

            String content = contentEdit.getEditableText().toString();
            if (StringUtils.isEmpty(content)) {
                showToast("请写正文");
                return;
            }
            // A non-empty contact is appended to the title after "##"; title "Road" and contact
            // "123" give "Road##123".
            if(StringUtils.hasText(mobile))
            {
                title=title+"##"+mobile;
            }
            // The overlay is shown before the async work, and handler messages 0 or 1 hide it
            // again.
            showProcess();
            submitWithImages(title, content, "", user.getUserid(), user.getNetname());
        }
    }

    private void submitWithImages(final String title, final String content, final String extra, final String userid, final String netname) {
        pendingTitle = title;
        pendingContent = content;
        pendingExtra = extra;
        pendingUserId = userid;
        pendingNickName = netname;

        // File resolution runs off the handler's thread; only the finished list returns through
        // message 5, so uploadPostFiles is started from the handler.
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {

                List<File> files = new ArrayList<File>();
                int count = 0;
                // count goes 0, 1, 2, … in list order and is passed as each entry's position to
                // ImageFileUtils.getImageFile.
                for (String path : selectedImages) {
                    File file = ImageFileUtils.getImageFile(path, count++);
                    // Only entries that resolve to an existing file are kept, so files may be
                    // shorter than selectedImages and the later imageDataN indexes follow files,
                    // not the grid.
                    if (file != null && file.exists()) {
                        files.add(file);
                    }
                }
                Message msg = Message.obtain();
                msg.obj = files;
                msg.what = 5;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 回复
     */
    private void uploadReply(String bbsid, String content, String userid, String netname) {

        Log.i("info", bbsid + "-" + content + "-" + userid + "-" + netname);

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("bbsid", bbsid);
        params.addBodyParameter("content", content);
        params.addBodyParameter("userId", userid);
        params.addBodyParameter("nickName", netname);
        params.addBodyParameter("device", "Android");
        if (replyImagePaths.size() > 0) {
            for (int index = 0; index < replyImagePaths.size(); index++) {
                Log.i("info",replyImagePaths.get(index));
                params.addBodyParameter("imageData"+index, new File(replyImagePaths.get(index)));
            }
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.forumapp.example/addbbs/reply", params, new ReplyCallback());
    }

    /**
     * 发帖
     */
    private void uploadPost(String title, String content, String boardid, String userid, String netname) {

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("title", title);
        params.addBodyParameter("content", content);
        params.addBodyParameter("boardID", "212");
        params.addBodyParameter("userId", userid);
        params.addBodyParameter("nickName", netname);
        params.addBodyParameter("device", "Android");
        //没有图片的话  就不传递了
        if (selectedImages.size() > 0) {
            for (int index = 0; index < selectedImages.size(); index++) {
                if("ADDIMG".equals(selectedImages.get(index))){
                    continue;
                }
                Log.i("info",selectedImages.get(index));
                params.addBodyParameter("imageData"+index, new File(selectedImages.get(index)));
            }
        }
        http.send(HttpRequest.HttpMethod.POST, "http://newapi.forumapp.example/addbbs/add", params, new PostCallback());

    }

    private void uploadPostFiles(List<File> files) {

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // Sends the values stored by submitWithImages; the board id is always the fixed "212".
        params.addBodyParameter("title", pendingTitle);
        params.addBodyParameter("content", pendingContent);
        params.addBodyParameter("boardID", "212");
        params.addBodyParameter("userId", pendingUserId);
        params.addBodyParameter("nickName", pendingNickName);
        params.addBodyParameter("device", "Android");
        //没有图片的话  就不传递了
        if (files != null && files.size() > 0) {
            // Files become parts imageData0, imageData1, …; with a null or empty list the post
            // goes out with no images.
            for (int index = 0; index < files.size(); index++) {
                params.addBodyParameter("imageData"+index, files.get(index));
            }
        }
        // The reply is handled in PostCallback, which reports back to the handler with message 0
        // or 1.
        http.send(HttpRequest.HttpMethod.POST, "http://newapi.forumapp.example/addbbs/add", params, new PostCallback());
    }

    /**
     * A tap on the backdrop closes the chooser panel.
     */
    @OnClick({R.id.bottom_background,R.id.bottom_close})
    public void handleBackground(View view) {
        switch (view.getId()) {
            case R.id.bottom_background:
                hideBottomPanel();
                break;
        }
    }

    /**
     * Every source button first closes the panel. from_photo opens CameraActivity with code 193,
     * and from_local asks any app that can return an image, with code 194.
     */
    @OnClick({R.id.from_camera, R.id.from_photo, R.id.from_local})
    public void addImage(View view) {
        hideBottomPanel();
        switch (view.getId()) {
            case R.id.from_photo:
                startActivityForResult(new Intent(BaoliaoActivity.this, CameraActivity.class), 193);
                break;
            case R.id.from_local:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                try {
                    startActivityForResult(intent, 194);
                } catch(ActivityNotFoundException e) {
                    // Shown when no installed app can handle the content request, instead of
                    // crashing.
                    Toast.makeText(BaoliaoActivity.this, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 保存图片到本地并返回路径
     */
    private String saveBitmap(Bitmap b) {
        String path=Environment.getExternalStorageDirectory()+File.separator+"androidforumapp"+File.separator+Environment.DIRECTORY_DCIM;
        File folder=new File(path);
        if(!folder.exists()){
            folder.mkdirs();
        }
        long dataTake=System.currentTimeMillis();
        File jpegFile=new File(folder.getPath() + File.separator +dataTake+".jpg");
        try {
            FileOutputStream fout=new FileOutputStream(jpegFile);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jpegFile.getPath();
    }

    /**
     * 根据Uri获取图片路径
     */
    private String getPathFromUri(Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        return actualimagecursor.getString(actual_image_column_index);
    }

    /**
     * 回复
     */
    class ReplyCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> info) {
            Log.i("info", info.result);
            final ResponseInfo<String> finalInfo = info;
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject=new JSONObject(finalInfo.result);
                        String msg=EntityJsonParser.parseMessage(jsonObject);
                        if("".equals(msg)){
                            BaoliaoActivity.this.handler.sendEmptyMessage(2);
                        } else
                        BaoliaoActivity.this.handler.obtainMessage(3,msg).sendToTarget();
                    } catch (JSONException e) {
                        BaoliaoActivity.this.handler.obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if(isUploading) {
                DecimalFormat df = new DecimalFormat("##%");
                progressText.setText(df.format((double)current/total));
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            BaoliaoActivity.this.handler.obtainMessage(3,s).sendToTarget();
        }
    }

    /**
     * 帖子回调
     */
    class PostCallback extends RequestCallBack<String> {

        /**
         * The body is parsed off the handler's thread. An empty parseMessage result means success,
         * and message 0 is posted with the "Msg" field. Any other text is posted as message 1. A
         * JSONException, including a missing "Msg" key, becomes message 1 with the parse-error
         * string.
         */
        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(response.result);
                        String msg = EntityJsonParser.parseMessage(jsonObject);
                        if("".equals(msg)){
                            String result = jsonObject.getString("Msg");
                            BaoliaoActivity.this.handler.obtainMessage(0, result).sendToTarget();
                        } else {
                            BaoliaoActivity.this.handler.obtainMessage(1, msg).sendToTarget();
                        }
                    } catch (JSONException e) {
                        BaoliaoActivity.this.handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }

        /**
         * "##%" multiplies by 100; current 512 of total 2048 gives 0.25, shown as "25%". Only
         * upload progress is shown.
         */
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if(isUploading) {
                DecimalFormat df = new DecimalFormat("##%");
                progressText.setText(df.format((double) current / total));
            }
        }

        /**
         * The library's error string is passed to the handler as message 1, which hides the
         * overlay and toasts it.
         */
        @Override
        public void onFailure(HttpException e, String s) {
            BaoliaoActivity.this.handler.obtainMessage(1, s).sendToTarget();
        }
    }

    /**
     * 初始化照片容器
     */
    private void initRecycler(){

        // Cells are sized from the parent width rather than by content, so a fixed size holds.
        recyclerView.setHasFixedSize(true);  //布局尺寸是一致的  提升性能
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));//三个一行
        recyclerView.addItemDecoration(new io.github.lijunguan.imgselector.album.widget.GridDividerDecorator(this));
        imageAdapter = new ImageGridAdapter(Glide.with(this));
        recyclerView.setAdapter(imageAdapter);

        // Tags have the form "PREFIX:entry". "IMG:ADDIMG" opens the selector, and "CLOSE:<path>"
        // removes that path. A tag that splits into anything other than two parts, for example a
        // path with its own colon, is ignored.
        imageAdapter.setOnItemClickListener(new ImageGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
                if(data != null && data.split(":").length==2){
                    if(IMAGE_TAG_PREFIX.equals(data.split(":")[0])&& ADD_IMAGE_TAG.equals(data.split(":")[1])){
                        testImageSelector(null);
                    }else if(CLOSE_TAG_PREFIX.equals(data.split(":")[0])){
                        String path=data.split(":")[1];
                        selectedImages.remove(path);
                        // After a removal leaves five entries, index 4 is the last one. Six photos
                        // minus one leave a photo at index 4, so the add entry is appended again;
                        // if the tag were already there, nothing is added.
                        if(selectedImages.size()==(MAX_IMAGES-1)&& !ADD_IMAGE_TAG.equals(selectedImages.get(MAX_IMAGES-2)))//删除后剩5个且末尾不是加号时 添加该标签
                            selectedImages.add(ADD_IMAGE_TAG);
                        imageAdapter.setImages(selectedImages);
                    }
                }

            }
        });
        // The list starts as just the add entry, so the grid first shows a single plus cell.
        selectedImages.clear();

        if (selectedImages.size() < MAX_IMAGES) {
            selectedImages.add(BaoliaoActivity.ADD_IMAGE_TAG); //添加该标签 显示+号
        }
        // The adapter gets the list half a second later. It keeps the same reference, so later
        // in-place edits show up when setImages calls notifyDataSetChanged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageAdapter.setImages(selectedImages);
            }
        }, 500);
    }

    /**
     * Each cell is a FrameLayout whose child 0 is the picture and child 1 the close button. The
     * adapter itself is the click listener for both children and passes each view's tag to the
     * activity's listener.
     */
    static class ImageGridAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private RequestManager requestManager;


        List<String> images=new ArrayList<>();

        public ImageGridAdapter(RequestManager requestManager) {
            super();
            this.requestManager = requestManager;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i){
            return createHolder(parent,i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
            bindHolder((ImageViewHolder) viewHolder, position);
        }

        public ImageViewHolder createHolder(ViewGroup parent, int itemType) {

            FrameLayout frameLayout = new FrameLayout((parent).getContext());
            // Cells are square, one column wide: with a parent width of 1080 each cell is 360 by
            // 360.
            frameLayout.setLayoutParams(new GridLayoutManager.LayoutParams(parent.getWidth() / SPAN_COUNT, parent.getWidth() / SPAN_COUNT));

            ImageView imageView = new ImageView((parent).getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new GridLayoutManager.LayoutParams(parent.getWidth() / SPAN_COUNT, parent.getWidth() / SPAN_COUNT));
            imageView.setOnClickListener(this);
            frameLayout.addView(imageView);

            ImageView imageviewClose = new ImageView(parent.getContext());
            imageviewClose.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageviewClose.setImageResource(R.drawable.search_clear);
            // The close button is a quarter of a cell, pinned top-right; 360 wide cells give 90 by
            // 90.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(parent.getWidth() / SPAN_COUNT/4, parent.getWidth() / SPAN_COUNT/4);
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            imageviewClose.setLayoutParams(layoutParams);
            imageviewClose.setOnClickListener(this);
            frameLayout.addView(imageviewClose);

            return new ImageViewHolder(frameLayout);
        }

        public void bindHolder(ImageViewHolder holder, int position) {
            // The add entry gets the add icon and a hidden close button; a real path is loaded by
            // Glide with the close button shown. Both children are then tagged with their prefix
            // and the entry, and onClick reads those tags.
            if (ADD_IMAGE_TAG.equals(images.get(position))) {//添加图片的项不显示关闭按钮
                requestManager.load(R.drawable.baoliao_icon_add).into((ImageView)((ViewGroup) holder.itemView).getChildAt(0));
                ((ViewGroup) holder.itemView).getChildAt(1).setVisibility(View.GONE);
            } else {
                requestManager.load(images.get(position)).into((ImageView)((ViewGroup) holder.itemView).getChildAt(0));
                ((ViewGroup) holder.itemView).getChildAt(1).setVisibility(View.VISIBLE);
            }
            ((ViewGroup) holder.itemView).getChildAt(0).setTag(R.string.tag_key,IMAGE_TAG_PREFIX+":"+(String) images.get(position));
            ((ViewGroup) holder.itemView).getChildAt(1).setTag(R.string.tag_key,CLOSE_TAG_PREFIX+":"+(String) images.get(position));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        /**
         * Keeps the caller's list itself, so the activity and adapter share one list.
         */
        public void setImages(List<String> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        static class ImageViewHolder extends RecyclerView.ViewHolder {
            public ImageViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * The tag read here is the "IMG:" or "CLOSE:" string set in bindHolder.
         */
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v,(String)v.getTag(R.string.tag_key));
            }
        }

        public interface OnItemClickListener {
            void onItemClick(View v,String tag);
        }

        private OnItemClickListener itemClickListener = null;

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

    }

    /**
     * Opens the shared ImageSelector, configured by configureSelector.
     */
    public void testImageSelector(View view) {
        io.github.lijunguan.imgselector.ImageSelector imageSelector = io.github.lijunguan.imgselector.ImageSelector.getInstance();
        configureSelector(imageSelector).startSelect(this);
    }

    /**
     * Shows a camera tile, caps the pick at MAX_IMAGES and uses SPAN_COUNT grid columns, so the
     * picker matches this screen's limit and layout.
     */
    private io.github.lijunguan.imgselector.ImageSelector configureSelector(io.github.lijunguan.imgselector.ImageSelector imageSelector) {
        imageSelector.setSelectModel(1);
        imageSelector.setToolbarColor(ContextCompat.getColor(this, R.color.md_white_1000));
        imageSelector.setShowCamera(true);
        imageSelector.setMaxCount(MAX_IMAGES);
        imageSelector.setGridColumns(SPAN_COUNT);
        return imageSelector;
    }
    /**
     * Only request code 4132 with RESULT_OK and data is handled. The "selected_result" list
     * replaces selectedImages, and the add entry is appended when fewer than six paths come back:
     * 3 paths give 4 grid cells, 6 paths give 6.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        if ( requestCode == 4132 && resultCode == RESULT_OK && i != null) {

            selectedImages = i.getStringArrayListExtra("selected_result");
            if (selectedImages != null) {
                if(selectedImages.size()<MAX_IMAGES){
                    selectedImages.add(BaoliaoActivity.ADD_IMAGE_TAG);
                }
                imageAdapter.setImages(selectedImages);
            }
        }
    }
}
