/*
 * Renders TopNews items as list rows that each hold five alternative layouts in one inflated view:
 * ad, big gallery picture, text only, one picture and three pictures. getView picks one layout
 * from the item's ctype and image fields and hides the others, because a recycled row may still
 * show the layout of its previous item. Images load through the inherited imageLoader under the
 * MainActivity application's imageLoadMode and netState, with a placeholder drawable when only the
 * disk cache may be used and it has no file. A tap on an ad's close area is passed to the supplied
 * Handler as a message.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.ImageListAdapter;
import app.util.DateUtils;
import app.util.StringUtils;

import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.entity.TopNews;

import java.io.File;
import java.util.List;

public class NewsAdapter extends ImageListAdapter<TopNews> {
	/**
	 * Holds every child view of all five layouts, since any recycled row may be asked to show any
	 * of them.
	 */
	public class NewsViewHolder {
		public LinearLayout noPicLayout;
		public TextView noPicTitleText;
		public TextView noPicBottomText;
		public TextView noPicRepsText;

		public LinearLayout onePicLayout;//一张图片
		public ImageView onePicImage;
		public TextView onePicTitleText;
		public TextView onePicBottomText;
		public TextView onePicRepsText;
		public ImageView onePicVideoIcon;

		public LinearLayout threePicsLayout;//三张图片
		public TextView threePicsTitleText;
		public ImageView threePicsImage1;
		public ImageView threePicsImage2;
		public ImageView threePicsImage3;
		public TextView threePicsBottomText;
		public TextView threePicsRepsText;

		public LinearLayout bigPicLayout;

		public ImageView bigPicImage;
		public TextView bigPicTitleText;
		public TextView bigPicBottomText;
		public TextView bigPicRepsText;

		public LinearLayout advLayout;//广告
		public TextView advTitleText;
		public ImageView advImage;
		public TextView advBottomText;
		public LinearLayout advCloseLayout;//广告
	}

	/**
	 * The ctype codes come from TopNews.EnumCtype, so getView's branches follow whatever integers
	 * that enum assigns.
	 */
	private static final int TYPE_INFORMATION = TopNews.EnumCtype.INFORMATION
			.getValue();
	private static final int TYPE_GALLERY = TopNews.EnumCtype.GALLERY.getValue();
	private static final int TYPE_VIDEO = TopNews.EnumCtype.VIDEO.getValue();
	private static final int TYPE_SPECIAL_COLUMN = TopNews.EnumCtype.SPECIALCOLUMN
			.getValue();
	private static final int TYPE_ADV = TopNews.EnumCtype.ADV.getValue();

	/**
	 * Receives the message sent when an ad's close area is tapped; it must be non-null before an
	 * ad row is clicked.
	 */
	private Handler handler;

	public NewsAdapter(Context context, List<TopNews> datas, int layoutId,
			int resource, Handler handler) {
		super(context, datas, layoutId, resource);
		this.handler = handler;
	}

	/**
	 * position is final because the ad close listener captures it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NewsViewHolder holder = null;
		if (convertView == null) {
			holder = new NewsViewHolder();
			convertView = inflater.inflate(layoutId, null);

			holder.noPicLayout = (LinearLayout) convertView.findViewById(R.id.layout_noPic);
			holder.noPicTitleText = (TextView) convertView.findViewById(R.id.tv_noPic_title);//一标题
			holder.noPicBottomText = (TextView) convertView.findViewById(R.id.tv_noPic_bottom);//一时间
			holder.noPicRepsText = (TextView) convertView.findViewById(R.id.tv_noPic_reps);//一回复量

			holder.onePicLayout = (LinearLayout) convertView.findViewById(R.id.layout_onepic);
			holder.onePicImage = (ImageView) convertView.findViewById(R.id.img_onepic);//二图片
			holder.onePicTitleText = (TextView) convertView.findViewById(R.id.tv_onepic_title);//二标题
			holder.onePicBottomText = (TextView) convertView.findViewById(R.id.tv_onepic_bottom);//二时间
			holder.onePicRepsText = (TextView) convertView.findViewById(R.id.tv_onepic_reps);//二回复量
			holder.onePicVideoIcon = (ImageView) convertView.findViewById(R.id.img_onepic_video_icon);//二视频Icon

			holder.threePicsLayout = (LinearLayout) convertView.findViewById(R.id.layout_threepics);
			holder.threePicsTitleText = (TextView) convertView.findViewById(R.id.tv_threepics_title);//三标题
			holder.threePicsImage1 = (ImageView) convertView.findViewById(R.id.img_threepics_pic1);//三图片1
			holder.threePicsImage2 = (ImageView) convertView.findViewById(R.id.img_threepics_pic2);//三图片2
			holder.threePicsImage3 = (ImageView) convertView.findViewById(R.id.img_threepics_pic3);//三图片3
			holder.threePicsBottomText = (TextView) convertView.findViewById(R.id.tv_threepics_bottom);//三时间
			holder.threePicsRepsText = (TextView) convertView.findViewById(R.id.tv_threepics_reps);//三回复量

			holder.bigPicLayout = (LinearLayout) convertView.findViewById(R.id.layout_bigpic);

			holder.bigPicImage = (ImageView) convertView.findViewById(R.id.img_bigpic_pic);
			holder.bigPicTitleText = (TextView) convertView.findViewById(R.id.tv_bigpic_title);
			holder.bigPicBottomText = (TextView) convertView.findViewById(R.id.tv_bigpic_bottom);
			holder.bigPicRepsText = (TextView) convertView.findViewById(R.id.tv_bigpic_reps);

			holder.advLayout = (LinearLayout) convertView.findViewById(R.id.layout_adv);
			holder.advTitleText = (TextView) convertView.findViewById(R.id.tv_adv_title);//广告 图片标题
			holder.advImage = (ImageView) convertView.findViewById(R.id.img_adv_pic);//广告图片
			holder.advBottomText = (TextView) convertView.findViewById(R.id.tv_adv_bottom);
			holder.advCloseLayout = (LinearLayout) convertView.findViewById(R.id.img_adv_close);
			convertView.setTag(holder);

		} else {
			holder = (NewsViewHolder) convertView.getTag();
			// A recycled view without a tag is swapped for a newly inflated one, keeping the
			// holder and the returned view in step.
			if (holder == null) {
				holder = new NewsViewHolder();
				convertView = inflater.inflate(layoutId, null);

				holder.noPicLayout = (LinearLayout) convertView.findViewById(R.id.layout_noPic);
				holder.noPicTitleText = (TextView) convertView.findViewById(R.id.tv_noPic_title);//一标题
				holder.noPicBottomText = (TextView) convertView.findViewById(R.id.tv_noPic_bottom);//一时间
				holder.noPicRepsText = (TextView) convertView.findViewById(R.id.tv_noPic_reps);//一回复量

				holder.onePicLayout = (LinearLayout) convertView.findViewById(R.id.layout_onepic);
				holder.onePicImage = (ImageView) convertView.findViewById(R.id.img_onepic);//二图片
				holder.onePicTitleText = (TextView) convertView.findViewById(R.id.tv_onepic_title);//二标题
				holder.onePicBottomText = (TextView) convertView.findViewById(R.id.tv_onepic_bottom);//二时间
				holder.onePicRepsText = (TextView) convertView.findViewById(R.id.tv_onepic_reps);//二回复量
				holder.onePicVideoIcon = (ImageView) convertView.findViewById(R.id.img_onepic_video_icon);//二视频Icon

				holder.threePicsLayout = (LinearLayout) convertView.findViewById(R.id.layout_threepics);
				holder.threePicsTitleText = (TextView) convertView.findViewById(R.id.tv_threepics_title);//三标题
				holder.threePicsImage1 = (ImageView) convertView.findViewById(R.id.img_threepics_pic1);//三图片1
				holder.threePicsImage2 = (ImageView) convertView.findViewById(R.id.img_threepics_pic2);//三图片2
				holder.threePicsImage3 = (ImageView) convertView.findViewById(R.id.img_threepics_pic3);//三图片3
				holder.threePicsBottomText = (TextView) convertView.findViewById(R.id.tv_threepics_bottom);//三时间
				holder.threePicsRepsText = (TextView) convertView.findViewById(R.id.tv_threepics_reps);//三回复量

				holder.bigPicLayout = (LinearLayout) convertView.findViewById(R.id.layout_bigpic);

				holder.bigPicImage = (ImageView) convertView.findViewById(R.id.img_bigpic_pic);
				holder.bigPicTitleText = (TextView) convertView.findViewById(R.id.tv_bigpic_title);
				holder.bigPicBottomText = (TextView) convertView.findViewById(R.id.tv_bigpic_bottom);
				holder.bigPicRepsText = (TextView) convertView.findViewById(R.id.tv_bigpic_reps);

				holder.advLayout = (LinearLayout) convertView.findViewById(R.id.layout_adv);

				holder.advTitleText = (TextView) convertView.findViewById(R.id.tv_adv_title);//广告 图片标题
				holder.advImage = (ImageView) convertView.findViewById(R.id.img_adv_pic);//广告图片
				holder.advBottomText = (TextView) convertView.findViewById(R.id.tv_adv_bottom);
				holder.advCloseLayout = (LinearLayout) convertView.findViewById(R.id.img_adv_close);
				convertView.setTag(holder);
			}
		}

		TopNews news = items.get(position);

		// Ad rows are handled first and return early, so they never build the source and time line
		// used by the other types.
		if (news.getCtype() == TYPE_ADV) {

			holder.noPicLayout.setVisibility(View.GONE);
			holder.bigPicLayout.setVisibility(View.GONE);
			holder.onePicLayout.setVisibility(View.GONE);
			holder.threePicsLayout.setVisibility(View.GONE);
			holder.advLayout.setVisibility(View.VISIBLE);

			// The context must be a MainActivity, or this cast throws ClassCastException.
			if (((MainActivity) context).application.imageLoadMode == 0) {
				imageLoader.displayImage(news.getImageUrl(), holder.advImage, displayOptions);
			} else if (((MainActivity) context).application.imageLoadMode == -1) {// 仅用磁盘缓存
				// The file is the cache location for the URL and may not exist yet, which the
				// exists check turns into the default_80_60 placeholder.
				File cacheDir = imageLoader.getDiscCache().get(news.getImageUrl());
				if (!cacheDir.exists()) {
					holder.advImage.setImageResource(R.drawable.default_80_60);
				} else {
					holder.advImage.setImageURI(Uri.fromFile(cacheDir));
				}
			} else if (((MainActivity) context).application.imageLoadMode == 1) {// netState 为 0 时才联网加载
				if (((MainActivity) context).application.netState == 0) {
					imageLoader.displayImage(news.getImageUrl(), holder.advImage, displayOptions);
				} else {
					File cacheDir =  imageLoader.getDiscCache().get(news.getImageUrl());
					if (!cacheDir.exists()) {
						holder.advImage.setImageResource(R.drawable.default_80_60);
					} else {
						holder.advImage.setImageURI(Uri.fromFile(cacheDir));
					}
				}
			}

			if (StringUtils.isEmpty(news.getTitle())) {
				holder.advTitleText.setVisibility(View.GONE);
			} else {
				holder.advTitleText.setVisibility(View.VISIBLE);
				holder.advTitleText.setText(news.getTitle());
			}

			// A new listener is set on every bind so that a recycled row reports its current
			// position, not the one it first showed.
			holder.advCloseLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The message carries code 15 in what and the boxed row position in obj; the
					// receiving Handler decides what to do with it.
					Message msg = Message.obtain();
					msg.what = 15;
					msg.obj = position;
					handler.sendMessage(msg);
				}
			});

			holder.advBottomText.setText(news.getAdMemo());

			return convertView;
		} else {
			// Must be hidden for every non-ad item, because a recycled row may have been an ad row
			// last time.
			holder.advLayout.setVisibility(View.GONE);
		}

		// Builds the bottom line as an optional type label and " | ", then the source with two
		// spaces, then the relative time; for an information item with yetai "A", source "B" and
		// time t it reads "A | B  t", and with both empty it is just t.
		StringBuffer buffer = new StringBuffer();

		String time = DateUtils.formatIsoRelative(news.getPubTime());
		if (news.getCtype() == TYPE_SPECIAL_COLUMN) {
			buffer.append("专栏");
			buffer.append(" | ");
		} else if (news.getCtype() == TYPE_INFORMATION) {
			if (!StringUtils.isEmpty(news.getYetai())) {
				buffer.append(news.getYetai());
				buffer.append(" | ");
			}
		} else if (news.getCtype() == TYPE_GALLERY) {
			buffer.append("图库");
			buffer.append(" | ");
		} else if (news.getCtype() == TYPE_VIDEO) {
			buffer.append("视频");
			buffer.append(" | ");
		}
		if (!StringUtils.isEmpty(news.getFrom())) {
			buffer.append(news.getFrom());
			buffer.append("  ");
		}
		buffer.append(time);

		// A comment count of zero or less hides the count view in each layout below.
		int replays = news.getCmtNum();

		// Gallery items always use the big picture layout, even when their image URL is empty.
		if (news.getCtype() == TYPE_GALLERY) {
			holder.noPicLayout.setVisibility(View.GONE);
			holder.bigPicLayout.setVisibility(View.VISIBLE);
			holder.onePicLayout.setVisibility(View.GONE);
			holder.threePicsLayout.setVisibility(View.GONE);

			if (replays > 0) {
				holder.bigPicRepsText.setVisibility(View.VISIBLE);
				holder.bigPicRepsText.setText(replays + "");
			} else {
				holder.bigPicRepsText.setVisibility(View.GONE);
			}

			if (((MainActivity) context).application.imageLoadMode == 0) {
				imageLoader.displayImage(news.getImageUrl(), holder.bigPicImage, displayOptions);
			} else if (((MainActivity) context).application.imageLoadMode == -1) {// 仅用磁盘缓存
				File cacheDir = imageLoader.getDiscCache().get(news.getImageUrl());
				if (!cacheDir.exists()) {
					holder.bigPicImage.setImageResource(R.drawable.default_80_60);
				} else {
					holder.bigPicImage.setImageURI(Uri.fromFile(cacheDir));
				}
			} else if (((MainActivity) context).application.imageLoadMode == 1) {// netState 为 0 时才联网加载
				if (((MainActivity) context).application.netState == 0) {
					imageLoader.displayImage(news.getImageUrl(), holder.bigPicImage, displayOptions);
				} else {
					File cacheDir =  imageLoader.getDiscCache().get(news.getImageUrl());
					if (!cacheDir.exists()) {
						holder.bigPicImage.setImageResource(R.drawable.default_80_60);
					} else {
						holder.bigPicImage.setImageURI(Uri.fromFile(cacheDir));
					}
				}
			}

			holder.bigPicTitleText.setText(news.getTitle());
			holder.bigPicBottomText.setText(buffer);
		} else if (news.getCtype() == TYPE_INFORMATION) {

			String oneImageUrl = news.getImageUrl();
			// The picture list holds several URLs joined by "|", which decides between the
			// three-picture and one-picture layouts.
			String threeImageUrl = news.getPicList();

			// Text only when neither the single image nor the picture list has a value.
			if (StringUtils.isEmpty(oneImageUrl) && StringUtils.isEmpty(threeImageUrl)) {
				holder.noPicLayout.setVisibility(View.VISIBLE);
				holder.bigPicLayout.setVisibility(View.GONE);
				holder.onePicLayout.setVisibility(View.GONE);
				holder.threePicsLayout.setVisibility(View.GONE);

				holder.noPicTitleText.setText(news.getTitle());
				holder.noPicBottomText.setText(buffer);
				if (replays > 0) {
					holder.noPicRepsText.setVisibility(View.VISIBLE);
					holder.noPicRepsText.setText(replays + "");
				} else {
					holder.noPicRepsText.setVisibility(View.GONE);
				}

			} else if (!StringUtils.isEmpty(threeImageUrl) && threeImageUrl.split("\\|").length == 3) {
				holder.noPicLayout.setVisibility(View.GONE);
				holder.bigPicLayout.setVisibility(View.GONE);
				holder.onePicLayout.setVisibility(View.GONE);
				holder.threePicsLayout.setVisibility(View.VISIBLE);

				if (replays > 0) {
					holder.threePicsRepsText.setVisibility(View.VISIBLE);
					holder.threePicsRepsText.setText(replays + "");
				} else {
					holder.threePicsRepsText.setVisibility(View.GONE);
				}
				String[] strs = threeImageUrl.split("\\|");
				holder.threePicsTitleText.setText(news.getTitle());
				holder.threePicsBottomText.setText(buffer);

				if (((MainActivity) context).application.imageLoadMode == 0) {
					imageLoader.displayImage(strs[0], holder.threePicsImage1, displayOptions);
					imageLoader.displayImage(strs[1], holder.threePicsImage2, displayOptions);
					imageLoader.displayImage(strs[2], holder.threePicsImage3, displayOptions);
				} else if (((MainActivity) context).application.imageLoadMode == -1) {// 仅用磁盘缓存
					// Each of the three URLs is checked on its own, so any picture missing from
					// the cache gets the placeholder while the others still show.
					File cacheDir = imageLoader.getDiscCache().get(strs[0]);
					File cacheDir2 =  imageLoader.getDiscCache().get(strs[1]);
					File cacheDir3 = imageLoader.getDiscCache().get(strs[2]);
					if (!cacheDir.exists()) {
						holder.threePicsImage1.setImageResource(R.drawable.default_80_60);
					} else {
						holder.threePicsImage1.setImageURI(Uri.fromFile(cacheDir));
					}
					if (!cacheDir2.exists()) {
						holder.threePicsImage2.setImageResource(R.drawable.default_80_60);
					} else {
						holder.threePicsImage2.setImageURI(Uri.fromFile(cacheDir2));
					}
					if (!cacheDir3.exists()) {
						holder.threePicsImage3.setImageResource(R.drawable.default_80_60);
					} else {
						holder.threePicsImage3.setImageURI(Uri.fromFile(cacheDir3));
					}
				} else if (((MainActivity) context).application.imageLoadMode == 1) {// netState 为 0 时才联网加载

					if (((MainActivity) context).application.netState == 0) {
						imageLoader.displayImage(strs[0], holder.threePicsImage1, displayOptions);
						imageLoader.displayImage(strs[1], holder.threePicsImage2, displayOptions);
						imageLoader.displayImage(strs[2], holder.threePicsImage3, displayOptions);
					} else {
						File cacheDir =  imageLoader.getDiscCache().get(strs[0]);
						File cacheDir2 = imageLoader.getDiscCache().get(strs[1]);
						File cacheDir3 = imageLoader.getDiscCache().get(strs[2]);
						if (!cacheDir.exists()) {
							holder.threePicsImage1.setImageResource(R.drawable.default_80_60);
						} else {
							holder.threePicsImage1.setImageURI(Uri.fromFile(cacheDir));
						}
						if (!cacheDir2.exists()) {
							holder.threePicsImage2.setImageResource(R.drawable.default_80_60);
						} else {
							holder.threePicsImage2.setImageURI(Uri.fromFile(cacheDir2));
						}
						if (!cacheDir3.exists()) {
							holder.threePicsImage3.setImageResource(R.drawable.default_80_60);
						} else {
							holder.threePicsImage3.setImageURI(Uri.fromFile(cacheDir3));
						}
					}
				}
			} else {
				holder.noPicLayout.setVisibility(View.GONE);
				holder.bigPicLayout.setVisibility(View.GONE);
				holder.onePicLayout.setVisibility(View.VISIBLE);
				holder.threePicsLayout.setVisibility(View.GONE);

				if (news.getCtype() == TYPE_VIDEO) {
					holder.onePicVideoIcon.setVisibility(View.VISIBLE);
				} else {
					holder.onePicVideoIcon.setVisibility(View.GONE);
				}

				if (replays > 0) {
					holder.onePicRepsText.setVisibility(View.VISIBLE);
					holder.onePicRepsText.setText(replays + "");
				} else {
					holder.onePicRepsText.setVisibility(View.GONE);
				}

				if (((MainActivity) context).application.imageLoadMode == 0) {
					imageLoader.displayImage(oneImageUrl, holder.onePicImage, displayOptions);
				} else if (((MainActivity) context).application.imageLoadMode == -1) {// 仅用磁盘缓存
					File cacheDir =  imageLoader.getDiscCache().get(oneImageUrl);
					if (!cacheDir.exists()) {
						holder.onePicImage.setImageResource(R.drawable.default_80_60);
					} else {
						holder.onePicImage.setImageURI(Uri.fromFile(cacheDir));
					}
				} else if (((MainActivity) context).application.imageLoadMode == 1) {// netState 为 0 时才联网加载
					if (((MainActivity) context).application.netState == 0) {
						imageLoader.displayImage(oneImageUrl, holder.onePicImage, displayOptions);
					} else {
						File cacheDir =  imageLoader.getDiscCache().get(oneImageUrl);
						if (!cacheDir.exists()) {
							holder.onePicImage.setImageResource(R.drawable.default_80_60);
						} else {
							holder.onePicImage.setImageURI(Uri.fromFile(cacheDir));
						}
					}
				}

				holder.onePicTitleText.setText(news.getTitle());
				holder.onePicBottomText.setText(buffer);
			}
		} else {
			if (StringUtils.isEmpty(news.getImageUrl())) {
				holder.noPicLayout.setVisibility(View.VISIBLE);
				holder.bigPicLayout.setVisibility(View.GONE);
				holder.onePicLayout.setVisibility(View.GONE);
				holder.threePicsLayout.setVisibility(View.GONE);

				holder.noPicTitleText.setText(news.getTitle());
				holder.noPicBottomText.setText(buffer);
				if (replays > 0) {
					holder.noPicRepsText.setVisibility(View.VISIBLE);
					holder.noPicRepsText.setText(replays + "");
				} else {
					holder.noPicRepsText.setVisibility(View.GONE);
				}

			} else {
				holder.noPicLayout.setVisibility(View.GONE);
				holder.bigPicLayout.setVisibility(View.GONE);
				holder.onePicLayout.setVisibility(View.VISIBLE);
				holder.threePicsLayout.setVisibility(View.GONE);

				// The video icon overlays the single picture only for video items and is hidden
				// otherwise, since the view may be recycled from a video row.
				if (news.getCtype() == TYPE_VIDEO) {
					holder.onePicVideoIcon.setVisibility(View.VISIBLE);
				} else {
					holder.onePicVideoIcon.setVisibility(View.GONE);
				}

				if (replays > 0) {
					holder.onePicRepsText.setVisibility(View.VISIBLE);
					holder.onePicRepsText.setText(replays + "");
				} else {
					holder.onePicRepsText.setVisibility(View.GONE);
				}

				// Same three-way image loading as the other layouts: mode 0 always loads, -1 uses
				// only the disk cache, and 1 loads from the network only when netState is 0.
				if (((MainActivity) context).application.imageLoadMode == 0) {
					imageLoader.displayImage(news.getImageUrl(), holder.onePicImage, displayOptions);
				} else if (((MainActivity) context).application.imageLoadMode == -1) {// 仅用磁盘缓存
					File cacheDir =  imageLoader.getDiscCache().get(news.getImageUrl());
					if (!cacheDir.exists()) {
						holder.onePicImage.setImageResource(R.drawable.default_80_60);
					} else {
						holder.onePicImage.setImageURI(Uri.fromFile(cacheDir));
					}
				} else if (((MainActivity) context).application.imageLoadMode == 1) {// netState 为 0 时才联网加载
					if (((MainActivity) context).application.netState == 0) {
						imageLoader.displayImage(news.getImageUrl(), holder.onePicImage, displayOptions);
					} else {
						File cacheDir =  imageLoader.getDiscCache().get(news.getImageUrl());
						if (!cacheDir.exists()) {
							holder.onePicImage.setImageResource(R.drawable.default_80_60);
						} else {
							holder.onePicImage.setImageURI(Uri.fromFile(cacheDir));
						}
					}
				}

				holder.onePicTitleText.setText(news.getTitle());
				holder.onePicBottomText.setText(buffer);
			}
		}

		// Every non-ad path ends here with exactly one of the four content layouts visible.
		return convertView;
	}
}
