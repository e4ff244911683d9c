/*
 * Turns a flat list of push news into an expandable list whose groups are consecutive runs of
 * items sharing the same getBelong() value. The constructor and updateData both pass the list to
 * fillGroups, which rebuilds groupTitles (the group order) and childrenByGroup (each title's
 * items). Every getter then looks a group's children up by its title. Child rows load images
 * according to the application's imageLoadMode and netState, reached by casting the context to
 * PushListActivity, and clicks are forwarded to the ItemClickListener set with
 * setItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.client.R;
import com.beldevo.client.activity.PushListActivity;
import com.beldevo.client.entity.PushNews;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushListAdapter extends BaseExpandableListAdapter
{
	/**
	 * Stays null until setItemClickListener is called, and clicks are ignored while it is null.
	 */
	private ItemClickListener itemClickListener;

	public interface ItemClickListener
	{
		/**
		 * 点击子标题以后的事件
		 * @param view
		 * @param itemNews
		 * */
		public void onItemClick(View view, PushNews itemNews);
	}

	private List<String> groupTitles;
	/**
	 * Keyed by group title, so each entry in groupTitles needs a list here or the child getters
	 * fail on a null list.
	 */
	private Map<String, List<PushNews>> childrenByGroup;
	private LayoutInflater inflater;
	private DisplayImageOptions displayOptions;
	private Context context;
	private ImageLoader imageLoader;

	public PushListAdapter(Context context, List<PushNews> data)
	{
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_80_60)
				.showImageOnFail(R.drawable.default_80_60).cacheInMemory(false)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444)
				.build();
		this.inflater = LayoutInflater.from(context);
		this.groupTitles = new ArrayList<String>();
		this.childrenByGroup = new HashMap<>();
		// Null or empty data leaves both collections empty, giving zero groups.
		if (data == null || data.size() < 1)
		{
			return;
		}
		fillGroups(data);
	}

	public static ItemClickListener getItemClickListener(
			PushListAdapter pushListAdapter)
	{
		return pushListAdapter.itemClickListener;
	}

	/**
	 * A run starts whenever an item's belong value differs from the previous one; e.g. belongs A,
	 * A, B produce titles [A, B], with A mapped to the first two items and B to the third.
	 */
	private void fillGroups(List<PushNews> data)
	{
		groupTitles.clear();
		childrenByGroup.clear();
		String currentGroupName = "";
		List<PushNews> currentGroup = null;
		for (int i = 0; i < data.size(); i++)
		{
			PushNews item = data.get(i);
			if (currentGroup != null && currentGroupName.equals(item.getBelong()))
			{
				// Do nothing
			}
			else
			{
				if (currentGroup != null)
				{
					childrenByGroup.put(currentGroupName, currentGroup);
				}
				groupTitles.add(item.getBelong());
				currentGroup = new ArrayList<>();
				currentGroupName = item.getBelong();
			}
			currentGroup.add(item);
			// A run is only stored when the next one starts, so the last item has to flush the
			// final run.
			if (i == data.size() - 1)
			{
				childrenByGroup.put(currentGroupName, currentGroup);
			}
		}
	}

	public void updateData(List<PushNews> data)
	{
		// Null or empty data returns early, keeping the current groups and skipping the change
		// notification.
		if (data == null || data.size() < 1)
		{
			return;
		}
		fillGroups(data);
		notifyDataSetChanged();
	}

	/**
	 * 设定子项被单击后触发的事件
	 * @param listener
	 * */
	public void setItemClickListener(ItemClickListener listener)
	{
		this.itemClickListener = listener;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return childrenByGroup.get(groupTitles.get(groupPosition)).get(
				childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are just positions; hasStableIds returns false, so the list does not rely on them
		// across changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent)
	{
		ChildHolder holder;
		if (view == null)
		{
			holder = new ChildHolder();
			view = inflater.inflate(R.layout.link_pushlist_item, null);
			holder.titleText = (TextView) view.findViewById(R.id.item_title);
			holder.image = (ImageView) view.findViewById(R.id.item_img);
			view.setTag(holder);
		}
		else
		{
			// Recycled child rows are assumed to carry the ChildHolder set when they were
			// inflated.
			holder = (ChildHolder) view.getTag();
		}
		final PushNews item = childrenByGroup.get(
				groupTitles.get(groupPosition)).get(childPosition);
		// A new listener is attached on every bind so it captures this row's item, and the
		// registered ItemClickListener is looked up at click time, so a listener set later still
		// applies.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (getItemClickListener(PushListAdapter.this) != null)
				{
					getItemClickListener(PushListAdapter.this).onItemClick(v,
							item);
				}
			}
		});
		holder.titleText.setText(item.getTitle());
		if ("".equals(item.getImgUrl()))
		{
			holder.image.setVisibility(View.GONE);
		}
		else
		{
			holder.image.setVisibility(View.VISIBLE);

            // Image modes work as in the other adapters: 0 loads, -1 uses the disk-cached file or
            // the default_80_60 placeholder, and 1 loads only when netState is 0 and otherwise
            // uses the cache.
            if(((PushListActivity)this.context).application.imageLoadMode ==0 ){
        		imageLoader.displayImage(item.getImgUrl(), holder.image, displayOptions);
            }else if (((PushListActivity)this.context).application.imageLoadMode ==-1){
        		File file = imageLoader.getDiscCache().get(item.getImgUrl());
    			if (!file.exists()) {
    				holder.image.setImageResource(R.drawable.default_80_60);
    			} else {
    				holder.image.setImageURI(Uri.fromFile(file));
    			}
            }else if (((PushListActivity)this.context).application.imageLoadMode == 1){
            	if(((PushListActivity)this.context).application.netState == 0){
            		imageLoader.displayImage(item.getImgUrl(), holder.image, displayOptions);
            	}else{
            		File file = imageLoader.getDiscCache().get(item.getImgUrl());
                	if (!file.exists()) {
                		holder.image.setImageResource(R.drawable.default_80_60);
                	} else {
                		holder.image.setImageURI(Uri.fromFile(file));
                	}
            	}
            }
			
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return childrenByGroup.get(groupTitles.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groupTitles.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return groupTitles.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent)
	{
		GroupHolder holder;
		if (view == null)
		{
			holder = new GroupHolder();
			// Group headers inflate against the parent without attaching, so the header's layout
			// params apply.
			view = inflater
					.inflate(R.layout.link_pushlist_header_item, parent, false);
			holder.titleText = (TextView) view.findViewById(R.id.item_title);
			view.setTag(holder);
		}
		else
		{
			holder = (GroupHolder) view.getTag();
		}
		String title = groupTitles.get(groupPosition);
		holder.titleText.setText(title);
		return view;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	/**
	 * Whether the child is clickable.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	public class ChildHolder
	{
		public ImageView image;
		public TextView titleText;
	}

	public class GroupHolder
	{
		public TextView titleText;
	}
}
