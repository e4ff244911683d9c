/*
 * Shows one zoomable photo whose URL comes from the fragment arguments, loading it either through
 * the image loader or straight from its disk cache, depending on settings read from the hosting
 * activity's application object. onCreate reads the URL and builds the display options,
 * onCreateView inflates the layout and attaches the pinch-zoom helper, and onActivityCreated picks
 * the load path once the activity exists. Loader-driven loads report back through the inner
 * listener, which toggles the spinner, toasts failures and refreshes the zoom helper when the
 * bitmap arrives.
 */
package app.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.base.BaseFragment;

import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;
import com.beldevo.client.R;
import com.beldevo.client.activity.PhotoViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;

public class PhotoViewFragment extends BaseFragment {

	private String imageUrl;
	private ImageView imageView;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	private PhotoViewAttacher imageAttacher;
	private ProgressBarCircularIndetermininate progressBar;
	/**
	 * Stores the URL under the "url" key, the same key onCreate reads back.
	 */
	public static PhotoViewFragment newInstance(String imgUrl) {
		PhotoViewFragment f = new PhotoViewFragment();
		Bundle args = new Bundle();
		args.putString("url", imgUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the URL stays null, which the loader treats as an empty URI and shows
		// the placeholder below.
		imageUrl = getArguments() != null ? getArguments().getString("url") : null;
		imageLoader = ImageLoader.getInstance();

		// One placeholder serves both empty URIs and failures; images go to the disk cache only,
		// and ARGB_4444 uses two bytes per pixel instead of four to keep large photos smaller in
		// memory.
		displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_320_150)
				.showImageOnFail(R.drawable.default_320_150).cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.link_photoview_detail, container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		// The attacher wraps the view for zoom and pan; it must be told through update() whenever
		// the drawable changes, as the cache paths and onLoadingComplete do.
		imageAttacher = new PhotoViewAttacher(imageView);
		progressBar = (ProgressBarCircularIndetermininate) v.findViewById(R.id.loading);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Mode 0 always uses the loader, -1 reads only the disk cache, and 1 uses the loader only
		// when netState is 0 and otherwise falls back to the cache; any other value leaves the
		// view empty.
		if(((PhotoViewActivity)getActivity()).application.imageLoadMode == 0){
			imageLoader.displayImage(imageUrl, imageView, displayOptions, new ImageLoadCallback());
		}else if(((PhotoViewActivity)getActivity()).application.imageLoadMode == -1){// 只读取磁盘缓存
			// The cache maps the URL to a file that may not exist yet, so existence is checked
			// before showing it.
			File imageFile = imageLoader.getDiscCache().get(imageUrl);
			if(!imageFile.exists()){
				imageView.setImageResource(R.drawable.default_320_150);
			}else{
				imageView.setImageURI(Uri.fromFile(imageFile));
				imageAttacher.update();
			}
		}else if(((PhotoViewActivity)getActivity()).application.imageLoadMode == 1){
			if (((PhotoViewActivity) getActivity()).application.netState == 0) {
				imageLoader.displayImage(imageUrl, imageView, displayOptions, new ImageLoadCallback());
			} else {
				File imageFile = imageLoader.getDiscCache().get(imageUrl);
				if(!imageFile.exists()){
					imageView.setImageResource(R.drawable.default_320_150);
				}else{
					imageView.setImageURI(Uri.fromFile(imageFile));
					imageAttacher.update();
				}
			}
		}
	}
	/**
	 * Passed to displayImage so the spinner stays visible from load start until failure or
	 * completion.
	 */
	public class ImageLoadCallback extends SimpleImageLoadingListener {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			String message = null;
			// Picks a toast text for each failure kind before hiding the spinner.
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

			showToast(message);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			progressBar.setVisibility(View.GONE);
			imageAttacher.update();
		}
	}

}
