/*
 * Lets the signed-in user write a titled post, optionally with images, and publishes it. When the
 * "hasCamera" extra enables the grid, images are chosen through the photo picker and preview
 * screens. The shared selectedImages list holds their paths plus a trailing "paizhao" entry, which
 * the grid draws as an add tile. On commit the marker is removed and the images are uploaded in
 * batches of three. The returned strings are collected with commas, and publishMoment runs once
 * the count of successful batches equals the expected count. Publish results come back as handler
 * message 1 (broadcast an event and close) or 2 (toast and stay).
 */
package com.beldevo.client.revision2020.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.base.AppGlobals;
import app.event.IdNamePair;
import app.json.EntityJsonParser;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentAddActivity extends BaseBDMDActivity {
	/**
	 * Request codes that onActivityResult uses to tell a picker result from a preview result.
	 */
	private static final int REQUEST_PICK_IMAGE = 10;
	private static final int REQUEST_PREVIEW_IMAGE = 20;
	@ViewInject(R.id.moment_images)
	private GridView imageGrid;
	
	/**
	 * Shared by the grid adapters, the picker and preview intents and the upload; while the user
	 * is editing it ends with the "paizhao" entry.
	 */
	private ArrayList<String> selectedImages = new ArrayList<String>();
	@ViewInject(R.id.moment_head)
	private CircularImageView headView;
	@ViewInject(R.id.moment_name)
	private TextView nameView;
	@ViewInject(R.id.moment_title)
	private EditText titleInput;
	@ViewInject(R.id.moment_content)
	private EditText contentInput;
	
	private ImageGridAdapter imageAdapter;
	private User currentUser = null;
	/**
	 * Expected number of upload requests; uploadedBatches counts successful ones, and uploadedPics
	 * collects comma-terminated names. uploadImages resets all three.
	 */
	private int batchCount;
	private int uploadedBatches;
	private StringBuffer uploadedPics;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismissLoading();
				showToast("发布成功");
				org.greenrobot.eventbus.EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.MOMENTS_CHANGED));
				finish();
				break;
			case 2:
				dismissLoading();
				showToast("发布失败");
				break;
			}
		}
	};
	
	public static Handler getHandler(MomentAddActivity activity) {
		return activity.handler;
	}
	
	/**
	 * Clears the old selection, since the picker returns the full selection, and then makes sure
	 * the returned list ends with exactly one marker, so the marker stays last. This changes the
	 * caller's list.
	 */
	private void appendSelectedImages(ArrayList<String> append) {
		if (selectedImages != null && selectedImages.size() > 0) {
			selectedImages.clear();
		}
		if (append.contains("paizhao")) {
			append.remove("paizhao");
		}
		append.add("paizhao");
		selectedImages.addAll(append);
		// A new adapter is built because the adapter copies the list when constructed, capped at
		// nine entries.
		imageAdapter = new ImageGridAdapter(selectedImages);
		imageGrid.setAdapter(imageAdapter);
		try {
			JSONArray array = new JSONArray(selectedImages);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same marker rule as appendSelectedImages; the preview result replaces the whole
	 * selection.
	 */
	private void replaceSelectedImages(ArrayList<String> replace) {
		if (selectedImages != null && selectedImages.size() > 0) {
			selectedImages.clear();
		}
		if (replace.contains("paizhao")) {
			replace.remove("paizhao");
		}
		replace.add("paizhao");
		selectedImages.addAll(replace);
		imageAdapter = new ImageGridAdapter(selectedImages);
		imageGrid.setAdapter(imageAdapter);
		try {
			JSONArray array = new JSONArray(selectedImages);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@OnClick(R.id.back)
	public void back(View target) {
		finish();
	}
	
	@OnClick(R.id.commit)
	public void commit(View target) {
		// The marker is dropped so it is never uploaded as a file. With the grid hidden the list
		// is empty, so publishMoment gets an empty picture string.
		selectedImages.remove("paizhao");
		showLoading();
		if (selectedImages.size() == 0) {
			publishMoment("");
		} else {
			// Reverses the selection in place, so files are added to requests in the opposite
			// order to the grid.
			Collections.reverse(selectedImages);
			uploadImages();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled picker, leaves the current selection
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PICK_IMAGE:
				appendSelectedImages(data.getStringArrayListExtra("select_result"));
				break;
			case REQUEST_PREVIEW_IMAGE:
				replaceSelectedImages(data.getStringArrayListExtra("preview_result"));
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moment_add_activity);
		ViewUtils.inject(this);
		try {
			// If the user lookup throws or finds no user, the resulting exception is caught here
			// and the screen closes.
			loadUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void loadUserInfo() throws Exception {
		// The first stored User row also supplies the userid sent by publishMoment.
		currentUser = DbUtils.create(daoConfig).findFirst(User.class);
		nameView.setText(currentUser.getNetname());
		ImageLoader.getInstance().displayImage(currentUser.getMyface(), headView,
				new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_person_nologin)
						.showImageForEmptyUri(R.drawable.user_person_nologin)
						.showImageOnFail(R.drawable.user_person_nologin).cacheInMemory(false).cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.ARGB_4444).build());
		// Without this extra the grid stays hidden and selectedImages stays empty, so only text
		// can be posted.
		if (this.getIntent().getBooleanExtra("hasCamera", false)) {
			imageGrid.setVisibility(View.VISIBLE);
			// Integer width in inches, raised to at least 3; for example, 1080 px at 480 dpi gives
			// 2, which becomes 3 columns.
			int realColumns = getResources().getDisplayMetrics().widthPixels
					/ getResources().getDisplayMetrics().densityDpi;
			if (realColumns < 3) {
				realColumns = 3;
			}
			imageGrid.setNumColumns(realColumns);
			imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String path = (String) parent.getItemAtPosition(position);
					// The add tile opens the multi-select picker with the current selection, so it
					// returns the full selection. Any other tile opens the preview at the tapped
					// position.
					if ("paizhao".equals(path)) {
						PhotoPickerIntent intent = new PhotoPickerIntent(MomentAddActivity.this);
						intent.setSelectModel(SelectModel.MULTI);
						intent.setShowCarema(true);
						intent.setMaxTotal(9);
						intent.setSelectedPaths(selectedImages);
						startActivityForResult(intent, REQUEST_PICK_IMAGE);
					} else {
						PhotoPreviewIntent intent = new PhotoPreviewIntent(MomentAddActivity.this);
						intent.setCurrentItem(position);
						intent.setPhotoPaths(selectedImages);
						startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
					}
				}
			});
			// Starting with only the marker makes the grid show a single add tile.
			selectedImages.add("paizhao");
			imageAdapter = new ImageGridAdapter(selectedImages);
			imageGrid.setAdapter(imageAdapter);
		} else {
			imageGrid.setVisibility(View.GONE);
		}
	}
	
	// Uploads the images in batches of three; images over 2 MB are compressed first
	private void uploadImages() {
		// Ceiling of size / 3; 7 images give 2 + 1 = 3 batches, and 6 images give 2.
		batchCount = (selectedImages.size() / 3) + (selectedImages.size() % 3 == 0 ? 0 : 1);
		uploadedBatches = 0;
		uploadedPics = new StringBuffer();
		HttpUtils httputils = new HttpUtils();
		RequestParams params = new RequestParams();
		for (int i = 0; i < selectedImages.size(); i++) {
			// Files over 2097152 bytes (2 MB) are replaced by the path FileUtils.compressImage
			// returns.
			if (FileUtils.getFileSize(selectedImages.get(i)) > 2097152L) {
				String path = FileUtils.compressImage(selectedImages.get(i));
				// Part names use the overall index, so the second batch carries imageData3 to
				// imageData5.
				params.addBodyParameter("imageData" + i, new File(path));
			} else {
				params.addBodyParameter("imageData" + i, new File(selectedImages.get(i)));
			}
			// After every third file the batch is sent, and a fresh params object starts the next
			// one.
			if ((i + 1) % 3 == 0) {
				httputils.send(HttpRequest.HttpMethod.POST,
						"http://newapi.retail-portal.example/api/portal/SsUploadFiles", params, new UploadCallback());
				params = new RequestParams();
			}
			if (i == selectedImages.size() - 1 && (i + 1) % 3 != 0) {
				httputils.send(HttpRequest.HttpMethod.POST,
						"http://newapi.retail-portal.example/api/portal/SsUploadFiles", params, new UploadCallback());
			}
		}
	}
	
	public class UploadCallback extends RequestCallBack<String> {
		
		@Override
		public void onFailure(HttpException error, String msg) {
			Log.i("info2", error.getMessage() + "-" + msg);
			getHandler(MomentAddActivity.this).obtainMessage(2, msg).sendToTarget();
		}
		
		@Override
		public void onSuccess(final ResponseInfo<String> info) {
			Log.i("info2", "111=" + info.result + "-" + info.statusCode);
			try {
				JSONObject json = new JSONObject(info.result);
				String errorMsg = EntityJsonParser.getErrorMessage(json);
				// An empty error message means the batch succeeded; each string in its "Data"
				// array is appended with a trailing comma.
				if ("".equals(errorMsg)) {
					JSONArray array = json.getJSONArray("Data");
					for (int i = 0; i < array.length(); i++) {
						uploadedPics.append(array.getString(i)).append(",");
					}
					uploadedBatches++;
					Log.i("info2", batchCount + "---" + uploadedBatches);
					// Publishing waits until every batch has succeeded; deleteCharAt removes the
					// final comma. For example, [a,b,c] and [d] build "a,b,c,d," and send
					// "a,b,c,d".
					if (batchCount == uploadedBatches) {
						uploadedPics = uploadedPics.deleteCharAt(uploadedPics.length() - 1);
						Log.i("info2", uploadedPics.toString());
						publishMoment(uploadedPics.toString());
					}
				} else {
					// A rejected batch or unparsable response sends message 2, which hides
					// loading; publishMoment is then not reached by this batch.
					getHandler(MomentAddActivity.this).obtainMessage(2, errorMsg).sendToTarget();
				}
			} catch (JSONException e) {
				getHandler(MomentAddActivity.this).obtainMessage(2, getResources().getString(R.string.parse_json_error))
						.sendToTarget();
			}
		}
	}
	
	private void publishMoment(String pictures) {
		String title = titleInput.getEditableText().toString();
		String content = contentInput.getEditableText().toString();
		// Title and content are both required; if either is empty, loading is hidden and nothing
		// is sent.
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
			HttpUtils httputils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", currentUser.getUserid());
			params.addBodyParameter("title", title);
			params.addBodyParameter("content", content);
			// Either the comma-joined upload result or an empty string when no images were chosen.
			params.addBodyParameter("pics", pictures);
			httputils.send(HttpRequest.HttpMethod.POST,
					"http://newapi.retail-portal.example/api/portal/SsQuanziPublish", params, new PublishCallback());
		} else {
			dismissLoading();
			showToast("说点什么内容吧");
		}
	}
	
	public class PublishCallback extends RequestCallBack<String> {
		
		@Override
		public void onFailure(HttpException error, String msg) {
			Log.i("info2", error.getMessage() + "---" + msg);
			getHandler(MomentAddActivity.this).obtainMessage(2, msg).sendToTarget();
		}
		
		@Override
		public void onSuccess(final ResponseInfo<String> info) {
			Log.i("info2", "222=" + info.result);
			// Parsing is handed to runInBackground, and the result is reported only through
			// handler messages.
			MomentAddActivity.this.runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(info.result);
						String msg = json.getString("Msg");
						// Success is decided by the "Msg" field equaling "成功" exactly, unlike the
						// upload, which uses EntityJsonParser.
						if ("成功".equals(msg)) {
							getHandler(MomentAddActivity.this).obtainMessage(1, msg).sendToTarget();
						} else {
							getHandler(MomentAddActivity.this).obtainMessage(2, msg).sendToTarget();
						}
					} catch (JSONException e) {
						getHandler(MomentAddActivity.this)
								.obtainMessage(2, getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
				}
			});
		}
	}
	
	public class ImageGridAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private ArrayList<String> items = new ArrayList<String>();
		
		public ImageGridAdapter(ArrayList<String> items) {
			// Keeps at most the first nine entries. With nine photos plus the marker, the marker
			// is the tenth entry and is cut off, so no add tile is shown.
			if (items.size() >= 9) {
				this.items.addAll(items.subList(0, 9));
			} else {
				this.items.addAll(items);
			}
			inflater = LayoutInflater.from(MomentAddActivity.this);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public String getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.moment_add_item, parent, false);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String path = items.get(position);
			// The marker entry shows the add drawable and hides the delete button.
			if (path.equals("paizhao")) {
				holder.imageView.setImageResource(R.drawable.find_add_img);
				holder.deleteView.setVisibility(View.GONE);
			} else {
				// Glide loads the local path center-cropped, with a cross-fade and the
				// default_error drawable as placeholder and error image.
				com.bumptech.glide.Glide.with(MomentAddActivity.this).load(path).placeholder(R.mipmap.default_error).error(R.mipmap.default_error).centerCrop()
						.transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade()).into(holder.imageView);
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The path is removed from both the adapter's copy and selectedImages, so
						// a deleted image is not uploaded. remove(Object) drops only the first
						// equal entry.
						items.remove(path);
						selectedImages.remove(path);
						notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
		
		/**
		 * Cached in the row's tag so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			public ImageView imageView;
			public ImageView deleteView;
		}
	}
}
