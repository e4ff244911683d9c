/*
 * Binds news rows: title, the part of the time before the first space, a hot tag for elite items
 * and an optional thumbnail. The thumbnail follows MainActivity's imageLoadMode. Mode 0 loads
 * through imageLoader and -1 uses only the disc cache. Mode 1 loads when netState is 0 and
 * otherwise uses the cache. Rows are recycled through a NewsHolder tag.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.entity.GeneralNews;

import app.base.ImageListAdapter;

import java.io.File;
import java.util.List;

public class NewsAdapter2 extends ImageListAdapter<GeneralNews>{

	public NewsAdapter2(Context context, List<GeneralNews> list, int typeNum,
			int firstViewType) {
		super(context, list, typeNum, firstViewType);		
	}
	
	public class NewsHolder{
		public TextView titleText, timeText;
		public ImageView itemImage;
		public ImageView hotTagImage;//hot tag
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NewsHolder holder = null;
		
		if (convertView == null) {
			holder = new NewsHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.titleText = (TextView)convertView.findViewById(R.id.item_title);
			holder.timeText = (TextView)convertView.findViewById(R.id.item_time);
			holder.itemImage = (ImageView)convertView.findViewById(R.id.item_img);
			holder.hotTagImage = (ImageView)convertView.findViewById(R.id.hot_tag);
			convertView.setTag(holder);
		} else {
			// A reused view without a holder tag is replaced by a fresh inflation.
			holder = (NewsHolder)convertView.getTag();
			if (holder == null) {
				holder = new NewsHolder();
				convertView = inflater.inflate(layoutId, null);
				holder.titleText = (TextView)convertView.findViewById(R.id.item_title);
				holder.timeText = (TextView)convertView.findViewById(R.id.item_time);
				holder.itemImage = (ImageView)convertView.findViewById(R.id.item_img);
				holder.hotTagImage = (ImageView)convertView.findViewById(R.id.hot_tag);
				convertView.setTag(holder);
			}
		}		
			
		GeneralNews g = items.get(position);
		
		holder.titleText.setText(g.getTitle());
		// A time without a space is shown whole, because split then returns the whole string.
		holder.timeText.setText(g.getTime().split(" ")[0]);
		// Only elite value 1 shows the tag; the else branch clears it on recycled rows.
		if (g.getElite() == 1) {
			holder.hotTagImage.setVisibility(View.VISIBLE);
		} else {
			holder.hotTagImage.setVisibility(View.GONE);
		}
		
		// An empty image URL hides the thumbnail and starts no load.
		if("".equals(g.getImgUrl())){
			holder.itemImage.setVisibility(View.GONE);
		}
		else{
			holder.itemImage.setVisibility(View.VISIBLE);
			if (((MainActivity)context).application.imageLoadMode == 0) {
				imageLoader.displayImage(g.getImgUrl(), holder.itemImage, displayOptions);
			} else if (((MainActivity)context).application.imageLoadMode==-1) {
				
				// Cache lookup only; the default_80_60 drawable is shown when no cached file
				// exists.
				File imgFile = imageLoader.getDiscCache().get(g.getImgUrl());
				if (!imgFile.exists()) {
					holder.itemImage.setImageResource(R.drawable.default_80_60);
				} else {
					Uri uri = Uri.fromFile(imgFile);
			    	holder.itemImage.setImageURI(uri);
				}
				
			} else if (((MainActivity)context).application.imageLoadMode==1) {
				if (((MainActivity)context).application.netState == 0) {
					imageLoader.displayImage(g.getImgUrl(), holder.itemImage, displayOptions);
				} else {
					File imgFile = imageLoader.getDiscCache().get(g.getImgUrl());
					if (!imgFile.exists()) {
						holder.itemImage.setImageResource(R.drawable.default_80_60);
					} else {
						Uri uri = Uri.fromFile(imgFile);
				    	holder.itemImage.setImageURI(uri);
					}
				}
			}
		}
		
		return convertView;
	}

	

}
