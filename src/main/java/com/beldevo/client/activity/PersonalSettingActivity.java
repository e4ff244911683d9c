/*
 * Shows the signed-in user's profile (avatar, nickname, signature, mobile), read from the first
 * User row in the local database, and lets each item be changed. An avatar change goes from a
 * bottom sheet to the camera or a document picker, then through a square crop, then to a multipart
 * POST. A nickname or signature is edited in a separate screen whose text comes back as an
 * EventBus event and is sent by reply. Both server callbacks parse the JSON in a background task,
 * write the changed column to the database, and post messages to handler, which reloads the views
 * or shows a toast on the main thread. The editType and imageUri fields carry state from the start
 * of a step to its result.
 */
package com.beldevo.client.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.base.AppGlobals;
import app.event.IdNamePair;
import app.json.EntityJsonParser;
import app.user.bind.BindMobileDialog;
import app.util.ClickUtils;
import app.widget.TransparentDialog;
import com.permission.helper.PermissionListener;
import com.permission.helper.PermissionRequester;
import com.permission.helper.model.PermissionRationale;
import com.soundcloud.android.crop.Crop;

import com.github.siyamed.shapeimageview.CircularImageView;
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
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.revision2020.activity.PersonalEditActivity;
import com.beldevo.client.view.Marquee;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 说明：个人中心--个人信息
 */


public class PersonalSettingActivity extends BaseActivity {




	/**
	 * Camera capture file name. The capture branch of onActivityResult rebuilds the same path with
	 * a literal "face.jpg", so the two must stay equal.
	 */
	private static final String FACE_FILE_NAME = "face.jpg";
	/**
	 * Request codes dispatched in onActivityResult. The legacy and current picker codes both lead
	 * to cropImage, while REQUEST_PICK_BITMAP leads to handleCroppedBitmap and skips the cropper.
	 */
	private static final int REQUEST_PICK_IMAGE_LEGACY = 0;
	private static final int REQUEST_CAPTURE_IMAGE = 1;
	private static final int REQUEST_PICK_BITMAP = 2;
	private static final int REQUEST_PICK_IMAGE = 3;

	/**
	 * Filled by loadUserInfo through the image loader. It is also the click target that starts the
	 * permission request for the photo-source sheet.
	 */
	@ViewInject(R.id.user_head)
	private CircularImageView headImage;
	
	@ViewInject(R.id.nick_text)
	private TextView nickText;
	
	@ViewInject(R.id.mobile_text)
	private TextView mobileText;

	@ViewInject(R.id.sign_text)
	private Marquee signText;
	
	/**
	 * Sheet holding the photo-source buttons. onKeyDown checks its visibility to decide whether
	 * Back closes it.
	 */
	@ViewInject(R.id.bottom_layout)
	private View bottomLayout;
	
	/**
	 * Dimmed backdrop behind the sheet. Tapping it closes the sheet through handleBackground.
	 */
	@ViewInject(R.id.bottom_background)
	private View bottomBackground;
	
	/**
	 * The bottom sheet and the reply layout share this animation and hideAnimation.
	 */
	private Animation showAnimation;
	
	private Animation hideAnimation;
	
	/**
	 * Capture target, set in addImage only when external storage is mounted.
	 */
	private File tempFile;
	
	/**
	 * Set after a successful avatar upload, after a successful nickname or signature update, or
	 * after a request-401 OK result. back then returns result code 20.
	 */
	private boolean avatarUpdated = false;

	/**
	 * Shown before each POST and dismissed first thing in both the success and failure callbacks.
	 */
	private TransparentDialog loadingDialog2;
	
	
	/**
	 * Inline editor. onKeyDown closes it on Back while it is visible.
	 */
	@ViewInject(R.id.reply_layout)
    private View replyLayout;
	
	@ViewInject(R.id.reply_content)
	private EditText replyContent;
	
	@ViewInject(R.id.tv_editlay_title)
	private TextView editTitle;
	
	@ViewInject(R.id.reply)
	private Button replyButton;
	
