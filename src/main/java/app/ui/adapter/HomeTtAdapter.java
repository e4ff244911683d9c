/*
 * Shows a fixed list of TtListBean entries, each as a rounded image with a title, using one view
 * type and one layout. The list is copied once in the constructor and no method changes it
 * afterwards. Images load through the shared Universal Image Loader instance with one placeholder
 * for loading, an empty URI and failure. Taps pass the tapped bean to an optional listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.HomePageBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeTtAdapter extends RecyclerView.Adapter<HomeTtAdapter.TtViewHolder> {

    /**
     * Filled only by the constructor; getItemCount and binding read it.
     */
    private List<HomePageBean.TtListBean> items = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    private OnTtClickListener listener;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    public HomeTtAdapter(Context context, List<HomePageBean.TtListBean> items) {
        this.context = context;
        this.items.addAll(items);
        this.inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();
        // The same placeholder covers loading, an empty URI and failure, with disc caching only
        // and 2-byte ARGB_4444 pixels.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    public void setListener(OnTtClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TtViewHolder holder, final int position) {
        final HomePageBean.TtListBean item = items.get(position);

        holder.titleView.setText(item.getTitle());
        // Unlike the adapters that check for an empty URL, this hands any URL to the loader. An
        // empty one falls to the showImageForEmptyUri placeholder.
        imageLoader.displayImage(item.getImageUrl(), holder.imageView, displayOptions);

        // The final item is captured per bind, so a recycled holder reports the entry it shows
        // now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTtClick(item);
                }
            }
        });
    }

    @Override
    public TtViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is ignored: every row uses the same layout.
        View v = inflater.inflate(R.layout.homepage_tt_item, parent, false);
        TtViewHolder holder = new TtViewHolder(v);
        return holder;
    }

    public static class TtViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView imageView;
        public TextView titleView;

        public TtViewHolder(View itemView) {
            super(itemView);
            imageView = (RoundedImageView) itemView.findViewById(R.id.tt_image_url);
            titleView = (TextView) itemView.findViewById(R.id.tt_title);
        }
    }

    public interface OnTtClickListener {
        void onTtClick(HomePageBean.TtListBean data);
    }
}
