/*
 * Binds a list of Friend entries to recycled list rows. getView keeps a FriendViewHolder in each
 * row's tag so the child views are looked up only once per inflated row. It then fills the name,
 * an optional signature and an optional tag badge, and loads the avatar according to the
 * application's imageLoadMode and netState. The inflater, layoutId, items, imageLoader and
 * displayOptions fields are inherited from ImageListAdapter, and the context must be a
 * SearchActivity.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ImageListAdapter;
import app.util.StringUtils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.beldevo.client.R;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.entity.Friend;

import java.io.File;
import java.util.List;

public class FriendAdapter extends ImageListAdapter<Friend> {
	/**
	 * Caches the child views of one inflated row so a recycled row can be refilled without calling
	 * findViewById again.
	 */
	public class FriendViewHolder {
		public TextView nameText;
		public TextView signText;
		public TextView authorTagText;
		public CircularImageView headImage;
		public ImageView iconImage;
	}

	public FriendAdapter(Context context, List<Friend> datas, int layoutId, int resource) {
		super(context, datas, layoutId, resource);
	}

	/**
	 * Returns the row for position, reusing convertView when it carries a holder; each visibility
	 * is set on both branches because a recycled row keeps whatever the previous item showed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendViewHolder holder = null;
		if (convertView == null) {
			holder = new FriendViewHolder();
			convertView = inflater.inflate(layoutId, null);
			
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.signText = (TextView) convertView.findViewById(R.id.sign);
			holder.authorTagText = (TextView) convertView.findViewById(R.id.tv_author_tag);
			holder.headImage = (CircularImageView) convertView.findViewById(R.id.head);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.img_icon);

			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
			// A recycled view with no tag is replaced by a freshly inflated layout, so the holder
			// always matches the returned view.
			if (holder == null) {
				holder = new FriendViewHolder();
				convertView = inflater.inflate(layoutId, null);
				
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.signText = (TextView) convertView.findViewById(R.id.sign);
				holder.authorTagText = (TextView) convertView.findViewById(R.id.tv_author_tag);
				holder.headImage = (CircularImageView) convertView.findViewById(R.id.head);
				holder.iconImage = (ImageView) convertView.findViewById(R.id.img_icon);

				convertView.setTag(holder);
			}
		}

		Friend item = items.get(position);

		holder.nameText.setText(item.getNetname());
		if (!StringUtils.isEmpty(item.getLstitle())) {
			holder.signText.setText(item.getLstitle());
			holder.signText.setVisibility(View.VISIBLE);
		} else {
			holder.signText.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(item.getTags())) {
			// Only a tag different from this fixed string switches the icon and the badge
			// background; otherwise both are left as they already were.
			if (!"联商网百人荟成员".equals(item.getTags())) {
				holder.iconImage.setImageResource(R.drawable.icon_author_lian);
				holder.authorTagText.setBackgroundResource(R.drawable.btn_bg_deep_grey);
			}
			holder.authorTagText.setText(item.getTags());
			holder.authorTagText.setVisibility(View.VISIBLE);
			holder.iconImage.setVisibility(View.VISIBLE);
		} else {
			holder.authorTagText.setVisibility(View.GONE);
			holder.iconImage.setVisibility(View.GONE);
		}

		// Casting the context fails with ClassCastException unless the adapter was built with a
		// SearchActivity.
		if (((SearchActivity) context).application.imageLoadMode == 0) {
			imageLoader.displayImage(item.getFace(), holder.headImage, displayOptions);
		} else if (((SearchActivity) context).application.imageLoadMode == -1) {// 仅用磁盘缓存
			// The disk cache maps the avatar URL to a file path whether or not the file exists, so
			// the exists check picks between the cached image and the default head drawable.
			File cacheDir = imageLoader.getDiscCache().get(item.getFace());
			if (!cacheDir.exists()) {
				holder.headImage.setImageResource(R.drawable.head);
			} else {
				holder.headImage.setImageURI(Uri.fromFile(cacheDir));
			}
		} else if (((SearchActivity) context).application.imageLoadMode == 1) {// netState 为 0 时才联网加载
			if (((SearchActivity) context).application.netState == 0) {
				imageLoader.displayImage(item.getFace(), holder.headImage, displayOptions);
			} else {
				File cacheDir =  imageLoader.getDiscCache().get(item.getFace());
				if (!cacheDir.exists()) {
					holder.headImage.setImageResource(R.drawable.head);
				} else {
					holder.headImage.setImageURI(Uri.fromFile(cacheDir));
				}
			}
		}

		return convertView;
	}
}