	/**
	 * 0 means nickname and 1 means signature. It decides which field reply sends and which column
	 * UpdateProfileCallback writes, so it must be set before the edit event reaches onMessage.
	 */
	private int editType;
	
	
	/**
	 * Both animations move the view by its own height. show starts one full height below (fraction
	 * 1.0) and slides up into place, hide slides the opposite way, and each lasts 300 ms.
	 */
	private void initAnimations(){
    	showAnimation = new TranslateAnimation(
    		TranslateAnimation.RELATIVE_TO_SELF, 
    		0f, 
    		TranslateAnimation.RELATIVE_TO_SELF, 
    		0f, 
    		TranslateAnimation.RELATIVE_TO_SELF,
    		1.0f, 
    		TranslateAnimation.RELATIVE_TO_SELF, 
    		0f);
    	showAnimation.setDuration(300);
    	
    	hideAnimation = new TranslateAnimation(
        	TranslateAnimation.RELATIVE_TO_SELF, 
        	0f, 
        	TranslateAnimation.RELATIVE_TO_SELF, 
        	0f, 
        	TranslateAnimation.RELATIVE_TO_SELF,
        	0f, 
        	TranslateAnimation.RELATIVE_TO_SELF, 
        	1f);
    	hideAnimation.setDuration(300);
    }

	
	/**
	 * Copies the first User row into the views. With no row, or on a DbException, the screen
	 * closes.
	 */
	private void loadUserInfo(){
		User user;
		try {
			user = AppGlobals.dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
			user = null;
		}
			
		if(null == user){
			finishWithAnim();
			return;
		}
			
		nickText.setText(user.getNetname());
			
		signText.setText(user.getSign());
			
		mobileText.setText(user.getMobile());
			
		// A non-empty avatar URL is loaded with the default avatar shown while loading, for an
		// empty URI and on failure. Disk caching lets repeated reloads reuse the image.
		if(!"".equals(user.getMyface())){
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.build();
            imageLoader.displayImage(user.getMyface(), headImage, options);
		}
		replyButton.setText("提交");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before view injection, which binds the @ViewInject fields and
		// @OnClick methods by id.
		setContentView(R.layout.link_personal_setting);
		
		/**
		 * Use view injection ViewUtils.
		 */
		ViewUtils.inject(this);
		
		// Unregistered in onDestroy. While registered, onMessage receives the edit and
		// mobile-binding events.
		EventBus.getDefault().register(this);
		
		loadingDialog2 = new TransparentDialog(this);
		
		// loadUserInfo may call finishWithAnim, yet onCreate still goes on to build the
		// animations.
		loadUserInfo();
		
		initAnimations();
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

	@OnClick(R.id.back)
	public void back(View view){
		// The result code 20 is set only when something was saved on this screen. Otherwise the
		// default result stands.
		if(avatarUpdated){
			setResult(20);
		}
		finishWithAnim();
	}

	@OnClick({R.id.user_head, R.id.user_nickname, R.id.sign_text, R.id.user_mobile})
	public void goSetting(View view){
		// An avatar tap requests storage and camera permissions under request code 100 and opens
		// the sheet only once they are granted. Every other tap goes to the switch.
		if(view.getId() == R.id.user_head){
            PermissionRationale rationale = new PermissionRationale("示例应用需要申请摄像头权限和文件读写权限","示例应用需要申请摄像头权限和文件读写权限，仅用于头像上传功能");
            PermissionRequester.build()
                    .requestCode(100)
                    .rationale(rationale)
                    .showRationale(true)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA)
                    .listener(new PermissionListener() {
                        @Override
                        public void onPermissionsGranted(int requestCode) {
                            super.onPermissionsGranted(requestCode);
                            showBottomLayout();
                        }
                    }).request();
		}else{


		switch(view.getId()){
		// Fills the inline editor, sets editType to 0 and opens PersonalEditActivity with the type
		// and current value. The edited text returns as NICKNAME_EDITED in onMessage.
		case R.id.user_nickname:
			editTitle.setText("昵称");
	        replyContent.setText(nickText.getText().toString());
	        replyContent.setHint("");
	        editType = 0;
	        startActivity(new Intent(getBaseContext(),PersonalEditActivity.class).putExtra("type",editType).putExtra("value",nickText.getText().toString()));
			break;
		case R.id.user_mobile:
			// The binding result arrives as a MOBILE_BOUND event, which reloads the views.
			BindMobileDialog dialog = new BindMobileDialog();
			dialog.show(getSupportFragmentManager(), "");
			break;
		case R.id.sign_text:
			// Same flow as the nickname case with type 1. The text returns as SIGNATURE_EDITED.
			editTitle.setText("个性签名");
	        replyContent.setText(signText.getText().toString());
	        replyContent.setHint("");
	        editType = 1;
	        startActivity(new Intent(getBaseContext(),PersonalEditActivity.class).putExtra("type",editType).putExtra("value",signText.getText().toString()));
			break;
			}
		}
	}

