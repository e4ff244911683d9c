/*
 * Shows an array of strings as rows, each with a title and a checkbox. Tapping either the row or
 * its checkbox schedules OnItemSelectListener.onItemSelect with that row's position, 300 ms later,
 * through the hosting activity's postDelayed. The Context passed to the constructor must be a
 * ChooseActivity, and setListener must be called before any row is tapped, because the delayed
 * callback uses the listener without a null check.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.beldevo.client.R;
import com.beldevo.client.activity.ChooseActivity;

public class LinkSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] items;
	private Context context;
	
	private OnItemSelectListener listener;

	public LinkSelectAdapter(Context context, String[] items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
	}

	public void setListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position in the array.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ItemViewHolder vh = null;
		if (view == null) {
			vh = new ItemViewHolder();
			// Inflating with a null parent means the layout's root layout params are not applied;
			// the holder stored in the tag lets recycled rows skip the findViewById lookups.
			view = inflater.inflate(R.layout.link_select_item, null);
			vh.title = (TextView) view.findViewById(R.id.title);
			vh.checkBox = (com.gc.materialdesign.views.CheckBox) view.findViewById(R.id.checkBox);
			view.setTag(vh);
		} else {
			vh = (ItemViewHolder) view.getTag();
		}
		
		vh.title.setText(items[position]);
		// listeners are rebound on every call so that recycled rows report their current position
		vh.checkBox.setOncheckListener(new CheckBox.OnCheckListener() {
			@Override
			public void onCheck(boolean b) {
				((ChooseActivity) context).postDelayed(300, new Runnable() {
					@Override
					public void run() {
						listener.onItemSelect(position);
					}
				});
			}
		});
		final com.gc.materialdesign.views.CheckBox checkBox = vh.checkBox;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row tap checks the box itself and then schedules the same delayed selection
				// callback as the checkbox path.
				checkBox.setChecked(true);
				((ChooseActivity) context).postDelayed(300, new Runnable() {
					@Override
					public void run() {
						listener.onItemSelect(position);
					}
				});
			}
		});

		return view;
	}
	
	public class ItemViewHolder {
		public TextView title;
		public com.gc.materialdesign.views.CheckBox checkBox;
	}

	public interface OnItemSelectListener {
		void onItemSelect(int position);
	}
}
