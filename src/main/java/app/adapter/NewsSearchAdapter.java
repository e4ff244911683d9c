/*
 * Binds search hits into a list row that holds four alternative layouts (no picture, one picture,
 * three pictures, big picture) and shows exactly one of them per row. getView reuses a recycled
 * row through its tagged SearchNewsHolder and builds a bottom line from the item's type label and
 * a relative time. It then picks the layout from the item type and whether the item has an image
 * URL. Image loading follows the application's imageLoadMode and netState, reached by casting the
 * adapter's context to SearchActivity, so the adapter must be built with that activity.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.ImageListAdapter;
import app.util.DateUtils;
import app.util.StringUtils;

import com.beldevo.client.R;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.entity.SearchNews;

import java.io.File;
import java.util.List;

public class NewsSearchAdapter extends ImageListAdapter<SearchNews> {
	/**
	 * Type codes are read once from the SearchNews.EnumCtype constants and compared with getType()
	 * below; a type matching none of them still gets a row, bound by the final else branch.
	 */
	private static final int informationType = SearchNews.EnumCtype.INFORMATION.getValue();// 资讯
	private static final int galleryType = SearchNews.EnumCtype.GALLERY.getValue();// 图库
	private static final int videoType = SearchNews.EnumCtype.VIDEO.getValue();// 视频
	private static final int specialColumnType = SearchNews.EnumCtype.SPECIALCOLUMN.getValue();// 专栏

	public NewsSearchAdapter(Context context, List<SearchNews> items,
			int layoutId, int imageId) {
		super(context, items, layoutId, imageId);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SearchNewsHolder holder;
		// A null view means there is nothing to recycle, so a row is inflated, every sub-view is
		// looked up once, and the holder is stored as the view's tag.
		if (view == null) {
			holder = new SearchNewsHolder();
			view = inflater.inflate(layoutId, null);

			holder.noPicLayout = (LinearLayout) view
					.findViewById(R.id.layout_noPic);
			holder.noPicTitleText = (TextView) view
					.findViewById(R.id.tv_noPic_title);
			holder.noPicBottomText = (TextView) view
					.findViewById(R.id.tv_noPic_bottom);

			holder.onePicLayout = (LinearLayout) view
					.findViewById(R.id.layout_onepic);
			holder.onePicImage = (ImageView) view.findViewById(R.id.img_onepic);
			holder.onePicTitleText = (TextView) view
					.findViewById(R.id.tv_onepic_title);
			holder.onePicBottomText = (TextView) view
					.findViewById(R.id.tv_onepic_bottom);
			holder.onePicVideoIcon = (ImageView) view
					.findViewById(R.id.img_onepic_video_icon);// 单图里的视频ICON

			holder.threePicsLayout = (LinearLayout) view
					.findViewById(R.id.layout_threepics);
			holder.threePicsTitleText = (TextView) view
					.findViewById(R.id.tv_threepics_title);
			holder.threePicsImage1 = (ImageView) view
					.findViewById(R.id.img_threepics_pic1);
			holder.threePicsImage2 = (ImageView) view
					.findViewById(R.id.img_threepics_pic2);
			holder.threePicsImage3 = (ImageView) view
					.findViewById(R.id.img_threepics_pic3);
			holder.threePicsBottomText = (TextView) view
					.findViewById(R.id.tv_threepics_bottom);

			holder.bigPicLayout = (LinearLayout) view
					.findViewById(R.id.layout_bigpic);
			holder.bigPicImage = (ImageView) view
					.findViewById(R.id.img_bigpic_pic);
			holder.bigPicTitleText = (TextView) view
					.findViewById(R.id.tv_bigpic_title);
			holder.bigPicBottomText = (TextView) view
					.findViewById(R.id.tv_bigpic_bottom);
			view.setTag(holder);

		} else {
			holder = (SearchNewsHolder) view.getTag();
			// A recycled view without a holder tag is dropped and a new row is inflated in its
			// place, so the code below can always rely on a filled holder.
			if (holder == null) {
				holder = new SearchNewsHolder();
				view = inflater.inflate(layoutId, null);

				holder.noPicLayout = (LinearLayout) view
						.findViewById(R.id.layout_noPic);
				holder.noPicTitleText = (TextView) view
						.findViewById(R.id.tv_noPic_title);
				holder.noPicBottomText = (TextView) view
						.findViewById(R.id.tv_noPic_bottom);

				holder.onePicLayout = (LinearLayout) view
						.findViewById(R.id.layout_onepic);
				holder.onePicImage = (ImageView) view
						.findViewById(R.id.img_onepic);
				holder.onePicTitleText = (TextView) view
						.findViewById(R.id.tv_onepic_title);
				holder.onePicBottomText = (TextView) view
						.findViewById(R.id.tv_onepic_bottom);
				holder.onePicVideoIcon = (ImageView) view
						.findViewById(R.id.img_onepic_video_icon);// 单图里的视频ICON

				holder.threePicsLayout = (LinearLayout) view
						.findViewById(R.id.layout_threepics);
				holder.threePicsTitleText = (TextView) view
						.findViewById(R.id.tv_threepics_title);
				holder.threePicsImage1 = (ImageView) view
						.findViewById(R.id.img_threepics_pic1);
				holder.threePicsImage2 = (ImageView) view
						.findViewById(R.id.img_threepics_pic2);
				holder.threePicsImage3 = (ImageView) view
						.findViewById(R.id.img_threepics_pic3);
				holder.threePicsBottomText = (TextView) view
						.findViewById(R.id.tv_threepics_bottom);

				holder.bigPicLayout = (LinearLayout) view
						.findViewById(R.id.layout_bigpic);
				holder.bigPicImage = (ImageView) view
						.findViewById(R.id.img_bigpic_pic);
				holder.bigPicTitleText = (TextView) view
						.findViewById(R.id.tv_bigpic_title);
				holder.bigPicBottomText = (TextView) view
						.findViewById(R.id.tv_bigpic_bottom);
				view.setTag(holder);
			}
		}

		SearchNews item = items.get(position);
		// The bottom line is the type label, " | ", then the time, and column items also carry the
		// net name and two spaces; e.g. a column item with net name N and time T yields the column
		// label followed by " | N  T". A type matching no code yields just the time.
		StringBuffer tag = new StringBuffer();
		// 时间
		String time = DateUtils.formatRelativeDateTime(item.getTime());
		if (item.getType() == specialColumnType) {
			tag.append("专栏");// 判断卡片类型
			tag.append(" | ");
			tag.append(item.getNetname());
			tag.append("  ");
		} else if (item.getType() == informationType) {
			tag.append("资讯");// 判断卡片类型
			tag.append(" | ");
		} else if (item.getType() == galleryType) {
			tag.append("图库");// 判断卡片类型
			tag.append(" | ");
		} else if (item.getType() == videoType) {
			tag.append("视频");// 判断卡片类型
			tag.append(" | ");
		}
		tag.append(time);

		// Gallery items always use the big-picture layout, even when the image URL is blank. Each
		// branch sets all four layout visibilities because a recycled row may still show whichever
		// layout its previous item used.
		if (item.getType() == galleryType) {// 图库
			holder.noPicLayout.setVisibility(View.GONE);
			holder.bigPicLayout.setVisibility(View.VISIBLE);
			holder.onePicLayout.setVisibility(View.GONE);
			holder.threePicsLayout.setVisibility(View.GONE);

            // Mode 0 hands the URL to the image loader with the adapter's display options. Mode -1
            // shows only what the disk cache already holds, with the default_80_60 placeholder
            // when the cached file does not exist. Mode 1 loads normally when netState is 0 and
            // otherwise behaves like mode -1. Any other mode sets nothing on the image view.
            if(((SearchActivity)this.context).application.imageLoadMode ==0 ){
            	imageLoader.displayImage(item.getImageUrl(), holder.bigPicImage, displayOptions);
            }else if (((SearchActivity)this.context).application.imageLoadMode ==-1){
            	// getDiscCache().get returns the File the cache uses for this URL, and exists()
            	// tells whether it is already there; this path starts no load through the image
            	// loader.
            	File file = imageLoader.getDiscCache().get(item.getImageUrl());
    			if (!file.exists()) {
    				holder.bigPicImage.setImageResource(R.drawable.default_80_60);
    			} else {
    				holder.bigPicImage.setImageURI(Uri.fromFile(file));
    			}
            }else if (((SearchActivity)this.context).application.imageLoadMode == 1){
            	if(((SearchActivity)this.context).application.netState == 0){
            		imageLoader.displayImage(item.getImageUrl(), holder.bigPicImage, displayOptions);
            	}else{
            		File file = imageLoader.getDiscCache().get(item.getImageUrl());
                	if (!file.exists()) {
                		holder.bigPicImage.setImageResource(R.drawable.default_80_60);
                	} else {
                		holder.bigPicImage.setImageURI(Uri.fromFile(file));
                	}
            	}
            }

			holder.bigPicTitleText.setText(item.getTitle());
			holder.bigPicBottomText.setText(tag);

		} else if (item.getType() == informationType) {// 资讯
			String imgUrl = item.getImageUrl();
			if (StringUtils.isBlank(imgUrl)) {// 显示无图样式
				holder.noPicLayout.setVisibility(View.VISIBLE);
				holder.bigPicLayout.setVisibility(View.GONE);
				holder.onePicLayout.setVisibility(View.GONE);
				holder.threePicsLayout.setVisibility(View.GONE);
				holder.noPicTitleText.setText(item.getTitle());
				holder.noPicBottomText.setText(tag);
			} else {// 显示单图样式
				holder.noPicLayout.setVisibility(View.GONE);
				holder.bigPicLayout.setVisibility(View.GONE);
				holder.onePicLayout.setVisibility(View.VISIBLE);
				holder.threePicsLayout.setVisibility(View.GONE);

				// The video icon is shown only when the type equals the video code and hidden
				// otherwise, so a reused row never keeps it from an earlier video item.
				if (item.getType() == videoType) {// 视频
					holder.onePicVideoIcon.setVisibility(View.VISIBLE);
				} else {
					holder.onePicVideoIcon.setVisibility(View.GONE);
				}
                // Same three image modes as the gallery branch, here drawing into the one-picture
                // image view.
                if(((SearchActivity)this.context).application.imageLoadMode ==0 ){
                	imageLoader
    				.displayImage(imgUrl, holder.onePicImage, displayOptions);
                }else if (((SearchActivity)this.context).application.imageLoadMode ==-1){
                	File file = imageLoader.getDiscCache().get(imgUrl);
        			if (!file.exists()) {
        				holder.onePicImage.setImageResource(R.drawable.default_80_60);
        			} else {
        				holder.onePicImage.setImageURI(Uri.fromFile(file));
        			}
                }else if (((SearchActivity)this.context).application.imageLoadMode == 1){
                	if(((SearchActivity)this.context).application.netState == 0){
                		 imageLoader
                		.displayImage(imgUrl, holder.onePicImage, displayOptions);
                	}else{
                		File file = imageLoader.getDiscCache().get(imgUrl);
                    	if (!file.exists()) {
                    		holder.onePicImage.setImageResource(R.drawable.default_80_60);
                    	} else {
                    		holder.onePicImage.setImageURI(Uri.fromFile(file));
                    	}
                	}
                }
				holder.onePicTitleText.setText(item.getTitle());
				holder.onePicBottomText.setText(tag);
			}

		} else {// 专栏、视频等
			if (StringUtils.isBlank(item.getImageUrl())) {// 显示无图样式
				holder.noPicLayout.setVisibility(View.VISIBLE);
				holder.bigPicLayout.setVisibility(View.GONE);
				holder.onePicLayout.setVisibility(View.GONE);
				holder.threePicsLayout.setVisibility(View.GONE);
				holder.noPicTitleText.setText(item.getTitle());
				holder.noPicBottomText.setText(tag);

			} else {// 显示单图样式
				holder.noPicLayout.setVisibility(View.GONE);
				holder.bigPicLayout.setVisibility(View.GONE);
				holder.onePicLayout.setVisibility(View.VISIBLE);
				holder.threePicsLayout.setVisibility(View.GONE);

				// Within this branch video items get the video icon, while column and other types
				// have it hidden.
				if (item.getType() == videoType) {// 视频
					holder.onePicVideoIcon.setVisibility(View.VISIBLE);
				} else {
					holder.onePicVideoIcon.setVisibility(View.GONE);
				}
                // Identical mode handling to the branches above, keyed on the item's own image
                // URL.
                if(((SearchActivity)this.context).application.imageLoadMode ==0 ){
                	imageLoader
    				.displayImage(item.getImageUrl(), holder.onePicImage, displayOptions);
                }else if (((SearchActivity)this.context).application.imageLoadMode ==-1){
                	File file = imageLoader.getDiscCache().get(item.getImageUrl());
        			if (!file.exists()) {
        				holder.onePicImage.setImageResource(R.drawable.default_80_60);
        			} else {
        				holder.onePicImage.setImageURI(Uri.fromFile(file));
        			}
                }else if (((SearchActivity)this.context).application.imageLoadMode == 1){
                	if(((SearchActivity)this.context).application.netState == 0){
                		 imageLoader
                		.displayImage(item.getImageUrl(), holder.onePicImage, displayOptions);
                	}else{
                		File file = imageLoader.getDiscCache().get(item.getImageUrl());
                    	if (!file.exists()) {
                    		holder.onePicImage.setImageResource(R.drawable.default_80_60);
                    	} else {
                    		holder.onePicImage.setImageURI(Uri.fromFile(file));
                    	}
                	}
                }
				holder.onePicTitleText.setText(item.getTitle());
				holder.onePicBottomText.setText(tag);
			}
		}
		return view;
	}

	/**
	 * Holds the views of all four layouts for one row; for the three-picture group getView touches
	 * only the visibility, and it hides that group in every branch.
	 */
	public class SearchNewsHolder {
		public LinearLayout noPicLayout;// 无图布局
		public TextView noPicTitleText;
		public TextView noPicBottomText;

		public LinearLayout onePicLayout;// 一张图布局
		public ImageView onePicImage;
		public TextView onePicTitleText;
		public TextView onePicBottomText;
		public ImageView onePicVideoIcon;

		public LinearLayout threePicsLayout;// 三张图布局
		public TextView threePicsTitleText;
		public TextView threePicsBottomText;
		public ImageView threePicsImage1;
		public ImageView threePicsImage2;
		public ImageView threePicsImage3;

		public LinearLayout bigPicLayout;// 图库大图布局
		public ImageView bigPicImage;
		public TextView bigPicTitleText;
		public TextView bigPicBottomText;
	}
}
