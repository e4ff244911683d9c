/*
 * Shows a case's detail as a single-row RecyclerView. buildItems wraps the bean's entity object as
 * one TYPE_MAIN item, onCreateViewHolder inflates the detail layout, and onBindViewHolder fills
 * the text fields and loads the HTML content into a WebView. The most recently bound holder is
 * kept in a field, so the host can later clear, pause, resume or stop that WebView through the
 * public methods. Those methods do nothing until a bind has happened. The current user is read
 * once from the local database at construction, and it decides whether the permission notice is
 * shown.
 */
package app.ui.adapter;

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
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.v2.CaseDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 案例详情adapter
 */
public class CaseDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type this adapter builds holders for.
     */
    public static final int TYPE_MAIN = 0;
    private List<CaseDetailItem> items = new ArrayList<>();
    private Context context;
    /**
     * The last holder passed to onBindViewHolder. The WebView control methods act on it and return
     * early while it is null.
     */
    private CaseDetailViewHolder holder;
    private LayoutInflater inflater;
    private User currentUser = null; // 当前用户

    public CaseDetailAdapter(Context context, List<CaseDetailItem> list) {
        this.context = context;
        this.items.addAll(list);
        this.inflater = LayoutInflater.from(context);
        // A failed database lookup is only logged. currentUser then stays null, and the permission
        // notice is shown on bind.
        try {
            this.currentUser = AppGlobals.dbUtils.findFirst(User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null input gives an empty list, so the adapter shows nothing. Otherwise the list holds
     * exactly one TYPE_MAIN item carrying the bean's entity object.
     */
    public static List<CaseDetailItem> buildItems(CaseDetailBean caseDetailBean) {
        if (caseDetailBean == null) {
            return new ArrayList<>();
        }

        List<CaseDetailItem> items = new ArrayList<>();
        // 案例详情数据
        items.add(new CaseDetailItem(caseDetailBean.getEntityObject(),
                TYPE_MAIN));
        return items;
    }

    /**
     * With replace false, the new items are appended after the current ones. Either way the whole
     * list is redrawn.
     */
    public void refreshItems(List<CaseDetailItem> items, boolean replace) {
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
        return CaseDetailItem.getTypeOf(items.get(position));
    }

    /**
     * 根据不同type 展示不同样式
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 根据position获取数据，然后赋值
        final CaseDetailItem item = items.get(position);

        if (holder instanceof CaseDetailViewHolder) {
            this.holder = (CaseDetailViewHolder) holder;
            // The cast relies on buildItems having stored a CaseDetailBean.EntityObject as the
            // data of TYPE_MAIN items.
            CaseDetailBean.EntityObject data = (CaseDetailBean.EntityObject) item.getData();
            this.holder.yetaiView.setText("所属行业：" + data.getYetai());
            // Keeps only the text before the first "T", so an ISO-style timestamp shows just its
            // date part. A value with no "T" is shown whole.
            this.holder.timeView.setText("发布时间：" + data.getAddtime().split("T")[0]);
            this.holder.introduceView.setText(data.getTitle());

            // 根据用户类型和权限决定是否显示权限提示
            if (currentUser != null && ((currentUser.getUtype() == 3)
                    || (currentUser.getUtype() == 7
                            && currentUser.getUright().contains("yxqh")))) {
                // The notice is hidden for user type 3, or for type 7 when the right string
                // contains "yxqh". Any other case, including no user, shows it.
                this.holder.permissionView.setVisibility(View.GONE);
            } else {
                this.holder.permissionView.setVisibility(View.VISIBLE);
            }

            // 配置webview参数
            configureWebView(this.holder.catalogWebView);

            // 加载html格式数据
            this.holder.catalogWebView.loadDataWithBaseURL(null,
                    AppGlobals.darkDetailHtml.replace("&&&&&&",
                            HtmlTextUtils.wrapImagesAsLinks(data.getContent())),
                    "text/html",
                    "utf-8", null);
        }
    }

    /**
     * Turns on JavaScript and the app cache, prefers cached content over the network, turns off
     * zoom, and installs a client that catches every URL the page tries to load.
     */
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(false);
        webView.setWebViewClient(new WebViewClient() {

            // Returning true for every URL stops the WebView from navigating itself. URLs ending
            // in jpg, JPG, png or PNG are dropped, and any other URL is passed to BrowserActivity
            // under the "url" extra.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 图片链接不处理，其他链接在BrowserActivity中打开
                if (url.endsWith("jpg") || url.endsWith("JPG") || url.endsWith("png") || url.endsWith("PNG")) {
                } else {
                    context.startActivity(new Intent(context,
                            BrowserActivity.class)
                            .putExtra("url", url));
                }
                return true;
            }

        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        // Only TYPE_MAIN inflates a layout, matching the single type that buildItems produces.
        if (viewType == TYPE_MAIN) {
            View view = inflater.inflate(R.layout.case_detail_main_mode, parent, false);
            vh = new CaseDetailViewHolder(view);
        }
        return vh;
    }

    // 清除html内容
    public void clearContent() {
        // Replaces the page in the last bound WebView with empty HTML.
        if (holder == null) {
            return;
        }
        holder.catalogWebView.loadData("", "text/html; charset=UTF-8", null);
    }

    // 暂停html渲染
    public void pauseWebView() {
        if (holder == null) {
            return;
        }
        // On API 11 and above, onPause is called directly. Below that it is looked up by
        // reflection, and any failure is only logged.
        if (Build.VERSION.SDK_INT >= 11) {
            holder.catalogWebView.onPause();
        } else {
            try {
                WebView.class.getMethod("onPause").invoke(holder.catalogWebView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 重启html渲染
    public void resumeWebView() {
        if (holder == null) {
            return;
        }
        // Mirrors pauseWebView, resuming the WebView either directly or by reflection.
        if (Build.VERSION.SDK_INT >= 11) {
            holder.catalogWebView.onResume();
        } else {
            try {
                WebView.class.getMethod("onResume").invoke(holder.catalogWebView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 停止html加载
    public void stopWebView() {
        if (holder == null) {
            return;
        }
        holder.catalogWebView.stopLoading();
    }

    /**
     * Pairs a data object with a view type. For TYPE_MAIN the data is a
     * CaseDetailBean.EntityObject.
     */
    public static class CaseDetailItem {
        private Object data;
        private int type;

        public CaseDetailItem(Object obj, int i) {
            this.data = obj;
            this.type = i;
        }

        public Object getData() {
            return data;
        }

        public int getType() {
            return type;
        }

        /**
         * A static form of the type getter, used by getItemViewType.
         */
        public static int getTypeOf(CaseDetailItem CaseDetailItem) {
            return CaseDetailItem.type;
        }

        public void setData(Object obj) {
            this.data = obj;
        }

        public void setType(int i) {
            this.type = i;
        }
    }

    /**
     * Looks up the detail layout's views once per holder so that binds do not repeat the search.
     * The casts require the layout ids to be of these widget types.
     */
    public static class CaseDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView yetaiView;
        public TextView timeView;
        public TextView lengthView;
        public TextView introduceView;
        public WebView catalogWebView;

        public TextView introduceTitleView;
        public TextView catalogTitleView;
        public View permissionView;

        public CaseDetailViewHolder(View itemView) {
            super(itemView);
            yetaiView = (TextView) itemView.findViewById(R.id.case_yetai);
            timeView = (TextView) itemView.findViewById(R.id.case_time);
            lengthView = (TextView) itemView.findViewById(R.id.case_length);
            introduceView = (TextView) itemView.findViewById(R.id.case_introduce);
            catalogWebView = (WebView) itemView.findViewById(R.id.case_catalog);
            introduceTitleView = (TextView) itemView.findViewById(R.id.case_introduce_title);
            catalogTitleView = (TextView) itemView.findViewById(R.id.case_catalog_title);
            permissionView = itemView.findViewById(R.id.permission);
        }
    }
}
