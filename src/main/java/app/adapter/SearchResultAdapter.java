/*
 * Binds search results into rows with a title, a date, an optional thumbnail and a type label,
 * reusing rows through a tagged SearchResultHolder. Thumbnails follow the application's
 * imageLoadMode and netState, reached by casting the context to SearchActivity, so the adapter
 * must be created with that activity.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ImageListAdapter;
import app.util.StringUtils;

import com.beldevo.client.R;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.entity.SearchResult;

import java.io.File;
import java.util.List;

public class SearchResultAdapter extends ImageListAdapter<SearchResult>
{
	public SearchResultAdapter(Context context, List<SearchResult> items, int layoutId,
			int imageId)
	{
		super(context, items, layoutId, imageId);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		SearchResultHolder holder;
		if (view == null)
		{
			holder = new SearchResultHolder();
			view = inflater.inflate(layoutId, null);
			holder.titleText = (TextView) view.findViewById(R.id.item_title);
			holder.timeText = (TextView) view.findViewById(R.id.item_time);
			holder.image = (ImageView) view.findViewById(R.id.item_img);
			holder.typeTag = (TextView) view.findViewById(R.id.item_tag);
			holder.videoIcon = (ImageView) view.findViewById(R.id.vedio_tag);
			holder.imageLayout = (FrameLayout) view.findViewById(R.id.img_layout);
			view.setTag(holder);
		}
		else
		{
			// A recycled row is assumed to carry the holder set when it was inflated.
			holder = (SearchResultHolder) view.getTag();
		}
		SearchResult item = items.get(position);
		holder.titleText.setText(item.getTitle());
		// Only the text before the first space is shown; e.g. "D T" shows "D", and a time without
		// spaces is shown whole.
		holder.timeText.setText(item.getTime().split(" ")[0]);
		// An empty URL hides the whole image frame rather than only the image view.
		if (StringUtils.isEmpty(item.getImageUrl()))
		{
			holder.imageLayout.setVisibility(View.GONE);
		}
		else
		{
			holder.imageLayout.setVisibility(View.VISIBLE);
            // Mode 0 loads through the image loader, and -1 shows only the disk-cached file or the
            // default_80_60 placeholder. Mode 1 loads when netState is 0 and otherwise uses the
            // cache, and other modes set no image.
            if(((SearchActivity)this.context).application.imageLoadMode ==0 ){
            	imageLoader.displayImage(item.getImageUrl(), holder.image, displayOptions);
            }else if (((SearchActivity)this.context).application.imageLoadMode ==-1){
            	File file = imageLoader.getDiscCache().get(item.getImageUrl());
    			if (!file.exists()) {
    				holder.image.setImageResource(R.drawable.default_80_60);
    			} else {
    				holder.image.setImageURI(Uri.fromFile(file));
    			}
            }else if (((SearchActivity)this.context).application.imageLoadMode == 1){
            	if(((SearchActivity)this.context).application.netState == 0){
            		imageLoader.displayImage(item.getImageUrl(), holder.image, displayOptions);
            	}else{
            		File file = imageLoader.getDiscCache().get(item.getImageUrl());
                	if (!file.exists()) {
                		holder.image.setImageResource(R.drawable.default_80_60);
                	} else {
                		holder.image.setImageURI(Uri.fromFile(file));
                	}
            	}
            }
		}
		// Type codes 0 to 4 each set a label, and only code 2 shows the video icon. Codes outside
		// that range match no case and leave both views as the reused row last had them.
		switch (item.getType())
		{
		case 0:
			holder.typeTag.setText("资讯");
			holder.videoIcon.setVisibility(View.GONE);
			break;
		case 1:
			holder.typeTag.setText("图库");
			holder.videoIcon.setVisibility(View.GONE);
			break;
		case 2:
			holder.typeTag.setText("视频");
			holder.videoIcon.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.typeTag.setText("论坛");
			holder.videoIcon.setVisibility(View.GONE);
			break;
		case 4:
			holder.typeTag.setText("招聘");
			holder.videoIcon.setVisibility(View.GONE);
			break;
		}
		return view;
	}

	public class SearchResultHolder
	{
		public ImageView image;
		public TextView titleText;
		public TextView timeText;
		public TextView typeTag;
		public ImageView videoIcon;
		public FrameLayout imageLayout;
	}
}
