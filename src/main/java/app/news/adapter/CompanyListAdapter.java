/*
 * Shows a list of companies in a RecyclerView, optionally headed by one banner row that holds a
 * back control and a row of channel tabs. Callers build rows with toItems, which wraps each
 * DataBean of a response as TYPE_ITEM and can put one TYPE_BANNER placeholder first, then pass
 * them to the constructor or setData. getItemViewType reads each row's stored type,
 * onCreateViewHolder picks the layout from it, and onBindViewHolder fills the matching holder. The
 * selected channel id is shared by setChannels and the tab click handler, and each click is passed
 * on to the CompanyActionListener if one is set.
 */
package app.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.manager.ChannelManager;
import com.beldevo.client.vip.http.bean.CompanyGetByYetaiBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CompanyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type values stored in each CompanyItem; they must match the branches in
     * onCreateViewHolder.
     */
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_BANNER = 0;

    private Context context;
    private LayoutInflater inflater;

    private List<CompanyItem> items = new ArrayList<>();
    private List<ChannelManager.Channel> channels = new ArrayList<>();
    /**
     * Id of the highlighted channel tab; it starts at 3 and is replaced by the first channel's id
     * when setChannels is called.
     */
    private int selectedChannelId = 3;

    /**
     * Optional; every click handler checks it for null, so clicks before setListener are dropped.
     */
    private CompanyActionListener listener;

    /**
     * Shared display options: the same placeholder drawable while loading, for an empty URI and on
     * failure, disk caching without memory caching, and 16-bit ARGB_4444 bitmaps.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * Rows are copied into the adapter's own list, so later changes to the caller's list are not
     * seen here.
     */
    public CompanyListAdapter(Context context, List<CompanyItem> items) {
        this.context = context;
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    public void setListener(CompanyActionListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list itself rather than a copy and selects its first channel, so the list
     * must not be empty or get(0) throws. Nothing is redrawn here; the tabs change at the next
     * bind of the banner row.
     */
    public void setChannels(List<ChannelManager.Channel> channels) {
        this.channels = channels;
        selectedChannelId = channels.get(0).getId();
    }

    /**
     * 设置新的数据
     *
     * @param items 新的数据
     * @param fill  true为覆盖，false为新增
     */
    public void setData(List<CompanyItem> items, boolean fill) {
        // With fill true the rows are replaced; with false they are appended, so 20 rows followed
        // by a next page of 20 gives 40.
        if (fill) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CompanyItem item = items.get(position);

        if (holder instanceof CompanyViewHolder) {
            CompanyViewHolder viewHolder = (CompanyViewHolder) holder;

            // Rows of TYPE_ITEM must carry a DataBean, as toItems creates them; other data throws
            // ClassCastException at this cast.
            final CompanyGetByYetaiBean.DataBean company = (CompanyGetByYetaiBean.DataBean) item.getData();

            viewHolder.name.setText(company.getA_name());
            imageLoader.displayImage(company.getLogo(), viewHolder.logo, options);

            // A new listener is set on each bind, so a recycled holder reports the company it
            // shows now, not the one it showed before.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCompanyClick(company);
                    }
                }
            });
        } else if (holder instanceof ChannelViewHolder) {
            ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
            // The tab row is rebuilt on every bind; clearing it first stops tabs from piling up
            // when the holder is rebound.
            viewHolder.channelContainer.removeAllViews();
            for (final ChannelManager.Channel channel : channels) {
                View channelItem = inflater.inflate(R.layout.yetai_item, null, false);
                TextView channelName = channelItem.findViewById(R.id.key_name);
                channelName.setText(channel.getTitle());
                channelName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Updates the shared id and rebinds every row, so the banner is rebuilt
                        // with only this tab marked; the listener is told afterwards.
                        selectedChannelId = channel.getId();
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onChannelSelected(channel.getId());
                        }
                    }
                });
                // Both branches set the state because the tab views are new on each bind; with
                // channel ids 1, 2, 3 and a selection of 2, only the second tab is selected.
                if (channel.getId() == selectedChannelId) {
                    channelName.setSelected(true);
                } else {
                    channelName.setSelected(false);
                }
                viewHolder.channelContainer.addView(channelItem);
            }

            //后退
            viewHolder.backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick();
                    }
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // The type comes from getItemViewType: TYPE_ITEM gives a company row, TYPE_BANNER the
        // channel banner.
        if (type == TYPE_ITEM) {
            //Company
            View itemView = inflater.inflate(R.layout.business_list_mode, viewGroup, false);
            return new CompanyViewHolder(itemView);
        } else if (type == TYPE_BANNER) {
            //Channels
            View itemView = inflater.inflate(R.layout.business_banner_mode, viewGroup, false);
            return new ChannelViewHolder(itemView);
        }
        return null;
    }

    /**
     * Callbacks for the three clickable areas: a company row, a channel tab and the banner's back
     * control.
     */
    public interface CompanyActionListener {

        void onCompanyClick(CompanyGetByYetaiBean.DataBean dataBean);

        //改变channel
        void onChannelSelected(int channelId);

        //后退
        void onBannerClick();
    }

    /**
     * A null bean gives an empty list, and a null data list gives just the banner if asked for.
     * For example, withBanner true and 3 companies gives 4 rows, with the banner at index 0.
     */
    public static List<CompanyItem> toItems(CompanyGetByYetaiBean bean, boolean withBanner) {
        if (bean == null) {
            return new ArrayList<>();
        }
        List<CompanyItem> list = new ArrayList<>();
        if (withBanner) {
            // The banner row needs no data; a bare Object fills the slot, and the banner branch of
            // onBindViewHolder does not read it.
            list.add(new CompanyItem(new Object(), TYPE_BANNER));
        }

        if (bean.getData() != null) {
            for (CompanyGetByYetaiBean.DataBean data : bean.getData()) {
                list.add(new CompanyItem(data, TYPE_ITEM));
            }
        }

        return list;
    }


    /**
     * One row: its view type plus the data that onBindViewHolder casts according to that type.
     */
    public static class CompanyItem {

        private int viewType;
        private Object data;

        public CompanyItem(Object data, int viewType) {
            this.data = data;
            this.viewType = viewType;
        }

        public Object getData() {
            return data;
        }

        public int getViewType() {
            return viewType;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }


    public static class CompanyViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView logo;
        public TextView name;

        public CompanyViewHolder(@NonNull View itemView) {
            super(itemView);

            logo = itemView.findViewById(R.id.p_url);
            name = itemView.findViewById(R.id.p_title);
        }
    }

    /**
     * Holder for the banner row; the tab views inside channelContainer are added at bind time, not
     * here.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {

        //商机业态切换
        public LinearLayout channelContainer;

        //返回
        public View backView;


        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);

            backView = itemView.findViewById(R.id.back);
            channelContainer = itemView.findViewById(R.id.business_yetais);
        }
    }

}
