/*
 * Binds Blog records to list rows showing the topic, the poster's net name and an optional
 * picture. getView reuses a tagged ViewHolder when possible. The picture is loaded according to
 * the image load mode and network state held by the hosting MainActivity's application.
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
import com.beldevo.client.entity.Blog;

import java.io.File;
import java.util.List;

public class BlogAdapter extends ImageListAdapter<Blog> {

	public BlogAdapter(Context context, List<Blog> items, int layout,
			int startPosition) {
		super(context, items, layout, startPosition);
	}

	public class ViewHolder {
		public TextView title;
		public TextView name;
		public ImageView pic;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.pic = (ImageView) convertView.findViewById(R.id.item_img);
			convertView.setTag(holder);
		} else {

			// Views recycled without a ViewHolder tag are replaced by a freshly inflated row
			// rather than reused.
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {

				holder = new ViewHolder();
				convertView = inflater.inflate(layoutId, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.pic = (ImageView) convertView.findViewById(R.id.item_img);
				convertView.setTag(holder);
			}

		}

		final Blog item = items.get(position);
		holder.title.setText(item.getNewtopic());
		holder.name.setText(item.getNetname());

		// An exactly empty picture URL hides the image view; null and all other values take the
		// loading path.
		if ("".equals((item.getPic()))) {
			holder.pic.setVisibility(View.GONE);
		} else {

			holder.pic.setVisibility(View.VISIBLE);

			// Requires a MainActivity context. Mode 0 loads over the network. Mode -1 reads only
			// the disc cache, with a default drawable when the file is missing. Mode 1 loads over
			// the network only when netState is 0.
			if (((MainActivity) context).application.imageLoadMode == 0) {
				imageLoader.displayImage(item.getPic(), holder.pic,
						displayOptions);
			} else if (((MainActivity) context).application.imageLoadMode == -1) {
				// 不加载图片
				File imgFile = imageLoader.getDiscCache().get(item.getPic());
				if (!imgFile.exists()) {
					holder.pic.setImageResource(R.drawable.default_80_60);
				} else {
					holder.pic.setImageURI(Uri.fromFile(imgFile));
				}
			} else if (((MainActivity) context).application.imageLoadMode == 1) {
				// 智能加载
				if (((MainActivity) context).application.netState == 0) {
					imageLoader.displayImage(item.getPic(), holder.pic,
							displayOptions);
				} else {
					// Only a cached file that exists is shown; otherwise the default drawable
					// stands in for the picture.
					File imgFile = imageLoader.getDiscCache().get(item.getPic());
					if (!imgFile.exists()) {
						holder.pic.setImageResource(R.drawable.default_80_60);
					} else {
						holder.pic.setImageURI(Uri.fromFile(imgFile));
					}
				}
			}

		}

		return convertView;
	}
}
