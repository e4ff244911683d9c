/*
 * Shows subjects in a RecyclerView. When the list has four or more subjects, the first three go
 * into a rotating banner row and the rest become item rows. buildEntries or buildSimpleEntries
 * turn subject beans into SubjectEntry objects tagged with a view type. getItemViewType reads the
 * tag, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the data back.
 * Banner pages and item rows report taps through the same onItemClick, and addEntries replaces or
 * extends the rows and redraws all of them.
 */
package com.beldevo.client.revision2020.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DateUtils;
import com.youth.banner.listener.OnBannerListener;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.SubjectListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.util.ArrayList;
import java.util.List;

public class SubjectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 1;
    public static final int TYPE_BANNER = 0;
    /**
     * The constructor and addEntries copy elements into this list, so the caller's list is not
     * read again later.
     */
    private List<SubjectEntry> entries = new ArrayList<>();
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private LayoutInflater inflater;
    private Context context;
    private SubjectClickListener clickListener;

    public SubjectListAdapter(Context context, List<SubjectEntry> entries){
        this.context = context;
        this.entries.addAll(entries);
        this.inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();
        // One placeholder covers loading, an empty URI and a failure. Images are cached on disk
        // only and decoded as ARGB_4444 to halve bitmap memory compared with ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    /**
     * A banner row appears only when there are at least four subjects. With three or fewer, the
     * result is those subjects as item rows with no banner. With five, the result is the
     * banner, subject 4 and subject 5.
     */
    public static List<SubjectEntry> buildEntries(List<SubjectListBean.DataBean> dataList){
        List<SubjectEntry> entries = new ArrayList<>();
        if(dataList == null){
            return entries;
        }

        // The first three subjects form the banner, added once a fourth subject is reached.
        List<SubjectListBean.DataBean> bannerList = new ArrayList<>();

        // i counts the subjects seen, so after the loop it equals the list size.
        int i = 0;
        for(SubjectListBean.DataBean d:dataList){
            if(i < 3){
                bannerList.add(d);
            }else if(i == 3){
                entries.add(new SubjectEntry(bannerList, SubjectListAdapter.TYPE_BANNER));
                entries.add(new SubjectEntry(d, SubjectListAdapter.TYPE_ITEM));
            }else {
                entries.add(new SubjectEntry(d, SubjectListAdapter.TYPE_ITEM));
            }

            i++;
        }

        // When there are three or fewer subjects, no banner was created, so the subjects held for
        // it come back as plain item rows. An empty list gives an empty result.
        if(i <= 3){
            entries.addAll(buildSimpleEntries(bannerList));
        }

        return entries;
    }

    /**
     * Returns one item row per subject and never a banner row. A null list gives an empty list.
     */
    public static List<SubjectEntry> buildSimpleEntries(List<SubjectListBean.DataBean> dataList){
        List<SubjectEntry> entries = new ArrayList<>();
        if(dataList == null){
            return entries;
        }
        for(SubjectListBean.DataBean d:dataList){
            entries.add(new SubjectEntry(d, SubjectListAdapter.TYPE_ITEM));
        }

        return entries;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        return entries.get(position).getType();
    }

    public void setClickListener(SubjectClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * When clear is true, the current rows are dropped first; otherwise the new rows are appended.
     * Every row is rebound either way, so the banner restarts.
     */
    public void addEntries(List<SubjectEntry> entries, boolean clear){
        if(clear){
            this.entries.clear();
        }

        this.entries.addAll(entries);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SubjectItemHolder) {
            SubjectItemHolder itemHolder = (SubjectItemHolder) holder;
            // The cast holds because only TYPE_ITEM entries carry a single DataBean and get a
            // SubjectItemHolder.
            SubjectListBean.DataBean data = (SubjectListBean.DataBean) entries.get(position).getData();

            itemHolder.title.setText(data.getTitle());
            itemHolder.industry.setText(data.getYetai());
            itemHolder.time.setText(DateUtils.formatIsoRelative(data.getBegindate()));

            // With no image URL the picture is hidden. Otherwise it is made visible again, because
            // a recycled holder may have hidden it for an earlier row.
            if(TextUtils.isEmpty(data.getImageUrl())){
                itemHolder.picture.setVisibility(View.GONE);
            }else{
                itemHolder.picture.setVisibility(View.VISIBLE);
                imageLoader.displayImage(data.getImageUrl(), itemHolder.picture, displayOptions);
            }

            // The listener is set again on each bind so that a recycled view reports this row's
            // bean. Taps do nothing while no listener is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null){
                        clickListener.onItemClick(data);
                    }
                }
            });

        } else if (holder instanceof SubjectBannerHolder) {
            SubjectBannerHolder bannerHolder = (SubjectBannerHolder) holder;
            // For a banner entry, buildEntries stores the list of the first three subjects as the
            // data.
            List<SubjectListBean.DataBean> banners = (List<SubjectListBean.DataBean>) entries.get(position).getData();
            List<String> images = new ArrayList<>();
            List<String> titles = new ArrayList<>();

            // This delegates the banner library's image loading to the shared loader and its
            // options. Each page gets a rounded image view inflated without a parent.
            bannerHolder.banner.setImageLoader(new com.youth.banner.loader.ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    imageLoader.displayImage((String)path, imageView, displayOptions);
                }

                @Override
                public ImageView createImageView(Context context) {
                    RoundedImageView imageView = (RoundedImageView) inflater.inflate(R.layout.rounded_imageview, null);
                    return imageView;
                }
            });

            // position is the page index within banners. The tap goes to the same onItemClick as
            // item rows, so the listener cannot tell a banner tap from a row tap.
            bannerHolder.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    if(clickListener != null){
                        clickListener.onItemClick(banners.get(position));
                    }
                }
            });

            // Images and titles are built in one pass, so page i shows the image and title of
            // subject i.
            for(SubjectListBean.DataBean b: banners){
                images.add(b.getImageUrl());
                titles.add(b.getTitle());
            }

            bannerHolder.banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE);
            bannerHolder.banner.setIndicatorGravity(BannerConfig.RIGHT);
            bannerHolder.banner.setDelayTime(3000);
            bannerHolder.banner.setImages(images);
            bannerHolder.banner.setBannerTitles(titles);
            // start() runs last, after the style, the 3000 ms delay, the images and the titles are
            // set, so the pages use this entry's subjects.
            bannerHolder.banner.start();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated against the parent for its layout params but is not attached, since
        // RecyclerView attaches it itself.
        if(viewType == TYPE_ITEM){
            View v = inflater.inflate(R.layout.subject_list_item, parent, false);
            SubjectItemHolder itemHolder = new SubjectItemHolder(v);
            return itemHolder;
        }else if(viewType == TYPE_BANNER){
            View v = inflater.inflate(R.layout.subject_banner, parent, false);
            SubjectBannerHolder bannerHolder = new SubjectBannerHolder(v);
            return bannerHolder;
        }else{
            return null;
        }
    }

    /**
     * Pairs a payload with its row type. TYPE_ITEM expects a DataBean and TYPE_BANNER expects a
     * list of DataBean. If the setters change one without the other, the cast in onBindViewHolder
     * throws ClassCastException.
     */
    public static class SubjectEntry{
        private Object data;
        private int type;

        public SubjectEntry(Object data, int type){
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

    /**
     * Views are looked up once per inflated row and reused on each bind.
     */
    public static class SubjectItemHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView time;
        public TextView industry;
        public com.github.siyamed.shapeimageview.RoundedImageView picture;

        public SubjectItemHolder(@NonNull View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.subject_title);
            this.time = itemView.findViewById(R.id.subject_time);
            this.industry = itemView.findViewById(R.id.subject_yetai);
            this.picture = itemView.findViewById(R.id.subject_url);
        }
    }

    public static class SubjectBannerHolder extends RecyclerView.ViewHolder {
        public Banner banner;
        public SubjectBannerHolder(@NonNull View itemView) {
            super(itemView);
            this.banner = itemView.findViewById(R.id.sb_banner);
        }
    }

    /**
     * The single callback serves both banner pages and item rows, and both pass a DataBean.
     */
    public interface SubjectClickListener{
        void onItemClick(SubjectListBean.DataBean data);
    }
}
