/*
 * Drives the home feed list, which mixes three row kinds: one horizontal row of authors, plain
 * article rows and ad rows. buildItems turns a server bean into ListItems. The author row comes
 * first when there are authors, then one item per data entry, typed as ad or article by whether it
 * has an ad URL. getItemViewType returns each item's stored type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. The author row nests an AuthorListAdapter whose
 * taps are passed on through the same ArticleClickListener, and every image loads through the
 * shared ImageLoader with one set of display options.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.decoration.DividerItemDecoration;
import app.util.DateUtils;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.AuthorArticleListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 首页资讯适配器
 */
public class HomeArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes stored in ListItem and returned by getItemViewType. onCreateViewHolder picks one
     * layout per code.
     */
    public static final int TYPE_AUTHOR = 3;
    public static final int TYPE_AD = 2;
    public static final int TYPE_ARTICLE = 1;
    private List<ListItem> items = new ArrayList<>();
    private Context context;
    private ArticleClickListener listener;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public interface ArticleClickListener {
        void onAdClick(AuthorArticleListBean.DataBean dataBean);

        void onArticleClick(AuthorArticleListBean.DataBean dataBean);

        void onAuthorClick(AuthorArticleListBean.DataBean1 dataBean1);
    }

    public HomeArticleAdapter(Context context, List<ListItem> list) {
        this.context = context;
        this.items.addAll(list);
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        // Every state shows the same default drawable: while loading, for an empty URI and on
        // failure. Images are cached on disk but not in memory, and decoded as ARGB_4444, which
        // uses two bytes per pixel instead of four.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60).cacheInMemory(false)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444).build();
    }

    public static List<ListItem> buildItems(AuthorArticleListBean authorArticleListBean) {
        List<ListItem> items = new ArrayList<>();
        if (authorArticleListBean == null) {
            return items;
        }

        // 获取作者列表
        List<AuthorArticleListBean.DataBean1> authors = authorArticleListBean.getData1();
        // The author row is added only when the author list is non-null and non-empty, and the
        // whole list becomes a single item.
        if (authors != null && authors.size() > 0) {
            items.add(new ListItem(authors, TYPE_AUTHOR));
        }

        // 文章列表
        for (AuthorArticleListBean.DataBean data : authorArticleListBean
                .getData()) {
            // An entry with an empty or null ad URL becomes an article, and any other entry
            // becomes an ad. For example, two authors and three entries where only the second has
            // an ad URL give: author row, article, ad, article.
            items.add(new ListItem(data, TextUtils.isEmpty(data.getAdUrl())
                    ? TYPE_ARTICLE : TYPE_AD));
        }

        return items;
    }

    public void setListener(ArticleClickListener listener) {
        this.listener = listener;
    }

    /**
     * With replace true the current items are dropped first. Otherwise the new items are appended
     * after them, and notifyDataSetChanged redraws every row.
     */
    public void refreshItems(List<ListItem> items, boolean replace) {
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

    /**
     * 绑定数据处理
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 根据position获取数据，然后赋值
        final ListItem item = items.get(position);
        if (holder instanceof ArticleViewHolder) {
            // 文章列表
            ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            final AuthorArticleListBean.DataBean data = (AuthorArticleListBean.DataBean) item
                    .getData();
            articleHolder.titleView.setText(data.getTitle());
            articleHolder.categoryView.setText(data.getYetai());
            articleHolder.fromView.setText(data.getFrom());
            // The publish time is shown in a relative form that DateUtils builds from the raw
            // value.
            articleHolder.pubTimeView.setText(DateUtils.formatIsoRelative(data.getPubTime()));
            articleHolder.commentCountView.setText(data.getCmtNum() + "评");
            // Reset to visible first, because a recycled holder may still be hidden from an
            // earlier article that had no image.
            articleHolder.imageView.setVisibility(View.VISIBLE);

            // The VIP tag shows only when classext is non-empty and contains "VIP". Visibility is
            // set in both branches so a recycled row does not keep the previous row's state.
            if (!TextUtils.isEmpty(data.getClassext())
                    && data.getClassext().contains("VIP")) {
                articleHolder.vipTagView.setVisibility(View.VISIBLE);
            } else {
                articleHolder.vipTagView.setVisibility(View.GONE);
            }

            // With no image URL, the image view is hidden and no load is started.
            if (TextUtils.isEmpty(data.getImageUrl())) {
                articleHolder.imageView.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(data.getImageUrl(), articleHolder.imageView,
                        displayOptions);
            }

            // The click handler captures this row's data, so a recycled holder reports the article
            // that is bound to it now.
            articleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onArticleClick(data);
                    }
                }
            });
        } else if (holder instanceof AuthorRowViewHolder) {
            // 作者列表
            AuthorRowViewHolder authorRowHolder = (AuthorRowViewHolder) holder;
            // This unchecked cast relies on buildItems storing the author list itself as the data
            // of a TYPE_AUTHOR item.
            List<AuthorArticleListBean.DataBean1> list = (List<AuthorArticleListBean.DataBean1>) item
                    .getData();
            // A new horizontal layout manager and a new nested adapter are created on every bind,
            // so the nested list always shows the current item's authors.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.context);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            authorRowHolder.authorList.setLayoutManager(mLayoutManager);
            AuthorListAdapter authorListAdapter = new AuthorListAdapter(this.context, list);
            // Author taps are passed to this adapter's listener, which is read at tap time, so the
            // host needs only one listener for all three row kinds.
            authorListAdapter.setListener(new AuthorListAdapter.AuthorClickListener() {
                @Override
                public void onAuthorClick(AuthorArticleListBean.DataBean1 dataBean1) {
                    if (listener != null) {
                        listener.onAuthorClick(dataBean1);
                    }
                }
            });

            // The tag marks a RecyclerView that already has its divider. Without this check, every
            // rebind of a recycled holder would add another decoration and widen the gaps.
            if (authorRowHolder.authorList.getTag() == null) {
                authorRowHolder.authorList.addItemDecoration(
                        new DividerItemDecoration(this.context, 0));
                authorRowHolder.authorList.setTag(new Object());
            }

            authorRowHolder.authorList.setAdapter(authorListAdapter);
        } else if (holder instanceof AdViewHolder) {
            // 广告位
            AdViewHolder adHolder = (AdViewHolder) holder;
            // Ad rows show only the image from the entry's image URL. The whole entry goes to
            // onAdClick, so the listener handles the ad URL.
            final AuthorArticleListBean.DataBean data = (AuthorArticleListBean.DataBean) item
                    .getData();
            imageLoader.displayImage(data.getImageUrl(), adHolder.adImageView, displayOptions);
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

    /**
     * 创建不同的viewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns the holder that matches the type code, with each of the three types mapped to
        // its own layout.
        RecyclerView.ViewHolder vh = null;

        if (viewType == TYPE_ARTICLE) {
            View view = inflater.inflate(R.layout.homepage_datamode_1, parent, false);
            vh = new ArticleViewHolder(view);
        } else if (viewType == TYPE_AD) {
            View view = inflater.inflate(R.layout.homepage_datamode_2, parent, false);
            vh = new AdViewHolder(view);
        } else if (viewType == TYPE_AUTHOR) {
            View view = inflater.inflate(R.layout.homepage_authormode, parent, false);
            vh = new AuthorRowViewHolder(view);
        }
        return vh;
    }

    // 文章列表ViewHolder
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView categoryView;
        public TextView fromView;
        public RoundedImageView imageView;
        public TextView pubTimeView;
        public TextView commentCountView;
        public ImageView vipTagView;

        //实例对象，然后方便使用
        public ArticleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            categoryView = (TextView) itemView.findViewById(R.id.yetai);
            fromView = (TextView) itemView.findViewById(R.id.from);
            pubTimeView = (TextView) itemView.findViewById(R.id.pub_time);
            commentCountView = (TextView) itemView.findViewById(R.id.cmt_num);
            imageView = (RoundedImageView) itemView.findViewById(R.id.image_url);
            vipTagView = (ImageView) itemView.findViewById(R.id.image_vip_tag);
        }
    }

    // 作者列表ViewHolder
    public static class AuthorRowViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView authorList;

        public AuthorRowViewHolder(View itemView) {
            super(itemView);
            authorList = (RecyclerView) itemView.findViewById(R.id.author_list);
        }
    }

    // 广告位ViewHolder
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView adImageView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adImageView = (RoundedImageView) itemView.findViewById(R.id.ad_url);
        }
    }

    /**
     * Pairs a payload with a type code. The payload is a list of DataBean1 for TYPE_AUTHOR, and a
     * single DataBean for TYPE_ARTICLE and TYPE_AD.
     */
    public static class ListItem {
        private Object data;
        private int type;

        public ListItem(Object data, int type) {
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
}
