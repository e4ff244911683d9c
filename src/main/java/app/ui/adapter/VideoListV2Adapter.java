/*
 * Lays out VideoListBeanV2 beans with the same span scheme as the first video list: fromVideoList
 * wraps each bean and writes a spanSize of 1 or 2 into it, and onBindViewHolder reads that value
 * to choose the cover URL and which title and detail views show. Both layouts use the same
 * play-area height. The listener receives two events with the bound bean: a tap on the card or
 * cover goes to onItemClick and a tap on the share view to onShareClick.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.v2.VideoListBeanV2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.util.DensityUtil;

public class VideoListV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_VIDEO = 1;

    private Context context;

    private LayoutInflater inflater;

    private List<ListItem> items = new ArrayList<>();

    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;

    private OnVideoClickListener listener;

    /**
     * Null input or null data yields an empty list; span sizes are written into the same bean
     * objects the ListItems wrap.
     */
    public static List<ListItem> fromVideoList(VideoListBeanV2 data) {
        List<ListItem> list = new ArrayList<>();
        if (data == null || data.getData() == null) {
            return list;
        }
        int count = data.getData().size();
        // s[i] holds 0 for a bean whose getHs() is 2, otherwise its 1-based place in the current
        // run of other beans; t tracks the index and m the place within the run.
        int[] s = new int[count];

        int t = 0;
        int m = 0;
        if (data.getData() != null && data.getData().size() > 0) {
            for (VideoListBeanV2.DataBean videoData : data.getData()) {
                list.add(new ListItem(videoData, VIEW_TYPE_VIDEO));
                if (videoData.getHs() == 2) {
                    s[t] = 0;
                    t++;
                    m = 0;
                    continue;
                }
                m++;
                s[t] = m;
                t++;
            }
            // Needs s complete, since a run's end is found through s[i + 1]. Example: getHs()
            // values 2,1,1,1,1 give s = 0,1,2,3,4 and spans 2,1,1,1,1; the run ends at even place
            // 4, so its last bean keeps 1 and the run's spans sum to 4.
            for (int i = 0; i < count; i++) {
                if (s[i] == 0) {
                    data.getData().get(i).setSpanSize(2);
                } else {
                    // The bounds check sends the final bean to the end-of-run branch.
                    if (i + 1 < count && s[i + 1] != 0) {
                        //不是连续段的最后一个 撑开一列
                        data.getData().get(i).setSpanSize(1);
                    } else {
                        if (s[i] % 2 == 0) {
                            //最后一个是双数 撑开一列
                            data.getData().get(i).setSpanSize(1);
                        } else {
                            //最后一个是单数 撑开两列
                            data.getData().get(i).setSpanSize(2);
                        }
                    }
                }
            }
        }
        return list;
    }

    public VideoListV2Adapter(Context context, List<ListItem> items) {
        this.context = context;
        this.items.addAll(items);

        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();

        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();
    }

    public void setListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Casts the payload at position p; an out-of-range position or a different payload type
     * throws.
     */
    public VideoListBeanV2.DataBean getItem(int p) {
        return (VideoListBeanV2.DataBean) items.get(p).getData();
    }

    /**
     * isReset true replaces the contents, false appends, and every row rebinds; items should come
     * from fromVideoList so span sizes are set.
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
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            final VideoListBeanV2.DataBean data = (VideoListBeanV2.DataBean) items.get(position).getData();

            //修改播放区域高度
            ViewGroup.LayoutParams layoutParams = videoViewHolder.playArea.getLayoutParams();
            // Single-column beans prefer coverpic1 and fall back to coverpic when it is null or
            // empty; full-width beans always use coverpic.
            if (data.getSpanSize() != 2) {
                layoutParams.height = DensityUtil.dip2px(context, 220);
                if (!TextUtils.isEmpty(data.getCoverpic1())) {
                    imageLoader.displayImage(data.getCoverpic1(), videoViewHolder.coverImage, displayOptions);
                } else {
                    imageLoader.displayImage(data.getCoverpic(), videoViewHolder.coverImage, displayOptions);
                }
            } else {
                // Both branches set the same 220 dip height, so span size only changes the cover
                // URL here.
                layoutParams.height = DensityUtil.dip2px(context, 220);
                imageLoader.displayImage(data.getCoverpic(), videoViewHolder.coverImage, displayOptions);

            }
            // Setting the params back requests a new layout so the height applies.
            videoViewHolder.playArea.setLayoutParams(layoutParams);

            videoViewHolder.title.setText(data.getTitle());
            // Both title views get the text; the branch below keeps one visible.
            videoViewHolder.title2.setText(data.getTitle());
            videoViewHolder.industry.setText(data.getIndustry());
            videoViewHolder.playNum.setText(String.valueOf(data.getViewnum()));
            videoViewHolder.commentNum.setText(String.valueOf(data.getCommentnum()));
            videoViewHolder.coverLayout.setVisibility(View.VISIBLE);
            if (data.getSpanSize() == 2) {
                videoViewHolder.divider.setVisibility(View.VISIBLE);
                videoViewHolder.industryLayout.setVisibility(View.VISIBLE);
                videoViewHolder.title.setVisibility(View.VISIBLE);
                videoViewHolder.title2.setVisibility(View.GONE);
            } else {
                // The divider shows in both branches; only the industry block and which title view
                // shows depend on span size. Every view is set on each bind because holders are
                // recycled.
                videoViewHolder.divider.setVisibility(View.VISIBLE);
                videoViewHolder.industryLayout.setVisibility(View.GONE);
                videoViewHolder.title.setVisibility(View.GONE);
                videoViewHolder.title2.setVisibility(View.VISIBLE);
            }

            // Cover and card taps both call onItemClick with the bean captured for this bind; the
            // listener is read at tap time.
            videoViewHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VideoListV2Adapter.this.listener != null) {
                        VideoListV2Adapter.this.listener.onItemClick(data);
                    }
                }
            });
            videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VideoListV2Adapter.this.listener != null) {
                        VideoListV2Adapter.this.listener.onItemClick(data);
                    }
                }
            });
            // Share taps go to onShareClick instead of onItemClick; with no listener set the tap
            // does nothing.
            videoViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VideoListV2Adapter.this.listener != null) {
                        VideoListV2Adapter.this.listener.onShareClick(data);
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_VIDEO) {
            View itemView = inflater.inflate(R.layout.video_list_v2_item, parent, false);
            return new VideoViewHolder(itemView);
        }
        return null;
    }

    /**
     * Implementers handle both events, each receiving the bean captured when the row was bound.
     */
    public interface OnVideoClickListener {
        void onShareClick(VideoListBeanV2.DataBean item);

        void onItemClick(VideoListBeanV2.DataBean item);
    }

    /**
     * Pairs an untyped payload with its view type; getItem and onBindViewHolder cast it to
     * VideoListBeanV2.DataBean.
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

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TextView title2;

        public TextView industry;
        public TextView playNum;
        public TextView commentNum;
        public View divider;
        public View industryLayout;
        public FrameLayout coverLayout;
        public ImageView coverImage;
        public View playArea;
        public View shareButton;

        /**
         * Looks up the card's views once per holder so each bind reuses them; the share view is
         * wired on every bind.
         */
        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.video_title);
            title2 = itemView.findViewById(R.id.video_title2);
            industry = itemView.findViewById(R.id.video_yetai);
            playNum = itemView.findViewById(R.id.video_play_num);
            commentNum = itemView.findViewById(R.id.video_comment_num);
            coverLayout = itemView.findViewById(R.id.video_cover);
            coverImage = itemView.findViewById(R.id.video_cover_img);
            divider = itemView.findViewById(R.id.line);
            industryLayout = itemView.findViewById(R.id.yetai_layout);
            playArea = itemView.findViewById(R.id.video_play_area);
            shareButton = itemView.findViewById(R.id.share);
        }
    }
}
