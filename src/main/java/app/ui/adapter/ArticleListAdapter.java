/*
 * Feeds a RecyclerView list of articles mixed with advertisement rows. fromArticleList turns
 * server beans into ArticleItem wrappers and tags each as an article or an ad by whether its ad
 * URL is empty. The adapter keeps its own list of these items, and getItemViewType passes each
 * stored tag to onCreateViewHolder, which inflates the matching layout and holder.
 * onBindViewHolder fills that holder from the bean and routes taps to the ArticleItemListener. The
 * listener field is read at click time, so it may be set before or after binding.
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

import app.util.DateUtils;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.ArticleListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; they must match the branches in
     * onCreateViewHolder, and each ArticleItem stores one of them.
     */
    public static final int TYPE_ARTICLE = 1;
    public static final int TYPE_AD = 2;

    /**
     * Adapter-owned list; the constructor and setItems copy element references into it, so later
     * changes to a caller's list only reach the adapter through another setItems call.
     */
    private List<ArticleItem> items = new ArrayList<>();
    private Context context;
    private ArticleItemListener listener;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public ArticleListAdapter(Context context, List<ArticleItem> items) {
        this.context = context;
        this.items.addAll(items);
        this.inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // One placeholder drawable is shown while loading, for an empty URI and on failure. Images
        // are cached on disk but not in memory, and decoded as ARGB_4444, which uses 16 bits per
        // pixel instead of the 32 of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    /**
     * Types each bean by its ad URL: a null or empty ad URL gives TYPE_ARTICLE and anything else
     * TYPE_AD, so two plain beans followed by one with an ad URL yield ARTICLE, ARTICLE, AD in
     * input order. A null list gives an empty list rather than null.
     */
    public static List<ArticleItem> fromArticleList(List<ArticleListBean.DataBean> list) {
        List<ArticleItem> items = new ArrayList<>();
        if (list == null)
            return items;

        for (ArticleListBean.DataBean bean : list) {
            items.add(new ArticleItem(bean, TextUtils.isEmpty(bean.getAdUrl()) ? TYPE_ARTICLE : TYPE_AD));
        }

        return items;
    }

    public void setListener(ArticleItemListener listener) {
        this.listener = listener;
    }

    /**
     * With clear set, the new items replace the list; otherwise they are appended after the
     * existing ones. Either way every row is rebound through notifyDataSetChanged.
     */
    public void setItems(List<ArticleItem> items, boolean clear) {
        if (clear) {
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
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ArticleItem item = items.get(position);
        if (holder instanceof ArticleViewHolder) {
            ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            final ArticleListBean.DataBean data = (ArticleListBean.DataBean) item.getData();
            articleHolder.title.setText(data.getTitle());
            articleHolder.industry.setText(data.getYetai());
            articleHolder.source.setText(data.getFrom());
            articleHolder.pubTime.setText(DateUtils.formatIsoRelative(data.getPubTime()));
            articleHolder.commentCount.setText(data.getCmtNum() + "评");
            // Holders are recycled, so the image is made visible first; otherwise a row that once
            // hid its image for an empty URL would stay hidden for a later bean that has one.
            articleHolder.image.setVisibility(View.VISIBLE);
            // The VIP badge shows only when the class-extension text contains the substring VIP; a
            // null or empty value hides it.
            if (!TextUtils.isEmpty(data.getClassext()) && data.getClassext().contains("VIP")) {
                articleHolder.vipTag.setVisibility(View.VISIBLE);
            } else {
                articleHolder.vipTag.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(data.getImageUrl())) {
                articleHolder.image.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(data.getImageUrl(), articleHolder.image, displayOptions);
            }

            // A new listener is attached on every bind so the captured bean matches the row's
            // current data; taps do nothing while no ArticleItemListener is set.
            articleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onArticleClick(data);
                    }
                }
            });
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            final ArticleListBean.DataBean data = (ArticleListBean.DataBean) item.getData();
            // Ad rows display the bean's image URL, not its ad URL; the ad URL only decides the
            // row type, and the whole bean is handed to onAdClick.
            imageLoader.displayImage(data.getImageUrl(), adHolder.image, displayOptions);

            adHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClick(data);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the parent supply layout parameters while
        // RecyclerView attaches the row itself.
        if (viewType == TYPE_ARTICLE) {
            View view = inflater.inflate(R.layout.homepage_datamode_1, parent, false);
            return new ArticleViewHolder(view);
        }
        if (viewType == TYPE_AD) {
            View view = inflater.inflate(R.layout.homepage_datamode_2, parent, false);

            return new AdViewHolder(view);
        }

        return null;
    }

    public interface ArticleItemListener {
        void onArticleClick(ArticleListBean.DataBean bean);

        void onAdClick(ArticleListBean.DataBean bean);
    }

    /**
     * Pairs a bean with its view type; data is held as Object and cast back to the bean class in
     * onBindViewHolder, so the type code and the data class must agree.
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

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView industry;
        public TextView source;
        public TextView pubTime;
        public TextView commentCount;
        public RoundedImageView image;
        public ImageView vipTag;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            industry = (TextView) itemView.findViewById(R.id.yetai);
            source = (TextView) itemView.findViewById(R.id.from);
            pubTime = (TextView) itemView.findViewById(R.id.pub_time);
            commentCount = (TextView) itemView.findViewById(R.id.cmt_num);
            image = (RoundedImageView) itemView.findViewById(R.id.image_url);
            vipTag = (ImageView) itemView.findViewById(R.id.image_vip_tag);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView image;

        public AdViewHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView) itemView.findViewById(R.id.ad_url);
        }
    }
}
