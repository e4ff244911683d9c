/*
 * Binds a list of ActivityInfo records to row views for a list widget, building on
 * ImageListAdapter, which supplies the item list, inflater, layout id, image loader and display
 * options. getView reuses a row's ViewHolder when a recycled view carries one. It then picks how
 * to show the picture from the hosting MainActivity's application settings. Finally it fills
 * either a one-line title or the full block of title, date range, status tip and place, depending
 * on simpleMode.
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

import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.entity.ActivityInfo;

import java.io.File;
import java.util.List;

public class ActivityInfoAdapter extends ImageListAdapter<ActivityInfo> {
	/**
	 * Zero selects the full layout; any other value shows only the title in the simple text view
	 * and hides the info block.
	 */
	private int simpleMode;

	public ActivityInfoAdapter(Context context, List<ActivityInfo> items,
			int layout, int startPosition, int simpleMode) {
		super(context, items, layout, startPosition);
		this.simpleMode = simpleMode;

	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is inflated, not on every
	 * bind.
	 */
	public class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView address;
		public TextView infoSimple;
		public ImageView image;
		public TextView tipGoing;
		public TextView tipEnd;
		public View infos;
		public View item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.image = (ImageView) convertView.findViewById(R.id.img_pic);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_activity_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time_ft);
			holder.address = (TextView) convertView.findViewById(R.id.tv_addr);
			holder.tipEnd = (TextView) convertView.findViewById(R.id.tv_tip_end);
			holder.tipGoing = (TextView) convertView
					.findViewById(R.id.tv_tip_going);

			holder.infoSimple = (TextView) convertView.findViewById(R.id.tv_info_simple);
			holder.infos = convertView.findViewById(R.id.layout_infos);
			holder.item = convertView.findViewById(R.id.layout_item);

			convertView.setTag(holder);
		} else {

			// A recycled view without a ViewHolder tag is not reused; a fresh row is inflated and
			// tagged instead.
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {

				holder = new ViewHolder();
				convertView = inflater.inflate(layoutId, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.img_pic);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_activity_title);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_time_ft);
				holder.address = (TextView) convertView
						.findViewById(R.id.tv_addr);
				holder.tipEnd = (TextView) convertView
						.findViewById(R.id.tv_tip_end);
				holder.tipGoing = (TextView) convertView
						.findViewById(R.id.tv_tip_going);
				holder.infoSimple = (TextView) convertView
						.findViewById(R.id.tv_info_simple);
				holder.infos = convertView.findViewById(R.id.layout_infos);
				holder.item = convertView.findViewById(R.id.layout_item);
				convertView.setTag(holder);
			}

		}

		final ActivityInfo item = items.get(position);
		// Only an exactly empty picture URL hides the image; any other value, including null, goes
		// on to the loading branches.
		if ("".equals((item.getAcpicture2()))) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			// The context must be a MainActivity, or this cast throws. Mode 0 always fetches
			// through the image loader. Mode -1 only shows a file already in the disc cache, or a
			// default drawable. Mode 1 fetches only while netState is 0 and otherwise falls back
			// to the cache.
			if (((MainActivity)context).application.imageLoadMode == 0) {
				imageLoader.displayImage(item.getAcpicture2(), holder.image,
						displayOptions);
			} else if (((MainActivity)context).application.imageLoadMode == -1) {
				// 不加载图片
				File imgFile = imageLoader.getDiscCache().get(
						item.getAcpicture2());
				if (!imgFile.exists()) {
					holder.image.setImageResource(R.drawable.default_80_60);
				} else {
					holder.image.setImageURI(Uri.fromFile(imgFile));
				}
			} else if (((MainActivity)context).application.imageLoadMode == 1) {
				// 智能加载
				if (((MainActivity)context).application.netState == 0) {
					imageLoader.displayImage(item.getAcpicture2(), holder.image,
							displayOptions);
				} else {
					File imgFile = imageLoader.getDiscCache().get(
							item.getAcpicture2());
					if (!imgFile.exists()) {
						holder.image.setImageResource(R.drawable.default_80_60);
					} else {
						holder.image.setImageURI(Uri.fromFile(imgFile));
					}
				}
			}
		}
		if (simpleMode != 0) {
			holder.infoSimple.setText(item.getActitle());
			holder.infoSimple.setVisibility(View.VISIBLE);
			holder.infos.setVisibility(View.GONE);
		}else{
			
			holder.infoSimple.setVisibility(View.GONE);
			holder.infos.setVisibility(View.VISIBLE);
			holder.title.setText(item.getActitle());
			if (!StringUtils.isEmpty(item.getAcbegindate())
					&& !StringUtils.isEmpty(item.getAcenddate())) {
				// Keeps the part before the first 'T' and turns dashes into dots, so a value
				// shaped like YYYY-MM-DDThh:mm:ss shows as YYYY.MM.DD. The time view is not
				// touched if either date is empty.
				String t1 = (item.getAcbegindate()).split("T")[0];
				String t2 = (item.getAcenddate()).split("T")[0];
				t1 = t1.replaceAll("-", ".");
				t2 = t2.replaceAll("-", ".");
				holder.time.setText(t1 + "-" + t2);
			}
			// Status 1 shows the end tip; every other status shows the in-progress tip, and
			// exactly one of the two is visible.
			if (item.getStatus() == 1) {
				holder.tipEnd.setVisibility(View.VISIBLE);
				holder.tipGoing.setVisibility(View.GONE);
			} else {
				holder.tipEnd.setVisibility(View.GONE);
				holder.tipGoing.setVisibility(View.VISIBLE);
			}

			holder.address.setText(item.getAcplace());

		}
		
		

		return convertView;
	}

}
