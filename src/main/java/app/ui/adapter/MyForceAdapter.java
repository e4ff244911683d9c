/*
 * Binds a list of MyForceBean.DataBean rows into a RecyclerView, each row showing an avatar, a
 * name and a tag line. The adapter keeps its own list, filled by the constructor and by
 * refreshItems, which either replaces the rows or appends to them. Avatars load through the shared
 * ImageLoader with fixed display options. Row taps go to an optional OnForceClickListener, which
 * is looked up at the moment of the tap.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.MyForceBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyForceAdapter extends RecyclerView.Adapter<MyForceAdapter.ForceViewHolder> {
	/**
	 * The adapter's own list; the constructor and refreshItems copy elements into it rather than
	 * keeping the caller's list object.
	 */
	private List<MyForceBean.DataBean> items = new ArrayList<>();
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private Context context;
	private LayoutInflater inflater;

	public static OnForceClickListener getClickListener(MyForceAdapter adapter) {
		return adapter.clickListener;
	}

	public void setClickListener(OnForceClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public MyForceAdapter(Context context,List<MyForceBean.DataBean> list) {
		this.context = context;
		items.addAll(list);
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// One placeholder covers loading, an empty URL and failure; images are cached on disk but
		// not in memory, and decoded as ARGB_4444.
		DisplayImageOptions options = new DisplayImageOptions.Builder()//
				.showImageOnLoading(R.drawable.default_80_60) //
				.showImageForEmptyUri(R.drawable.default_80_60) //
				.showImageOnFail(R.drawable.default_80_60) //
				.cacheInMemory(false) //
				.cacheOnDisc(true) //
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();

		this.displayOptions = options;
	}

	public interface OnForceClickListener {
		void onForceClick(MyForceBean.DataBean bean);
	}

	private OnForceClickListener clickListener;

	@Override
	public void onBindViewHolder(ForceViewHolder holder, int position) {
		MyForceBean.DataBean bean = items.get(position);
		// An empty face URL shows the local image without calling the loader, which also replaces
		// any picture left over from a recycled row.
		if (!TextUtils.isEmpty(bean.getFace())) {
			imageLoader.displayImage(bean.getFace(), holder.avatar, displayOptions);
		} else {
			holder.avatar.setImageResource(R.drawable.user_person_nologin);
		}
		holder.nameText.setText(bean.getNetname());
		// Empty tags fall back to a fixed label.
		holder.tagText.setText(TextUtils.isEmpty(bean.getTags())?"示例平台用户":bean.getTags());
		holder.numText.setText("7");
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so one set after binding still receives the
				// click; with no listener set, the tap is ignored.
				if (getClickListener(MyForceAdapter.this) != null) {
					getClickListener(MyForceAdapter.this).onForceClick(bean);
				}
			}
		});

	}

	@Override
	public ForceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.my_force_item, parent, false);
		ForceViewHolder holder = new ForceViewHolder(v);
		return holder;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * true clears the list first, so the rows are replaced; false appends to the end.
	 * notifyDataSetChanged redraws every row either way.
	 */
	public void refreshItems(List<MyForceBean.DataBean> items,boolean isRefresh) {
		if(isRefresh){
			this.items.clear();
		}
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public static class ForceViewHolder extends RecyclerView.ViewHolder {
		public CircularImageView avatar;
		public TextView nameText;
		public TextView tagText;
		public TextView numText;

		/**
		 * Looks the views up once per holder; my_force_item must contain head, name, title and
		 * num, with title used for the tag line.
		 */
		public ForceViewHolder(View v) {
			super(v);
			avatar = v.findViewById(R.id.head);
			nameText = v.findViewById(R.id.name);
			tagText = v.findViewById(R.id.title);
			numText = v.findViewById(R.id.num);
		}
	}

}
