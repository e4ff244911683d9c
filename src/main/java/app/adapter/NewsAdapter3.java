/*
 * Binds HouseInfo items to a news row whose one layout contains four sub-layouts: no picture, one
 * picture, three pictures and one big picture. getView chooses exactly one from the item's ctype
 * and its image fields and hides the other three. Hiding them matters because a recycled row may
 * last have shown a different kind. Images are fetched through the inherited imageLoader or read
 * only from its disc cache, with a default drawable shown when nothing is cached. The choice comes
 * from imageLoadMode and netState on the application of the hosting HouseActivity. A footer of
 * category label and relative time is built once per row and goes to whichever sub-layout is
 * shown.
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
import com.beldevo.client.activity.HouseActivity;
import com.beldevo.client.entity.HouseInfo;
import com.beldevo.client.entity.TopNews;

import java.io.File;
import java.util.List;

/**
 * 新闻布局 
 */
public class NewsAdapter3 extends ImageListAdapter<HouseInfo> {
	/**
	 * Read once from TopNews.EnumCtype and compared with HouseInfo.getCtype(), so HouseInfo items
	 * use the same type codes as TopNews.
	 */
	private static final int informationType = TopNews.EnumCtype.INFORMATION.getValue();// 资讯
	private static final int galleryType = TopNews.EnumCtype.GALLERY.getValue();// 图库
	private static final int videoType = TopNews.EnumCtype.VIDEO.getValue();// 视频
	private static final int specialColumnType = TopNews.EnumCtype.SPECIALCOLUMN.getValue();// 专栏

	public NewsAdapter3(Context context, List<HouseInfo> items, int resourceId, int dataCapacity) {
		super(context, items, resourceId, dataCapacity);
	}

	/**
	 * Holds the views of all four sub-layouts together, since one recycled row can switch between
	 * them from one bind to the next.
	 */
	public class NewsViewHolder {
		public LinearLayout noPicLayout;
		public TextView noPicTitle;
		public TextView noPicBottom;

		public LinearLayout onePicLayout;
		public ImageView onePicImage;
		public TextView onePicTitle;
		public TextView onePicBottom;

		public ImageView onePicVideoIcon;

		public LinearLayout threePicsLayout;
		public TextView threePicsTitle;
		public ImageView threePicsImage1;
		public ImageView threePicsImage2;
		public ImageView threePicsImage3;
		public TextView threePicsBottom;

		public LinearLayout bigPicLayout;
		public ImageView bigPicImage;
		public TextView bigPicTitle;
		public TextView bigPicBottom;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder holder = null;
		// Both branches inflate the same layout and look up the same ids; a view added to one must
		// be added to the other.
		if (convertView == null) {
			holder = new NewsViewHolder();
			convertView = inflater.inflate(layoutId, null);

			holder.noPicLayout = (LinearLayout) convertView.findViewById(R.id.layout_noPic);
			holder.noPicTitle = (TextView) convertView.findViewById(R.id.tv_noPic_title);
			holder.noPicBottom = (TextView) convertView.findViewById(R.id.tv_noPic_bottom);

			holder.onePicLayout = (LinearLayout) convertView.findViewById(R.id.layout_onepic);
			holder.onePicImage = (ImageView) convertView.findViewById(R.id.img_onepic);
			holder.onePicTitle = (TextView) convertView.findViewById(R.id.tv_onepic_title);
			holder.onePicBottom = (TextView) convertView.findViewById(R.id.tv_onepic_bottom);
			holder.onePicVideoIcon = (ImageView) convertView.findViewById(R.id.img_onepic_video_icon);

			holder.threePicsLayout = (LinearLayout) convertView.findViewById(R.id.layout_threepics);
			holder.threePicsTitle = (TextView) convertView.findViewById(R.id.tv_threepics_title);
			holder.threePicsImage1 = (ImageView) convertView.findViewById(R.id.img_threepics_pic1);
			holder.threePicsImage2 = (ImageView) convertView.findViewById(R.id.img_threepics_pic2);
			holder.threePicsImage3 = (ImageView) convertView.findViewById(R.id.img_threepics_pic3);
			holder.threePicsBottom = (TextView) convertView.findViewById(R.id.tv_threepics_bottom);

			holder.bigPicLayout = (LinearLayout) convertView.findViewById(R.id.layout_bigpic);
			holder.bigPicImage = (ImageView) convertView.findViewById(R.id.img_bigpic_pic);
			holder.bigPicTitle = (TextView) convertView.findViewById(R.id.tv_bigpic_title);
			holder.bigPicBottom = (TextView) convertView.findViewById(R.id.tv_bigpic_bottom);

			convertView.setTag(holder);
		} else {
			holder = (NewsViewHolder) convertView.getTag();
			// A recycled view with no holder tag is replaced by a freshly inflated row rather than
			// reused.
			if (holder == null) {
				holder = new NewsViewHolder();
				convertView = inflater.inflate(layoutId, null);

				holder.noPicLayout = (LinearLayout) convertView.findViewById(R.id.layout_noPic);
				holder.noPicTitle = (TextView) convertView.findViewById(R.id.tv_noPic_title);
				holder.noPicBottom = (TextView) convertView.findViewById(R.id.tv_noPic_bottom);

				holder.onePicLayout = (LinearLayout) convertView.findViewById(R.id.layout_onepic);
				holder.onePicImage = (ImageView) convertView.findViewById(R.id.img_onepic);
				holder.onePicTitle = (TextView) convertView.findViewById(R.id.tv_onepic_title);
				holder.onePicBottom = (TextView) convertView.findViewById(R.id.tv_onepic_bottom);
				holder.onePicVideoIcon = (ImageView) convertView.findViewById(R.id.img_onepic_video_icon);

				holder.threePicsLayout = (LinearLayout) convertView.findViewById(R.id.layout_threepics);
				holder.threePicsTitle = (TextView) convertView.findViewById(R.id.tv_threepics_title);
				holder.threePicsImage1 = (ImageView) convertView.findViewById(R.id.img_threepics_pic1);
				holder.threePicsImage2 = (ImageView) convertView.findViewById(R.id.img_threepics_pic2);
				holder.threePicsImage3 = (ImageView) convertView.findViewById(R.id.img_threepics_pic3);
				holder.threePicsBottom = (TextView) convertView.findViewById(R.id.tv_threepics_bottom);

				holder.bigPicLayout = (LinearLayout) convertView.findViewById(R.id.layout_bigpic);
				holder.bigPicImage = (ImageView) convertView.findViewById(R.id.img_bigpic_pic);
				holder.bigPicTitle = (TextView) convertView.findViewById(R.id.tv_bigpic_title);
				holder.bigPicBottom = (TextView) convertView.findViewById(R.id.tv_bigpic_bottom);

				convertView.setTag(holder);
			}
		}

