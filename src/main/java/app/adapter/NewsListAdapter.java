/*
 * Builds the rows of an Android list of column articles, one row per SpecialColumnNews item from
 * the list held by ImageListAdapter. getView reuses a recycled row when its tag holds a
 * NewsViewHolder; otherwise it inflates the layout and caches the row's child views in a new
 * holder. Each row layout has four alternative sections, but getView only ever shows the
 * no-picture or the one-picture section and hides the others. It then fills in the title, relative
 * time and reply count. In the picture case, the image source depends on the loading mode and
 * network state read from the hosting AuthorDetailActivity's application object.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldevo.client.R;
import com.beldevo.client.activity.AuthorDetailActivity;
import com.beldevo.client.entity.SpecialColumnNews;

import app.base.ImageListAdapter;
import app.util.DateUtils;
import app.util.StringUtils;

import java.io.File;
import java.util.List;

/**
 * 专栏文章列表适配器
 * 
 * 
 */
public class NewsListAdapter extends ImageListAdapter<SpecialColumnNews> {
	

	/**
	 * Hands everything to ImageListAdapter; getView later relies on the inherited items, layoutId,
	 * displayOptions, inflater and imageLoader.
	 */
	public NewsListAdapter(Context context, List<SpecialColumnNews> items,
			int layoutId, int displayOptions) {
		super(context, items, layoutId, displayOptions);
	}

