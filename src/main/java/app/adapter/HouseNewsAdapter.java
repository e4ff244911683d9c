/*
 * Binds HouseNews records to list rows with title, date, optional picture and a type badge.
 * getView reuses a tagged ViewHolder and marks the first row as recommended. It loads the picture
 * under the image load mode and network state of the hosting MainActivity's application. It then
 * picks the badge and video marker from the item's type.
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

import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.entity.HouseNews;

import java.io.File;
import java.util.List;

public class HouseNewsAdapter extends ImageListAdapter<HouseNews>{

	public HouseNewsAdapter(Context context, List<HouseNews> items,int layout,int startPosition) {
		super(context, items,layout,startPosition);
	}

	/**
	 * Caches the row's child views so lookups happen only when a row is inflated.
	 */
	public class ViewHolder {
		//资讯标题
		public TextView title;
		//资讯时间
		public TextView time;
		//资讯图标	
		public ImageView image;
		//资讯小标签
		public ImageView tag;
		//视频标签
		public ImageView videoTag;
		//图片属性框
		public FrameLayout imageLayout;
		//推荐图标
		public View recommend;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.time = (TextView) convertView.findViewById(R.id.item_time);
			holder.image = (ImageView) convertView.findViewById(R.id.item_img);
			holder.tag = (ImageView) convertView.findViewById(R.id.item_tag);
			holder.videoTag = (ImageView) convertView.findViewById(R.id.vedio_tag);
			holder.imageLayout = (FrameLayout) convertView.findViewById(R.id.img_layout);
			holder.recommend = (View) convertView.findViewById(R.id.tuijian);
			convertView.setTag(holder);
		} else {
			
			// A recycled view with no ViewHolder tag is discarded and a new row inflated.
			holder = (ViewHolder) convertView.getTag();
			if(holder==null){
				
				holder = new ViewHolder();
				convertView = inflater.inflate(layoutId, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.time = (TextView) convertView.findViewById(R.id.item_time);
				holder.image = (ImageView) convertView.findViewById(R.id.item_img);
				holder.tag = (ImageView) convertView.findViewById(R.id.item_tag);
				holder.videoTag = (ImageView) convertView.findViewById(R.id.vedio_tag);
				holder.imageLayout = (FrameLayout) convertView.findViewById(R.id.img_layout);
				holder.recommend = (View) convertView.findViewById(R.id.tuijian);
				convertView.setTag(holder);
			}
			
		}
		
		// The recommend marker depends only on list position: it shows at position 0 and is hidden
		// on every other row, including recycled ones.
		if(position == 0){
			holder.recommend.setVisibility(View.VISIBLE);
		}else{
			holder.recommend.setVisibility(View.GONE);
		}
		
		
		final HouseNews item = items.get(position);
		holder.title.setText(item.getTitle());
		// Shows only the text before the first space, so a 'date time' value keeps just its date
		// part.
		holder.time.setText(item.getTime().split(" ")[0]);
		// An exactly empty image URL hides the whole image frame, not just the image view.
		if("".equals((item.getImgUrl()))){
			holder.imageLayout.setVisibility(View.GONE);
		}else{
			holder.imageLayout.setVisibility(View.VISIBLE);
			// Requires a MainActivity context. Mode 0 always loads. Mode -1 shows only a
			// disc-cached file or the default drawable. Mode 1 loads only while netState is 0 and
			// otherwise uses the cache.
			if(((MainActivity)context).application.imageLoadMode==0){
				imageLoader.displayImage(item.getImgUrl(),holder.image,displayOptions);
			}else if(((MainActivity)context).application.imageLoadMode==-1){
				//不加载图片
				File imgFile = imageLoader.getDiscCache().get(item.getImgUrl());
				if(!imgFile.exists()){
					holder.image.setImageResource(R.drawable.default_80_60);
				}else{
					holder.image.setImageURI(Uri.fromFile(imgFile));
				}
			}else if(((MainActivity)context).application.imageLoadMode==1){
				//智能加载
				if(((MainActivity)context).application.netState==0){
					imageLoader.displayImage(item.getImgUrl(),holder.image,displayOptions);
				}else{
					File imgFile = imageLoader.getDiscCache().get(item.getImgUrl());
					if(!imgFile.exists()){
						holder.image.setImageResource(R.drawable.default_80_60);
					}else{
						holder.image.setImageURI(Uri.fromFile(imgFile));
					}
				}
			}
			
		}
		
		// Types 0, 1 and 2 each set a badge, and only type 2 shows the video marker. Other type
		// values leave both views as the recycled row had them.
		if(item.getType()==0){
			holder.tag.setImageResource(R.drawable.news);
			holder.videoTag.setVisibility(View.GONE);
		}else if(item.getType()==1){
			holder.tag.setImageResource(R.drawable.pic);
			holder.videoTag.setVisibility(View.GONE);
		}else if(item.getType()==2){
			holder.tag.setImageResource(R.drawable.vedio);
			holder.videoTag.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	
}
