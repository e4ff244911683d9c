/*
 * Builds a RecyclerView product-detail screen: one goods row followed by reply rows, each held in
 * a DetailItem that pairs a data object with a view-type constant. The static goodsItems and
 * replyItems helpers build those lists, and the constructor or updateItems installs them.
 * getItemViewType and onCreateViewHolder turn each type into a goods holder or a reply holder, and
 * the holder's first/last flags decide which sections it shows. Binding the goods row stores its
 * holder and data in fields, which the web view lifecycle methods and the reply header count then
 * read. Taps go to a DetailListener, and when a user id is set, likes are also stored per user in
 * GoodSetStore so a liked reply stays locked on later binds.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.prefs.GoodSetStore;
import app.util.DateUtils;
import app.util.HtmlTextUtils;
import app.util.StringUtils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.GoodsDetailBean;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callbacks for taps on the rows. Every call is guarded by a null check, so an adapter without
     * a listener still binds, and a like tap then only raises the shown count. onLikeReply
     * receives the id of either a top-level reply or a child reply.
     */
    public interface DetailListener {
        void onCompanyClick();
        void onListClick();
        void onToastClick();
        void onLikeReply(int replyId);

        void onReplyClick(ReplyListBean.DataBean reply);

        void onDeleteReply(ReplyListBean.DataBean reply);
        void onDeleteChildReply(ReplyListBean.DataBean.ChildReplyListBean childReply);
    }

    /**
     * View-type constants returned by getItemViewType; onCreateViewHolder builds a holder only for
     * these four values. The three reply types share one layout and differ only in the first/last
     * flags passed to ReplyViewHolder.
     */
    public static final int TYPE_GOODS = 0;
    public static final int TYPE_REPLY = 3;
    public static final int TYPE_REPLY_FIRST = 4;
    public static final int TYPE_REPLY_MORE = 5;

    /**
     * Pairs a row payload with its view type. The payload is a GoodsDetailBean.DataBean for
     * TYPE_GOODS and a ReplyListBean.DataBean for the reply types. onBindViewHolder casts the
     * payload according to the holder class, so a payload that does not match its type throws a
     * ClassCastException at bind time.
     */
    public static class DetailItem {
        private Object data;
        private int type;
        public DetailItem(Object data, int type) {
            this.data = data;
            this.type = type;
        }

        /**
         * Static form of getType, used by getItemViewType.
         */
        public static int typeOf(DetailItem item) {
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
     * Looks up the views of the goods_detail_main_mode layout once, at creation, so binding does
     * not search the view tree again.
     */
    public static class GoodsViewHolder extends RecyclerView.ViewHolder {
        public ImageView picView;
        public TextView goodsNameView;
        public TextView forceView;
        public TextView priceView;
        public TextView brandView;
        public TextView categoryView;
        public TextView specView;
        public TextView originView;
        public TextView materialView;
        public TextView shelfLifeView;
        public TextView descView;
        public WebView webView;

        public RelativeLayout companyLayout;
        public RelativeLayout listLayout;

        /**
         * The collapsible section and the image that toggles it; whether the section is collapsed
         * is kept in the switch view's tag, not in a field.
         */
        public LinearLayout part1Layout;
        public ImageView part1SwitchView;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.goods_pic);
            goodsNameView = (TextView) itemView.findViewById(R.id.goods_name);
            forceView  = (TextView) itemView.findViewById(R.id.goods_force);
            priceView = (TextView) itemView.findViewById(R.id.goods_lingshoujia);
            brandView = (TextView) itemView.findViewById(R.id.goods_pinpai);
            categoryView = (TextView) itemView.findViewById(R.id.goods_fenlei);
            specView = (TextView) itemView.findViewById(R.id.goods_guige);
            originView = (TextView) itemView.findViewById(R.id.goods_chandi);
            materialView = (TextView) itemView.findViewById(R.id.goods_cailiao);
            shelfLifeView = (TextView) itemView.findViewById(R.id.goods_baozhiqi);
            descView = (TextView) itemView.findViewById(R.id.goods_text);

            // Shows the product's images as an HTML page built at bind time from the
            // pipe-separated introduce text.
            webView = (WebView) itemView.findViewById(R.id.goods_img);

            companyLayout = (RelativeLayout) itemView.findViewById(R.id.goods_company);
            listLayout = (RelativeLayout) itemView.findViewById(R.id.goods_list);
            part1Layout = (LinearLayout) itemView.findViewById(R.id.part1_layout);
            part1SwitchView = (ImageView) itemView.findViewById(R.id.part1_switch);
        }
    }

    /**
     * Holder for all three reply layouts. isFirst and isLast are fixed at creation from the view
     * type, and RecyclerView reuses a holder only for items of the same view type, so the flags
     * stay correct for every item bound to it.
     */
    public static class ReplyViewHolder extends RecyclerView.ViewHolder {
        public boolean isFirst;
        public boolean isLast;
        public LinearLayout firstLayout;
        public TextView replyNumView;
        public LinearLayout contentLayout;
        public CircularImageView headImage;
        public TextView nameView;
        public TextView zanNumView;
        public TextView childNumView;

        public ImageView zanTag;
        public ImageView childNumTag;
        public TextView timeView;
        public TextView contentView;
        public TextView deleteView;

        /**
         * childContainer receives child reply rows inflated at bind time; toastLayout is the
         * "more" area, shown only on the TYPE_REPLY_MORE row.
         */
        public LinearLayout childContainer;
        public LinearLayout toastLayout;
        public ReplyViewHolder(View emberView, boolean isFirst, boolean isLast) {
            super(emberView);
            this.isFirst = isFirst;
            this.isLast = isLast;
            firstLayout = (LinearLayout) emberView.findViewById(R.id.reply_first);
            replyNumView = (TextView) emberView.findViewById(R.id.reply_num);
            headImage = (CircularImageView) emberView.findViewById(R.id.reply_head);
            nameView = (TextView) emberView.findViewById(R.id.reply_name);
            zanNumView = (TextView) emberView.findViewById(R.id.reply_zan_num);
            childNumView = (TextView) emberView.findViewById(R.id.reply_child_num);
            zanTag = (ImageView) emberView.findViewById(R.id.reply_zan_num_tag);
            childNumTag = (ImageView) emberView.findViewById(R.id.reply_child_num_tag);
            timeView = (TextView) emberView.findViewById(R.id.reply_time);
            contentView = (TextView) emberView.findViewById(R.id.reply_content);
            deleteView = (TextView) emberView.findViewById(R.id.reply_delete);

            childContainer = (LinearLayout) emberView.findViewById(R.id.reply_child);
            toastLayout = (LinearLayout) emberView.findViewById(R.id.reply_toast);
            contentLayout = (LinearLayout) emberView.findViewById(R.id.reply_content_layout);
        }
    }

    private LayoutInflater inflater;

    private Context context;
    private DetailListener listener;
    private List<DetailItem> items = new ArrayList<>();

    /**
     * Holder and data of the most recently bound goods row. goodsHolder stays null until that row
     * binds, and the web view methods return early until then. goodsData feeds the count in the
     * reply header, so a header bound before the goods row shows 0.
     */
    private GoodsViewHolder goodsHolder;
    private GoodsDetailBean.DataBean goodsData;

    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    /**
     * Id of the current user. It is compared with each reply's userid to decide whether delete
     * shows, and it names the like store to open. Null or empty hides delete and stops likes from
     * being stored.
     */
    private String userId;

    /**
     * Copies the given items into the adapter's own list, so adding to or removing from the
     * caller's list later does not change the adapter. Images show a placeholder while loading,
     * for an empty URI and on failure, skip the memory cache, use the disk cache and decode as
     * ARGB_4444, which takes two bytes per pixel instead of four.
     */
    public GoodsDetailAdapter(Context context, List<DetailItem> items, String userId) {
        this.context = context;
        this.userId = userId;
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_320_250)
                .showImageForEmptyUri(R.drawable.default_320_250)
                .showImageOnFail(R.drawable.default_320_250)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    /**
     * Wraps the bean's inner data as a single TYPE_GOODS item; a null bean gives an empty list, so
     * no goods row is shown.
     */
    public static List<DetailItem> goodsItems(GoodsDetailBean data) {
        if(null == data) {
            return new ArrayList<>();
        }
        List<DetailItem> items = new ArrayList<>();
        items.add(new DetailItem(data.getData(), TYPE_GOODS));
        return items;
    }

    /**
     * The first returned reply becomes TYPE_REPLY_FIRST, the rest become TYPE_REPLY, and a
     * TYPE_REPLY_MORE row may follow. For example, four replies with replyCount 10 give FIRST,
     * REPLY, REPLY, REPLY, MORE, while the same four with replyCount 3 give no MORE row. A null
     * bean, a null reply list or an empty one yields an empty list.
     */
    public static List<DetailItem> replyItems(ReplyListBean data, int replyCount) {
        if(null == data) {
            return new ArrayList<>();
        }
        List<DetailItem> items = new ArrayList<>();

        if(null != data.getData() && data.getData().size() > 0) {
            // index only tells the first reply apart from the others.
            int index = 0;
            for(ReplyListBean.DataBean dataBean : data.getData()) {
                if(0 == index) {
                    items.add(new DetailItem(dataBean, TYPE_REPLY_FIRST));
                } else {
                    items.add(new DetailItem(dataBean, TYPE_REPLY));
                }
                index++;
            }
        }
        // Set extra toast
        if(replyCount > 3 && null != data.getData() && data.getData().size() > 0) {
            // The "more" row wraps the first reply, not a reply of its own. The row is added
            // only when replyCount > 3 and at least one reply was returned.
            items.add(new DetailItem(data.getData().get(0), TYPE_REPLY_MORE));
        }
        return items;
    }

    /**
     * Enables JavaScript and the app cache, serves cached content before going to the network, and
     * turns zoom off. Returning true from shouldOverrideUrlLoading tells the WebView the host has
     * handled the URL, and since nothing else is done with it, links tapped in the page do not
     * navigate.
     */
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(false);
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         return true;
                                     }
                                 }
        );
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type goes straight to onCreateViewHolder, so each item's type must be one of
        // the four constants.
        return DetailItem.typeOf(items.get(position));
    }

    /**
     * Replaces the page with an empty HTML document; does nothing if no goods row has been bound
     * yet.
     */
    public void clearWebContent() {
        if(goodsHolder == null) {
            return;
        }
        goodsHolder.webView.loadData("", "text/html; charset=UTF-8", null);
    }

    public void pauseWebView() {
        if(goodsHolder == null) {
            return;
        }
        // API level 11 and later call WebView.onPause directly; older levels look the method up by
        // reflection, and any failure there is only printed, not rethrown.
        if (Build.VERSION.SDK_INT >= 11)
            goodsHolder.webView.onPause();
        else {
            try {
                WebView.class.getMethod("onPause", (Class[]) null)
                        .invoke(goodsHolder.webView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void resumeWebView() {
        if(goodsHolder == null) {
            return;
        }
        // Same version split as pauseWebView, calling onResume.
        if (Build.VERSION.SDK_INT >= 11)
            goodsHolder.webView.onResume();
        else {
            try {
                WebView.class.getMethod("onResume", (Class[]) null)
                        .invoke(goodsHolder.webView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops any page load in progress in the goods row's web view; does nothing before the goods
     * row binds.
     */
    public void stopWebView() {
        if(goodsHolder == null) {
            return;
        }
        goodsHolder.webView.stopLoading();
    }

    /**
     * Handlers read this field when tapped, not when bound, so a listener set after binding still
     * reaches rows already on screen.
     */
    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    /**
     * Like taps read the field when tapped, but delete visibility and the liked state of rows
     * already on screen change only when those rows bind again, since no refresh is triggered
     * here.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class rather than view type; a holder is one class or the other, so
        // only one of the two blocks runs.
        final DetailItem model = items.get(position);
        if (holder instanceof GoodsViewHolder) {
            // Kept in fields for the web view lifecycle methods and the reply header count.
            goodsHolder = (GoodsViewHolder) holder;
            goodsData = (GoodsDetailBean.DataBean) model.getData();

            // An empty image URL shows the default picture directly without asking the loader.
            if(TextUtils.isEmpty(goodsData.getImg())) {
                goodsHolder.picView.setImageResource(R.drawable.default_320_250);
            } else {
                imageLoader.displayImage(goodsData.getImg(), goodsHolder.picView, displayOptions);
            }
            goodsHolder.goodsNameView.setText(goodsData.getName());

            // Always hidden; INVISIBLE keeps the view's space in the layout.
            goodsHolder.forceView.setVisibility(View.INVISIBLE);
            goodsHolder.priceView.setText("￥" + goodsData.getPrice());
            // The second number passed with each label equals that label's character count, e.g. 3
            // for the brand label with its colon and 6 for the material label with its slash and
            // colon. Each range therefore starts at 0 and ends where the value begins.
            goodsHolder.brandView.setText(HtmlTextUtils.makeBold("品牌：" + StringUtils.nullToEmpty(goodsData.getBrand()), 0, 3));
            goodsHolder.categoryView.setText(HtmlTextUtils.makeBold("产品分类：" + StringUtils.nullToEmpty(goodsData.getCategoryName()), 0, 5));
            goodsHolder.specView.setText(HtmlTextUtils.makeBold("规格：" + StringUtils.nullToEmpty(goodsData.getSpec()), 0, 3));
            goodsHolder.originView.setText(HtmlTextUtils.makeBold("生产产地：" + StringUtils.nullToEmpty(goodsData.getChanDi()), 0, 5));
            goodsHolder.materialView.setText(HtmlTextUtils.makeBold("材质/配料：" + StringUtils.nullToEmpty(goodsData.getRaw()), 0, 6));
            goodsHolder.shelfLifeView.setText(HtmlTextUtils.makeBold("保质期：" + goodsData.getShelflife() + "月", 0, 4));

            // Handlers are set again on every bind; setOnClickListener replaces the previous
            // handler, so a recycled holder does not collect extra handlers.
            goodsHolder.companyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != listener) {
                        listener.onCompanyClick();
                    }
                }
            });

            goodsHolder.listLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != listener) {
                        listener.onListClick();
                    }
                }
            });

            // A null tag means the section is expanded. The first tap sets the tag to 1, swaps the
            // icon and hides part1Layout, and the next tap clears the tag, restores the icon and
            // shows the section again. The handler uses the goodsHolder field at tap time, which
            // is the most recently bound goods holder.
            goodsHolder.part1SwitchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(goodsHolder.part1SwitchView.getTag() == null) {
                        goodsHolder.part1SwitchView.setTag(Integer.valueOf(1));
                        goodsHolder.part1SwitchView.setImageResource(R.drawable.btn_packup_mid_normal);
                        goodsHolder.part1Layout.setVisibility(View.GONE);
                    } else {
                        goodsHolder.part1SwitchView.setTag(null);
                        goodsHolder.part1SwitchView.setImageResource(R.drawable.btn_develop_mid_normal);
                        goodsHolder.part1Layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            goodsHolder.descView.setText(goodsData.getDescribe());
            // introduce holds image paths separated by '|'. Any path that does not start with the
            // fixed base URL gets it prepended, then the path is HTML-escaped and wrapped in its
            // own paragraph with a full-width image. For example, "/a.jpg|/b.jpg" yields two
            // paragraphs whose sources are the base URL followed by each path.
            String imgDesc = goodsData.getIntroduce();
            String[] imgArray = imgDesc.split("\\|");
            // Splitting an empty string gives one empty element, so isEmpty is the check that
            // hides the web view when there is no text. A value made only of separators, such as
            // "||", splits into zero elements and is hidden by the length check.
            if(imgArray.length > 0 && !TextUtils.isEmpty(imgDesc)) {
                goodsHolder.webView.setVisibility(View.VISIBLE);
                String htmlImg = "";
                String baseUrl =  "http://www.mall.example";
                for(String src : imgArray){
                    if(!src.startsWith(baseUrl)) {
                        src = baseUrl + src;
                    }
                    htmlImg+= "<p style=\"margin-top:8px;\"><img style='max-width:100%;'"+"src='"+TextUtils.htmlEncode(src)+"'/></p>";
                }

                // Settings are applied on every bind, before loading, because the holder may be
                // new.
                configureWebView(goodsHolder.webView);
                // Insert the image markup into the page template
                String html= AppGlobals.darkDetailHtml.replace("&&&&&&",
                        HtmlTextUtils.wrapImagesAsLinks(htmlImg));
                // The image markup replaces the placeholder token in the page template from
                // AppGlobals. With a null base URL, image sources must be full URLs, which the
                // prefixing above provides.
                goodsHolder.webView.loadDataWithBaseURL(null, html,"text/html",  "utf-8", null);
            } else {
                // INVISIBLE rather than GONE keeps the web view's space in the layout.
                goodsHolder.webView.setVisibility(View.INVISIBLE);
            }
        }

        if (holder instanceof ReplyViewHolder) {
            final ReplyViewHolder replyHolder = (ReplyViewHolder) holder;
            final ReplyListBean.DataBean reply = (ReplyListBean.DataBean) model.getData();

            // The first row shows the header with the comment count and its content, the "more"
            // row shows only the toast area, and other rows show only content. All three sections
            // are set on each bind because the holder may still show a previous row's state. The
            // "more" row still binds the wrapped reply's fields, but they stay hidden.
            if(replyHolder.isFirst) {
                replyHolder.firstLayout.setVisibility(View.VISIBLE);
                replyHolder.contentLayout.setVisibility(View.VISIBLE);
                replyHolder.toastLayout.setVisibility(View.GONE);
            } else if (replyHolder.isLast) {
                replyHolder.firstLayout.setVisibility(View.GONE);
                replyHolder.contentLayout.setVisibility(View.GONE);
                replyHolder.toastLayout.setVisibility(View.VISIBLE);
            } else {
                replyHolder.firstLayout.setVisibility(View.GONE);
                replyHolder.contentLayout.setVisibility(View.VISIBLE);
                replyHolder.toastLayout.setVisibility(View.GONE);
            }
            replyHolder.toastLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != listener) {
                        listener.onToastClick();
                    }
                }
            });

            // goodsData is set only when the goods row binds, so the count reads 0 until then; the
            // header is visible only on the first reply row.
            replyHolder.replyNumView.setText(
                    "商户评论 (" + (null != goodsData ? goodsData.getReplyNum() : 0) + ")");
            imageLoader.displayImage(reply.getFace(), replyHolder.headImage, displayOptions);
            replyHolder.nameView.setText(reply.getName());
            replyHolder.zanNumView.setText(String.valueOf(reply.getUp()));
            replyHolder.childNumView.setText(String.valueOf(reply.getReplyNum()));
            replyHolder.timeView.setText(DateUtils.formatRelativeDateTime(reply.getTime()));
            replyHolder.contentView.setText(reply.getContent());

            // Delete shows only when the reply's author id equals the current user id; a null
            // userId never matches.
            if(reply.getUserid().equals(userId)) {
                replyHolder.deleteView.setVisibility(View.VISIBLE);
            } else {
                replyHolder.deleteView.setVisibility(View.GONE);
            }

            replyHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != listener) {
                        listener.onDeleteReply(reply);
                    }
                }
            });
            // The count is raised by parsing the current text, which holds a plain integer set
            // from getUp above. With no listener only the count changes. With a listener but an
            // empty userId, onLikeReply is called but the like is neither stored nor locked.
            // Otherwise both like views are disabled and the id is added to this user's like
            // store, so later binds show it as liked.
            replyHolder.zanNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final TextView zanView = (TextView) view;
                    int count = Integer.parseInt(zanView.getText().toString()) + 1;
                    zanView.setText(String.valueOf(count));
                    if(null != listener) {
                        listener.onLikeReply(reply.getId());
                        if(TextUtils.isEmpty(userId)) {
                            return;
                        }
                        replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                        replyHolder.zanTag.setEnabled(false);
                        replyHolder.zanNumView.setEnabled(false);
                        GoodSetStore.getInstance().open(userId).add("" + reply.getId());
                    }
                }
            });
            // The holder first goes back to the unliked, enabled state, because it may still show
            // a previous reply's liked state. It is then locked again if this user's stored set
            // already holds the reply id.
            replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_normal);
            replyHolder.zanTag.setEnabled(true);
            replyHolder.zanNumView.setEnabled(true);
            // Already liked by this user
            if(!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains("" + reply.getId())) {
                replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                replyHolder.zanTag.setEnabled(false);
                replyHolder.zanNumView.setEnabled(false);
            }
            // Same steps as the count tap above; the count is read from zanNumView because the
            // tapped view here is the icon.
            replyHolder.zanTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int count = Integer.parseInt(replyHolder.zanNumView.getText().toString()) + 1;
                    replyHolder.zanNumView.setText(String.valueOf(count));
                    if(null != listener) {
                        listener.onLikeReply(reply.getId());
                        if(TextUtils.isEmpty(userId)) {
                            return;
                        }
                        replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                        replyHolder.zanTag.setEnabled(false);
                        replyHolder.zanNumView.setEnabled(false);
                        GoodSetStore.getInstance().open(userId).add("" + reply.getId());
                    }
                }
            });

            // Tapping the text, the child count or its icon opens the same reply through
            // onReplyClick.
            replyHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != listener) {
                        listener.onReplyClick(reply);
                    }
                }
            });
            replyHolder.childNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != listener) {
                        listener.onReplyClick(reply);
                    }
                }
            });

            replyHolder.childNumTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != listener) {
                        listener.onReplyClick(reply);
                    }
                }
            });

            // Child replies render inside the row. Up to two show directly; a longer list shows
            // the first two plus a row with the total, and tapping that row expands to all of
            // them.
            List<ReplyListBean.DataBean.ChildReplyListBean> replyList = reply.getReplyList();

            // An empty or null list only hides the container; any child views from an earlier bind
            // stay in it, unseen, until a later bind clears them.
            if(replyList == null || replyList.size() == 0) {
                replyHolder.childContainer.setVisibility(View.GONE);
            } else {
                replyHolder.childContainer.setVisibility(View.VISIBLE);

                // Clear child
                replyHolder.childContainer.removeAllViews();
                int size = replyList.size();
                // For example, five children show children 0 and 1 and then a row with the total
                // 5, while two children take the else branch and show both with no extra row.
                if(size > 2) {
                    for(int ndx =0; ndx <2; ndx++) {
                        // Child rows are inflated fresh on each bind, so they start with default
                        // state and no handlers, and only the calls below change them.
                        View itemView = inflater.inflate(
                                R.layout.reply_child_item, null, false);
                        final ReplyListBean.DataBean.ChildReplyListBean child = replyList.get(ndx);

                        ((TextView) itemView.findViewById(R.id.reply_child_content)).setText(child.getName() + ": " + child.getContent());
                        ((TextView) itemView.findViewById(R.id.reply_child_time)).setText(DateUtils.formatRelativeDateTime(child.getTime()));
                        final TextView zanNumView = (TextView) itemView.findViewById(R.id.reply_child_zan_num);
                        zanNumView.setText(String.valueOf(child.getUp()));
                        ((TextView) itemView.findViewById(R.id.reply_child_child_num)).setText(String.valueOf(child.getReplyNum()));

                        TextView deleteView = (TextView) itemView.findViewById(R.id.reply_delete);
                        // The delete handler is attached only when the child belongs to the
                        // current user; other children get a hidden delete view with no handler.
                        if(child.getUserid().equals(userId)) {
                            deleteView.setVisibility(View.VISIBLE);
                            deleteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(null != listener) {
                                        listener.onDeleteChildReply(child);
                                    }

                                }
                            });
                        } else {
                            deleteView.setVisibility(View.GONE);
                        }

                        replyHolder.childContainer.addView(itemView);

                        // Listeners
                        final ImageView zanTagView = (ImageView) itemView.findViewById(R.id.reply_child_zan_num_tag);
                        // Child likes follow the same rules as top-level likes but send and store
                        // the child's id.
                        zanNumView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final TextView zanView = (TextView) view;
                                int count = Integer.parseInt(zanView.getText().toString()) + 1;
                                zanView.setText(String.valueOf(count));
                                if(null != listener) {
                                    listener.onLikeReply(child.getId());
                                    if(TextUtils.isEmpty(userId)) {
                                        return;
                                    }
                                    zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                                    zanTagView.setEnabled(false);
                                    zanNumView.setEnabled(false);
                                    GoodSetStore.getInstance().open(userId).add("" + child.getId());
                                }
                            }
                        });
                        zanTagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final TextView zanView = zanNumView;
                                int count = Integer.parseInt(zanView.getText().toString()) + 1;
                                zanView.setText(String.valueOf(count));
                                if(null != listener) {
                                    listener.onLikeReply(child.getId());
                                    if(TextUtils.isEmpty(userId)) {
                                        return;
                                    }
                                    zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                                    zanTagView.setEnabled(false);
                                    zanNumView.setEnabled(false);
                                    GoodSetStore.getInstance().open(userId).add("" + child.getId());
                                }
                            }
                        });
                        // Locks the like controls if this user has already liked the child;
                        // otherwise they keep the enabled state they were inflated with.
                        if(!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains("" + child.getId())) {
                            zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                            zanTagView.setEnabled(false);
                            zanNumView.setEnabled(false);
                        }
                    }
                    // Add "last" item
                    {
                        // The last row shows the total child count. Its tap empties the container
                        // and rebuilds it with every child, which also removes this row and the
                        // two earlier child rows.
                        View itemView = inflater.inflate(
                                R.layout.reply_child_last_item, null, false);
                        TextView lastView = (TextView) itemView.findViewById(R.id.content);
                        lastView.setText("全部" + size + "条显示");
                        lastView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clear child
                                replyHolder.childContainer.removeAllViews();

                                // Add all childs
                                for(final ReplyListBean.DataBean.ChildReplyListBean child : replyList) {
                                    View itemView = inflater.inflate(
                                            R.layout.reply_child_item, null, false);
                                    ((TextView) itemView.findViewById(R.id.reply_child_content)).setText(child.getName() + ": " + child.getContent());
                                    ((TextView) itemView.findViewById(R.id.reply_child_time)).setText(DateUtils.formatRelativeDateTime(child.getTime()));
                                    final TextView zanNumView = (TextView) itemView.findViewById(R.id.reply_child_zan_num);
                                    zanNumView.setText(String.valueOf(child.getUp()));
                                    ((TextView) itemView.findViewById(R.id.reply_child_child_num)).setText(String.valueOf(child.getReplyNum()));
                                    TextView deleteView = (TextView) itemView.findViewById(R.id.reply_delete);
                                    if(child.getUserid().equals(userId)) {
                                        deleteView.setVisibility(View.VISIBLE);
                                        deleteView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if(null != listener) {
                                                    listener.onDeleteChildReply(child);
                                                }

                                            }
                                        });
                                    } else {
                                        deleteView.setVisibility(View.GONE);
                                    }

                                    replyHolder.childContainer.addView(itemView);

                                    // Listeners
                                    final ImageView zanTagView = (ImageView) itemView.findViewById(R.id.reply_child_zan_num_tag);
                                    zanNumView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            final TextView zanView = (TextView) view;
                                            int count = Integer.parseInt(zanView.getText().toString()) + 1;
                                            zanView.setText(String.valueOf(count));
                                            if(null != listener) {
                                                listener.onLikeReply(child.getId());
                                                if(TextUtils.isEmpty(userId)) {
                                                    return;
                                                }
                                                zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                                                zanTagView.setEnabled(false);
                                                zanNumView.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add("" + child.getId());
                                            }
                                        }
                                    });
                                    zanTagView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            final TextView zanView = zanNumView;
                                            int count = Integer.parseInt(zanView.getText().toString()) + 1;
                                            zanView.setText(String.valueOf(count));
                                            if(null != listener) {
                                                listener.onLikeReply(child.getId());
                                                if(TextUtils.isEmpty(userId)) {
                                                    return;
                                                }
                                                zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                                                zanTagView.setEnabled(false);
                                                zanNumView.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add("" + child.getId());
                                            }
                                        }
                                    });
                                    // Stored likes are checked again for every rebuilt child, so
                                    // likes made before expanding stay locked.
                                    if(!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains("" + child.getId())) {
                                        zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTagView.setEnabled(false);
                                        zanNumView.setEnabled(false);
                                    }
                                }
                            }
                        });
                        // Appended after the first two children, so it sits at the bottom of the
                        // container.
                        replyHolder.childContainer.addView(itemView);
                    }
                } else {
                    // Two or fewer children are all shown, with no expand row.
                    for(final ReplyListBean.DataBean.ChildReplyListBean child : replyList) {
                        View itemView = inflater.inflate(
                                R.layout.reply_child_item, null, false);
                        ((TextView) itemView.findViewById(R.id.reply_child_content)).setText(child.getName() + ": " + child.getContent());
                        ((TextView) itemView.findViewById(R.id.reply_child_time)).setText(DateUtils.formatRelativeDateTime(child.getTime()));
                        final TextView zanNumView = (TextView) itemView.findViewById(R.id.reply_child_zan_num);
                        zanNumView.setText(String.valueOf(child.getUp()));
                        ((TextView) itemView.findViewById(R.id.reply_child_child_num)).setText(String.valueOf(child.getReplyNum()));
                        TextView deleteView = (TextView) itemView.findViewById(R.id.reply_delete);
                        if(child.getUserid().equals(userId)) {
                            deleteView.setVisibility(View.VISIBLE);
                            deleteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(null != listener) {
                                        listener.onDeleteChildReply(child);
                                    }
                                }
                            });
                        } else {
                            deleteView.setVisibility(View.GONE);
                        }

                        replyHolder.childContainer.addView(itemView);

                        // Listeners
                        final ImageView zanTagView = (ImageView) itemView.findViewById(R.id.reply_child_zan_num_tag);
                        zanNumView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final TextView zanView = (TextView) view;
                                int count = Integer.parseInt(zanView.getText().toString()) + 1;
                                zanView.setText(String.valueOf(count));
                                if(null != listener) {
                                    listener.onLikeReply(child.getId());
                                    if(TextUtils.isEmpty(userId)) {
                                        return;
                                    }
                                    zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                                    zanTagView.setEnabled(false);
                                    zanNumView.setEnabled(false);
                                    GoodSetStore.getInstance().open(userId).add("" + child.getId());
                                }
                            }
                        });
                        zanTagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final TextView zanView = zanNumView;
                                int count = Integer.parseInt(zanView.getText().toString()) + 1;
                                zanView.setText(String.valueOf(count));
                                if(null != listener) {
                                    listener.onLikeReply(child.getId());
                                    if(TextUtils.isEmpty(userId)) {
                                        return;
                                    }
                                    zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                                    zanTagView.setEnabled(false);
                                    zanNumView.setEnabled(false);
                                    GoodSetStore.getInstance().open(userId).add("" + child.getId());
                                }
                            }
                        });
                        // Locks the like controls of a child this user has already liked.
                        if(!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains("" + child.getId())) {
                            zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                            zanTagView.setEnabled(false);
                            zanNumView.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder stays null for any type other than the four constants, so every item must use
        // one of them. The three reply types inflate the same layout and differ only in the flags.
        RecyclerView.ViewHolder holder = null;
        // create a new view
        if (viewType == TYPE_GOODS) {
            View itemView = inflater.inflate(
                    R.layout.goods_detail_main_mode, parent, false);
            holder = new GoodsViewHolder(itemView);
        } else if (viewType == TYPE_REPLY) {
            View itemView = inflater.inflate(
                    R.layout.detail_reply_mode, parent, false);
            holder = new ReplyViewHolder(itemView, false, false);
        } else if (viewType == TYPE_REPLY_FIRST) {
            View itemView = inflater.inflate(
                    R.layout.detail_reply_mode, parent, false);
            holder = new ReplyViewHolder(itemView, true, false);
        } else if (viewType == TYPE_REPLY_MORE) {
            View itemView = inflater.inflate(
                    R.layout.detail_reply_mode, parent, false);
            holder = new ReplyViewHolder(itemView, false, true);
        }
        return holder;
    }

    /**
     * With clear true, the whole list, goods row included, is emptied, and the new items become
     * the entire list. With clear false, every existing reply-type row is dropped, the other rows
     * are kept in order, and the new items are appended. For example, [goods, first, reply, more]
     * updated with two new reply items gives [goods, newFirst, newReply].
     */
    public void updateItems(List<DetailItem> items, boolean clear) {
        if(clear) {
            this.items.clear();
        }

        // A copy is iterated because this.items is cleared and refilled in the same pass.
        List<DetailItem> oldItems = new ArrayList<>();
        oldItems.addAll(this.items);
        // Reset: drop previous replies, keep the other items
        this.items.clear();
        for(DetailItem item : oldItems) {
            if(item.getType() != TYPE_REPLY && item.getType() != TYPE_REPLY_FIRST
                    && item.getType() != TYPE_REPLY_MORE) {
                this.items.add(item);
            }
        }

        this.items.addAll(items);
        // Full refresh: every visible row binds again, including a goods row on screen, which
        // rebuilds and reloads its web page.
        notifyDataSetChanged();
    }
}
