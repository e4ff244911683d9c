/*
 * Generic list adapter that keeps the item list, layout id, inflater and the shared image loader,
 * with display options built once in the constructor; count, item and id lookups read the list
 * directly.
 */
package app.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldevo.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageListAdapter<T> extends BaseAdapter {

    public LayoutInflater inflater;

    public ImageLoader imageLoader;

    /**
     * Kept by reference, so the adapter sees later changes to the caller's list. A null list makes
     * getCount throw.
     */
    public List<T> items;

    public Context context;

    public DisplayImageOptions displayOptions;

    public int layoutId;

    /**
     * A defaultImgResId of 0 falls back to R.drawable.default_80_60 for the loading, empty-URI and
     * failure images.
     */
    public ImageListAdapter(Context context, List<T> data, int layoutId,int defaultImgResId) {
        this.context = context;
        this.items = data;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImgResId != 0 ?defaultImgResId : R.drawable.default_80_60)
                .showImageForEmptyUri(defaultImgResId != 0 ?defaultImgResId : R.drawable.default_80_60)
                .showImageOnFail(defaultImgResId != 0 ?defaultImgResId : R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }
}
