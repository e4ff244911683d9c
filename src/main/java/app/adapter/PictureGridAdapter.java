/*
 * Binds picture news items into grid cells showing a title, an image count and a cover image,
 * reusing recycled cells through a tagged PictureItemHolder. Cover loading reads imageLoadMode and
 * netState from the application, reached by casting the context to MainActivity, so the adapter
 * must be built with that activity.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ImageListAdapter;

import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.entity.PictureNews;

import java.io.File;
import java.util.List;

public class PictureGridAdapter extends ImageListAdapter<PictureNews>
{
	public PictureGridAdapter(Context context, List<PictureNews> items, int layoutId, int imageId)
	{
		super(context, items, layoutId, imageId);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		PictureItemHolder holder;
		// A fresh cell is inflated when nothing is recycled, or when the recycled view carries no
		// holder tag.
		if (view == null)
		{
			holder = new PictureItemHolder();
			view = inflater.inflate(layoutId, null);
			holder.image = (ImageView) view.findViewById(R.id.pic_img);
			holder.imageCountText = (TextView) view.findViewById(R.id.pic_img_num);
			holder.titleText = (TextView) view.findViewById(R.id.pic_title);
			view.setTag(holder);
		}
		else
		{
			holder = (PictureItemHolder) view.getTag();
			if (holder == null)
			{
				holder = new PictureItemHolder();
				view = inflater.inflate(layoutId, null);
				holder.image = (ImageView) view.findViewById(R.id.pic_img);
				holder.imageCountText = (TextView) view.findViewById(R.id.pic_img_num);
				holder.titleText = (TextView) view.findViewById(R.id.pic_title);
				view.setTag(holder);
			}
		}

		PictureNews item = items.get(position);
		holder.titleText.setText(item.getTitle());
		// The count label is the number followed by the 图 suffix; e.g. a getImgNum() of 12 gives
		// "12图".
		holder.imageCountText.setText(item.getImgNum() + "图");
		// Only an exactly empty string hides the cover; null or whitespace URLs still reach the
		// loading branch.
		if ("".equals(item.getImgUrl()))
		{
			holder.image.setVisibility(View.GONE);
		}
		else
		{
			holder.image.setVisibility(View.VISIBLE);
			
            // Mode 0 always loads through the image loader. Mode -1 uses only the disk-cached
            // file, or the default_160_120 placeholder when it is missing. Mode 1 loads when
            // netState is 0 and otherwise acts like mode -1.
            if(((MainActivity)this.context).application.imageLoadMode ==0 ){
            	imageLoader.displayImage(item.getImgUrl(), holder.image, displayOptions);
            }else if (((MainActivity)this.context).application.imageLoadMode == -1){
            	File file = imageLoader.getDiscCache().get(item.getImgUrl());
    			if (!file.exists()) {
    				holder.image.setImageResource(R.drawable.default_160_120);
    			} else {
    				holder.image.setImageURI(Uri.fromFile(file));
    			}
            }else if (((MainActivity)this.context).application.imageLoadMode == 1){
            	if(((MainActivity)this.context).application.netState == 0){
            		imageLoader.displayImage(item.getImgUrl(), holder.image, displayOptions);
            	}else{
            		File file = imageLoader.getDiscCache().get(item.getImgUrl());
                	if (!file.exists()) {
                		holder.image.setImageResource(R.drawable.default_160_120);
                	} else {
                		holder.image.setImageURI(Uri.fromFile(file));
                	}
            	}
            }
		}
		return view;
	}

	public class PictureItemHolder
	{
		public ImageView image;
		public TextView imageCountText;
		public TextView titleText;
	}
}
