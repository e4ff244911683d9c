/*
 * Shows one image full size with pinch zoom from PhotoViewAttacher, taking the URL from the
 * arguments bundle under "url". onActivityCreated picks the source from the application's
 * imageLoadMode. Mode 0 always downloads through ImageLoader, mode -1 reads only the disc cache,
 * and mode 1 downloads when netState is 0 and otherwise reads the cache. ImageLoadListener shows
 * the spinner while downloading, shows a toast on failure and refreshes the attacher when the
 * bitmap arrives.
 */
package com.beldevo.client.activity.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;
import app.base.BaseFragment;
import com.beldevo.client.R;
import com.beldevo.client.activity.PhotoViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
  * 图片详情
  */
public class PhotoViewFragment extends BaseFragment {


	private String imageUrl;
	private ImageLoader imageLoader;
	
	private ImageView imageView;
	private PhotoViewAttacher photoViewAttacher;
	private DisplayImageOptions displayOptions;
	
	private ProgressBarCircularIndetermininate loadingBar;
	
	
	/**
	 * Passes the URL through arguments so it survives fragment re-creation; onCreate reads it back
	 * and gets null when there are no arguments.
	 */
	public static PhotoViewFragment newInstance(String url) {
		PhotoViewFragment partner=new PhotoViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		partner.setArguments(bundle);
        return partner;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrl = getArguments()!=null ? getArguments().getString("url") : null; 
		  
		imageLoader=ImageLoader.getInstance();
		// Images are cached on disc only, which is where the cache-only modes read them back. They
		// are decoded as ARGB_4444, at 2 bytes per pixel. An empty URI or a failed load shows the
		// default placeholder.
		displayOptions=new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_320_150)
		.showImageOnFail(R.drawable.default_320_150)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.ARGB_4444)
		.build();
		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
    	View v=inflater.inflate(R.layout.link_photoview_detail, container, false);
    	imageView=(ImageView)v.findViewById(R.id.image);
    	// The attacher wraps imageView for zooming and must be updated whenever the view's
    	// drawable changes.
    	photoViewAttacher=new PhotoViewAttacher(imageView);
    	
    	loadingBar=(ProgressBarCircularIndetermininate)v.findViewById(R.id.loading);
    	return v;
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	if(((PhotoViewActivity)getActivity()).application.imageLoadMode==0){
    		//全加载
    		imageLoader.displayImage(imageUrl,imageView,displayOptions,new ImageLoadListener());
    	}else if(((PhotoViewActivity)getActivity()).application.imageLoadMode==-1){
		   	//仅读取本地缓存
    		File file=imageLoader.getDiscCache().get(imageUrl);
    		// A cache miss shows the placeholder without going to the network; a hit is shown from
    		// the file, and the attacher is updated to fit the new drawable.
    		if(!file.exists()){
    			imageView.setImageResource(R.drawable.default_320_150);
    		}else{
    			imageView.setImageURI(Uri.fromFile(file));
    			photoViewAttacher.update();
    		}
    	}else if(((PhotoViewActivity)getActivity()).application.imageLoadMode==1){
    		//按网络状态加载
    		if(((PhotoViewActivity)getActivity()).application.netState==0){
    			// A netState of 0 allows a download; any other value falls back to the disc cache,
    			// exactly as mode -1 does.
    			imageLoader.displayImage(imageUrl, imageView, displayOptions, new ImageLoadListener());
    		}else{
			    //从本地缓存加载
				File file=imageLoader.getDiscCache().get(imageUrl);
				if(!file.exists()){
					imageView.setImageResource(R.drawable.default_320_150);
				}else{
					imageView.setImageURI(Uri.fromFile(file));
					photoViewAttacher.update();
				}
			}
    	}
	} 
    
   private class ImageLoadListener extends SimpleImageLoadingListener{

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			loadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			String msgRes=null;
			// Maps the failure type to a message for the user; the spinner is hidden after the
			// toast.
			switch(arg2.getType()){
			case DECODING_ERROR:
				msgRes="图片无法显示";
				break;
			case IO_ERROR:
				msgRes="下载错误";
				break;
			case OUT_OF_MEMORY:
				msgRes="图片太大无法显示";
				break;
			case NETWORK_DENIED:
				msgRes="网络有问题，无法下载";
				break;
			case UNKNOWN:
				msgRes="未知的错误";
			default:
				break;
			}
			
			showToast(msgRes);
			loadingBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			loadingBar.setVisibility(View.GONE);
			// Refits the zoom to the downloaded bitmap, which replaced the drawable the attacher
			// was built with.
			photoViewAttacher.update();
		}
		
   }
}
