/*
 * Shows a list of e-books in one RecyclerView, optionally headed by a banner row. fromPresentation
 * turns the list response into typed rows, and getItemViewType returns each row's stored type.
 * onCreateViewHolder and onBindViewHolder choose the layout and the binding from that type. Taps
 * on the banner and on book rows reach the caller through PresentationListener, which is read at
 * click time.
 */
package app.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.vip.http.bean.VIPPresentationEbookListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PresentationEbookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types for the rows; TYPE_BANNER rows carry no book data.
     */
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_ITEM = 1;

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private List<PresentationItem> items = new ArrayList<>();
    private PresentationListener listener;

    /**
     * When showBanner is true, a banner row comes first, followed by one TYPE_ITEM row per entry;
     * two books with the banner give types 0, 1, 1. A null bean gives an empty list even when
     * showBanner is true. Null data gives only the banner, if one was requested.
     */
    public static List<PresentationItem> fromPresentation(VIPPresentationEbookListBean listBean, boolean showBanner) {
        if (listBean == null)
            return new ArrayList<>();
        List<PresentationItem> items = new ArrayList<>();
        if (showBanner)
            items.add(new PresentationItem(new Object(), PresentationEbookAdapter.TYPE_BANNER));
        if (listBean.getData() != null) {
            for (VIPPresentationEbookListBean.Data data : listBean.getData()) {
                items.add(new PresentationItem(data, PresentationEbookAdapter.TYPE_ITEM));
            }
        }
        return items;
    }

    /**
     * The given rows are copied into the adapter's own list.
     */
    public PresentationEbookAdapter(Context context, List<PresentationItem> items) {
        this.context = context;

        this.items.addAll(items);

        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // The placeholder shows while loading, for an empty URI and on failure. Images are cached
        // on disk only and decoded as ARGB_4444 to cut memory per image.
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
     * Static accessor the anonymous click handlers use to read whichever listener is set when the
     * tap happens.
     */
    public static PresentationListener getListener(PresentationEbookAdapter adapter) {
        return adapter.listener;
    }

    public void setListener(PresentationListener listener) {
        this.listener = listener;
    }

    /**
     * With replace false the rows are appended, so appending rows built with showBanner true puts
     * another banner row partway down the list.
     */
    public void updateItems(List<PresentationItem> items, boolean replace) {
        if (replace)
            this.items.clear();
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
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PresentationItem item = items.get(position);
        if (holder instanceof PresentationViewHolder) {
            PresentationViewHolder presentationViewHolder = (PresentationViewHolder) holder;

            final VIPPresentationEbookListBean.Data data = (VIPPresentationEbookListBean.Data) item.getData();
            presentationViewHolder.titleView.setText(data.getTitle());
            presentationViewHolder.authorView.setText(data.getAuthor());
            // Keeps only the text before the first space, so a date-time string shows just its
            // date part; a string with no space is shown whole.
            presentationViewHolder.timeView.setText(data.getPubTime().split(" ")[0]);

            presentationViewHolder.describeView.setText(data.getDescribe());

            imageLoader.displayImage(data.getPic(), presentationViewHolder.coverView, displayOptions);

            // The tap passes this row's book data to onItemClick; nothing happens without a
            // listener.
            presentationViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener(PresentationEbookAdapter.this) != null)
                        getListener(PresentationEbookAdapter.this).onItemClick(data);
                }
            });
        } else if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Banner taps report only the event, with no row data.
                    if (getListener(PresentationEbookAdapter.this) != null)
                        getListener(PresentationEbookAdapter.this).onBannerClick();
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the two constants returns null.
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.ebook_list_mode, parent, false);
            PresentationViewHolder viewHolder = new PresentationViewHolder(view);
            return viewHolder;
        } else if (viewType == TYPE_BANNER) {
            View view = inflater.inflate(R.layout.ebook_banner_mode, parent, false);
            BannerViewHolder viewHolder = new BannerViewHolder(view);
            return viewHolder;
        }
        return null;
    }

    public interface PresentationListener {
        void onBannerClick();

        void onItemClick(VIPPresentationEbookListBean.Data data);
    }

    /**
     * Views of a book row; binding sets the title, author, date, description and cover.
     */
    public static class PresentationViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public TextView timeView;
        public TextView authorView;

        public RoundedImageView coverView;
        public TextView typeView;

        public TextView numView;

        public TextView describeView;
        public TextView publisherView;

        public PresentationViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.p_title);
            timeView = itemView.findViewById(R.id.p_time);
            authorView = itemView.findViewById(R.id.p_yetai);
            coverView = itemView.findViewById(R.id.p_url);
            typeView = itemView.findViewById(R.id.p_type);
            numView = itemView.findViewById(R.id.p_num);
            describeView = itemView.findViewById(R.id.p_describe);
            publisherView = itemView.findViewById(R.id.p_author);
        }
    }

    /**
     * backView is the banner's only bound view and takes the banner tap.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        public View backView;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            backView = itemView.findViewById(R.id.back);
        }
    }

    /**
     * Pairs a row's payload with its view type; TYPE_ITEM payloads are cast to
     * VIPPresentationEbookListBean.Data when bound.
     */
    public static class PresentationItem {
        private Object data;
        private int type;

        public PresentationItem(Object data, int type) {
            this.data = data;
            this.type = type;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
