/*
 * Backs a grid of local image file paths that ends with one extra add tile. getCount reports one
 * more cell than the list holds. getView inflates a fresh cell for every position: the last cell
 * gets the add icon with no delete button, and every other cell gets the file at its path with a
 * visible delete button.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.base.ImageListAdapter;

import com.beldevo.client.R;

import java.io.File;
import java.util.List;

public class ImageGridAdapter extends ImageListAdapter<String>
{
	public ImageGridAdapter(Context context, List<String> items, int layoutId, int imageId)
	{
		super(context, items, layoutId, imageId);
	}

	@Override
	public int getCount()
	{
		// The extra cell is the add tile, so an empty list still shows that one cell.
		return super.getCount() + 1;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View v = inflater.inflate(layoutId, null);
		ImageItemHolder holder = new ImageItemHolder();
		holder.image = (ImageView)v.findViewById(R.id.image);
		holder.deleteButton = (ImageView)v.findViewById(com.beldevo.client.R.id.delete);
		if (position == getCount() - 1) 
		{
			holder.image.setImageResource(com.beldevo.client.R.drawable.baoliao_icon_add);
			holder.deleteButton.setVisibility(View.GONE);
		}
		else
		{
			String uri = items.get(position);
			holder.deleteButton.setVisibility(View.VISIBLE);
			// An empty path skips loading, so the cell keeps whatever image its inflated layout
			// starts with.
			if (!"".equals(uri))
			{
				imageLoader.displayImage(Uri.fromFile(new File(uri)).toString(), holder.image, displayOptions);
			}
		}
		return v;
	}

	public class ImageItemHolder
	{
		public ImageView image;
		public ImageView deleteButton;
	}
}
