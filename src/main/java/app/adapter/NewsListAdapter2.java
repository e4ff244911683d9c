/*
 * Binds a list of SpecialColumnNews items to news rows, using the inflater, layoutId, items,
 * imageLoader and displayOptions it inherits from ImageListAdapter. Each row inflates one layout
 * holding four alternative sub-layouts, and getView shows exactly one of them: the text-only block
 * when the item has no picture, otherwise the single-image block. Whether the image is fetched or
 * only read from the disc cache depends on the imageLoadMode and netState fields of the
 * application object reached through the hosting activity. That makes a MainActivity context a
 * precondition.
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
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.entity.SpecialColumnNews;

import app.base.ImageListAdapter;
import app.util.DateUtils;
import app.util.StringUtils;

import java.io.File;
import java.util.List;

public class NewsListAdapter2 extends ImageListAdapter<SpecialColumnNews> {

	public NewsListAdapter2(Context context, List<SpecialColumnNews> items,
			int layoutId, int imageOptionsId) {
		super(context, items, layoutId, imageOptionsId);
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		// Every sub-view of every variant is looked up once per inflated row and kept in the
		// holder, so a recycled row can switch between the text-only and one-image variants
		// without further lookups.
		NewsViewHolder vh = null;
		if (view == null) {
			vh = new NewsViewHolder();
			view = inflater.inflate(this.layoutId, null);
			vh.noPicLayout = (LinearLayout) view
					.findViewById(R.id.layout_noPic);
			vh.noPicTitle = (TextView) view.findViewById(R.id.tv_noPic_title);
			vh.noPicBottom = (TextView) view.findViewById(R.id.tv_noPic_bottom);
			vh.noPicReps = (TextView) view.findViewById(R.id.tv_noPic_reps);

			vh.onePicLayout = (LinearLayout) view
					.findViewById(R.id.layout_onepic);
			vh.onePicImage = (ImageView) view.findViewById(R.id.img_onepic);
			vh.onePicTitle = (TextView) view.findViewById(R.id.tv_onepic_title);
			vh.onePicBottom = (TextView) view
					.findViewById(R.id.tv_onepic_bottom);
			vh.onePicReps = (TextView) view.findViewById(R.id.tv_onepic_reps);
			vh.onePicVideoIcon = (ImageView) view
					.findViewById(R.id.img_onepic_video_icon);

			vh.threePicsLayout = (LinearLayout) view
					.findViewById(R.id.layout_threepics);
			vh.threePicsTitle = (TextView) view
					.findViewById(R.id.tv_threepics_title);
			vh.threePicsImage1 = (ImageView) view
					.findViewById(R.id.img_threepics_pic1);
			vh.threePicsImage2 = (ImageView) view
					.findViewById(R.id.img_threepics_pic2);
			vh.threePicsImage3 = (ImageView) view
					.findViewById(R.id.img_threepics_pic3);
			vh.threePicsBottom = (TextView) view
					.findViewById(R.id.tv_threepics_bottom);
			vh.threePicsReps = (TextView) view
					.findViewById(R.id.tv_threepics_reps);

			vh.bigPicLayout = (LinearLayout) view
					.findViewById(R.id.layout_bigpic);
			vh.bigPicImage = (ImageView) view.findViewById(R.id.img_bigpic_pic);
			vh.bigPicTitle = (TextView) view.findViewById(R.id.tv_bigpic_title);
			vh.bigPicBottom = (TextView) view
					.findViewById(R.id.tv_bigpic_bottom);
			vh.bigPicReps = (TextView) view.findViewById(R.id.tv_bigpic_reps);

			view.setTag(vh);
		} else {
			vh = (NewsViewHolder) view.getTag();
			// A recycled view that carries no holder tag is discarded, and a fresh row is inflated
			// and tagged exactly as in the first branch.
			if (vh == null) {
				vh = new NewsViewHolder();
				view = inflater.inflate(this.layoutId, null);
				vh.noPicLayout = (LinearLayout) view
						.findViewById(R.id.layout_noPic);
				vh.noPicTitle = (TextView) view
						.findViewById(R.id.tv_noPic_title);
				vh.noPicBottom = (TextView) view
						.findViewById(R.id.tv_noPic_bottom);
				vh.noPicReps = (TextView) view.findViewById(R.id.tv_noPic_reps);

				vh.onePicLayout = (LinearLayout) view
						.findViewById(R.id.layout_onepic);
				vh.onePicImage = (ImageView) view.findViewById(R.id.img_onepic);
				vh.onePicTitle = (TextView) view
						.findViewById(R.id.tv_onepic_title);
				vh.onePicBottom = (TextView) view
						.findViewById(R.id.tv_onepic_bottom);
				vh.onePicReps = (TextView) view.findViewById(R.id.tv_onepic_reps);
				vh.onePicVideoIcon = (ImageView) view
						.findViewById(R.id.img_onepic_video_icon);

				vh.threePicsLayout = (LinearLayout) view
						.findViewById(R.id.layout_threepics);
				vh.threePicsTitle = (TextView) view
						.findViewById(R.id.tv_threepics_title);
				vh.threePicsImage1 = (ImageView) view
						.findViewById(R.id.img_threepics_pic1);
				vh.threePicsImage2 = (ImageView) view
						.findViewById(R.id.img_threepics_pic2);
				vh.threePicsImage3 = (ImageView) view
						.findViewById(R.id.img_threepics_pic3);
				vh.threePicsBottom = (TextView) view
						.findViewById(R.id.tv_threepics_bottom);
				vh.threePicsReps = (TextView) view
						.findViewById(R.id.tv_threepics_reps);

				vh.bigPicLayout = (LinearLayout) view
						.findViewById(R.id.layout_bigpic);
				vh.bigPicImage = (ImageView) view
						.findViewById(R.id.img_bigpic_pic);
				vh.bigPicTitle = (TextView) view
						.findViewById(R.id.tv_bigpic_title);
				vh.bigPicBottom = (TextView) view
						.findViewById(R.id.tv_bigpic_bottom);
				vh.bigPicReps = (TextView) view.findViewById(R.id.tv_bigpic_reps);
				view.setTag(vh);
			}
		}

		SpecialColumnNews newsListBean = items.get(position);
		// 时间
		String timeInterval = DateUtils.formatIsoRelative(newsListBean
				.getAddtime());
		// The bottom line is the net name, two spaces, and then whatever
		// DateUtils.formatIsoRelative returns for the add time.
		StringBuffer buffer = new StringBuffer();
		buffer.append(newsListBean.getNetname()).append("  ")
				.append(timeInterval);
		// 评论数
		int repTotal = newsListBean.getCmtNum();

		// Each branch sets the visibility of every block because the row may be recycled from an
		// item of the other kind; the three-picture and big-picture blocks stay hidden in both
		// branches.
		if (StringUtils.isEmpty(newsListBean.getPic())) {
			// 无图
			vh.noPicLayout.setVisibility(View.VISIBLE);
			vh.bigPicLayout.setVisibility(View.GONE);
			vh.onePicLayout.setVisibility(View.GONE);
			vh.threePicsLayout.setVisibility(View.GONE);
			vh.noPicTitle.setText(newsListBean.getNewtopic());
			vh.noPicBottom.setText(buffer);
			// Only a positive comment count shows the badge; for example, 12 becomes the text
			// "12", while 0 or a negative count hides the view.
			if (repTotal > 0) {
				vh.noPicReps.setVisibility(View.VISIBLE);
				vh.noPicReps.setText(repTotal + "");
			} else {
				vh.noPicReps.setVisibility(View.GONE);
			}
		} else {
			// When the item has a picture, the one-image block is used, whatever else the item
			// holds.
			vh.noPicLayout.setVisibility(View.GONE);
			vh.threePicsLayout.setVisibility(View.GONE);
			vh.bigPicLayout.setVisibility(View.GONE);
			vh.onePicLayout.setVisibility(View.VISIBLE);
			//视频显示小图标
			if (newsListBean.getCtype() == 23) {
				vh.onePicVideoIcon.setVisibility(View.VISIBLE);
			} else {
				vh.onePicVideoIcon.setVisibility(View.GONE);
			}
			if (repTotal > 0) {
				vh.onePicReps.setVisibility(View.VISIBLE);
				vh.onePicReps.setText(repTotal + "");
			} else {
				vh.onePicReps.setVisibility(View.GONE);
			}

			// Mode 0 always loads the picture through imageLoader with the inherited
			// displayOptions. Mode -1 only uses a file already in the disc cache and otherwise
			// shows the default_80_60 drawable. Mode 1 chooses between those two behaviours by
			// netState. For any other mode value, the image view is left as it was.
			if (((MainActivity) context).application.imageLoadMode == 0) {
				imageLoader.displayImage(newsListBean.getPic(),
						vh.onePicImage, displayOptions);
			} else if (((MainActivity) context).application.imageLoadMode == -1) {
				// The disc cache maps the picture URL to a local File; the row shows that file
				// directly only if it exists on disk.
				File imageFile1 = imageLoader.getDiscCache().get(
						newsListBean.getPic());
				if (!imageFile1.exists()) {
					vh.onePicImage.setImageResource(R.drawable.default_80_60);
				} else {
					vh.onePicImage.setImageURI(Uri.fromFile(imageFile1));
				}
			} else if (((MainActivity) context).application.imageLoadMode == 1) {
				// With netState 0 the image is loaded like mode 0; any other state falls back to
				// the cache-only path of mode -1.
				if (((MainActivity) context).application.netState == 0) {
					imageLoader.displayImage(newsListBean.getPic(),
							vh.onePicImage, displayOptions);
				} else {
					File imageFile1 = imageLoader.getDiscCache().get(
							newsListBean.getPic());
					if (!imageFile1.exists()) {
						vh.onePicImage
								.setImageResource(R.drawable.default_80_60);
					} else {
						vh.onePicImage
								.setImageURI(Uri.fromFile(imageFile1));
					}
				}
			}
			vh.onePicTitle.setText(newsListBean.getNewtopic());
			vh.onePicBottom.setText(buffer);
		}
		return view;
	}

	/**
	 * Holds direct references to the views of all four row variants, so getView can toggle and
	 * fill them without searching the row's view tree again.
	 */
	public class NewsViewHolder {
		public LinearLayout noPicLayout;
		public TextView noPicTitle;
		public TextView noPicBottom;
		public TextView noPicReps;

		public LinearLayout onePicLayout;
		public ImageView onePicImage;
		public TextView onePicTitle;
		public TextView onePicBottom;
		public TextView onePicReps;
		public ImageView onePicVideoIcon;

		public LinearLayout threePicsLayout;
		public TextView threePicsTitle;
		public ImageView threePicsImage1;
		public ImageView threePicsImage2;
		public ImageView threePicsImage3;
		public TextView threePicsBottom;
		public TextView threePicsReps;

		public LinearLayout bigPicLayout;
		public ImageView bigPicImage;
		public TextView bigPicTitle;
		public TextView bigPicBottom;
		public TextView bigPicReps;
	}
}
