/*
 * Drives a RecyclerView detail page made of one detail row for a report or data package followed
 * by rows of related items. fromPresentationDetail and fromRelevantBean turn server beans into
 * PresentationItem wrappers typed by view type, and onCreateViewHolder picks a layout and holder
 * from that type. Binding the detail row also stores its holder in detailHolder, so pauseCatalog,
 * resumeCatalog, stopCatalogLoading and clearCatalog can drive its catalog WebView. The same bind
 * sets isPresentation, which later related-row binds read for their header text. Buyer head photos
 * arrive separately through setHeadPhotos and are drawn on the next detail bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.util.DensityUtil;
import app.util.HtmlTextUtils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.network.domain.bean.PreBuyUserPhotoBean;
import com.beldevo.client.network.domain.bean.PreRelevantBean;
import com.beldevo.client.network.domain.bean.PresentationDetailBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PresentationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes: TYPE_DETAIL for the single header row, TYPE_RELEVANT_FIRST for the first
     * related row, which carries a section header, and TYPE_RELEVANT for the rest.
     */
    public static final int TYPE_DETAIL = 0;
    public static final int TYPE_RELEVANT_FIRST = 1;
    public static final int TYPE_RELEVANT = 2;

    private List<PresentationItem> items = new ArrayList<>();
    private Context context;
    private PresentationItemListener listener;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Photo URLs for the overlapping avatar strip in the detail row; replaced by setHeadPhotos and
     * read on each detail bind.
     */
    private List<String> headPhotos;
    /**
     * Holder of the most recently bound detail row, kept so the catalog methods can reach its
     * WebView; null until the first detail bind, and each catalog method returns early in that
     * case.
     */
    private DetailViewHolder detailHolder;
    /**
     * Written only by the detail bind, from the bean's pre-or-data flag, and read when binding
     * related rows; related rows bound before any detail bind see false, and later ones see the
     * last value written.
     */
    private boolean isPresentation = false;

    public PresentationAdapter(Context context, List<PresentationItem> items) {
        this.context = context;
        this.items.addAll(items);
        this.inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();

        headPhotos = new ArrayList<>();
    }

    /**
     * Only the first bean is typed TYPE_RELEVANT_FIRST, so exactly one related row carries the
     * section header: three beans give FIRST, RELEVANT, RELEVANT. A null bean, null data or empty
     * data gives an empty list.
     */
    public static List<PresentationItem> fromRelevantBean(PreRelevantBean relevantBean) {
        if (relevantBean == null)
            return new ArrayList<>();

        List<PresentationItem> items = new ArrayList<>();
        if (relevantBean.getData() != null && relevantBean.getData().size() > 0) {
            int i = 0;
            for (PreRelevantBean.DataBean bean : relevantBean.getData()) {
                if (i == 0) {
                    items.add(new PresentationItem(bean, TYPE_RELEVANT_FIRST));
                } else {
                    items.add(new PresentationItem(bean, TYPE_RELEVANT));
                }
                i++;
            }
        }

        return items;
    }

    /**
     * Wraps the bean's data in a single TYPE_DETAIL item; a null bean gives an empty list. Placing
     * this item ahead of the related items lets the detail bind set isPresentation before they
     * read it.
     */
    public static List<PresentationItem> fromPresentationDetail(PresentationDetailBean detailBean) {
        if (detailBean == null)
            return new ArrayList<>();

        List<PresentationItem> items = new ArrayList<>();
        items.add(new PresentationItem(detailBean.getData(), TYPE_DETAIL));

        return items;
    }

    /**
     * Runs on every detail bind, so the settings are reapplied and the client replaced each time.
     * The cache mode serves cached content when present and goes to the network only otherwise.
     */
    private void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportZoom(false);
        // Every link tap ends here and returns true, so the catalog WebView never navigates away
        // from the page it was given.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Image links are swallowed; other links open in the in-app browser
                if (url.endsWith("jpg") || url.endsWith("JPG") || url.endsWith("png") || url.endsWith("PNG")) {
                    return true;
                }
                context.startActivity(new Intent(context, BrowserActivity.class).putExtra("url", url));

                return true;
            }
        });
    }

    /**
     * Blanks the stored catalog WebView by loading empty HTML into it; nothing happens before a
     * detail row has been bound.
     */
    public void clearCatalog() {
        if (detailHolder == null)
            return;

        detailHolder.catalog.loadData("", "text/html; charset=UTF-8", null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return PresentationItem.getItemType(items.get(position));
    }

    /**
     * From Honeycomb on, WebView.onPause is called directly; on older versions it is looked up and
     * invoked by reflection, and any exception there is only printed.
     */
    public void pauseCatalog() {
        if (detailHolder == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            detailHolder.catalog.onPause();
        } else {
            try {
                WebView.class.getMethod("onPause").invoke(detailHolder.catalog, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors pauseCatalog: resumes the stored catalog directly on Honeycomb and later, by
     * reflection before that.
     */
    public void resumeCatalog() {
        if (detailHolder == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            detailHolder.catalog.onResume();
        } else {
            try {
                WebView.class.getMethod("onResume").invoke(detailHolder.catalog, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Halts any page load in progress in the stored catalog WebView; a no-op until a detail row
     * has bound.
     */
    public void stopCatalogLoading() {
        if (detailHolder == null)
            return;

        detailHolder.catalog.stopLoading();
    }

    public void setListener(PresentationItemListener listener) {
        this.listener = listener;
    }

    /**
     * With clear set, the new items replace the list; otherwise they are appended, so the detail
     * item and the related items can be added in two calls. Every row is then rebound.
     */
    public void setItems(List<PresentationItem> items, boolean clear) {
        if (clear) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Replaces the photo URLs with the bean's and rebinds every row so the detail row redraws its
     * avatars. A null or empty data list returns before clearing, so the photos already shown
     * stay.
     */
    public void setHeadPhotos(PreBuyUserPhotoBean userPhotoBean) {
        if (userPhotoBean.getData() == null || userPhotoBean.getData().size() == 0)
            return;

        headPhotos.clear();
        for (PreBuyUserPhotoBean.DataBean dataBean : userPhotoBean.getData()) {
            headPhotos.add(dataBean.getPhoto());
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PresentationItem item = items.get(position);
        if (holder instanceof DetailViewHolder) {
            // Storing the holder here is what ties the catalog lifecycle methods to the live
            // WebView.
            detailHolder = (DetailViewHolder) holder;
            PresentationDetailBean.DataBean dataBean = (PresentationDetailBean.DataBean) item.getData();
            imageLoader.displayImage(dataBean.getCoverpic(), detailHolder.picture, displayOptions);
            // Each avatar is 25 dp square and placed 15 dp right of the previous one, so
            // neighbours overlap by 10 dp; three photos get left margins of 0, 15 and 30 dp. Old
            // avatars are removed first because the container is reused across binds.
            if (headPhotos.size() > 0) {
                detailHolder.heads.setVisibility(View.VISIBLE);
                detailHolder.heads.removeAllViews();
                int leftMargin = 0;
                for (String photo : headPhotos) {
                    CircularImageView headImage = (CircularImageView) inflater.inflate(R.layout.head_item, null);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dpToPx(context, 25f),
                            DensityUtil.dpToPx(context, 25f), Gravity.CENTER_VERTICAL);
                    params.leftMargin = leftMargin;
                    leftMargin += DensityUtil.dpToPx(context, 15f);
                    detailHolder.heads.addView(headImage, params);
                    imageLoader.displayImage(photo, headImage, displayOptions);
                }
            } else {
                // INVISIBLE rather than GONE keeps the strip's space in the layout when there are
                // no photos.
                detailHolder.heads.setVisibility(View.INVISIBLE);
            }

            // Type 0 shows the view count and other types the buy count, each followed by a noun
            // chosen by the pre-or-data flag. The colored range runs from 0 to the number's digit
            // count, so a count of 128 colors characters 0 to 3, exactly the digits.
            if (dataBean.getType() == 0) {
                detailHolder.buyNum.setText(HtmlTextUtils.makeColored(dataBean.getViewnum() + "人查看了此" + (dataBean.getPreOrData() == 1 ? "资料" : "报告"), "#00A6A4", 0, String.valueOf(dataBean.getViewnum()).length()));
            } else {
                detailHolder.buyNum.setText(HtmlTextUtils.makeColored(dataBean.getBuynum() + "人阅读了此" + (dataBean.getPreOrData() == 1 ? "资料" : "报告"), "#00A6A4", 0, String.valueOf(dataBean.getBuynum()).length()));
            }

            // The prefix before the later price is seven characters, so 7 to 7 plus the digit
            // count brackets just that price, for example 7 to 10 for 199. The preview-price
            // prefix is six characters, which is why the enlarged fee range starts at 6.
            if (dataBean.getType() == 1) {
                detailHolder.preLayout.setVisibility(View.VISIBLE);
                detailHolder.topTag.setText(HtmlTextUtils.makeColored("发布后价格: " + dataBean.getYfee() + " 元", "#FF755B", 7, 7 + String.valueOf(dataBean.getYfee()).length()));
                detailHolder.fee.setText(HtmlTextUtils.makeAbsoluteSize("预热价格: " + dataBean.getFee() + " 元", 20, 6, 6 + String.valueOf(dataBean.getFee()).length()));
            } else {
                detailHolder.preLayout.setVisibility(View.GONE);
            }

            detailHolder.industry.setText("所属行业：" + dataBean.getIndustry());
            // Type 1 shows the estimated release date and other types the added date; splitting on
            // T keeps the text before the first T, the date part of an ISO-style timestamp.
            if (dataBean.getType() == 1) {
                detailHolder.time.setText("预计发布：" + dataBean.getEstimatetime().split("T")[0]);
            } else {
                detailHolder.time.setText("发布时间：" + dataBean.getAddtime().split("T")[0]);
            }
            detailHolder.length.setText((dataBean.getPreOrData() == 1 ? "资料" : "报告") + "篇幅：" + dataBean.getLength() + "页");
            detailHolder.introduce.setText(dataBean.getIntroduce());
            // Setup comes before the load below so the client that reroutes link taps is already
            // in place when the catalog content appears.
            setupWebView(detailHolder.catalog);
            // The catalog HTML is inserted into the page template at its placeholder
            detailHolder.catalog.loadDataWithBaseURL(null, AppGlobals.darkDetailHtml.replace("&&&&&&", HtmlTextUtils.wrapImagesAsLinks(dataBean.getCatalog())), "text/html", "utf-8", null);

            // Labels are separated by single spaces; each one becomes an inflated key_item view,
            // and the container is emptied first because the holder is reused.
            String[] labels = dataBean.getLabel().split(" ");
            if (labels == null || labels.length == 0) {
                detailHolder.labelLayout.setVisibility(View.GONE);
            } else {
                detailHolder.labelLayout.setVisibility(View.VISIBLE);
                detailHolder.labelLayout.removeAllViews();
                View labelView;
                for (String label : labels) {
                    labelView = inflater.inflate(R.layout.key_item, null, false);
                    ((TextView) labelView.findViewById(R.id.key_name)).setText(label);
                    detailHolder.labelLayout.addView(labelView);
                }
            }

            // Flag 1 and flag 0 choose different section titles and set isPresentation for related
            // rows; any other value leaves both the titles and isPresentation as they were.
            if (dataBean.getPreOrData() == 1) {
                isPresentation = true;
                detailHolder.introduceTitle.setText("资料简介");
                detailHolder.catalogTitle.setText("资料目录");
            } else if (dataBean.getPreOrData() == 0) {
                isPresentation = false;
                detailHolder.introduceTitle.setText("报告简介");
                detailHolder.catalogTitle.setText("报告目录");
            }

        }

        if (holder instanceof RelevantViewHolder) {
            RelevantViewHolder relevantHolder = (RelevantViewHolder) holder;
            final PreRelevantBean.DataBean dataBean = (PreRelevantBean.DataBean) item.getData();
            // isFirst is fixed when the holder is created from the view type, and RecyclerView
            // recycles holders per view type, so only TYPE_RELEVANT_FIRST rows show the header
            // layout.
            if (relevantHolder.isFirst) {
                relevantHolder.firstLayout.setVisibility(View.VISIBLE);
            } else {
                relevantHolder.firstLayout.setVisibility(View.GONE);
            }

            // The wording follows isPresentation as last set by a detail bind.
            if (isPresentation) {
                relevantHolder.tag.setText("相关资料");
            } else {
                relevantHolder.tag.setText("相关报告");
            }

            relevantHolder.title.setText(dataBean.getTitle());
            relevantHolder.industry.setText(dataBean.getIndustry());
            relevantHolder.pubTime.setText(dataBean.getAddtime().split("T")[0]);
            // Made visible before the empty check, because a recycled holder may still have its
            // image hidden from an earlier item without a picture.
            relevantHolder.image.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(dataBean.getPic())) {
                relevantHolder.image.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(dataBean.getPic(), relevantHolder.image, displayOptions);
            }

            // Only related rows route taps to the listener; the detail row sets no click handler,
            // and taps are ignored while no listener is set.
            relevantHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(dataBean);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both related types share one layout; the boolean passed to RelevantViewHolder is the
        // only difference between them.
        if (viewType == TYPE_DETAIL) {
            View view = inflater.inflate(R.layout.presentation_detail_main_mode, parent, false);
            return new DetailViewHolder(view);
        }
        if (viewType == TYPE_RELEVANT) {
            View view = inflater.inflate(R.layout.presentation_detail_about_mode, parent, false);

            return new RelevantViewHolder(view, false);
        }
        if (viewType == TYPE_RELEVANT_FIRST) {
            View view = inflater.inflate(R.layout.presentation_detail_about_mode, parent, false);

            return new RelevantViewHolder(view, true);
        }

        return null;
    }

    public interface PresentationItemListener {
        void onItemClick(PreRelevantBean.DataBean bean);
    }

    public static class PresentationItem {
        private Object data;
        private int type;

        public PresentationItem(Object data, int type) {
            this.data = data;
            this.type = type;
        }

        /**
         * Static equivalent of getType, used by getItemViewType.
         */
        public static int getItemType(PresentationItem item) {
            return item.type;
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
     * Child views are looked up once per inflated detail layout; the catalog WebView found here is
     * the one later reached through detailHolder.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView picture;
        public FrameLayout heads;
        public TextView buyNum;
        public TextView topTag;
        public TextView fee;
        public TextView industry;
        public TextView time;
        public TextView length;
        public TextView introduce;
        public TextView introduceTitle;
        public TextView catalogTitle;
        public WebView catalog;
        public LinearLayout labelLayout;
        public LinearLayout preLayout;

        public DetailViewHolder(View itemView) {
            super(itemView);
            picture = (RoundedImageView) itemView.findViewById(R.id.presentation_pic);
            heads = (FrameLayout) itemView.findViewById(R.id.presentation_heads);
            buyNum = (TextView) itemView.findViewById(R.id.presentation_buynum);
            preLayout = (LinearLayout) itemView.findViewById(R.id.presentation_pre_layout);
            topTag = (TextView) itemView.findViewById(R.id.presentation_istop);
            fee = (TextView) itemView.findViewById(R.id.presentation_fee);
            industry = (TextView) itemView.findViewById(R.id.presentation_yetai);
            time = (TextView) itemView.findViewById(R.id.presentation_time);
            length = (TextView) itemView.findViewById(R.id.presentation_length);
            introduce = (TextView) itemView.findViewById(R.id.presentation_introduce);
            catalog = (WebView) itemView.findViewById(R.id.presentation_catalog);
            labelLayout = (LinearLayout) itemView.findViewById(R.id.presentation_label);
            introduceTitle = (TextView) itemView.findViewById(R.id.presentation_introduce_title);
            catalogTitle = (TextView) itemView.findViewById(R.id.presentation_catalog_title);
        }
    }

    public static class RelevantViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout firstLayout;
        public TextView tag;
        public TextView title;
        public TextView industry;
        public TextView pubTime;
        public RoundedImageView image;
        public boolean isFirst;

        public RelevantViewHolder(View itemView, boolean isFirst) {
            super(itemView);
            this.isFirst = isFirst;
            firstLayout = (LinearLayout) itemView.findViewById(R.id.about_first);
            title = (TextView) itemView.findViewById(R.id.about_title);
            industry = (TextView) itemView.findViewById(R.id.about_yetai);
            pubTime = (TextView) itemView.findViewById(R.id.about_pub_time);
            image = (RoundedImageView) itemView.findViewById(R.id.about_image_url);
            tag = (TextView) itemView.findViewById(R.id.about_tag);
        }
    }
}
