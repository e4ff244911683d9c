/*
 * Shows a ranked article list in a RecyclerView, with each ArticleListBean.DataBean wrapped as an
 * ArticleItem of TYPE_ARTICLE. Binding tags the first three positions with their rank and fills
 * source, category and relative publish time. Hit counts above ten thousand are shortened. The
 * image view is hidden when an article has no image URL. updateItems replaces or appends rows, and
 * row clicks go to an optional listener.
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

import app.util.DateUtils;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.ArticleListBean;
import com.beldevo.client.view.TagTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HotArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ArticleItem> items = new ArrayList<>();
    /**
     * Prints at most one decimal place and drops a trailing zero, so 2.0 prints as "2".
     */
    private DecimalFormat hitsFormat = new DecimalFormat("#.#");

    private Context context;
    private LayoutInflater inflater;

    private OnArticleClickListener listener;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    public static final int TYPE_ARTICLE = 1;

    /**
     * A null list gives an empty result. Otherwise each bean becomes one row, in order.
     */
    public static List<ArticleItem> buildArticleItems(List<ArticleListBean.DataBean> dataBeanList) {
        List<ArticleItem> articleItems = new ArrayList<>();
        if (dataBeanList == null) {
            return articleItems;
        }
        for (ArticleListBean.DataBean dataBean : dataBeanList) {
            articleItems.add(new ArticleItem(dataBean, TYPE_ARTICLE));
        }
        return articleItems;
    }

    public HotArticleAdapter(Context context, List<ArticleItem> articleItems) {
        this.context = context;
        this.items.addAll(articleItems);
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

    public void setListener(OnArticleClickListener listener) {
        this.listener = listener;
    }

    /**
     * With refreshing true the rows are replaced; with false they are appended. Ranks follow list
     * position, so appended rows beyond the third are shown untagged.
     */
    public void updateItems(List<ArticleItem> items, boolean refreshing) {
        if (refreshing) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ArticleItem item = items.get(position);
        if (holder instanceof ArticleViewHolder) {
            ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            final ArticleListBean.DataBean data = (ArticleListBean.DataBean) item.getData();
            // 配置前3条热点新闻
            if (position < 3) {
                List<String> tags = new ArrayList<>();
                // The rank is position plus one, so position 0 shows "NO.1".
                tags.add("NO." + (position + 1));
                articleHolder.titleView.setContentAndTag(data.getTitle(), tags);
            } else {
                articleHolder.titleView.setText(data.getTitle());
            }
            articleHolder.yetaiView.setText(data.getYetai());
            articleHolder.fromView.setText(data.getFrom());
            articleHolder.pubTimeView.setText(DateUtils.formatIsoRelative(data.getPubTime()));
            // Worked numbers: 25340 hits gives 2.534, which shows as "2.5W", and 20000 shows "2W".
            // Exactly 10000 is not above the limit and shows "10000". The division is in float.
            articleHolder.cmtNumView.setText(data.getHits() > 10000 ? hitsFormat.format(data.getHits() / 10000f) + "W" : "" + data.getHits());
            // Visibility is reset first because a recycled holder may still be GONE from an
            // article without an image.
            articleHolder.imageView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(data.getImageUrl())) {
                articleHolder.imageView.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(data.getImageUrl(), articleHolder.imageView, displayOptions);
            }
            articleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onArticleClick(data);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ARTICLE) {
            View v = inflater.inflate(R.layout.hot_item_layout, parent, false);
            ArticleViewHolder holder = new ArticleViewHolder(v);
            return holder;
        }
        // Any view type other than TYPE_ARTICLE yields null.
        return null;
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public TagTextView titleView;
        public TextView yetaiView;
        public TextView fromView;
        public TextView pubTimeView;
        public TextView cmtNumView;
        public RoundedImageView imageView;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            titleView = (TagTextView) itemView.findViewById(R.id.title);
            yetaiView = (TextView) itemView.findViewById(R.id.yetai);
            fromView = (TextView) itemView.findViewById(R.id.from);
            pubTimeView = (TextView) itemView.findViewById(R.id.pub_time);
            cmtNumView = (TextView) itemView.findViewById(R.id.cmt_num);
            imageView = (RoundedImageView) itemView.findViewById(R.id.image_url);
        }
    }

    /**
     * Holds an untyped payload and a view type. Binding casts the payload to
     * ArticleListBean.DataBean.
     */
    public static class ArticleItem {
        private Object data;
        private int type;

        public ArticleItem(Object data, int type) {
            this.data = data;
            this.type = type;
        }

        public Object getData() {
            return data;
        }

        public int getType() {
            return type;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public interface OnArticleClickListener {
        void onArticleClick(ArticleListBean.DataBean data);
    }
}
