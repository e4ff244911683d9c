/*
 * Binds user rows: name, an optional signature, an optional tag with icon, and the avatar. The
 * avatar follows the host FansAndFollowActivity's imageLoadMode. Mode 0 always loads through
 * imageLoader and -1 shows only a disc-cached copy. Mode 1 loads when netState is 0 and otherwise
 * falls back to the cache. Rows are recycled through a FriendHolder tag, and a reused view without
 * one is replaced by a fresh inflation.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.beldevo.client.R;
import com.beldevo.client.activity.FansAndFollowActivity;
import com.beldevo.client.entity.Friend;

import app.base.ImageListAdapter;
import app.util.StringUtils;

import java.io.File;
import java.util.List;

public class FriendAdapter2 extends ImageListAdapter<Friend> {

	public FriendAdapter2(Context context, List<Friend> list, int typeNum,
			int firstViewType) {
		super(context, list, typeNum, firstViewType);
	}

	public class FriendHolder {
		public TextView nameText, signText, tagText;
		public CircularImageView headImage;
		public ImageView iconImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FriendHolder holder = null;

		if (convertView == null) {
			holder = new FriendHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.signText = (TextView) convertView.findViewById(R.id.sign);
			holder.tagText = (TextView) convertView
					.findViewById(R.id.tv_author_tag);
			holder.headImage = (CircularImageView) convertView
					.findViewById(R.id.head);
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.img_icon);
			convertView.setTag(holder);
		} else {
			holder = (FriendHolder) convertView.getTag();
			if (holder == null) {
				holder = new FriendHolder();
				convertView = inflater.inflate(layoutId, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.signText = (TextView) convertView.findViewById(R.id.sign);
				holder.tagText = (TextView) convertView
						.findViewById(R.id.tv_author_tag);
				holder.headImage = (CircularImageView) convertView
						.findViewById(R.id.head);
				holder.iconImage = (ImageView) convertView
						.findViewById(R.id.img_icon);
				convertView.setTag(holder);
			}
		}

		Friend g = items.get(position);

		holder.nameText.setText(g.getNetname());
		// The signature is hidden explicitly when empty, because the row may be recycled.
		if (!StringUtils.isEmpty(g.getLstitle())) {
			holder.signText.setText(g.getLstitle());
			holder.signText.setVisibility(View.VISIBLE);
		} else {
			holder.signText.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(g.getTags())) {
			// For one specific tag value the icon and tag background are left unset, keeping the
			// layout's or a recycled row's values. Any other non-empty tag sets the author icon
			// and the deep grey background.
			if ("联商网百人荟成员".equals(g.getTags())) {
			} else {
				holder.iconImage.setImageResource(R.drawable.icon_author_lian);
				holder.tagText.setBackgroundResource(R.drawable.btn_bg_deep_grey);
			}			
			holder.iconImage.setVisibility(View.VISIBLE);
			holder.tagText.setText(g.getTags());
			holder.tagText.setVisibility(View.VISIBLE);
		} else {
			holder.iconImage.setVisibility(View.GONE);
			holder.tagText.setVisibility(View.GONE);
		}

		// The context must be a FansAndFollowActivity or the cast throws. An imageLoadMode outside
		// 0, -1 and 1 leaves the recycled avatar in place.
		if (((FansAndFollowActivity) context).application.imageLoadMode == 0) {
			imageLoader.displayImage(g.getFace(), holder.headImage,
					displayOptions);
		} else if (((FansAndFollowActivity) context).application.imageLoadMode == -1) {

			// No network request here: the file the disc cache maps to the face URL is shown only
			// if it exists, else the default head.
			File imgFile = imageLoader.getDiscCache().get(g.getFace());
			if (!imgFile.exists()) {
				holder.headImage.setImageResource(R.drawable.head);
			} else {
				Uri uri = Uri.fromFile(imgFile);
				holder.headImage.setImageURI(uri);
			}

		} else if (((FansAndFollowActivity) context).application.imageLoadMode == 1) {
			if (((FansAndFollowActivity) context).application.netState == 0) {
				imageLoader.displayImage(g.getFace(), holder.headImage,
						displayOptions);
			} else {
				File imgFile = imageLoader.getDiscCache().get(g.getFace());
				if (!imgFile.exists()) {
					holder.headImage.setImageResource(R.drawable.head);
				} else {
					Uri uri = Uri.fromFile(imgFile);
					holder.headImage.setImageURI(uri);
				}
			}
		}

		return convertView;
	}

}
