/*
 * Lists a user's favorites in a RecyclerView, one row per item in an adapter-owned copy of the
 * list. Each row shows a type label, title, source, time and an optional image. Rows come from the
 * constructor and from updateFavorites, a row tap is passed to OnFavoriteClickListener, and images
 * load through the shared ImageLoader with the options built in the constructor.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.MyFavoriteListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.DateUtils;
import app.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {
    private Context context;
    /**
     * Filled by copying from callers' lists, so the adapter owns its contents.
     */
    private List<MyFavoriteListBean.DataBean> favorites = new ArrayList<>();
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private OnFavoriteClickListener listener;

    public FavoriteAdapter(Context context, List<MyFavoriteListBean.DataBean> favorites) {
        this.context = context;
        this.favorites.addAll(favorites);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_80_60) // 设置图片Uri为空的时候显示的图片
                .showImageOnFail(R.drawable.default_80_60) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ARGB_4444) // 设置图片以如何的编码方式显示
                .build();
    }

    public static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public TextView typeText;
        public TextView titleText;
        public TextView sourceText;
        public TextView timeText;
        public ImageView imageView;

        public FavoriteViewHolder(View itemView) {
            super(itemView);

            typeText = (TextView) itemView.findViewById(R.id.type);
            titleText = (TextView) itemView.findViewById(R.id.title);
            sourceText = (TextView) itemView.findViewById(R.id.yetai);
            timeText = (TextView) itemView.findViewById(R.id.pub_time);
            imageView = (ImageView) itemView.findViewById(R.id.image_url);
        }
    }

    public void setListener(OnFavoriteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        final MyFavoriteListBean.DataBean favorite = favorites.get(position);

        // Every bind first resets the image to 93 by 70 dp. A reused holder may still carry the 96
        // by 120 dp size set for ctype 92, and this reset clears it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                DensityUtil.dp2px(context, 93), DensityUtil.dp2px(context, 70));
        holder.imageView.setLayoutParams(lp);

        // Maps each listed ctype code to a fixed label text. A code that is not listed sets no
        // label.
        switch (favorite.getCtype()) {
            case 93:
                holder.typeText.setText("商品");
                break;
            case 94:
                holder.typeText.setText("品牌");
                break;
            case 95:
                holder.typeText.setText("商场");
                break;
            case 96:
                holder.typeText.setText("服务商");
                break;
            case 0:
                holder.typeText.setText("资讯");
                break;
            case 99:
                holder.typeText.setText("电子书");
                break;
            case 14:
                holder.typeText.setText("专题");
                break;
            case 28:
                holder.typeText.setText("圈子");
                break;
            case 23:
                holder.typeText.setText("视频");
                break;
            case 92:
                // fvtag "1" picks the first label; any other value, null included, picks the
                // second. This type also gets the taller 96 by 120 dp image.
                if ("1".equals(favorite.getFvtag())) {
                    holder.typeText.setText("资料");
                } else {
                    holder.typeText.setText("报告");
                }

                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        DensityUtil.dp2px(context, 96), DensityUtil.dp2px(context, 120));
                holder.imageView.setLayoutParams(lp1);

                break;
            case 29:
                holder.typeText.setText("专栏");
                break;
            case 25:
                holder.typeText.setText("东来商业");
                break;
        }

        holder.titleText.setText(favorite.getTitle());
        holder.sourceText.setText(favorite.getFrom());
        holder.timeText.setText(DateUtils.formatIsoRelative(favorite.getAddtime()));

        // A null or empty URL hides the image. Otherwise the view is made visible again, since a
        // reused holder may have been hidden, and the image is loaded with placeholders for the
        // loading, empty and failed cases.
        if (TextUtils.isEmpty(favorite.getImageUrl())) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(
                    favorite.getImageUrl(),
                    holder.imageView,
                    displayOptions);
        }

        // Set on every bind so the click reports the favorite now bound to this holder. Without a
        // listener the tap is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFavoriteClick(favorite);
                }
            }
        });
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.my_favorite_item, parent, false);
        return new FavoriteViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    public static interface OnFavoriteClickListener {
        void onFavoriteClick(MyFavoriteListBean.DataBean favorite);
    }

    /**
     * clear true replaces the rows and false appends them. Either way every row is then rebound.
     */
    public void updateFavorites(List<MyFavoriteListBean.DataBean> favorites, boolean clear) {
        if (clear) {
            this.favorites.clear();
        }
        this.favorites.addAll(favorites);
        notifyDataSetChanged();
    }
}
