/*
 * Binds training entries to rows showing the title, the category name in brackets, the part of the
 * time before the first space, and the place, reusing a holder kept in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.AppGlobals;
import app.base.ImageListAdapter;

import com.beldevo.client.R;
import com.beldevo.client.entity.Train;

import java.util.List;

public class TrainAdapter extends ImageListAdapter<Train> {

	public class TrainHolder {
		public TextView title = null;
		public TextView type  = null;
		public TextView time  = null;
		public TextView place = null;
	}

	public TrainAdapter(Context context, List<Train> items, int layoutId,
			int itemXmlId) {
		super(context, items, layoutId, itemXmlId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TrainHolder th;
		// With no view to recycle, a row is inflated and its four text views are cached in a
		// holder stored as the tag.
		if (view == null) {
			th = new TrainHolder();
			view = inflater.inflate(layoutId, null);
			th.title = (TextView)view.findViewById(R.id.item_title);
			th.type = (TextView)view.findViewById(R.id.item_type);
			th.time = (TextView)view.findViewById(R.id.item_time);
			th.place = (TextView)view.findViewById(R.id.item_place);
			view.setTag(th);
		} else {
			th = (TrainHolder)view.getTag();
			// A reused view without a holder is replaced by a newly inflated row.
			if (th == null) {
				th = new TrainHolder();
				view = inflater.inflate(layoutId, null);
				th.title = (TextView)view.findViewById(R.id.item_title);
				th.type = (TextView)view.findViewById(R.id.item_type);
				th.time = (TextView)view.findViewById(R.id.item_time);
				th.place = (TextView)view.findViewById(R.id.item_place);
				view.setTag(th);
			}
		}
		Train train = items.get(position);
		th.title.setText(train.getTitle());
		// The category text is looked up in AppGlobals.categoryNames by the item's type and
		// wrapped in full-width brackets.
		th.type.setText("【" + AppGlobals.categoryNames.get(train.getType()) + "】");
		// Only the text before the first space is shown, so a value holding a date and a clock
		// time keeps just the date, and a value with no space is shown whole.
		th.time.setText(train.getTime().split(" ")[0]);
		th.place.setText(train.getPlace());
		return view;
	}

}
