/*
 * Binds Job entries to rows of the layout id passed in, using the inflater, layoutId and items
 * fields of ImageListAdapter. getView reuses a recycled row when it carries a JobViewHolder tag
 * and otherwise inflates and tags a new one. It then fills in the job name, company, a short
 * relative time and the city.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.ImageListAdapter;
import app.util.DateUtils;

import com.beldevo.client.R;
import com.beldevo.client.entity.Job;

import java.util.List;

/**
 * 职位适配
 */
public class JobAdapter extends ImageListAdapter<Job> {

	public JobAdapter(Context context, List<Job> items, int resourceId, int dataCapacity) {
		super(context, items, resourceId, dataCapacity);
	}

	/**
	 * Keeps a row's four TextViews so a recycled row skips the findViewById lookups.
	 */
	public class JobViewHolder {
		public TextView title;// 职位名称
		public TextView company;// 公司
		public TextView time;// 发布时间
		public TextView place;// 工作地点
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewgroup) {
		// Both branches inflate the same layout and look up the same four ids; keep them in step
		// when adding a field.
		JobViewHolder holder = null;
		if (convertView == null) {
			holder = new JobViewHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.company = (TextView) convertView.findViewById(R.id.item_company);
			holder.time = (TextView) convertView.findViewById(R.id.item_time);
			holder.place = (TextView) convertView.findViewById(R.id.item_place);
			convertView.setTag(holder);
		} else {
			holder = (JobViewHolder) convertView.getTag();
			// A recycled view without a holder tag is not reused; a new row is inflated in its
			// place.
			if (holder == null) {
				holder = new JobViewHolder();
				convertView = inflater.inflate(layoutId, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.company = (TextView) convertView.findViewById(R.id.item_company);
				holder.time = (TextView) convertView.findViewById(R.id.item_time);
				holder.place = (TextView) convertView.findViewById(R.id.item_place);
				convertView.setTag(holder);
			}
		}
		Job job = items.get(i);
		holder.title.setText(job.getJobName());
		holder.company.setText(job.getCompanyName());
		// The raw job time is not shown; DateUtils.formatRelativeShort turns it into a short
		// relative label.
		holder.time.setText(DateUtils.formatRelativeShort(job.getTime()));
		holder.place.setText(job.getCity());
		return convertView;
	}

}
