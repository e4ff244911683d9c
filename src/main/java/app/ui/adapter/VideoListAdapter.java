/*
 * Lays out video beans as cards one or two columns wide, using span sizes that fromVideoList
 * computes and writes into each bean. fromVideoList must run first: it wraps each bean in a
 * ListItem and sets spanSize from the getHs() values of the bean and its neighbours.
 * onBindViewHolder then reads spanSize to pick the play-area height and which title and detail
 * views show. Taps on the cover or anywhere on the card report the bound bean to an
 * OnVideoClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.beldevo.client.network.domain.bean.VideoListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.util.DensityUtil;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_VIDEO = 1;

    private Context context;

    private LayoutInflater inflater;

    private List<ListItem> items = new ArrayList<>();

    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;

    private OnVideoClickListener listener;

    /**
     * Null input or null data gives an empty list. The ListItems hold the same bean objects whose
     * spanSize is set below, so the adapter sees those values.
     */
    public static List<ListItem> fromVideoList(VideoListBean data) {
        List<ListItem> list = new ArrayList<>();
        if (data == null || data.getData() == null) {
            return list;
        }
        int count = data.getData().size();
        // s[i] is 0 for a bean whose getHs() is 2, otherwise its 1-based place in the current run
        // of consecutive non-2 beans; t always equals the loop index and m counts within the run.
        int[] s = new int[count];

        int t = 0;
        int m = 0;
        if (data.getData() != null && data.getData().size() > 0) {
            for (VideoListBean.DataBean videoData : data.getData()) {
                list.add(new ListItem(videoData, VIEW_TYPE_VIDEO));
                if (videoData.getHs() == 2) {
                    s[t] = 0;
                    t++;
                    // A bean with getHs() of 2 ends the run, so the next other bean restarts at 1.
                    m = 0;
                    continue;
                }
                m++;
                s[t] = m;
                t++;
            }
            // Runs only after s is filled, because the end of a run is found by looking at s[i +
            // 1]. Example: getHs() values 1,1,1,2,1 give s = 1,2,3,0,1 and span sizes 1,1,2,2,2;
            // the third bean ends its run at odd place 3 and takes 2, as does the lone last bean.
            // Each run's spans therefore add up to an even number.
            for (int i = 0; i < count; i++) {
                if (s[i] == 0) {
                    data.getData().get(i).setSpanSize(2);
                } else {
                    // At i = count - 1 the bounds check sends the bean to the end-of-run branch.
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

    public VideoListAdapter(Context context, List<ListItem> items) {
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
     * Casts the payload at position p; an out-of-range position or a ListItem wrapping another
     * type throws.
     */
    public VideoListBean.DataBean getItem(int p) {
        return (VideoListBean.DataBean) items.get(p).getData();
    }

    /**
     * isReset true replaces the contents, false appends; the caller should build items with
     * fromVideoList so span sizes are set.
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
            final VideoListBean.DataBean data = (VideoListBean.DataBean) items.get(position).getData();

            //修改播放区域高度
            ViewGroup.LayoutParams layoutParams = videoViewHolder.playArea.getLayoutParams();
            // Single-column items use a play-area height of 150 and full-width items 200, both
            // converted through DensityUtil.dip2px.
            if (data.getSpanSize() != 2) {
                layoutParams.height = DensityUtil.dip2px(context, 150);
            } else {
                layoutParams.height = DensityUtil.dip2px(context, 200);
            }
            // Setting the params back requests a new layout, so the changed height takes effect.
            videoViewHolder.playArea.setLayoutParams(layoutParams);

            videoViewHolder.title.setText(data.getTitle());
            // Both title views get the text; the span branch below keeps exactly one of them
            // visible.
            videoViewHolder.title2.setText(data.getTitle());
            videoViewHolder.industry.setText(data.getIndustry());
            videoViewHolder.playNum.setText(String.valueOf(data.getViewnum()));
            videoViewHolder.commentNum.setText(String.valueOf(data.getCommentnum()));
            videoViewHolder.coverLayout.setVisibility(View.VISIBLE);
            // Full-width cards show the divider, industry block and the title view; single-column
            // cards hide those and show title2. Both branches set every view because recycled
            // holders keep the previous item's state.
            if (data.getSpanSize() == 2) {
                videoViewHolder.divider.setVisibility(View.VISIBLE);
                videoViewHolder.industryLayout.setVisibility(View.VISIBLE);
                videoViewHolder.title.setVisibility(View.VISIBLE);
                videoViewHolder.title2.setVisibility(View.GONE);
            } else {
                videoViewHolder.divider.setVisibility(View.GONE);
                videoViewHolder.industryLayout.setVisibility(View.GONE);
                videoViewHolder.title.setVisibility(View.GONE);
                videoViewHolder.title2.setVisibility(View.VISIBLE);
            }
            // No empty check here; an empty URL shows the placeholder from displayOptions.
            imageLoader.displayImage(data.getCoverpic(), videoViewHolder.coverImage, displayOptions);

            // The cover and the whole card both call onItemClick with the bean captured for this
            // bind; the listener is read at tap time and may be null.
            videoViewHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VideoListAdapter.this.listener != null) {
                        VideoListAdapter.this.listener.onItemClick(data);
                    }
                }
            });
            videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VideoListAdapter.this.listener != null) {
                        VideoListAdapter.this.listener.onItemClick(data);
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

    public interface OnVideoClickListener {
        void onItemClick(VideoListBean.DataBean item);
    }

    /**
     * Pairs an untyped payload with its view type; getItem and onBindViewHolder cast the payload
     * to VideoListBean.DataBean.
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
        }
    }
}
