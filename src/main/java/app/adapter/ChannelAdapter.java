/*
 * Shows a list of ChannelItem labels, inflating a new item view for every position on each getView
 * call. Two public fields, both set from outside, decide which cells show blank text:
 * selectedPosition blanks the chosen cell, and editable set to false blanks the last cell.
 * removeSelected removes the item at selectedPosition, so setSelectedPosition must be called
 * before it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldevo.client.R;
import com.beldevo.client.bean.ChannelItem;

import java.util.List;

/**
 * 栏目适配
 */
public class ChannelAdapter extends BaseAdapter {
	public boolean editable = true;
	private TextView itemText;
	public List<ChannelItem> channels;
	private Context context;
	/**
	 * -1 means no selection; it never equals a real position, so getView blanks no cell because of
	 * it.
	 */
	public int selectedPosition = -1;

	public ChannelAdapter(Context context, List<ChannelItem> channels) {
		this.context = context;
		this.channels = channels;

	}

	public void addItem(ChannelItem item) {
		this.channels.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (channels == null) {
			return 0;
		} else {
			return channels.size();
		}
	}

	public List<ChannelItem> getChannels() {
		return this.channels;
	}

	@Override
	public ChannelItem getItem(int position) {
		// Only a null or empty list returns null here; any other out-of-range position still
		// throws from List.get.
		if ((this.channels == null) || (this.channels.size() == 0)) {
			return null;
		}
		return this.channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isEditable() {
		return this.editable;
	}

	public void removeSelected() {
		// With selectedPosition still at -1, List.remove throws IndexOutOfBoundsException.
		this.channels.remove(this.selectedPosition);

		this.selectedPosition = -1;

		notifyDataSetChanged();
	}

	/**
	 * No notifyDataSetChanged here, so the list redraws only when some other call triggers a
	 * refresh.
	 */
	public void setChannels(List<ChannelItem> channels) {
		this.channels = channels;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh view and none is recycled.
		View view = LayoutInflater.from(this.context).inflate(R.layout.subscribe_category_item, null);
		this.itemText = ((TextView) view.findViewById(R.id.text_item));
		ChannelItem item = getItem(position);
		this.itemText.setText(item.getName());

		// The last cell keeps its slot but loses its text; with 5 channels and editing off,
		// position 4 shows "".
		if ((!this.editable) && (position == -1 + this.channels.size())) {
			this.itemText.setText("");
		}
		if (this.selectedPosition == position) {
			this.itemText.setText("");
		}
		return view;
	}
}
