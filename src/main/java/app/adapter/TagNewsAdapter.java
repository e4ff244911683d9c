/*
 * Builds each row of a news list from TagNews items, reusing recycled row views through a
 * ViewHolder kept in the view's tag. getView picks one of four row layouts (no picture, one
 * picture, three pictures, big picture) from the item's content type and image fields, shows it
 * and hides the other three. When listStyle is "3" it also shows a numbered rank badge and the
 * read count. Images come either through the inherited image loader or straight from its disk
 * cache, depending on the hosting MainActivity's application-wide imageLoadMode and netState.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.ImageListAdapter;
import app.util.DateUtils;
import app.util.StringUtils;

import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.entity.TagNews;
import com.beldevo.client.entity.TopNews;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Relies on state inherited from ImageListAdapter: items, inflater, layoutId, imageLoader,
 * displayOptions and context; context must be a MainActivity, because getView casts it to reach
 * the application settings.
 */
public class TagNewsAdapter extends ImageListAdapter<TagNews> {

	/**
	 * Content-type codes read once from TopNews.EnumCtype, so getView compares plain ints against
	 * tagNews.getCtype().
	 */
	private static final int informationType = TopNews.EnumCtype.INFORMATION
			.getValue();
	private static final int galleryType = TopNews.EnumCtype.GALLERY.getValue();
	private static final int videoType = TopNews.EnumCtype.VIDEO.getValue();
	private static final int specialColumnType = TopNews.EnumCtype.SPECIALCOLUMN
			.getValue();
	/**
	 * Selects the row variant; only the value "3" is tested, and a null value acts like any other
	 * non-"3" style.
	 */
	private String listStyle;

	/**
	 * Holds every child view of the row layout, so the findViewById lookups run once per inflated
	 * view instead of on each bind. All four layout groups and the tag badge exist in every row;
	 * getView only toggles their visibility.
	 */
	public class ViewHolder {
		// 头条列表显示时
		public LinearLayout layoutNoPic;
		public TextView titleNoPic;
		public TextView bottomNoPic;
		public TextView repsNoPic;
		public TextView seenNoPic;
		public LinearLayout layoutOnePic;
		public ImageView imgOnePic;
		public TextView titleOnePic;
		public TextView bottomOnePic;
		public TextView repsOnePic;
		public ImageView imgOnePicVideoIcon;
		public TextView seenOnePic;
		public LinearLayout layoutThreePics;
		public TextView titleThreePics;
		public ImageView imgThreePics1;
		public ImageView imgThreePics2;
		public ImageView imgThreePics3;
		public TextView bottomThreePics;
		public TextView repsThreePics;
		public TextView seenThreePics;
		public LinearLayout layoutBigPic;
		public ImageView imgBigPic;
		public TextView titleBigPic;
		public TextView bottomBigPic;
		public TextView repsBigPic;
		public TextView seenBigPic;
		// 标签列表显示时
		public FrameLayout layoutTagNum;
		public ImageView imgTag;
		public TextView tvTagNum;
	}

	/**
	 * 适配器构造器
	 * 
	 * @param context
	 *            上下文视图
	 * @param data
	 *            数据
	 */
	public TagNewsAdapter(Context context, List<TagNews> data, int resource,
			int cacheRequestCondition, String listStyle) {
		// The superclass receives the data list, the layout resource and the cache condition; this
		// class only adds the list style.
		super(context, data, resource, cacheRequestCondition);
		this.listStyle = listStyle;
	}

