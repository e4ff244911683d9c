/*
 * Binds VedioNews records to list rows with title, play count and a cover image. getView reuses a
 * tagged ViewHolder and appends a count unit to the play times. It loads the cover under the
 * hosting MainActivity's image load mode and network state. When no cover can be shown, it falls
 * back to a larger default drawable than the other list adapters use.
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
import com.beldevo.client.entity.VedioNews;

import java.io.File;
import java.util.List;

public class VideoNewsAdapter extends ImageListAdapter<VedioNews> {

	public VideoNewsAdapter(Context context, List<VedioNews> items,int layout,int startPosition) {
		super(context, items,layout,startPosition);
	}

	public class ViewHolder {
		public TextView title;
		public TextView count;
		public ImageView img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.img = (ImageView) convertView.findViewById(R.id.video_img);
			holder.count = (TextView) convertView.findViewById(R.id.video_count);
			holder.title = (TextView) convertView.findViewById(R.id.video_title);
			convertView.setTag(holder);
		} else {

			// Rows recycled without a ViewHolder tag are replaced by a fresh inflation.
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {

				holder = new ViewHolder();
				convertView = inflater.inflate(layoutId, null);
				holder.img = (ImageView) convertView.findViewById(R.id.video_img);
				holder.count = (TextView) convertView.findViewById(R.id.video_count);
				holder.title = (TextView) convertView.findViewById(R.id.video_title);
				convertView.setTag(holder);
			}

		}

		final VedioNews item = items.get(position);
		holder.title.setText(item.getTitle());
		// The count is the play times followed by the unit character, e.g. 42 plays shows as 42次.
		holder.count.setText(item.getPlayTimes()+"次");
		
		// An exactly empty URL hides the cover; null goes on to the loaders.
		if("".equals((item.getImgUrl()))){
			holder.img.setVisibility(View.GONE);
		}else{
			holder.img.setVisibility(View.VISIBLE);
			// Requires a MainActivity context. Mode 0 always loads. Mode -1 uses only the disc
			// cache. Mode 1 loads only when netState is 0 and otherwise uses the cache. A missing
			// cached file shows the default cover.
			if(((MainActivity)context).application.imageLoadMode==0){
				imageLoader.displayImage( item.getImgUrl(), holder.img, displayOptions);
			}else if(((MainActivity)context).application.imageLoadMode==-1){
				//不加载图片
				File imgFile = imageLoader.getDiscCache().get(item.getImgUrl());
				if(!imgFile.exists()){
					holder.img.setImageResource(R.drawable.default_320_250);
				}else{
					holder.img.setImageURI(Uri.fromFile(imgFile));
				}
			}else if(((MainActivity)context).application.imageLoadMode==1){
				//智能加载
				if(((MainActivity)context).application.netState==0){
					imageLoader.displayImage( item.getImgUrl(), holder.img, displayOptions);
				}else{
					File imgFile = imageLoader.getDiscCache().get(item.getImgUrl());
					if(!imgFile.exists()){
						holder.img.setImageResource(R.drawable.default_320_250);
					}else{
						holder.img.setImageURI(Uri.fromFile(imgFile));
					}
				}
			}
		}

		return convertView;
	}
	
}