    @OnClick(R.id.logcat)
    public void logcat(View view){
        // Posts the logout event and returns result 10. finish here skips the exit animation that
        // back uses.
        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.LOGOUT_REQUESTED));
        setResult(10);
        finish();
    }

	@OnClick({R.id.from_local, R.id.from_photo, R.id.cancle})
	public void addImage(View view){
		// Every sheet button closes the sheet first, and the cancel button does nothing more.
		hideBottomLayout();
		Intent intent;
		switch(view.getId()){
			case R.id.from_photo:
				// Camera permission is checked again here because the sheet can be reached only
				// through the earlier request, which may have been revoked since.
				if (PermissionRequester.build().hasPermission(Manifest.permission.CAMERA)) {
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With storage mounted, the camera writes the full-size photo to face.jpg in
					// the app's external Downloads folder, shared through the
					// "<package>.fileprovider" authority. Otherwise the intent has no output
					// target.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						tempFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),FACE_FILE_NAME);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile));
					}
					startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
				} else {
					showToast("没有拍照权限");
				}
				break;
			case R.id.from_local:
					// Both branches build the same image GET_CONTENT intent and differ only in
					// request code. onActivityResult sends both results to cropImage.
					if(Build.VERSION.SDK_INT >= 19){
						intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						// Filter to show only images, using the image MIME data type.
						intent.setType("image/*");
						startActivityForResult(intent, REQUEST_PICK_IMAGE);
					}else{
						intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						startActivityForResult(intent, REQUEST_PICK_IMAGE_LEGACY);
					}

				break;
			default:break;
		}
	}
	
	
	/**
	 * Starts the square crop of inputUri and records its destination in imageUri. A null URI is
	 * only logged.
	 */
	public void cropImage(Uri inputUri){
		if(inputUri == null){
			Log.i("tag","The uri is not exist.");
			return;
		}
		// On API 19+, a URI that resolves to a real file path is replaced by a file URI. Otherwise
		// the original URI goes to the cropper unchanged.
		if (Build.VERSION.SDK_INT >= 19) {
			String path = getFilePathFromUri(PersonalSettingActivity.this,inputUri);
			if (path != null) {
				inputUri = Uri.fromFile(new File(path));
			}
		}

		// Crop output folder under the app's external Downloads folder, created when it is
		// missing. The file is named after the current time in milliseconds, e.g. "<millis>.jpg".
		String dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) +File.separator+ "androidapp"+File.separator+"DCIM";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		//裁剪后保存到文件中
		imageUri = Uri.fromFile(new File(file.getPath() + File.separator + System.currentTimeMillis() + ".jpg"));
		// The crop screen returns through onActivityResult, which uploads the file named by the
		// imageUri field set just above.
		Crop.of(inputUri,imageUri).asSquare().start(this);



	}


	/**
	 * Saves the bitmap from the result extras and uploads it.
	 */
	private void handleCroppedBitmap(Intent picdata){
		// Missing extras end the call. The "data" extra holds the bitmap, which is saved as a JPEG
		// and uploaded from that file path.
		Bundle bundle = picdata.getExtras();
		if(null == bundle)
			return;
		Bitmap bitmap = (Bitmap)bundle.getParcelable("data");
		String path = saveBitmapToFile(bitmap);
		uploadAvatar(path);
	}
	/**
	 * Writes the bitmap as a quality-100 JPEG into the same folder the cropper uses. An exception
	 * while writing is only printed, and the path is returned either way.
	 */
	private String saveBitmapToFile(Bitmap bitmap) {
		String dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) +File.separator+ "androidapp"+File.separator+"DCIM";
		File path = new File(dir);

		if (!path.exists()) {
			path.mkdirs();
		}
		File capturedFile = new File(path.getPath()+File.separator+System.currentTimeMillis()+".jpg");
		try {
			FileOutputStream fos  = new FileOutputStream(capturedFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return capturedFile.getPath();
	}

	/*****
	 * url 和 path 拿到通用化的路径 可以是网络url 也可以是本地真实路径
	 * @param activity
	 * @param contentUri
	 * @return
     */
	@SuppressLint("NewApi")
	public static String getFilePathFromUri(Context activity, Uri contentUri) {
		// Maps a picker or content URI to a file path, or returns null when no path can be found.
		// Document URIs are split by provider, and other URIs by scheme.
		String filePath = null;
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(activity, contentUri)) {
			// ExternalStorageProvider
			if (isExternalStorageDocument(contentUri)) {
				String docId = DocumentsContract.getDocumentId(contentUri);
				// For example, the ID "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg",
				// giving the storage root plus "/DCIM/a.jpg". A volume other than primary falls
				// through and returns null.
				String[] split = docId.split(":");
				String type = split[0];
				if ("primary".equalsIgnoreCase(type)) {
					String rootDir = Environment.getExternalStorageDirectory() + "/";
					return  rootDir + split[1];
				}
			} else if (isDownloadsDocument(contentUri)) {
				String id = DocumentsContract.getDocumentId(contentUri);
				try {
					Uri contentUri2 = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
					return queryDataColumn(activity, contentUri2, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if (isMediaDocument(contentUri)) {
				// MediaProvider
				String docId = DocumentsContract.getDocumentId(contentUri);
				// For example, "image:42" selects the images table and queries _id = "42". A type
				// other than image, video or audio leaves the table URI null.
				String[] split = docId.split(":");
				String type = split[0];

				Uri contentUri3 = null;
				if ("image".equals(type)) {
					contentUri3 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri3 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri3 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}

				String selection = MediaStore.MediaColumns._ID + "=?";
				String[] selectionArgs = new String[]{split[1]};
				return queryDataColumn(activity, contentUri3, selection, selectionArgs);
			}
		} else {
			// Non-document content URIs are queried directly for their _data column.
			if ("content".equalsIgnoreCase(contentUri.getScheme())) {
				// Return the remote address
				if (isGooglePhotosUri(contentUri)) {
					// For the photos-app authority, the last path segment is returned instead of a
					// queried path.
					return contentUri.getLastPathSegment();
				}
				return queryDataColumn(activity, contentUri, null, null);
			} else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
				// A file URI already holds its path. Any other scheme gives null.
				filePath = contentUri.getPath();
			}
		}

		return filePath;
	}
	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}
	public static boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}

	/**
	 * Reads the _data column of the first matching row. It returns null when the query yields no
	 * cursor or no rows.
	 */
	public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		final String column = MediaStore.MediaColumns.DATA;
		final String[] projection = {column};
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} finally {
			// Closes the cursor on every path, including the early return with a value.
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
	
	/**
	 * 用户头像上传
	 * @param path
	 */
	private void uploadAvatar(String path){
        
	    // The user is read again here. If there is none, nothing is sent and no dialog appears.
	    User user;
		try {
			user = AppGlobals.dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
			user = null;
		}
		
		if(null == user)
			return;
		
        // Multipart POST carrying userid, password and the image file as imageData, to the same
        // endpoint that reply uses.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userid", user.getUserid());
        requestParams.addBodyParameter("password", user.getUserpassword());
        File tempFile = new File(path);
        requestParams.addBodyParameter("imageData",tempFile);
        loadingDialog2.show();
        httpUtils.send(
        		HttpRequest.HttpMethod.POST,
        		"https://newapi.service.example/editinfo/update",
        		requestParams,
        		new UploadAvatarCallback()
        );
	}
	
	/**
	 * Handles the avatar upload response. Parsing and database work run off the main thread, and
	 * their outcomes reach the views through handler.
	 */
	public class UploadAvatarCallback extends RequestCallBack<String> {

	    @Override
	    public void onSuccess(final ResponseInfo<String> response) {
	    	loadingDialog2.dismiss();
	    	runInBackground(new Runnable(){
                public void run(){
        	    	try {
        	    		JSONObject jsonObject = new JSONObject(response.result);
        	    		String errorMessage = EntityJsonParser.getErrorMessage(jsonObject);
        	    		
        	    		// An empty error message means success. The "Msg" field holds the new
        	    		// avatar URL, which is stored in the myface column only. Then message 0
        	    		// reloads the views and USER_INFO_CHANGED is posted.
        	    		if("".equals(errorMessage)){
        	    			avatarUpdated = true;
        	    			String faceUrl = jsonObject.getString("Msg");
        	    			User user = AppGlobals.dbUtils.findFirst(User.class);
        	    			user.setMyface(faceUrl);
        	    			AppGlobals.dbUtils.update(user, "myface");
        	    			handler.obtainMessage(0).sendToTarget();
							EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_INFO_CHANGED));
        	    		}else{
        	    			handler.obtainMessage(1, errorMessage).sendToTarget();
        	    		}
        	    	}
        	    	catch (JSONException je) {
        	    		// A malformed reply shows the parse-error string as a toast through
        	    		// message 1.
        	    		handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
        			} catch (DbException e) {
        			}
                }
	    	});
	    }

	    @Override
	    public void onFailure(HttpException error, String msg) {
	    	// The failure text from the HTTP library is shown as a toast.
	    	loadingDialog2.dismiss();
	    	handler.obtainMessage(1, msg).sendToTarget();
	    }
	}
	
    /**
     * Created while the activity is built on the main thread, so it handles messages there even
     * when background tasks send them. Message 0 reloads from the database, and message 1 toasts
     * msg.obj, which must be non-null.
     */
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				loadUserInfo();
				break;
			case 1:
				showToast(msg.obj.toString());
				break;
			default:
				break;
			}
		}
    };
    
    /**
     * Crop destination. cropImage sets it, and the crop result reads it.
     */
    private Uri imageUri = null;
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results skip this switch. The request-401 and crop checks below also require
		// RESULT_OK.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case REQUEST_PICK_IMAGE_LEGACY:
					if(null != data){
						cropImage(data.getData());
					}
					break;
				case REQUEST_PICK_BITMAP:
					if(null != data){
						handleCroppedBitmap(data);
					}
					break;
				case REQUEST_CAPTURE_IMAGE:
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// Ignores data and rebuilds the capture path that addImage gave the
						// camera, provided storage is still mounted.
						cropImage(Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "face.jpg")));
					} else {
						showToast("未找到存储卡，无法存储照片！");
					}
					break;
				case  REQUEST_PICK_IMAGE:
					if (data != null) {
						cropImage(data.getData());
					}
					break;
				default:
					break;
			}
		}

		// An OK result for request 401 reloads the views and marks the screen as changed.
		if(requestCode == 401 && resultCode == RESULT_OK){
			loadUserInfo();
			avatarUpdated = true;
		}
		// Result of the crop screen
		if (requestCode == 6709 && resultCode == RESULT_OK) {
			// 6709 matches the request code that the crop library's start(this) uses. The upload
			// reads the local path of the stored destination.
			if (imageUri != null) {
				uploadAvatar(imageUri.getPath());
			}
		}
		// The superclass still receives every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Shows the backdrop and the sheet, then slides the sheet up from below.
	 */
	private void showBottomLayout(){
		bottomBackground.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		bottomLayout.startAnimation(showAnimation);
	}
	
	/**
	 * Hides the backdrop at once and sets the sheet to GONE right after starting its slide down.
	 */
	private void hideBottomLayout(){
		bottomBackground.setVisibility(View.GONE);
		bottomLayout.startAnimation(hideAnimation);
		bottomLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the inline editor with the slide-up animation, then focuses its field and toggles the
	 * keyboard.
	 */
	private void showReplyLayout(){
			replyLayout.setVisibility(View.VISIBLE);
			replyLayout.startAnimation(showAnimation);
            replyContent.requestFocus();
            toggleKeyboard(replyContent);
	}
	
	@OnClick({R.id.btn_reply_cancle, R.id.reply_background})
    public void replyCancle(View view){
		// Taps that come too quickly after the previous one are ignored.
		if(ClickUtils.isFastClick()){
			return;
		}
		hideReplyLayout();
	}
	
	private void hideReplyLayout(){
		replyLayout.setVisibility(View.GONE);
		replyLayout.startAnimation(hideAnimation);
		hideKeyboard(replyContent);
	}

	@OnClick(R.id.bottom_background)
	public void handleBackground(View view){
		// Tapping the backdrop closes the sheet.
		if(view.getId() == R.id.bottom_background){
			hideBottomLayout();
		}
	}


	@OnClick(R.id.reply)
	public void reply(View view){
		// Called from the submit button and from onMessage with a null view, which is never read.
		// The editor is closed first, and without a stored user nothing is sent.
		hideReplyLayout();
		User user;
		try {
			user = AppGlobals.dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
			user = null;
		}
		
		if(null == user)
			return;
		
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userid", user.getUserid());
        requestParams.addBodyParameter("password", user.getUserpassword());
		// editType picks the field to send. Any value other than 0 or 1 sends only the
		// credentials.
		switch (editType) {
			case 0:
				requestParams.addBodyParameter("nickname",replyContent.getText().toString());
				break;
			case 1:
				requestParams.addBodyParameter("sign",replyContent.getText().toString());
				break;
		}

        loadingDialog2.show();
        httpUtils.send(
        		HttpRequest.HttpMethod.POST,
        		"https://newapi.service.example/editinfo/update",
        		requestParams,
        		new UpdateProfileCallback()
        );
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(IdNamePair msgCode) {
        if (msgCode.getId() == AppGlobals.EventIds.NICKNAME_EDITED) {
			replyContent.setText(msgCode.getName());
			reply(null);
		}else if(msgCode.getId() == AppGlobals.EventIds.SIGNATURE_EDITED){
            replyContent.setText(msgCode.getName());
            reply(null);
        }else if(msgCode.getId() == AppGlobals.EventIds.MOBILE_BOUND){
            loadUserInfo();
        }
	}

	/**
	 * Handles the nickname or signature update response using the same success and error rules as
	 * the avatar upload.
	 */
	public class UpdateProfileCallback extends RequestCallBack<String> {

		@Override
		public void onSuccess(final ResponseInfo<String> response) {
	    	loadingDialog2.dismiss();
	    	runInBackground(new Runnable(){
                public void run(){
        	    	try {
        	    		JSONObject jsonObject = new JSONObject(response.result);
        	    		String errorMessage = EntityJsonParser.getErrorMessage(jsonObject);
        	    		
        	    		if("".equals(errorMessage)){
        	    			// Also sets avatarUpdated, so Back returns 20 after a name or
        	    			// signature change.
        	    			avatarUpdated = true;
        	    			User user = AppGlobals.dbUtils.findFirst(User.class);
        	    			// Writes only the changed column, using the replyContent text as it
        	    			// stands when the task runs, and posts USER_INFO_CHANGED.
        	    			switch (editType) {
        	    			case 0:
        	    				user.setNetname(replyContent.getText().toString());
        	    				AppGlobals.dbUtils.update(user, "netname");
        	    				EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_INFO_CHANGED));
        	    				break;
        	    			case 1:
        	    				user.setSign(replyContent.getText().toString());
        	    				AppGlobals.dbUtils.update(user, "sign");
        	    				EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_INFO_CHANGED));
        	    				break;
        	    			}
        	    			// Message 0 reloads the views from the updated row.
        	    			handler.obtainMessage(0).sendToTarget();
        	    		}else{
        	    			handler.obtainMessage(1, errorMessage).sendToTarget();
        	    		}
        	    	}
        	    	catch (JSONException je) {
        	    		handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
        			} catch (DbException e) {
        			}
                }
	    	});
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The failure text is shown as a toast through message 1.
			loadingDialog2.dismiss();
			handler.obtainMessage(1, msg).sendToTarget();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only if still registered, so a repeated destroy does not touch the bus
		// twice.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the sheet first, then the editor, and consumes the key in each case.
		// Otherwise default handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK && bottomLayout.getVisibility() == View.VISIBLE){
			hideBottomLayout();
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_BACK && replyLayout.getVisibility() == View.VISIBLE){
			hideReplyLayout();
			return true;
		}
        return super.onKeyDown(keyCode, event);
	}

}
