/*
 * Shows a presentation list in a RecyclerView as an optional banner row followed by item rows.
 * buildEntries turns a PresentationListBean into PresentationEntry objects tagged TYPE_BANNER or
 * TYPE_ITEM. getItemViewType reads that tag, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the entry's data back to the bean type the tag implies. Both row kinds
 * load pictures through one shared ImageLoader and one set of display options, and taps go to the
 * listener given to setClickListener. addEntries replaces or extends the rows and redraws all of
 * them.
 */
package com.beldevo.client.revision2020.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.HtmlTextUtils;
import com.youth.banner.listener.OnBannerListener;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.PresentationListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.util.ArrayList;
import java.util.List;

public class PresentationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values tag entries and also serve as RecyclerView view types, so each tag put into an
     * entry needs a matching branch in onCreateViewHolder and onBindViewHolder.
     */
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_BANNER = 0;

    /**
     * The constructor and addEntries copy the given elements into this list. Later changes to the
     * caller's list reach the adapter only through another addEntries call.
     */
    private List<PresentationEntry> entries = new ArrayList<>();
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private LayoutInflater inflater;
    private Context context;
    private PresentationClickListener clickListener;

    public PresentationListAdapter(Context context, List<PresentationEntry> entries){
        this.context = context;
        this.entries.addAll(entries);
        this.inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();
        // The same placeholder covers loading, an empty URI and a failed load. Images are cached
        // on disk but not in memory, and they are decoded as ARGB_4444, which uses two bytes per
        // pixel instead of the four that ARGB_8888 uses.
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
     * A null bean gives an empty list. The whole getData1() list becomes one banner entry, placed
     * first, and only when it is non-empty. Each getData() element becomes one item row. For
     * example, 3 banner beans and 5 data beans give 6 entries: the banner at position 0 and items
     * at positions 1 to 5.
     */
    public static List<PresentationEntry> buildEntries(PresentationListBean bean){
        List<PresentationEntry> entries = new ArrayList<>();
        if(bean == null){
            return entries;
        }

        if(bean.getData1() != null && bean.getData1().size() > 0){
            entries.add(new PresentationEntry(bean.getData1(), PresentationListAdapter.TYPE_BANNER));
        }

        for(PresentationListBean.DataBean d:bean.getData()){
            entries.add(new PresentationEntry(d, PresentationListAdapter.TYPE_ITEM));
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

    public void setClickListener(PresentationClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * When clear is true, the current rows are replaced; otherwise the new rows go after them.
     * notifyDataSetChanged rebinds every row either way, and that includes the banner, which is
     * set up and started again.
     */
    public void addEntries(List<PresentationEntry> entries, boolean clear){
        if(clear){
            this.entries.clear();
        }

        this.entries.addAll(entries);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PresentationItemHolder) {
            PresentationItemHolder itemHolder = (PresentationItemHolder) holder;
            // The cast holds because only TYPE_ITEM entries carry a single DataBean, and only
            // those entries get a PresentationItemHolder from onCreateViewHolder.
            PresentationListBean.DataBean data = (PresentationListBean.DataBean) entries.get(position).getData();

            itemHolder.title.setText(data.getTitle());
            itemHolder.industry.setText(data.getIndustry());
            // Only the text before the first "T" is kept, so a timestamp of the form dateTtime
            // shows just its date. A value with no "T" is shown whole.
            itemHolder.time.setText(data.getAddtime().split("T")[0]);

            // Both branches set visibility because holders are recycled, so a tag shown for an
            // earlier row would otherwise stay on this one.
            if(data.getType() == 2){
                itemHolder.vipTag.setVisibility(View.VISIBLE);
            }else{
                itemHolder.vipTag.setVisibility(View.GONE);
            }

            // The type picks the label and the counter. Type 0 hides the label and shows the view
            // count. Types 1 and 2 show a label on a red or green background and show the purchase
            // count. Any other type leaves both views as the recycled holder had them. The range 0
            // to the digit count spans the number at the head of the text: a viewnum of 125 gives
            // a length of 3, so characters 0 to 3 are passed.
            if(data.getType() == 0){
                itemHolder.typeLabel.setVisibility(View.GONE);
                itemHolder.numText.setText(HtmlTextUtils.makeColored(data.getViewnum() + "人查看了此报告","#00A8A5", 0, String.valueOf(data.getViewnum()).length()));
            }else if(data.getType() == 1){
                itemHolder.typeLabel.setVisibility(View.VISIBLE);
                itemHolder.typeLabel.setText("预热报告");
                itemHolder.typeLabel.setBackgroundResource(R.drawable.red_shape_bg);
                itemHolder.numText.setText(HtmlTextUtils.makeColored(data.getBuynum() + "人预购了此报告","#00A8A5", 0, String.valueOf(data.getBuynum()).length()));
            }else if(data.getType() == 2){
                itemHolder.typeLabel.setVisibility(View.VISIBLE);
                itemHolder.typeLabel.setText("付费报告");
                itemHolder.typeLabel.setBackgroundResource(R.drawable.green_shape_bg);
                itemHolder.numText.setText(HtmlTextUtils.makeColored(data.getBuynum() + "人购买了此报告","#00A8A5", 0, String.valueOf(data.getBuynum()).length()));
            }
            // A null or empty URL, or a failed load, leaves the default_80_60 placeholder in the
            // picture.
            imageLoader.displayImage(data.getPic(), itemHolder.picture, displayOptions);

            // The listener is set again on each bind, so a recycled view reports this row's bean
            // and not the bean of the row it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(data);
                }
            });

        } else if (holder instanceof PresentationBannerHolder) {
            PresentationBannerHolder bannerHolder = (PresentationBannerHolder) holder;
            // For a banner entry, buildEntries stores the whole Data1Bean list as the data.
            List<PresentationListBean.Data1Bean> banners = (List<PresentationListBean.Data1Bean>) entries.get(position).getData();
            List<String> images = new ArrayList<>();
            List<String> titles = new ArrayList<>();

            // This adapts the banner library's loader interface to the shared universal image
            // loader with the same options. createImageView inflates the rounded image layout for
            // each page with no parent, so the view is not attached when it is returned.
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

            // Here, position is the banner page index and not the adapter position. It indexes
            // banners in the same order the images list is built below.
            bannerHolder.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    if(clickListener != null){
                        clickListener.onBannerClick(banners.get(position));
                    }
                }
            });

            // Images and titles are filled in the same order, so page i shows the image and title
            // of bean i.
            for(PresentationListBean.Data1Bean b: banners){
                images.add(b.getImageUrl());
                titles.add(b.getTitle());
            }

            bannerHolder.banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE);
            bannerHolder.banner.setIndicatorGravity(BannerConfig.RIGHT);
            // The banner waits 3000 ms between pages.
            bannerHolder.banner.setDelayTime(3000);
            bannerHolder.banner.setImages(images);
            bannerHolder.banner.setBannerTitles(titles);
            // start() comes after the images and titles are set, so the pages are built from this
            // entry's list.
            bannerHolder.banner.start();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated against the parent so it gets layout params, but with attachToRoot
        // set to false, because RecyclerView attaches the view itself.
        if(viewType == TYPE_ITEM){
            View v = inflater.inflate(R.layout.presentation_list_item, parent, false);
            PresentationItemHolder itemHolder = new PresentationItemHolder(v);
            return itemHolder;
        }else if(viewType == TYPE_BANNER){
            View v = inflater.inflate(R.layout.presentation_banner, parent, false);
            PresentationBannerHolder bannerHolder = new PresentationBannerHolder(v);
            return bannerHolder;
        }else{
            return null;
        }
    }

    /**
     * Pairs an untyped payload with its row type. TYPE_ITEM expects a DataBean and TYPE_BANNER
     * expects a list of Data1Bean. If setType or setData changes one without the other, the cast
     * in onBindViewHolder throws ClassCastException.
     */
    public static class PresentationEntry{
        private Object data;
        private int type;

        public PresentationEntry(Object data, int type){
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
     * Each view is looked up once when the row is inflated. The holder then keeps the references,
     * so binding a recycled row skips findViewById.
     */
    public static class PresentationItemHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView time;
        public TextView industry;
        public TextView typeLabel;
        public TextView numText;
        public com.github.siyamed.shapeimageview.RoundedImageView picture;
        public ImageView vipTag;

        public PresentationItemHolder(@NonNull View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.p_title);
            this.time = itemView.findViewById(R.id.p_time);
            this.industry = itemView.findViewById(R.id.p_yetai);
            this.picture = itemView.findViewById(R.id.p_url);
            this.typeLabel = itemView.findViewById(R.id.p_type);
            this.numText = itemView.findViewById(R.id.p_num);
            this.vipTag = itemView.findViewById(R.id.image_vip_tag);
        }

    }

    public static class PresentationBannerHolder extends RecyclerView.ViewHolder {
        public Banner banner;
        public PresentationBannerHolder(@NonNull View itemView) {
            super(itemView);
            this.banner = itemView.findViewById(R.id.p_banner);
        }
    }

    /**
     * onItemClick receives the bean of a tapped list row. onBannerClick receives the Data1Bean of
     * the tapped banner page.
     */
    public interface PresentationClickListener{
        void onItemClick(PresentationListBean.DataBean data);
        void onBannerClick(PresentationListBean.Data1Bean data);
    }

}
