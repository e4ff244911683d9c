/*
 * Shows a fixed array of menu strings, one link_menu_item row per entry, with the position used as
 * both index and item id. getView caches the row's TextView in a MenuViewHolder tag and reuses it
 * for recycled rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldevo.client.R;

public class MenuAdapter extends BaseAdapter {
	private String[] menuItems;
	private LayoutInflater inflater;

	public MenuAdapter(Context context, String[] menuItems) {
		this.inflater = LayoutInflater.from(context);
		this.menuItems = menuItems;
	}

	public class MenuViewHolder {
		public TextView menuText;
	}

	@Override
	public int getCount() {
		// The array is taken as given, so a null array makes this call throw.
		return menuItems.length;
	}

	@Override
	public Object getItem(int position) {
			return menuItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuViewHolder holder = null;
		
		if (convertView == null) {
			holder = new MenuViewHolder();
			convertView = inflater.inflate(R.layout.link_menu_item, null);
			holder.menuText = (TextView) convertView.findViewById(R.id.menu_text);
			convertView.setTag(holder);
		} else {
			// The tag is used without a null check, so any recycled view passed in must have been
			// built by this method.
			holder = (MenuViewHolder) convertView.getTag();
		}

		holder.menuText.setText(menuItems[position]);
		
		return convertView;
	}
}
