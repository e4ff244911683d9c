/*
 * Shows a vertical list of activity entries in a RecyclerView, where a null entry in the list
 * becomes a row of five index buttons instead of an activity card. getItemViewType marks null
 * entries with type -1, onCreateViewHolder inflates the matching layout for that type, and
 * onBindViewHolder fills either the card or the buttons from the same position. Clicks on cards
 * and on index buttons go to one optional ActivityClickListener. The adapter keeps its own list,
 * which the constructor and updateItems fill. The image loader and display options are shared by
 * every row.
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
import com.beldevo.client.manager.ChannelManager;
import com.beldevo.client.network.domain.bean.v2.ActivityInfoListBeanV2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder> {

    /**
     * Owned copy of the entries; null elements are allowed and mark menu rows.
     */
    private List<ActivityInfoListBeanV2.DataBean> items = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * Only its id is read; an id of -1 switches on the "new" tag handling in onBindViewHolder.
     */
    private ChannelManager.Channel channel;

    public ActivityAdapter(Context context, List<ActivityInfoListBeanV2.DataBean> items, ChannelManager.Channel channel) {
        super();
        this.context = context;
        // Copies the elements, so later changes to the caller's list are not seen until
        // updateItems is called; a null list throws here.
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        this.channel = channel;
        // Rows show the default_80_60 drawable while loading, for an empty URI and on failure;
        // images are cached on disk only and decoded as ARGB_4444, which uses half the memory of
        // ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    /**
     * onActivityClick receives the bound entry; onIndexClick receives a 1-based index taken from
     * the tapped menu view's tag.
     */
    public interface ActivityClickListener {
        void onActivityClick(ActivityInfoListBeanV2.DataBean activity);
        void onIndexClick(int index);
    }

    private ActivityClickListener clickListener;

    public void setClickListener(ActivityClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * With isUpdate true the list is replaced, otherwise the new entries are appended after the
     * current ones; either way every row is rebound.
     */
    public void updateItems(List<ActivityInfoListBeanV2.DataBean> items, boolean isUpdate) {
        if (isUpdate) {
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
        // a null entry stands for the menu row
        if (items.get(position) == null) {
            return -1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder, int position) {
        final ActivityInfoListBeanV2.DataBean activity = items.get(position);
        if (activity != null) {
            // The tag is changed only in channel -1, where position 1 shows it and every other
            // position hides it; in other channels its visibility is left as the layout or a
            // previous bind set it.
            if (this.channel.getId() == -1) {
                if (position == 1) {
                    holder.newTag.setVisibility(View.VISIBLE);
                } else {
                    holder.newTag.setVisibility(View.GONE);
                }
            }
            holder.type.setTextColor(Color.parseColor("#6D8579"));
            // Codes 0 to 4 each get a fixed label; any other code sets no text.
            if (activity.getAtype() == 0) {
                holder.type.setText("线下会议");
            } else if (activity.getAtype() == 1) {
                holder.type.setText("公开课");
            } else if (activity.getAtype() == 2) {
                holder.type.setText("企业内训");
            } else if (activity.getAtype() == 3) {
                holder.type.setText("走进企业");
            } else if (activity.getAtype() == 4) {
                holder.type.setText("海外考察");
            }
            // Status 1 gets the gray finished style; every other status value gets the green
            // signing-up style.
            if (activity.getStatus() == 1) {
                holder.statusLabel.setText("已结束");
                holder.statusLabel.setBackgroundResource(R.drawable.gray_solid_bg3);
            } else {
                holder.statusLabel.setText("报名中");
                holder.statusLabel.setBackgroundResource(R.drawable.green_solid4_bg);
            }
            holder.price.setText("¥" + activity.getAcprice());
            holder.title.setText(activity.getActitle());
            // Takes the date before "T" from both values: the begin date with dashes turned into
            // dots, then "-", then only the day field of the end date, so "Y-M-DThh:mm" to
            // "Y-M-dThh:mm" shows as "Y.M.D-d". A value with no "-" in its date part throws here.
            holder.time.setText(activity.getAcbegindate().split("T")[0].replaceAll("-", ".") + "-" + activity.getAcenddate().split("T")[0].split("-")[2]);
            holder.place.setText(activity.getAcplace());
            imageLoader.displayImage(activity.getAcpicture2(), holder.image, options);
            // A fresh listener is set on each bind so a recycled view reports the entry now at its
            // position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onActivityClick(activity);
                    }
                }
            });
        } else {
            // One listener serves all five index views and tells them apart only by their tag.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ActivityAdapter.this.clickListener != null) {
                        // The tag must hold an integer string; a tag of "2" reports index 3. A
                        // missing tag or a non-numeric one throws.
                        ActivityAdapter.this.clickListener.onIndexClick(Integer.parseInt(view.getTag().toString()) + 1);
                    }
                }
            };
            holder.indexView1.setOnClickListener(clickListener);
            holder.indexView2.setOnClickListener(clickListener);
            holder.indexView3.setOnClickListener(clickListener);
            holder.indexView4.setOnClickListener(clickListener);
            holder.indexView5.setOnClickListener(clickListener);
        }

    }

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type -1 comes from getItemViewType for null entries.
        if (viewType == -1) {
            View view = inflater.inflate(R.layout.activity_menumode_item, parent, false);
            return new ActivityViewHolder(view);
        }
        View view = inflater.inflate(R.layout.activity_info_v2_item, parent, false);
        return new ActivityViewHolder(view);
    }

    public static class ActivityViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView image;
        public TextView type;
        public TextView statusLabel;
        public TextView title;
        public TextView time;
        public TextView place;
        public TextView price;
        public TextView newTag;
        public View indexView1;
        public View indexView2;
        public View indexView3;
        public View indexView4;
        public View indexView5;

        /**
         * findViewById returns null for ids the inflated layout lacks, so a menu-row holder has
         * only the index views set and a card holder only the card views.
         */
        public ActivityViewHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView) itemView.findViewById(R.id.activity_url);
            type = (TextView) itemView.findViewById(R.id.activity_type);
            statusLabel = (TextView) itemView.findViewById(R.id.activity_ing);
            title = (TextView) itemView.findViewById(R.id.activity_title);
            time = (TextView) itemView.findViewById(R.id.activity_time);
            place = (TextView) itemView.findViewById(R.id.activity_place);
            price = (TextView) itemView.findViewById(R.id.activity_price);
            newTag = (TextView) itemView.findViewById(R.id.new_tag);
            indexView1 = itemView.findViewById(R.id.index1);
            indexView2 = itemView.findViewById(R.id.index2);
            indexView3 = itemView.findViewById(R.id.index3);
            indexView4 = itemView.findViewById(R.id.index4);
            indexView5 = itemView.findViewById(R.id.index5);
        }
    }

}
