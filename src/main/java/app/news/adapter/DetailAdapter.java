/*
 * Shows detail entries in a RecyclerView, each rendered as an HTML page in a WebView with its
 * source, dates and tags below. toItems wraps each DataBean as a TYPE_ITEM row, and
 * onBindViewHolder fills the template AppGlobals.darkDetailHtml with the entry's content and loads
 * it. The holder bound last is kept in currentHolder, and pauseWebView, resumeWebView,
 * clearContent and stopWebLoading act only on that one WebView; each does nothing until a row has
 * been bound. Links tapped in the page open the app's image or browser screen instead of loading
 * in the WebView.
 */
package app.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.util.HtmlTextUtils;

import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.activity.ImageActivity;
import com.beldevo.client.vip.http.bean.CompanyInfoGetByClassidBean;

import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 1;

    private Context context;
    private LayoutInflater inflater;

    private List<DetailItem> items = new ArrayList<>();
    //当前的viewholder
    private DetailViewHolder currentHolder;


    /**
     * Rows are copied into the adapter's own list, so later changes to the caller's list are not
     * seen here.
     */
    public DetailAdapter(Context context, List<DetailItem> items) {
        this.context = context;
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置新的数据
     *
     * @param items 新的数据
     * @param fill  true为覆盖，false为新增
     */
    public void setData(List<DetailItem> items, boolean fill) {
        // With fill true the rows are replaced; with false they are appended after the current
        // ones.
        if (fill) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailItem item = items.get(position);
        if (holder instanceof DetailViewHolder) {
            currentHolder = (DetailViewHolder) holder;
            //细节
            final CompanyInfoGetByClassidBean.DataBean data = (CompanyInfoGetByClassidBean.DataBean) item.getData();
            // Settings and the WebViewClient are applied again on every bind, so a recycled holder
            // gets them as well.
            setupWebView(currentHolder.webView);
            // The template's placeholder token is replaced with the content after
            // HtmlTextUtils.wrapImagesAsLinks, and the result is loaded as UTF-8 HTML with no base
            // URL.
            currentHolder.webView.loadDataWithBaseURL(null, AppGlobals.darkDetailHtml.replace("&&&&&&", HtmlTextUtils.wrapImagesAsLinks(data.getContent())), "text/html", "utf-8", null);
            currentHolder.source.setText(data.getFrom());
            currentHolder.publishDate.setText(data.getFdate());
            currentHolder.tags.setText(data.getTag());
            currentHolder.addTime.setText(data.getAddtime());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Only TYPE_ITEM has a layout in this adapter.
        if (type == TYPE_ITEM) {
            //细节
            View itemView = inflater.inflate(R.layout.business_detail_list_item_layout, viewGroup, false);
            return new DetailViewHolder(itemView);
        }
        return null;
    }


    public static class DetailItem {

        private int viewType;
        private Object data;

        public DetailItem(Object data, int viewType) {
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

    /**
     * Null input gives an empty list; otherwise there is one TYPE_ITEM row per bean, in the same
     * order.
     */
    public static List<DetailItem> toItems(List<CompanyInfoGetByClassidBean.DataBean> dataBeans){
        List<DetailItem> items = new ArrayList<>();
        if(dataBeans == null){
            return items;
        }
        for (CompanyInfoGetByClassidBean.DataBean item: dataBeans) {
            items.add(new DetailItem(item,TYPE_ITEM));
        }
        return items;
    }


    private void setupWebView(WebView webView) {

        WebSettings settings = webView.getSettings();
        // Pages come from the cache when present and from the network otherwise; JavaScript runs
        // and zoom is off.
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportZoom(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                //内置图片浏览
                if (url.endsWith("jpg") || url.endsWith("JPG") || url.endsWith("png") || url.endsWith("PNG")) {
                    Intent intent = new Intent(context, ImageActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                } else {
                    //内置浏览器
                    context.startActivity(new Intent(context, BrowserActivity.class).putExtra("url", url));
                }


                // Returning true stops the WebView from loading the URL itself, so the detail page
                // stays in place.
                return true;
            }
        });
    }

    /**
     * 暂停webview
     */
    public void pauseWebView() {
        if(currentHolder == null){
            return;
        }
        // On API 11 and later onPause is called directly; below that it is looked up by
        // reflection, and a failure is only printed.
        if (Build.VERSION.SDK_INT >= 11) {
            currentHolder.webView.onPause();
        } else {
            try {
                WebView.class.getMethod("onPause").invoke(currentHolder.webView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 恢复webview
     */
    public void resumeWebView() {
        if(currentHolder == null){
            return;
        }
        // Same version split as pauseWebView, here for onResume.
        if (Build.VERSION.SDK_INT >= 11) {
            currentHolder.webView.onResume();
        } else {
            try {
                WebView.class.getMethod("onResume").invoke(currentHolder.webView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清空webview
     */
    public void clearContent() {
        if(currentHolder == null){
            return;
        }
        // Replaces the detail HTML in the current WebView with an empty page.
        currentHolder.webView.loadData("", "text/html; charset=UTF-8", null);
    }

    /**
     * 停止加载
     */
    public void stopWebLoading() {
        if(currentHolder == null){
            return;
        }
        currentHolder.webView.stopLoading();
    }


    public static class DetailViewHolder extends RecyclerView.ViewHolder {

        //html
        public WebView webView;

        public TextView source;
        public TextView publishDate;
        public TextView addTime;
        public TextView tags;

        public DetailViewHolder(View itemView) {
            super(itemView);

            webView = itemView.findViewById(R.id.content);

            source = itemView.findViewById(R.id.from);
            publishDate = itemView.findViewById(R.id.ftime);
            tags = itemView.findViewById(R.id.tags);
            addTime = itemView.findViewById(R.id.addtime);
        }
    }

}
