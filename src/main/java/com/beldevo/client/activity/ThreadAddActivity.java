/*
 * Lets a signed-in user write a new forum thread or a reply, attach images, and upload everything
 * as one multipart POST. Images arrive from a camera screen, from a picked local file, or from a
 * 300x300 crop that is saved as a JPEG, and all of them land in imagePaths, which the image grid
 * also displays. Sending checks login and text, shows a progress overlay, then posts. The
 * callbacks parse the JSON reply and report the outcome to handler as a message code, which either
 * finishes the activity or shows a toast. onCreate must build the animations before any panel or
 * overlay is shown or hidden.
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
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.AppGlobals;
import app.adapter.ImageGridAdapter;
import app.json.EntityJsonParser;
import app.util.ClickUtils;
import app.util.StringUtils;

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
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.camera.CameraActivity;
import com.beldevo.client.entity.User;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadAddActivity extends BaseActivity {

	@ViewInject(R.id.show_process)
	private TextView processText;

	@ViewInject(R.id.process_layout)
	private View processLayout;

	@ViewInject(R.id.bottom_layout)
	private View bottomLayout;

	@ViewInject(R.id.bottom_background)
	private View bottomBackground;

	@ViewInject(R.id.image_list)
	private GridView imageGrid;

	@ViewInject(R.id.show_title)
	private TextView titleText;

	@ViewInject(R.id.content_title)
	private EditText titleEdit;

	@ViewInject(R.id.content_text)
	private EditText contentEdit;

	/**
	 * Holds the attached image paths in display order, and the grid adapter draws from this list,
	 * so each change is followed by notifyDataSetChanged. The index of a path becomes its upload
	 * field name, imageData{index}.
	 */
	private List<String> imagePaths = new ArrayList<String>();

	private ImageGridAdapter imageAdapter;

	private Animation bottomShowAnim;
	private Animation bottomHideAnim;

	private Animation processShowAnim;
	private Animation processHideAnim;

	private int itemIndex = -1;

	/**
	 * Comes from the intent extra "tag". A value of 0 starts a new thread with a title; any other
	 * value posts a reply to the thread given by the "id" extra.
	 */
	private int mode;

	/**
	 * Message codes: 0 means the thread was posted and 2 means the reply was posted; both set
	 * RESULT_OK and finish. Codes 1 and 3 are the thread and reply failures; they carry the text
	 * to show in msg.obj. Code 2 does not hide the overlay because the activity closes anyway.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hideProgressView();
				setResult(RESULT_OK);
				finish();
				break;
			case 2:
				setResult(RESULT_OK);
				finish();
				break;
			case 1:
				hideProgressView();
				showToast(msg.obj.toString());
				break;
			case 3:
				hideProgressView();
				showToast(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the image-source panel and consumes the key, so leaving the screen
		// takes a second press.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& bottomLayout.getVisibility() == View.VISIBLE) {
			hideBottomPanel();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 193 is the camera screen, which returns a whole list of paths under "result";
		// they are appended together.
		if (requestCode == 193
				&& resultCode == RESULT_OK && data != null) {
			imagePaths.addAll(data
					.getStringArrayListExtra("result"));
			imageAdapter.notifyDataSetChanged();
		} else if (requestCode == 194
				&& resultCode == RESULT_OK && data != null) { // 本地图片，询问是否裁减
			// For a picked local image the user chooses: confirm opens the system crop action, and
			// cancel attaches the original file through its media-store path.
			showConfirmDialog("是否需要裁减?", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("com.android.camera.action.CROP");
					intent.setDataAndType(data.getData(), "image/*");
					intent.putExtra("crop", "true");
					// Asks for a square crop scaled to 300x300 and returned inline as a Bitmap
					// under "data" (return-data true); request 195 receives it.
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 300);
					intent.putExtra("outputY", 300);
					intent.putExtra("return-data", true);
					startActivityForResult(intent,
							195);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imagePaths.add(getImagePath(data.getData()));
					imageAdapter.notifyDataSetChanged();
				}
			});
		} else if (requestCode == 195
				&& resultCode == RESULT_OK && data != null) {
			// The cropped bitmap is written to a JPEG file so it can be uploaded by path like
			// every other attachment.
			Bitmap photo = data.getParcelableExtra("data");
			imagePaths.add(saveBitmap(photo));
			imageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_thread_add);
		ViewUtils.inject(this);

		mode = getIntent().getIntExtra("tag", 0);
		if (mode == 0) // 发主题
			titleText.setText(R.string.add_thread);
		imageAdapter = new ImageGridAdapter(this, imagePaths,
				R.layout.link_thread_image_item, R.drawable.default_80_60);
		imageGrid.setAdapter(imageAdapter);
		// showBottomPanel, hideBottomPanel, showProgress and hideProgressView start these
		// animations directly, so they must exist before any of those methods runs.
		initSlideAnimations();
		initFadeAnimations();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@OnClick(R.id.server_confirm)
	public void send(View v) {
		hideKeyboard(v);
		// A rapid repeat tap returns before any work, so one tap cannot post twice.
		if (ClickUtils.isFastClick())
			return;
		User user = null;
		try {
			// The user counts as logged in when the local database has a User row. A read error is
			// only logged and is treated as not logged in.
			user = AppGlobals.dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (user == null) {
			showConfirmDialog("你尚未登录，是否前去登录?",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The login result comes back as request 137, which onActivityResult
							// does not handle, so the user has to tap send again.
							startActivityForResult(new Intent(
									ThreadAddActivity.this,
									LoginAndRegisterActivity.class).putExtra(
									"tag", 0),
									137);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
			return;
		}
		// Thread mode needs both a title and a body; reply mode needs only the body plus the
		// target id.
		if (mode == 0) {
			String title = titleEdit.getEditableText().toString();
			if (StringUtils.isEmpty(title)) {
				showToast("请写标题");
				return;
			}
			String content = contentEdit.getEditableText().toString();
			if (StringUtils.isEmpty(content)) {
				showToast("请写正文");
				return;
			}
			showProgress();
			postThread(title, content, "",
					user.getUserid(), user.getNetname());
		} else {
			String content = contentEdit.getEditableText().toString();
			if (StringUtils.isEmpty(content)) {
				showToast("请写正文");
				return;
			}
			showProgress();
			int id = getIntent().getIntExtra("id", -1);
			if (id != -1) {
				postReply(id + "", content, user.getUserid(),
						user.getNetname());
			}
		}
	}

	/**
	 * Builds the thread form with a fixed boardID and device "Android". AddThreadCallback maps the
	 * result to handler codes 0 and 1.
	 */
	private void postThread(String title, String content, String btype,
			String userId, String nickName) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("title", title);
		params.addBodyParameter("content", content);
		params.addBodyParameter("boardID", "212");
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("nickName", nickName);
		params.addBodyParameter("device", "Android");

		// Each path becomes a file part named by its list index; for example, three images give
		// imageData0, imageData1 and imageData2. The upload progress shows up in onLoading.
		if (imagePaths.size() > 0) {
			for (int i = 0; i < imagePaths.size(); i++) {
				Log.i("info", imagePaths.get(i));
				params.addBodyParameter("imageData" + i,
						new File(imagePaths.get(i)));
			}
		}
		http.send(HttpRequest.HttpMethod.POST, "http://api.forum.example/addbbs/add", params,
				new AddThreadCallback());
	}

	/**
	 * Builds the same kind of form as postThread, but it sends bbsid instead of a title and board,
	 * and ReplyCallback reports through codes 2 and 3.
	 */
	private void postReply(String bbsId, String content, String userId,
			String nickName) {
		Log.i("info", bbsId + "-" + content + "-" + userId + "-" + nickName);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("bbsid", bbsId);
		params.addBodyParameter("content", content);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("nickName", nickName);
		params.addBodyParameter("device", "Android");

		if (imagePaths.size() > 0) {
			for (int i = 0; i < imagePaths.size(); i++) {
				Log.i("info", imagePaths.get(i));
				params.addBodyParameter("imageData" + i,
						new File(imagePaths.get(i)));
			}
		}

		http.send(HttpRequest.HttpMethod.POST, "http://api.forum.example/addbbs/reply", params,
				new ReplyCallback());
	}

	@OnItemClick(R.id.image_list)
	public void onImageItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The cell whose position equals the list size acts as the add button. With 3 images,
		// position 3 opens the source panel, and positions 0–2 ask whether to delete.
		if (position == imagePaths.size()) {
			// 只限制添加，不限制删除
			if (imagePaths.size() >= 8) {
				// With 8 images already attached, the add cell only shows this toast.
				showToast("最多添加8张图片!");
				return;
			}
			hideKeyboard(view);
			showBottomPanel();
		} else
			showConfirmDialog("是否要删除此项?", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing an item shifts the later paths down one place, so their imageData
					// indexes change on the next upload.
					imagePaths.remove(position);
					imageAdapter.notifyDataSetChanged();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
	}

	@OnClick({ R.id.from_photo, R.id.from_local, R.id.cancel_select_image })
	public void addImage(View v) {
		// All three buttons close the panel first; cancel then matches no case and starts nothing.
		hideBottomPanel();
		switch (v.getId()) {
		case R.id.from_photo:
			Intent intent = new Intent(ThreadAddActivity.this,
					CameraActivity.class);
			startActivityForResult(intent,
					193);
			break;
		case R.id.from_local:
			// Lets any app that can supply an image answer the request. If none is installed, the
			// error toast replaces the crash ActivityNotFoundException would cause.
			Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT)
					.setType("image/*");
			try {
				startActivityForResult(intent2,
						194);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(ThreadAddActivity.this,
						R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@OnClick({ R.id.bottom_background, R.id.cancle })
	public void handleBackground(View v) {
		// Only a tap on the dimmed backdrop closes the panel here.
		if (v.getId() == R.id.bottom_background)
			hideBottomPanel();
	}

	@OnClick(R.id.back)
	public void back(View v) {
		finishWithAnim();
	}

	public class ReplyCallback extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			handler.obtainMessage(3, arg1).sendToTarget();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Only upload progress is shown. The pattern "##%" turns the ratio into a percentage;
			// for example, 512 of 2048 bytes gives 0.25, shown as "25%".
			if (isUploading) {
				DecimalFormat decimalFormat = new DecimalFormat("##%"); // 格式化为百分比
				processText.setText(decimalFormat.format((double) current
						/ (double) total));
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			Log.i("info", response.result);
			// The JSON is parsed inside runInBackground, and the result reaches the screen only
			// through handler messages.
			runInBackground(new Runnable() {
				public void run() {
					try {
						JSONObject json = new JSONObject(response.result);
						String error = EntityJsonParser.getErrorMessage(json);
						// An empty error string from EntityJsonParser means success (code 2). Any
						// other text becomes the code 3 toast, and malformed JSON sends the
						// parse-error string instead.
						if ("".equals(error)) {
							handler.sendEmptyMessage(2);
						} else
							handler.obtainMessage(3, error).sendToTarget();
					} catch (JSONException e) {
						handler.obtainMessage(3,
								getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG into a DCIM folder under the app's external
	 * Downloads directory, creating the folders when missing. The file is named after the current
	 * time in milliseconds, for example <millis>.jpg, and the returned path is added to
	 * imagePaths.
	 */
	private String saveBitmap(Bitmap bitmap) {
		String os = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + ""
				+ File.separator + "androidforumapp" + File.separator + "DCIM";
		File dirs = new File(os);
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
		File myCaptureFile = new File(dirs.getPath() + File.separator
				+ System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(myCaptureFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myCaptureFile.getPath();
	}

	public class AddThreadCallback extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			handler.obtainMessage(1, arg1).sendToTarget();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (isUploading) {
				DecimalFormat decimalFormat = new DecimalFormat("##%"); // 格式化为百分比
				processText.setText(decimalFormat.format((double) current
						/ (double) total));
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			runInBackground(new Runnable() {
				public void run() {
					try {
						JSONObject json = new JSONObject(response.result);
						String error = EntityJsonParser.getErrorMessage(json);
						if ("".equals(error)) {
							// A successful reply must also contain "Msg". Without it getString
							// throws, and the catch reports code 1 with the parse-error text.
							String msg = json.getString("Msg");
							handler.obtainMessage(0, msg).sendToTarget();
						} else
							handler.obtainMessage(1, error)
									.sendToTarget();
					} catch (JSONException e) {
						handler.obtainMessage(1,
								getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * Hiding removes the backdrop at once and slides the panel down. Showing does the reverse: the
	 * views become visible first and then the panel slides in.
	 */
	private void hideBottomPanel() {
		bottomBackground.setVisibility(View.GONE);
		bottomLayout.startAnimation(bottomHideAnim);
		bottomLayout.setVisibility(View.GONE);
	}

	private void showBottomPanel() {
		bottomBackground.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		bottomLayout.startAnimation(bottomShowAnim);
	}

	private void hideProgressView() {
		processLayout.startAnimation(processHideAnim);
		processLayout.setVisibility(View.GONE);
	}

	/**
	 * Resets the percentage to 0% so a figure from an earlier attempt is not shown.
	 */
	private void showProgress() {
		processText.setText("0%");
		processLayout.setVisibility(View.VISIBLE);
		processLayout.startAnimation(processShowAnim);
	}

	private void initSlideAnimations() {
		// Both slides move along Y by the panel's own height over 300 ms: show goes from 1.0 (just
		// below) up to 0, and hide goes back down.
		bottomShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		bottomShowAnim.setDuration(300);
		bottomHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		bottomHideAnim.setDuration(300);
	}

	private void initFadeAnimations() {
		// The overlay fades between 0.1 and full opacity over 500 ms each way; the fade stops at
		// 0.1, not at 0.
		processShowAnim = new AlphaAnimation(0.1f, 1.0f);
		processShowAnim.setDuration(500);
		processHideAnim = new AlphaAnimation(1, 0.1f);
		processHideAnim.setDuration(500);
	}

	/**
	 * Turns a content Uri into a file path by reading the media-store DATA column of the first
	 * row. managedQuery ties the cursor to the activity lifecycle, and a Uri without that column
	 * makes getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	private String getImagePath(Uri uri) {
		String[] proj = { MediaColumns.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
}
