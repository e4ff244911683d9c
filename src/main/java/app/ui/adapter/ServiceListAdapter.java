/*
 * Lists services as uniform rows, each with a cover image, name, industry and a follower count.
 * buildItems wraps each DataBean as a TYPE_SERVICE item, refreshItems appends or replaces items,
 * and onBindViewHolder fills a ServiceViewHolder and wires its tap to the optional
 * ServiceClickListener. Covers load through the shared ImageLoader, with the default drawable
 * shown for loading, empty and failed images.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.ServiceListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 服务列表适配器
 */
public class ServiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only type code. onCreateViewHolder inflates the service row layout for it.
     */
    public static final int TYPE_SERVICE = 1;
    private List<ServiceItem> items = new ArrayList<>();
    private Context context;
    private ServiceClickListener listener;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public interface ServiceClickListener {
        void onServiceClick(ServiceListBean.DataBean dataBean);
    }

    public ServiceListAdapter(Context context, List<ServiceItem> list) {
        this.context = context;
        this.items.addAll(list);
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        // Images are cached on disk but not in memory, and decoded as ARGB_4444, which halves
        // memory per pixel compared with ARGB_8888.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60).cacheInMemory(false)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444).build();
    }

    /**
     * A null list gives an empty list. Otherwise there is one item per entry, in the same order,
     * so row positions match the server list.
     */
    public static List<ServiceItem> buildItems(List<ServiceListBean.DataBean> list) {
        List<ServiceItem> items = new ArrayList<>();
        if (list == null) {
            return items;
        }

        for (ServiceListBean.DataBean data : list) {
            items.add(new ServiceItem(data, TYPE_SERVICE));
        }

        return items;
    }

    public void setListener(ServiceClickListener listener) {
        this.listener = listener;
    }

    /**
     * With replace true the current items are dropped first; otherwise the new ones are appended.
     * Either way the whole list is redrawn.
     */
    public void refreshItems(List<ServiceItem> items, boolean replace) {
        if (replace) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 根据position获取数据，然后赋值
        final ServiceItem item = items.get(position);
        if (holder instanceof ServiceViewHolder) {
            // 服务列表数据
            ServiceViewHolder serviceHolder = (ServiceViewHolder) holder;
            // The cast relies on buildItems storing a ServiceListBean.DataBean in each item.
            final ServiceListBean.DataBean data = (ServiceListBean.DataBean) item.getData();
            serviceHolder.titleView.setText(data.getName());
            serviceHolder.industryView.setText(data.getIndustry());
            serviceHolder.viewNumView.setText("关注：" + data.getViewnum());
            if (TextUtils.isEmpty(data.getCoverpic())) {
                // Cancelling first stops a load still pending from this view's previous binding,
                // which could otherwise later replace the default image set on the next line.
                imageLoader.cancelDisplayTask(serviceHolder.coverImageView);
                serviceHolder.coverImageView.setImageResource(R.drawable.default_80_60);
            } else {
                imageLoader.displayImage(data.getCoverpic(), serviceHolder.coverImageView, displayOptions);
            }
            // The handler captures this row's data and reads the listener at tap time, so
            // setListener works whether it is called before or after binding.
            serviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onServiceClick(data);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if (viewType == TYPE_SERVICE) {
            View view = inflater.inflate(R.layout.service_item_layout, parent, false);
            vh = new ServiceViewHolder(view);
        }
        return vh;
    }

    public static class ServiceItem {
        private Object data;
        private int type;

        public ServiceItem(Object data, int type) {
            this.data = data;
            this.type = type;
        }

        public Object getData() {
            return data;
        }

        public int getType() {
            return type;
        }

        public void setData(Object obj) {
            this.data = obj;
        }

        public void setType(int i) {
            this.type = i;
        }
    }

    public static class ServiceViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView coverImageView;
        public TextView titleView;
        public TextView industryView;
        public TextView viewNumView;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            coverImageView = (RoundedImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.title);
            industryView = (TextView) itemView.findViewById(R.id.yetai);
            // The follower count goes into the view with id force. The casts require each id to
            // match the given widget type.
            viewNumView = (TextView) itemView.findViewById(R.id.force);
        }
    }
}
