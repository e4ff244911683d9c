/*
 * Shows DongListBean entries in a RecyclerView, one card per entry with title, yetai, source,
 * relative publish time, comment count and an optional image. Callers wrap raw beans with
 * fromDongList, pass the wrappers to the constructor or setItems, and register an
 * OnDongClickListener. Each bind reads the wrapped bean at its position and wires a click that
 * reports that bean. Every wrapper built here carries VIEW_TYPE_DONG, the type onCreateViewHolder
 * inflates.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.DongListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.util.DateUtils;

public class DongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored in each ListItem built by fromDongList and matched by onCreateViewHolder to inflate a
     * card.
     */
    public static final int VIEW_TYPE_DONG = 1;
    private Context context;

    private LayoutInflater inflater;

    /**
     * Adapter-owned list; the constructor and setItems copy element references into it, so later
     * edits to a caller's list are not seen until setItems runs again.
     */
    private List<ListItem> items = new ArrayList<>();

    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;

    private OnDongClickListener listener;

    /**
     * Keeps input order; a null list gives an empty list rather than null.
     */
    public static List<ListItem> fromDongList(List<DongListBean.DataBean> data) {
        List<ListItem> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        for (DongListBean.DataBean dongData : data) {
            list.add(new ListItem(dongData, VIEW_TYPE_DONG));
        }
        return list;
    }

    public DongListAdapter(Context context, List<ListItem> items) {
        this.context = context;
        this.items.addAll(items);

        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();

        // One placeholder drawable covers loading, empty URLs and failures; bitmaps skip the
        // memory cache, are cached on disc and decode as ARGB_4444 to cut memory per image.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();
    }

    public void setListener(OnDongClickListener listener) {
        this.listener = listener;
    }

    /**
     * With isReset true the contents are replaced, otherwise appended, e.g. 10 shown plus 10
     * passed gives 20; notifyDataSetChanged then rebinds every row.
     */
    public void setItems(List<ListItem> items, boolean isReset) {
        if (isReset) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);
        if (holder instanceof DongViewHolder) {
            DongViewHolder dongViewHolder = (DongViewHolder) holder;
            // The cast assumes each VIEW_TYPE_DONG item wraps a DongListBean.DataBean; any other
            // payload throws ClassCastException.
            final DongListBean.DataBean data = (DongListBean.DataBean) item.getData();
            dongViewHolder.title.setText(data.getTitle());
            dongViewHolder.yetai.setText(data.getYetai());
            dongViewHolder.from.setText(data.getFrom());
            dongViewHolder.pubTime.setText(DateUtils.formatIsoRelative(data.getPubTime()));
            // The count is followed by a fixed suffix character, e.g. 12 shows as "12评".
            dongViewHolder.cmtNum.setText(data.getCmtNum() + "评");
            // Reset to visible first because holders are recycled: a holder hidden for an earlier
            // item without an image would otherwise stay hidden.
            dongViewHolder.imageView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(data.getImageUrl())) {
                dongViewHolder.imageView.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(data.getImageUrl(), dongViewHolder.imageView, displayOptions);
            }


            // Replaced on every bind so the click reports the bean at this position; the listener
            // field is read at click time, so one set after binding still gets clicks, and with
            // none set the tap does nothing.
            dongViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DongListAdapter.this.listener != null) {
                        DongListAdapter.this.listener.onItemClick(data);
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DONG) {
            View itemView = inflater.inflate(R.layout.homepage_datamode_1, parent, false);
            return new DongViewHolder(itemView);
        }
        return null;
    }

    public interface OnDongClickListener {
        void onItemClick(DongListBean.DataBean item);
    }

    /**
     * Pairs an untyped payload with its view type; the payload must match what onBindViewHolder
     * casts to for that type.
     */
    public static class ListItem {
        private Object data;
        private int viewType;

        public ListItem(Object data, int viewType) {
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

    public static class DongViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView yetai;
        public TextView from;
        public TextView pubTime;
        public TextView cmtNum;
        public RoundedImageView imageView;

        public DongViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            yetai = itemView.findViewById(R.id.yetai);
            from = itemView.findViewById(R.id.from);
            pubTime = itemView.findViewById(R.id.pub_time);
            cmtNum = itemView.findViewById(R.id.cmt_num);
            imageView = itemView.findViewById(R.id.image_url);
        }
    }
}
