/*
 * RecyclerView adapter for activity cards showing type, an in-progress marker, title, date range,
 * place and a cover image. Rows live in an adapter-owned list that the constructor and updateData
 * fill. The constructor also prepares one shared image loader setup that every bind uses. A tap on
 * a whole row passes its item to the listener set via setListener, if one is set.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.ActivityInfoListBean.DataBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ActivityInfoAdapter extends RecyclerView.Adapter<ActivityInfoAdapter.ActivityViewHolder> {

    private List<DataBean> data = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnActivityClickListener listener;

    /**
     * The ImageLoader singleton and the options below are built once in the constructor and reused
     * for every row's cover.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    public ActivityInfoAdapter(Context context, List<DataBean> list) {
        this.context = context;
        data.addAll(list);
        inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();
        // Loading, an empty URI and a failed load all show the same placeholder drawable. Images
        // are cached on disk but not in memory, and are decoded as ARGB_4444, which uses half the
        // bytes per pixel of ARGB_8888.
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
    public ActivityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.activity_info_item, viewGroup, false);
        return new ActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder, int position) {

        final DataBean item = data.get(position);

        // atype 0 picks the first label and colour; any other value, not just 1, picks the second.
        if (item.getAtype() == 0) {
            holder.typeView.setText("会议");
            holder.typeView.setTextColor(Color.parseColor("#ED7C7E"));
        } else {
            holder.typeView.setText("培训");
            holder.typeView.setTextColor(Color.parseColor("#00A3AC"));
        }

        // Status 1 hides the marker and every other status shows it. Both branches set visibility,
        // so a reused holder never keeps the previous row's state.
        if (item.getStatus() == 1) {
            holder.ingView.setVisibility(View.GONE);
        } else {
            holder.ingView.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(item.getActitle());
        // The range text is the begin value's date part before T with its hyphens turned into
        // dots, then a hyphen, then only the day field of the end value. For example,
        // 'yyyy-MM-ddThh:mm' to 'yyyy-MM-DDThh:mm' gives 'yyyy.MM.dd-DD'. A null value throws, and
        // an end date part with fewer than two hyphens throws ArrayIndexOutOfBoundsException.
        holder.timeView.setText(item.getAcbegindate().split("T")[0].replaceAll("-", ".") + "-" + item.getAcenddate().split("T")[0].split("-")[2]);
        holder.placeView.setText(item.getAcplace());
        imageLoader.displayImage(item.getAcpicture2(), holder.imageView, imageOptions);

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

    public void updateData(List<DataBean> list, boolean clear) {
        if (clear) {
            data.clear();
        }
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void setListener(OnActivityClickListener listener) {
        this.listener = listener;
    }

    public interface OnActivityClickListener {
        void onItemClick(DataBean item);
    }

    public static class ActivityViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView imageView;
        public TextView typeView;
        public TextView ingView;
        public TextView titleView;
        public TextView timeView;
        public TextView placeView;

        public ActivityViewHolder(View itemView) {
            super(itemView);

            imageView = (RoundedImageView) itemView.findViewById(R.id.activity_url);
            typeView = (TextView) itemView.findViewById(R.id.activity_type);
            ingView = (TextView) itemView.findViewById(R.id.activity_ing);
            titleView = (TextView) itemView.findViewById(R.id.activity_title);
            timeView = (TextView) itemView.findViewById(R.id.activity_time);
            placeView = (TextView) itemView.findViewById(R.id.activity_place);

        }

    }
}
