/*
 * Builds the rows of a forum thread list from Thread items. Each call reuses a recycled row's
 * tagged ThreadViewHolder or inflates the layout and caches its five child views. Each row shows
 * the title, nickname, read and reply counts with fixed suffixes, and an image tag icon only when
 * the thread has an image.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.client.R;
import com.beldevo.client.entity.Thread;

import app.base.ImageListAdapter;

import java.util.List;

/**
 * 帖子列表适配器
 *
 */
public class ThreadListAdapter extends ImageListAdapter<Thread> {
	
	
	public ThreadListAdapter(Context context, List<Thread> items,
			int layoutId, int displayOptions) {
		super(context, items, layoutId, displayOptions);
	}

	/**
	 * position must index items; every call sets all five views, so a recycled row keeps nothing
	 * from its previous thread.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThreadViewHolder threadViewHolder = null;
		if (convertView == null) {
			threadViewHolder = new ThreadViewHolder();
			convertView = inflater.inflate(layoutId, null);
			threadViewHolder.titleView  = (TextView)convertView.findViewById(R.id.item_title);
			threadViewHolder.nameView  = (TextView)convertView.findViewById(R.id.item_name);
			threadViewHolder.replyView  = (TextView)convertView.findViewById(R.id.item_reply);
			threadViewHolder.readView  = (TextView)convertView.findViewById(R.id.item_read);
			threadViewHolder.tagView  = (ImageView)convertView.findViewById(R.id.item_tag);
			convertView.setTag(threadViewHolder);
		} else {
			threadViewHolder = (ThreadViewHolder) convertView.getTag();
			// A recycled view without a holder tag is replaced by a freshly inflated and tagged
			// row, built exactly as in the first branch.
			if(threadViewHolder == null){
				threadViewHolder = new ThreadViewHolder();
				convertView = inflater.inflate(layoutId, null);
				threadViewHolder.titleView  = (TextView)convertView.findViewById(R.id.item_title);
				threadViewHolder.nameView  = (TextView)convertView.findViewById(R.id.item_name);
				threadViewHolder.replyView  = (TextView)convertView.findViewById(R.id.item_reply);
				threadViewHolder.readView  = (TextView)convertView.findViewById(R.id.item_read);
				threadViewHolder.tagView  = (ImageView)convertView.findViewById(R.id.item_tag);
				convertView.setTag(threadViewHolder);
			}
		}
		Thread thread = items.get(position);
		threadViewHolder.titleView.setText(thread.getTitle());
		threadViewHolder.nameView.setText(thread.getNickName());
		// Each count is joined to a fixed suffix, e.g. a read count of 12 gives "12阅读".
		threadViewHolder.readView.setText(thread.getReadNo()+"阅读");
		threadViewHolder.replyView.setText(thread.getReplyNo()+"跟帖");
		// Visibility is set in both branches because the icon may still be showing from a previous
		// thread.
		if(thread.isHasImg()){
			threadViewHolder.tagView.setVisibility(View.VISIBLE);
		}else{
			threadViewHolder.tagView.setVisibility(View.GONE);
		}
		return convertView;
	}



	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls.
	 */
	public class ThreadViewHolder{
		public TextView titleView;
		public TextView nameView;
		public TextView replyView;
		public TextView readView;
		public ImageView tagView;
	}
	


}
