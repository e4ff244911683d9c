/*
 * RecyclerView adapter for a history list in which each row shows a type label, title, yetai text,
 * formatted time and an optional picture. Rows are held in an adapter-owned list that the
 * constructor and updateData fill, and the constructor builds one image setup that every row
 * reuses. Binding maps the numeric column type to a label, formats the time through DateUtils and
 * hides the picture when no URL is given. A tap passes the row's item to the listener from
 * setListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.MyHistoryBean.DataBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.util.DateUtils;

public class MyHistoryAdapter extends RecyclerView.Adapter<MyHistoryAdapter.MyHistoryViewHolder> {

    private List<DataBean> data = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnHistoryItemClickListener listener;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    public MyHistoryAdapter(Context context, List<DataBean> list) {
        this.context = context;
        data.addAll(list);
        inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();
        // The same placeholder drawable covers loading, an empty URI and a failure. Pictures are
        // disk-cached only and decoded as ARGB_4444.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    @Override
    public MyHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.my_history_item, viewGroup, false);
        return new MyHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHistoryViewHolder holder, int position) {

        final DataBean item = data.get(position);

        // Only the eleven listed column type codes set a label; for any other value this switch
        // sets no text.
        switch (item.getColumntype()) {
            case 0:
                holder.typeView.setText("资讯");
                break;
            case 14:
                holder.typeView.setText("专题");
                break;
            case 23:
                holder.typeView.setText("视频");
                break;
            case 25:
                holder.typeView.setText("东来商业");
                break;
            case 28:
                holder.typeView.setText("圈子");
                break;
            case 29:
                holder.typeView.setText("专栏");
                break;
            case 92:
                holder.typeView.setText("报告");
                break;
            case 93:
                holder.typeView.setText("商品");
                break;
            case 94:
                holder.typeView.setText("品牌");
                break;
            case 95:
                holder.typeView.setText("商场");
                break;
            case 96:
                holder.typeView.setText("服务商");
                break;

        }
        holder.titleView.setText(item.getColumntitle());
        holder.yetaiView.setText(item.getColumnYetai());
        // The column time is passed through DateUtils.formatIsoRelative before it is displayed.
        holder.pubTimeView.setText(DateUtils.formatIsoRelative(item.getColumntime()));
        // TextUtils.isEmpty is true for both null and empty strings, so either one hides the
        // image. Setting VISIBLE in the other branch restores a view that an earlier bind of the
        // reused holder hid.
        if (TextUtils.isEmpty(item.getColumnpic())) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.getColumnpic(), holder.imageView, imageOptions);
        }

        // A null listener makes the tap a no-op. The item captured here is the one bound to this
        // row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * With clear true the existing rows are dropped first; with false the new items are appended
     * after them. A null list throws, and notifyDataSetChanged rebinds every row.
     */
    public void updateData(List<DataBean> list, boolean clear) {
        if (clear) {
            data.clear();
        }
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void setListener(OnHistoryItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnHistoryItemClickListener {
        void onItemClick(DataBean item);
    }

    public static class MyHistoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView typeView;
        public TextView titleView;
        public TextView yetaiView;
        public TextView pubTimeView;

        /**
         * All five ids must exist in my_history_item; findViewById returns null for any id it
         * cannot find.
         */
        public MyHistoryViewHolder(View itemView) {
            super(itemView);

            typeView = (TextView) itemView.findViewById(R.id.type);
            titleView = (TextView) itemView.findViewById(R.id.title);
            yetaiView = (TextView) itemView.findViewById(R.id.yetai);
            pubTimeView = (TextView) itemView.findViewById(R.id.pub_time);
            imageView = (ImageView) itemView.findViewById(R.id.image_url);

        }

    }
}