	/**
	 * Returns the row for position and binds it fresh on every call, because a recycled row may
	 * still show another item's section, texts and icon visibility. For any item with a picture,
	 * the context given to the constructor must be an AuthorDetailActivity, since the mode checks
	 * cast it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder newsViewHolder = null;
		if (convertView == null) {
			newsViewHolder = new NewsViewHolder();
			// Inflating with a null parent gives a row without parent layout params; the holder
			// filled here is stored as the tag so later calls skip these findViewById lookups.
			convertView = inflater.inflate(layoutId, null);
			newsViewHolder.noPicLayout = (LinearLayout) convertView.findViewById(R.id.layout_noPic);
			newsViewHolder.noPicTitle = (TextView) convertView.findViewById(R.id.tv_noPic_title);
			newsViewHolder.noPicBottom = (TextView) convertView.findViewById(R.id.tv_noPic_bottom);
			newsViewHolder.noPicReps = (TextView) convertView.findViewById(R.id.tv_noPic_reps);
			
			newsViewHolder.onePicLayout = (LinearLayout) convertView.findViewById(R.id.layout_onepic);
			newsViewHolder.onePicImage = (ImageView) convertView.findViewById(R.id.img_onepic);
			newsViewHolder.onePicTitle = (TextView) convertView.findViewById(R.id.tv_onepic_title);
			newsViewHolder.onePicBottom = (TextView) convertView.findViewById(R.id.tv_onepic_bottom);
			newsViewHolder.onePicReps = (TextView) convertView.findViewById(R.id.tv_onepic_reps);
			newsViewHolder.onePicVideoIcon = (ImageView) convertView.findViewById(R.id.img_onepic_video_icon);
			
			newsViewHolder.threePicsLayout = (LinearLayout) convertView.findViewById(R.id.layout_threepics);
			newsViewHolder.threePicsTitle = (TextView) convertView.findViewById(R.id.tv_threepics_title);
			newsViewHolder.threePicsImage1 = (ImageView) convertView.findViewById(R.id.img_threepics_pic1);
			newsViewHolder.threePicsImage2 = (ImageView) convertView.findViewById(R.id.img_threepics_pic2);
			newsViewHolder.threePicsImage3 = (ImageView) convertView.findViewById(R.id.img_threepics_pic3);
			newsViewHolder.threePicsBottom = (TextView) convertView.findViewById(R.id.tv_threepics_bottom);
			newsViewHolder.threePicsReps = (TextView) convertView.findViewById(R.id.tv_threepics_reps);
			
			newsViewHolder.bigPicLayout = (LinearLayout) convertView.findViewById(R.id.layout_bigpic);
			newsViewHolder.bigPicImage = (ImageView) convertView.findViewById(R.id.img_bigpic_pic);
			newsViewHolder.bigPicTitle = (TextView) convertView.findViewById(R.id.tv_bigpic_title);
			newsViewHolder.bigPicBottom = (TextView) convertView.findViewById(R.id.tv_bigpic_bottom);
			newsViewHolder.bigPicReps = (TextView) convertView.findViewById(R.id.tv_bigpic_reps);
			
			
			convertView.setTag(newsViewHolder);
		} else {
			newsViewHolder = (NewsViewHolder) convertView.getTag();
			// A recycled view without a tag cannot be bound, so it is dropped and a new row is
			// inflated and tagged exactly as in the first branch; keep both lookup blocks in step
			// when ids change.
			if(newsViewHolder == null){
				newsViewHolder = new NewsViewHolder();
				convertView = inflater.inflate(layoutId, null);
				newsViewHolder.noPicLayout = (LinearLayout) convertView.findViewById(R.id.layout_noPic);
				newsViewHolder.noPicTitle = (TextView) convertView.findViewById(R.id.tv_noPic_title);
				newsViewHolder.noPicBottom = (TextView) convertView.findViewById(R.id.tv_noPic_bottom);
				newsViewHolder.noPicReps = (TextView) convertView.findViewById(R.id.tv_noPic_reps);
				
				newsViewHolder.onePicLayout = (LinearLayout) convertView.findViewById(R.id.layout_onepic);
				newsViewHolder.onePicImage = (ImageView) convertView.findViewById(R.id.img_onepic);
				newsViewHolder.onePicTitle = (TextView) convertView.findViewById(R.id.tv_onepic_title);
				newsViewHolder.onePicBottom = (TextView) convertView.findViewById(R.id.tv_onepic_bottom);
				newsViewHolder.onePicReps = (TextView) convertView.findViewById(R.id.tv_onepic_reps);
				newsViewHolder.onePicVideoIcon = (ImageView) convertView.findViewById(R.id.img_onepic_video_icon);
				
				newsViewHolder.threePicsLayout = (LinearLayout) convertView.findViewById(R.id.layout_threepics);
				newsViewHolder.threePicsTitle = (TextView) convertView.findViewById(R.id.tv_threepics_title);
				newsViewHolder.threePicsImage1 = (ImageView) convertView.findViewById(R.id.img_threepics_pic1);
				newsViewHolder.threePicsImage2 = (ImageView) convertView.findViewById(R.id.img_threepics_pic2);
				newsViewHolder.threePicsImage3 = (ImageView) convertView.findViewById(R.id.img_threepics_pic3);
				newsViewHolder.threePicsBottom = (TextView) convertView.findViewById(R.id.tv_threepics_bottom);
				newsViewHolder.threePicsReps = (TextView) convertView.findViewById(R.id.tv_threepics_reps);
				
				newsViewHolder.bigPicLayout = (LinearLayout) convertView.findViewById(R.id.layout_bigpic);
				newsViewHolder.bigPicImage = (ImageView) convertView.findViewById(R.id.img_bigpic_pic);
				newsViewHolder.bigPicTitle = (TextView) convertView.findViewById(R.id.tv_bigpic_title);
				newsViewHolder.bigPicBottom = (TextView) convertView.findViewById(R.id.tv_bigpic_bottom);
				newsViewHolder.bigPicReps = (TextView) convertView.findViewById(R.id.tv_bigpic_reps);
				
				convertView.setTag(newsViewHolder);
			}
		}
		// position must be a valid index into items, or get throws; the comment count and add time
		// are read once and shared by both sections.
		SpecialColumnNews news = items.get(position);
		int repsNum = news.getCmtNum();
		String pubTime = DateUtils.formatIsoRelative(news.getAddtime());
		// The buffer holds only the formatted time, so the bottom line shows nothing but the
		// relative publish time.
		StringBuffer sb = new StringBuffer();
		sb.append(pubTime);
						
		// An empty picture value selects the text-only section, anything else the one-picture
		// section; the three-picture and big-picture sections stay hidden in both cases.
		if(StringUtils.isEmpty(news.getPic())){
			// no pic
			newsViewHolder.noPicLayout.setVisibility(View.VISIBLE);
			newsViewHolder.bigPicLayout.setVisibility(View.GONE);
			newsViewHolder.onePicLayout.setVisibility(View.GONE);
			newsViewHolder.threePicsLayout.setVisibility(View.GONE);
			
			newsViewHolder.noPicTitle.setText(news.getNewtopic());
			newsViewHolder.noPicBottom.setText(sb);
			// A count of zero or less hides the reply badge instead of showing 0, e.g. 5 shows "5"
			// and 0 hides it; both branches set visibility because the row may be recycled.
			if(repsNum>0){
				newsViewHolder.noPicReps.setVisibility(View.VISIBLE);
				newsViewHolder.noPicReps.setText(repsNum+"");
			}else{
				newsViewHolder.noPicReps.setVisibility(View.GONE);
			}
			
		}else{	
			newsViewHolder.noPicLayout.setVisibility(View.GONE);
			newsViewHolder.bigPicLayout.setVisibility(View.GONE);
			newsViewHolder.onePicLayout.setVisibility(View.VISIBLE);
			newsViewHolder.threePicsLayout.setVisibility(View.GONE);
			
			// Only a ctype of exactly 23 shows the video overlay icon; every other value hides it,
			// so a recycled row keeps no stale icon.
			if(news.getCtype()==23){
				newsViewHolder.onePicVideoIcon.setVisibility(View.VISIBLE);
			}else{
				newsViewHolder.onePicVideoIcon.setVisibility(View.GONE);
			}
			
			if(repsNum>0){
				newsViewHolder.onePicReps.setVisibility(View.VISIBLE);
				newsViewHolder.onePicReps.setText(repsNum+"");
			}else{
				newsViewHolder.onePicReps.setVisibility(View.GONE);
			}
			
			if (((AuthorDetailActivity) context).application.imageLoadMode == 0) {
				// 永远加载
				imageLoader.displayImage(news.getPic(),newsViewHolder.onePicImage, displayOptions);
				
			} else if (((AuthorDetailActivity) context).application.imageLoadMode == -1) {
				// 只用缓存
				
				File imgCacheDir = imageLoader.getDiscCache().get(news.getPic());
				// getDiscCache().get maps the picture URL to a cache file that may not exist yet;
				// only an existing file is shown, otherwise the placeholder drawable replaces
				// whatever image the recycled row held.
				if(!imgCacheDir.exists()){
					newsViewHolder.onePicImage.setImageResource(R.drawable.default_80_60);
				}else{
					// setImageURI reads the cached file directly, bypassing imageLoader and
					// displayOptions.
					newsViewHolder.onePicImage.setImageURI(Uri.fromFile(imgCacheDir));
				}				
			} else if (((AuthorDetailActivity) context).application.imageLoadMode == 1) {
				// 按网络状态加载
				if (((AuthorDetailActivity) context).application.netState == 0) {
					// In mode 1, a netState of 0 downloads through imageLoader just as mode 0
					// does; any other netState takes the same cache-only path as mode -1.
					imageLoader.displayImage(news.getPic(),newsViewHolder.onePicImage, displayOptions);
				} else {
					// Same cache lookup and placeholder fallback as the cache-only mode.
					File imgCacheDir = imageLoader.getDiscCache().get(news.getPic());
					if(!imgCacheDir.exists()){
						newsViewHolder.onePicImage.setImageResource(R.drawable.default_80_60);
					}else{
						newsViewHolder.onePicImage.setImageURI(Uri.fromFile(imgCacheDir));
					}							
				}
			}
			
			// Title and bottom text are set the same way whichever image mode ran.
			newsViewHolder.onePicTitle.setText(news.getNewtopic());
			newsViewHolder.onePicBottom.setText(sb);
			
		}				
		
		
		
		
		// Returns the possibly newly inflated view rather than the one passed in, so the list
		// shows the row whose holder was just bound.
		return convertView;
	}

	/**
	 * Holds one row's child views, found once and reused through the view tag; for the
	 * three-picture and big-picture groups, getView only sets their layouts to GONE.
	 */
	public class NewsViewHolder{
		// 无图片
		public LinearLayout noPicLayout;		
		public TextView noPicTitle;
		public TextView noPicBottom;
		public TextView noPicReps;
		
		// 一张图片
		public LinearLayout onePicLayout;
		public ImageView onePicImage;
		public TextView onePicTitle;
		public TextView onePicBottom;
		public TextView onePicReps;
		public ImageView onePicVideoIcon;
				
		// 三张图片
		public LinearLayout threePicsLayout;
		public TextView threePicsTitle;
		public ImageView threePicsImage1;
		public ImageView threePicsImage2;
		public ImageView threePicsImage3;
		public TextView threePicsBottom;
		public TextView threePicsReps;
		
		// 大图显示
		public LinearLayout bigPicLayout;
		public ImageView bigPicImage;
		public TextView bigPicTitle;
		public TextView bigPicBottom;
		public TextView bigPicReps;

	}

}