	/**
	 * Each call must set the visibility of all four layout groups and of the badge. A recycled
	 * view still carries the state of whatever item it showed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// First use of this row slot: inflate the layout, look up every child once and store the
		// holder in the view's tag for later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the list view attaches it after getView returns.
			convertView = inflater.inflate(layoutId, null);
			holder.layoutNoPic = (LinearLayout) convertView
					.findViewById(R.id.layout_noPic);
			holder.titleNoPic = (TextView) convertView
					.findViewById(R.id.tv_noPic_title);
			holder.bottomNoPic = (TextView) convertView
					.findViewById(R.id.tv_noPic_bottom);
			holder.repsNoPic = (TextView) convertView
					.findViewById(R.id.tv_noPic_reps);
			holder.seenNoPic = (TextView) convertView
					.findViewById(R.id.tv_noPic_seen);
			holder.layoutOnePic = (LinearLayout) convertView
					.findViewById(R.id.layout_onepic);
			holder.imgOnePic = (ImageView) convertView
					.findViewById(R.id.img_onepic);
			holder.titleOnePic = (TextView) convertView
					.findViewById(R.id.tv_onepic_title);
			holder.bottomOnePic = (TextView) convertView
					.findViewById(R.id.tv_onepic_bottom);
			holder.repsOnePic = (TextView) convertView
					.findViewById(R.id.tv_onepic_reps);
			holder.imgOnePicVideoIcon = (ImageView) convertView
					.findViewById(R.id.img_onepic_video_icon);
			holder.seenOnePic = (TextView) convertView
					.findViewById(R.id.tv_onepic_seen);
			holder.layoutThreePics = (LinearLayout) convertView
					.findViewById(R.id.layout_threepics);
			holder.titleThreePics = (TextView) convertView
					.findViewById(R.id.tv_threepics_title);
			holder.imgThreePics1 = (ImageView) convertView
					.findViewById(R.id.img_threepics_pic1);
			holder.imgThreePics2 = (ImageView) convertView
					.findViewById(R.id.img_threepics_pic2);
			holder.imgThreePics3 = (ImageView) convertView
					.findViewById(R.id.img_threepics_pic3);
			holder.bottomThreePics = (TextView) convertView
					.findViewById(R.id.tv_threepics_bottom);
			holder.repsThreePics = (TextView) convertView
					.findViewById(R.id.tv_threepics_reps);
			holder.seenThreePics = (TextView) convertView
					.findViewById(R.id.tv_threepics_seen);
			holder.layoutBigPic = (LinearLayout) convertView
					.findViewById(R.id.layout_bigpic);
			holder.imgBigPic = (ImageView) convertView
					.findViewById(R.id.img_bigpic_pic);
			holder.titleBigPic = (TextView) convertView
					.findViewById(R.id.tv_bigpic_title);
			holder.bottomBigPic = (TextView) convertView
					.findViewById(R.id.tv_bigpic_bottom);
			holder.repsBigPic = (TextView) convertView
					.findViewById(R.id.tv_bigpic_reps);
			holder.seenBigPic = (TextView) convertView
					.findViewById(R.id.tv_bigpic_seen);
			holder.layoutTagNum = (FrameLayout) convertView
					.findViewById(R.id.layout_tag_num);
			holder.imgTag = (ImageView) convertView.findViewById(R.id.img_tag);
			holder.tvTagNum = (TextView) convertView
					.findViewById(R.id.tv_tag_num);

			// The tag is what later calls read back in the else branch below; without it every
			// recycled view would be inflated again.
			convertView.setTag(holder);

		} else {
			// Recycled view: reuse the holder that was stored when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
			// A recycled view with no holder in its tag is not reused. A new view is inflated and
			// returned in its place, so the holder always matches the returned view.
			if (holder == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(layoutId, null);
				holder.layoutNoPic = (LinearLayout) convertView
						.findViewById(R.id.layout_noPic);
				holder.titleNoPic = (TextView) convertView
						.findViewById(R.id.tv_noPic_title);
				holder.bottomNoPic = (TextView) convertView
						.findViewById(R.id.tv_noPic_bottom);
				holder.repsNoPic = (TextView) convertView
						.findViewById(R.id.tv_noPic_reps);
				holder.seenNoPic = (TextView) convertView
						.findViewById(R.id.tv_noPic_seen);
				holder.layoutOnePic = (LinearLayout) convertView
						.findViewById(R.id.layout_onepic);
				holder.imgOnePic = (ImageView) convertView
						.findViewById(R.id.img_onepic);
				holder.titleOnePic = (TextView) convertView
						.findViewById(R.id.tv_onepic_title);
				holder.bottomOnePic = (TextView) convertView
						.findViewById(R.id.tv_onepic_bottom);
				holder.repsOnePic = (TextView) convertView
						.findViewById(R.id.tv_onepic_reps);
				holder.imgOnePicVideoIcon = (ImageView) convertView
						.findViewById(R.id.img_onepic_video_icon);
				holder.seenOnePic = (TextView) convertView
						.findViewById(R.id.tv_onepic_seen);
				holder.layoutThreePics = (LinearLayout) convertView
						.findViewById(R.id.layout_threepics);
				holder.titleThreePics = (TextView) convertView
						.findViewById(R.id.tv_threepics_title);
				holder.imgThreePics1 = (ImageView) convertView
						.findViewById(R.id.img_threepics_pic1);
				holder.imgThreePics2 = (ImageView) convertView
						.findViewById(R.id.img_threepics_pic2);
				holder.imgThreePics3 = (ImageView) convertView
						.findViewById(R.id.img_threepics_pic3);
				holder.bottomThreePics = (TextView) convertView
						.findViewById(R.id.tv_threepics_bottom);
				holder.repsThreePics = (TextView) convertView
						.findViewById(R.id.tv_threepics_reps);
				holder.seenThreePics = (TextView) convertView
						.findViewById(R.id.tv_threepics_seen);
				holder.layoutBigPic = (LinearLayout) convertView
						.findViewById(R.id.layout_bigpic);
				holder.imgBigPic = (ImageView) convertView
						.findViewById(R.id.img_bigpic_pic);
				holder.titleBigPic = (TextView) convertView
						.findViewById(R.id.tv_bigpic_title);
				holder.bottomBigPic = (TextView) convertView
						.findViewById(R.id.tv_bigpic_bottom);
				holder.repsBigPic = (TextView) convertView
						.findViewById(R.id.tv_bigpic_reps);
				holder.seenBigPic = (TextView) convertView
						.findViewById(R.id.tv_bigpic_seen);
				holder.layoutTagNum = (FrameLayout) convertView
						.findViewById(R.id.layout_tag_num);
				holder.imgTag = (ImageView) convertView
						.findViewById(R.id.img_tag);
				holder.tvTagNum = (TextView) convertView
						.findViewById(R.id.tv_tag_num);

				convertView.setTag(holder);
			}
		}
		// Set only in the rank-badge style; later it decides whether the read count is shown in
		// whichever layout is chosen.
		boolean isTagList = false;
		// Pattern "#.00" always prints two decimals, e.g. 2.5 becomes "2.50".
		DecimalFormat df = new DecimalFormat("#.00");
		// The item at this position; the cast mirrors the element type of the inherited items
		// list.
		TagNews tagNews = (TagNews) this.items.get(position);
		// 获取跟帖数
		int cmtNum = tagNews.getCmtNum(); // 跟帖数
		int hits = tagNews.getHits(); // 阅读数
		String hitsStr = "" + hits; // 填写阅读数
		// Large read counts are shown in units of ten thousand with a "w" suffix, for example
		// 12345 → 1.2345 → "1.23w" and 25000 → "2.50w". Counts under 10000, such as 532, stay as
		// "532".
		if (hits >= 10000) {
			double hitsDouble = 1.0 * hits / 10000;
			hitsStr = df.format(hitsDouble) + "w";
		}
		// Builds the bottom caption shared by every layout, in this order: optional yetai prefix,
		// then source, then the relative publish time.
		StringBuffer sb = new StringBuffer();
		// 发布时间
		String publishDate = DateUtils.formatIsoRelative(tagNews.getPubTime());
		// The yetai prefix appears only for information items in the rank style. With yetai "A",
		// source "B" and date "D", the caption reads "A | B  D".
		if ("3".equals(listStyle) && tagNews.getCtype() == informationType
				&& !StringUtils.isEmpty(tagNews.getYetai())) {
			sb.append(tagNews.getYetai() + " | ");
		}
		// The source is followed by two spaces so it stays apart from the date appended later; an
		// empty source adds nothing.
		if (!StringUtils.isEmpty(tagNews.getFrom())) {
			sb.append(tagNews.getFrom());
			sb.append("  ");
		}
		// Rank style: the badge shows a rank image and the 1-based position.
		if ("3".equals(listStyle)) {
			// The first three rows each get their own image, list01 to list03; all later rows
			// share list04.
			switch (position) {
			case 0:
				holder.imgTag.setImageResource(R.drawable.list01);
				break;
			case 1:
				holder.imgTag.setImageResource(R.drawable.list02);
				break;
			case 2:
				holder.imgTag.setImageResource(R.drawable.list03);
				break;
			default:
				holder.imgTag.setImageResource(R.drawable.list04);
				break;
			}
			// Ranks under 10 get a leading space so they take the same width as two digits:
			// position 4 shows " 5", position 9 shows "10".
			int positionTemp = position + 1;
			String tagNum = "" + positionTemp;
			if (positionTemp < 10) {
				tagNum = " " + positionTemp;
			}
			holder.tvTagNum.setText(tagNum);
			holder.layoutTagNum.setVisibility(android.view.View.VISIBLE);
			isTagList = true;
		} else {
			// Hidden explicitly, because a recycled view may come from a list where the badge was
			// visible.
			holder.layoutTagNum.setVisibility(android.view.View.GONE);
		}
		// The date always comes last in the caption, after any prefix and source added above.
		sb.append(publishDate);
		// Gallery items always use the big-picture layout, whatever their picList or image URL
		// holds.
		if (tagNews.getCtype() == galleryType) {
			holder.layoutNoPic.setVisibility(android.view.View.GONE);
			holder.layoutBigPic.setVisibility(android.view.View.VISIBLE);
			holder.layoutOnePic.setVisibility(android.view.View.GONE);
			holder.layoutThreePics.setVisibility(android.view.View.GONE);
			// The comment count is shown only when positive; zero hides the field instead of
			// showing "0".
			if (cmtNum > 0) {
				holder.repsBigPic
						.setVisibility(android.view.View.VISIBLE);
				holder.repsBigPic.setText("" + cmtNum);
			} else {
				holder.repsBigPic
						.setVisibility(android.view.View.GONE);
			}
			// The read count, preformatted above as hitsStr, is shown only in the rank style.
			if (isTagList) {
				holder.seenBigPic
						.setVisibility(android.view.View.VISIBLE);
				holder.seenBigPic.setText(hitsStr);
			} else {
				holder.seenBigPic
						.setVisibility(android.view.View.GONE);
			}

			// Image source rule, repeated in every layout. Mode 0 loads through the image loader.
			// Mode -1 reads only the loader's disk cache and shows the default_80_60 placeholder
			// when no cached file exists. Mode 1 loads normally while netState is 0 and otherwise
			// falls back to the cache-only path.
			if (((MainActivity) context).application.imageLoadMode == 0) {
				imageLoader.displayImage(tagNews.getImageUrl(),
						holder.imgBigPic, displayOptions);
			} else if (((MainActivity) context).application.imageLoadMode == -1) {
				// Looks up the file the disk cache maps to this URL; the file may not exist yet,
				// so exists() is checked before use.
				File file = imageLoader.getDiscCache().get(
						tagNews.getImageUrl());
				if (!file.exists()) {
					holder.imgBigPic
							.setImageResource(R.drawable.default_80_60);
				} else {
					holder.imgBigPic.setImageURI(Uri.fromFile(file));
				}
			} else if (((MainActivity) context).application.imageLoadMode == 1) {
				// netState 非0时只读磁盘缓存
				if (((MainActivity) context).application.netState == 0) {
					imageLoader.displayImage(tagNews.getImageUrl(),
							holder.imgBigPic, displayOptions);
				} else {
					File file = imageLoader.getDiscCache().get(
							tagNews.getImageUrl());
					if (!file.exists()) {
						holder.imgBigPic
								.setImageResource(R.drawable.default_80_60);
					} else {
						holder.imgBigPic.setImageURI(Uri.fromFile(file));
					}
				}
			}
			// Title and caption are set after the image request, whichever image path was taken.
			holder.titleBigPic.setText(tagNews.getTitle());
			holder.bottomBigPic.setText(sb);
		} else if (tagNews.getCtype() == informationType) {
			// Information items choose among three layouts from imageUrl and picList. picList is
			// split on "|", and Java's split drops trailing empty parts, so "a|b|" counts as two
			// entries, not three.
			String imageUrl = tagNews.getImageUrl();
			String picList = tagNews.getPicList();
			// No-picture layout only when there is no image URL and picList does not have exactly
			// three entries. For example, an empty imageUrl with picList "a|b" lands here.
			if (StringUtils.isEmpty(imageUrl)
					&& (StringUtils.isEmpty(picList) || picList.split("\\|").length != 3)) {
				holder.layoutNoPic.setVisibility(android.view.View.VISIBLE);
				holder.layoutBigPic.setVisibility(android.view.View.GONE);
				holder.layoutOnePic.setVisibility(android.view.View.GONE);
				holder.layoutThreePics.setVisibility(android.view.View.GONE);
				holder.titleNoPic.setText(tagNews.getTitle());
				holder.bottomNoPic.setText(sb);
				if (cmtNum > 0) {
					holder.repsNoPic
							.setVisibility(android.view.View.VISIBLE);
					holder.repsNoPic.setText("" + cmtNum);
				} else {
					holder.repsNoPic
							.setVisibility(android.view.View.GONE);
				}
				if (isTagList) {
					holder.seenNoPic
							.setVisibility(android.view.View.VISIBLE);
					holder.seenNoPic.setText(hitsStr);
				} else {
					holder.seenNoPic
							.setVisibility(android.view.View.GONE);
				}
			} else if (!StringUtils.isEmpty(picList)
					&& picList.split("\\|").length == 3) {
				// Exactly three picList entries select the three-picture layout. This is checked
				// before imageUrl, so it wins even when a single image URL is also present.
				holder.layoutNoPic.setVisibility(android.view.View.GONE);
				holder.layoutBigPic.setVisibility(android.view.View.GONE);
				holder.layoutOnePic.setVisibility(android.view.View.GONE);
				holder.layoutThreePics.setVisibility(android.view.View.VISIBLE);
				if (cmtNum > 0) {
					holder.repsThreePics
							.setVisibility(android.view.View.VISIBLE);
					holder.repsThreePics.setText("" + cmtNum);
				} else {
					holder.repsThreePics
							.setVisibility(android.view.View.GONE);
				}
				if (isTagList) {
					holder.seenThreePics
							.setVisibility(android.view.View.VISIBLE);
					holder.seenThreePics.setText(hitsStr);
				} else {
					holder.seenThreePics
							.setVisibility(android.view.View.GONE);
				}
				// Split again here; the branch condition guarantees three entries, so indexes 0 to
				// 2 are in range.
				String[] pics = picList.split("\\|");
				holder.titleThreePics.setText(tagNews.getTitle());
				holder.bottomThreePics.setText(sb);

				// Same image-mode rule as the big-picture case, applied to each of the three image
				// views on its own. Each view falls back to the placeholder only if its own cache
				// file is missing.
				if (((MainActivity) context).application.imageLoadMode == 0) {
					imageLoader
							.displayImage(pics[0], holder.imgThreePics1,
									displayOptions);
					imageLoader
							.displayImage(pics[1], holder.imgThreePics2,
									displayOptions);
					imageLoader
							.displayImage(pics[2], holder.imgThreePics3,
									displayOptions);
				} else if (((MainActivity) context).application.imageLoadMode == -1) {
					File file1 = imageLoader.getDiscCache().get(pics[0]);
					File file2 = imageLoader.getDiscCache().get(pics[1]);
					File file3 = imageLoader.getDiscCache().get(pics[2]);
					if (!file1.exists()) {
						holder.imgThreePics1
								.setImageResource(R.drawable.default_80_60);
					} else {
						holder.imgThreePics1.setImageURI(Uri.fromFile(file1));
					}
					if (!file2.exists()) {
						holder.imgThreePics2
								.setImageResource(R.drawable.default_80_60);
					} else {
						holder.imgThreePics2.setImageURI(Uri.fromFile(file2));
					}
					if (!file3.exists()) {
						holder.imgThreePics3
								.setImageResource(R.drawable.default_80_60);
					} else {
						holder.imgThreePics3.setImageURI(Uri.fromFile(file3));
					}
				} else if (((MainActivity) context).application.imageLoadMode == 1) {
					if (((MainActivity) context).application.netState == 0) {
						imageLoader.displayImage(pics[0],
								holder.imgThreePics1, displayOptions);
						imageLoader.displayImage(pics[1],
								holder.imgThreePics2, displayOptions);
						imageLoader.displayImage(pics[2],
								holder.imgThreePics3, displayOptions);
					} else {
						File file1 = imageLoader.getDiscCache().get(pics[0]);
						File file2 = imageLoader.getDiscCache().get(pics[1]);
						File file3 = imageLoader.getDiscCache().get(pics[2]);
						if (!file1.exists()) {
							holder.imgThreePics1
									.setImageResource(R.drawable.default_80_60);
						} else {
							holder.imgThreePics1.setImageURI(Uri
									.fromFile(file1));
						}
						if (!file2.exists()) {
							holder.imgThreePics2
									.setImageResource(R.drawable.default_80_60);
						} else {
							holder.imgThreePics2.setImageURI(Uri
									.fromFile(file2));
						}
						if (!file3.exists()) {
							holder.imgThreePics3
									.setImageResource(R.drawable.default_80_60);
						} else {
							holder.imgThreePics3.setImageURI(Uri
									.fromFile(file3));
						}
					}
				}
			} else {
				// Reached only when imageUrl is non-empty and picList does not have three entries,
				// so the single-image layout always has a URL to load.
				holder.layoutNoPic.setVisibility(android.view.View.GONE);
				holder.layoutBigPic.setVisibility(android.view.View.GONE);
				holder.layoutOnePic.setVisibility(android.view.View.VISIBLE);
				holder.layoutThreePics.setVisibility(android.view.View.GONE);
				if (tagNews.getCtype() == videoType) {
					holder.imgOnePicVideoIcon
							.setVisibility(android.view.View.VISIBLE);
				} else {
					holder.imgOnePicVideoIcon
							.setVisibility(android.view.View.GONE);
				}
				if (cmtNum > 0) {
					holder.repsOnePic.setVisibility(android.view.View.VISIBLE);
					holder.repsOnePic.setText("" + cmtNum);
				} else {
					holder.repsOnePic.setVisibility(android.view.View.GONE);
				}
				if (isTagList) {
					holder.seenOnePic.setVisibility(android.view.View.VISIBLE);
					holder.seenOnePic.setText(hitsStr);
				} else {
					holder.seenOnePic.setVisibility(android.view.View.GONE);
				}
				// The single image comes from imageUrl, read once at the top of this branch.
				if (((MainActivity) context).application.imageLoadMode == 0) {
					imageLoader.displayImage(imageUrl, holder.imgOnePic,
							displayOptions);
				} else if (((MainActivity) context).application.imageLoadMode == -1) {
					File file = imageLoader.getDiscCache().get(imageUrl);
					if (!file.exists()) {
						holder.imgOnePic
								.setImageResource(R.drawable.default_80_60);
					} else {
						holder.imgOnePic.setImageURI(Uri.fromFile(file));
					}
				} else if (((MainActivity) context).application.imageLoadMode == 1) {
					// netState 非0时只读磁盘缓存
					if (((MainActivity) context).application.netState == 0) {
						imageLoader.displayImage(imageUrl, holder.imgOnePic,
								displayOptions);
					} else {
						File file = imageLoader.getDiscCache().get(imageUrl);
						if (!file.exists()) {
							holder.imgOnePic
									.setImageResource(R.drawable.default_80_60);
						} else {
							holder.imgOnePic.setImageURI(Uri.fromFile(file));
						}
					}
				}
				holder.titleOnePic.setText(tagNews.getTitle());
				holder.bottomOnePic.setText(sb);
			}
		} else {
			// Every other content type, such as video or special column, has just two choices: no
			// picture when the image URL is empty, otherwise the one-picture layout.
			if (StringUtils.isEmpty(tagNews.getImageUrl())) {
				holder.layoutNoPic.setVisibility(android.view.View.VISIBLE);
				holder.layoutBigPic.setVisibility(android.view.View.GONE);
				holder.layoutOnePic.setVisibility(android.view.View.GONE);
				holder.layoutThreePics.setVisibility(android.view.View.GONE);
				holder.titleNoPic.setText(tagNews.getTitle());
				holder.bottomNoPic.setText(sb);
				if (cmtNum > 0) {
					holder.repsNoPic
							.setVisibility(android.view.View.VISIBLE);
					holder.repsNoPic.setText("" + cmtNum);
				} else {
					holder.repsNoPic
							.setVisibility(android.view.View.GONE);
				}
				if (isTagList) {
					holder.seenNoPic
							.setVisibility(android.view.View.VISIBLE);
					holder.seenNoPic.setText(hitsStr);
				} else {
					holder.seenNoPic
							.setVisibility(android.view.View.GONE);
				}
			} else {
				// The one-picture layout here is shared with information items. Its video icon
				// must therefore be reset for every row, not only for video items.
				holder.layoutNoPic.setVisibility(android.view.View.GONE);
				holder.layoutBigPic.setVisibility(android.view.View.GONE);
				holder.layoutOnePic.setVisibility(android.view.View.VISIBLE);
				holder.layoutThreePics.setVisibility(android.view.View.GONE);
				// The play icon overlays the single image only for video-type items and is hidden
				// for all others.
				if (tagNews.getCtype() == videoType) {
					holder.imgOnePicVideoIcon
							.setVisibility(android.view.View.VISIBLE);
				} else {
					holder.imgOnePicVideoIcon
							.setVisibility(android.view.View.GONE);
				}
				if (cmtNum > 0) {
					holder.repsOnePic.setVisibility(android.view.View.VISIBLE);
					holder.repsOnePic.setText("" + cmtNum);
				} else {
					holder.repsOnePic.setVisibility(android.view.View.GONE);
				}
				if (isTagList) {
					holder.seenOnePic.setVisibility(android.view.View.VISIBLE);
					holder.seenOnePic.setText(hitsStr);
				} else {
					holder.seenOnePic.setVisibility(android.view.View.GONE);
				}
				if (((MainActivity) context).application.imageLoadMode == 0) {
					imageLoader.displayImage(tagNews.getImageUrl(),
							holder.imgOnePic, displayOptions);
				} else if (((MainActivity) context).application.imageLoadMode == -1) {
					File file = imageLoader.getDiscCache().get(
							tagNews.getImageUrl());
					if (!file.exists()) {
						holder.imgOnePic
								.setImageResource(R.drawable.default_80_60);
					} else {
						holder.imgOnePic.setImageURI(Uri.fromFile(file));
					}
				} else if (((MainActivity) context).application.imageLoadMode == 1) {
					// netState 非0时只读磁盘缓存
					if (((MainActivity) context).application.netState == 0) {
						imageLoader.displayImage(tagNews.getImageUrl(),
								holder.imgOnePic, displayOptions);
					} else {
						File file = imageLoader.getDiscCache().get(
								tagNews.getImageUrl());
						if (!file.exists()) {
							holder.imgOnePic
									.setImageResource(R.drawable.default_80_60);
						} else {
							holder.imgOnePic.setImageURI(Uri.fromFile(file));
						}
					}
				}
				holder.titleOnePic.setText(tagNews.getTitle());
				holder.bottomOnePic.setText(sb);
			}
		}
		// Either the recycled view or a freshly inflated one, now fully bound to this position's
		// item.
		return convertView;
	}
}