		HouseInfo housePrice = items.get(position);
		// Footer example: a special-column item reads "专栏 | <from>  <time>", an information item
		// "资讯 | <time>"; a ctype matching none of the four codes gets only the time.
		StringBuffer bottomSb = new StringBuffer();
		String timeStr = DateUtils.formatIsoRelative(housePrice.getAddtime());

		// Only the special-column type adds the item's source (getFrom) to the footer.
		if (housePrice.getCtype() == specialColumnType) { // 专栏
			bottomSb.append("专栏").append(" | ");
			bottomSb.append(housePrice.getFrom());
			bottomSb.append("  ");
		} else if (housePrice.getCtype() == informationType) { // 资讯
			bottomSb.append("资讯").append(" | ");
		} else if (housePrice.getCtype() == galleryType) { // 图库
			bottomSb.append("图库").append(" | ");
		} else if (housePrice.getCtype() == videoType) { // 视频
			bottomSb.append("视频").append(" | ");
		}
		bottomSb.append(timeStr);

		// Gallery items use the big-picture layout whatever their URL fields hold.
		if (housePrice.getCtype() == galleryType) { // 图库
			holder.noPicLayout.setVisibility(View.GONE);
			holder.bigPicLayout.setVisibility(View.VISIBLE);
			holder.onePicLayout.setVisibility(View.GONE);
			holder.threePicsLayout.setVisibility(View.GONE);
			// Casting context requires this adapter to be built with a HouseActivity. Mode 0 loads
			// from the network. Mode -1 uses only the disc cache. Mode 1 loads from the network
			// when netState is 0 and otherwise falls back to the cache. Any other mode value sets
			// no image.
			if (((HouseActivity) context).application.imageLoadMode == 0) {
				imageLoader.displayImage(housePrice.getImageUrl(), holder.bigPicImage, displayOptions);
			} else if (((HouseActivity) context).application.imageLoadMode == -1) { // 不加载小图
				// getDiscCache().get gives the cache File for the URL; exists() tells whether it
				// was downloaded earlier, and nothing is fetched on this path.
				File file = imageLoader.getDiscCache().get(housePrice.getImageUrl());
				if (!file.exists()) {
					holder.bigPicImage.setImageResource(R.drawable.default_80_60);
				} else {
					holder.bigPicImage.setImageURI(Uri.fromFile(file));
				}
			} else if (((HouseActivity) context).application.imageLoadMode == 1) {
				if (((HouseActivity) context).application.netState == 0) { // 实时加载
					imageLoader.displayImage(housePrice.getImageUrl(), holder.bigPicImage, displayOptions);
				} else { // 省流加载
					File file = imageLoader.getDiscCache().get(housePrice.getImageUrl());
					if (!file.exists()) {
						holder.bigPicImage.setImageResource(R.drawable.default_80_60);
					} else {
						holder.bigPicImage.setImageURI(Uri.fromFile(file));
					}
				}
			}
			
			holder.bigPicTitle.setText(housePrice.getTitle());
			holder.bigPicBottom.setText(bottomSb);

		} else if (housePrice.getCtype() == informationType) { // 资讯
			// For information items the layout depends on two fields: a single image URL and a '|'
			// separated picList.
			String housePriceStringUrl = housePrice.getImageUrl();
			String threePicsStringUrls = housePrice.getPicList();
			// A non-empty value in either field counts as having a picture; only when both are
			// empty is the no-picture layout used.
			if (!StringUtils.isEmpty(housePriceStringUrl) || !StringUtils.isEmpty(threePicsStringUrls)) { // 有图

				// The three-picture layout needs picList to split into exactly three parts.
				// "a|b|c" qualifies, while "a|b" or "a|b|c|d" fall to the one-picture branch.
				// String.split drops trailing empty strings, so "a|b|" gives two parts.
				if (!StringUtils.isEmpty(threePicsStringUrls) && threePicsStringUrls.split("\\|").length == 3) {
					holder.noPicLayout.setVisibility(View.GONE);
					holder.bigPicLayout.setVisibility(View.GONE);
					holder.onePicLayout.setVisibility(View.GONE);
					holder.threePicsLayout.setVisibility(View.VISIBLE);

					// Indexes 0 to 2 are valid here because the length check above required
					// exactly three parts.
					String[] icons = threePicsStringUrls.split("\\|");
					holder.threePicsTitle.setText(housePrice.getTitle());
					holder.threePicsBottom.setText(bottomSb);
					if (((HouseActivity) context).application.imageLoadMode == 0) {
						imageLoader.displayImage(icons[0], holder.threePicsImage1, displayOptions);
						imageLoader.displayImage(icons[1], holder.threePicsImage2, displayOptions);
						imageLoader.displayImage(icons[2], holder.threePicsImage3, displayOptions);
					} else if (((HouseActivity) context).application.imageLoadMode == -1) { // 不加载小图
						// Each of the three images falls back to the placeholder on its own, so a
						// row can mix cached pictures and placeholders.
						File file = imageLoader.getDiscCache().get(icons[0]);
						File file1 = imageLoader.getDiscCache().get(icons[1]);
						File file2 = imageLoader.getDiscCache().get(icons[2]);
						if (!file.exists()) {
							holder.threePicsImage1.setImageResource(R.drawable.default_80_60);
						} else {
							holder.threePicsImage1.setImageURI(Uri.fromFile(file));
						}
						if (!file1.exists()) {
							holder.threePicsImage2.setImageResource(R.drawable.default_80_60);
						} else {
							holder.threePicsImage2.setImageURI(Uri.fromFile(file1));
						}
						if (!file2.exists()) {
							holder.threePicsImage3.setImageResource(R.drawable.default_80_60);
						} else {
							holder.threePicsImage3.setImageURI(Uri.fromFile(file2));
						}
					} else if (((HouseActivity) context).application.imageLoadMode == 1) {
						if (((HouseActivity) context).application.netState == 0) { // 实时
							imageLoader.displayImage(icons[0], holder.threePicsImage1, displayOptions);
							imageLoader.displayImage(icons[1], holder.threePicsImage2, displayOptions);
							imageLoader.displayImage(icons[2], holder.threePicsImage3, displayOptions);
						} else { // 省流
							File file = imageLoader.getDiscCache().get(icons[0]);
							File file1 = imageLoader.getDiscCache().get(icons[1]);
							File file2 = imageLoader.getDiscCache().get(icons[2]);
							if (!file.exists()) {
								holder.threePicsImage1.setImageResource(R.drawable.default_80_60);
							} else {
								holder.threePicsImage1.setImageURI(Uri.fromFile(file));
							}
							if (!file1.exists()) {
								holder.threePicsImage2.setImageResource(R.drawable.default_80_60);
							} else {
								holder.threePicsImage2.setImageURI(Uri.fromFile(file1));
							}
							if (!file2.exists()) {
								holder.threePicsImage3.setImageResource(R.drawable.default_80_60);
							} else {
								holder.threePicsImage3.setImageURI(Uri.fromFile(file2));
							}
						}
					}
				} else {
					// When picList does not have three parts, the single image is taken from
					// getImageUrl alone; picList is not used.
					holder.noPicLayout.setVisibility(View.GONE);
					holder.bigPicLayout.setVisibility(View.GONE);
					holder.onePicLayout.setVisibility(View.VISIBLE);
					holder.threePicsLayout.setVisibility(View.GONE);

					if (housePrice.getCtype() == videoType) { // 视频
						holder.onePicVideoIcon.setVisibility(View.VISIBLE);
					} else {
						holder.onePicVideoIcon.setVisibility(View.GONE);
					}
					// Same three-mode load policy as the gallery branch, applied to the
					// one-picture image view.
					if (((HouseActivity) context).application.imageLoadMode == 0) {
						imageLoader.displayImage(housePriceStringUrl, holder.onePicImage, displayOptions);
					} else if (((HouseActivity) context).application.imageLoadMode == -1) { // 不加载小图
						File file = imageLoader.getDiscCache().get(housePriceStringUrl);
						if (!file.exists()) {
							holder.onePicImage.setImageResource(R.drawable.default_80_60);
						} else {
							holder.onePicImage.setImageURI(Uri.fromFile(file));
						}
					} else if (((HouseActivity) context).application.imageLoadMode == 1) {
						if (((HouseActivity) context).application.netState == 0) { // 实时加载
							imageLoader.displayImage(housePriceStringUrl, holder.onePicImage, displayOptions);
						} else { // 省流加载
							File file = imageLoader.getDiscCache().get(housePriceStringUrl);
							if (!file.exists()) {
								holder.onePicImage.setImageResource(R.drawable.default_80_60);
							} else {
								holder.onePicImage.setImageURI(Uri.fromFile(file));
							}
						}
					}

					holder.onePicTitle.setText(housePrice.getTitle());
					holder.onePicBottom.setText(bottomSb);
				}
			} else { // 无图
				holder.noPicLayout.setVisibility(View.VISIBLE);
				holder.bigPicLayout.setVisibility(View.GONE);
				holder.onePicLayout.setVisibility(View.GONE);
				holder.threePicsLayout.setVisibility(View.GONE);

				holder.noPicTitle.setText(housePrice.getTitle());
				holder.noPicBottom.setText(bottomSb);
			}
		} else if (StringUtils.isEmpty(housePrice.getImageUrl())) { // 无图
			holder.noPicLayout.setVisibility(View.VISIBLE);
			holder.bigPicLayout.setVisibility(View.GONE);
			holder.onePicLayout.setVisibility(View.GONE);
			holder.threePicsLayout.setVisibility(View.GONE);

			holder.noPicTitle.setText(housePrice.getTitle());
			holder.noPicBottom.setText(bottomSb);
		} else { // 有图
			holder.noPicLayout.setVisibility(View.GONE);
			holder.bigPicLayout.setVisibility(View.GONE);
			holder.onePicLayout.setVisibility(View.VISIBLE);
			holder.threePicsLayout.setVisibility(View.GONE);

			// The video icon is set both ways on every bind, so a recycled row does not keep an
			// icon left from an earlier video item.
			if (housePrice.getCtype() == videoType) { // 视频
				holder.onePicVideoIcon.setVisibility(View.VISIBLE);
			} else {
				holder.onePicVideoIcon.setVisibility(View.GONE);
			}
			// Same load policy as above: network for mode 0, cache only for mode -1, netState
			// decides for mode 1.
			if (((HouseActivity) context).application.imageLoadMode == 0) {
				imageLoader.displayImage(housePrice.getImageUrl(), holder.onePicImage, displayOptions);
			} else if (((HouseActivity) context).application.imageLoadMode == -1) { // 不加载小图
				File file = imageLoader.getDiscCache().get(housePrice.getImageUrl());
				if (!file.exists()) {
					holder.onePicImage.setImageResource(R.drawable.default_80_60);
				} else {
					holder.onePicImage.setImageURI(Uri.fromFile(file));
				}
			} else if (((HouseActivity) context).application.imageLoadMode == 1) {
				if (((HouseActivity) context).application.netState == 0) { // 实时加载
					imageLoader.displayImage(housePrice.getImageUrl(), holder.onePicImage, displayOptions);
				} else { // 省流加载
					File file = imageLoader.getDiscCache().get(housePrice.getImageUrl());
					if (!file.exists()) {
						holder.onePicImage.setImageResource(R.drawable.default_80_60);
					} else {
						holder.onePicImage.setImageURI(Uri.fromFile(file));
					}
				}
			}

			// Title and footer are set after the image so that all three parts of the one-picture
			// layout describe the same item.
			holder.onePicTitle.setText(housePrice.getTitle());
			holder.onePicBottom.setText(bottomSb);
		}
		return convertView;
	}
}
