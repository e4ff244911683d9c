/*
 * Shows one moment (its title, author, text and a WebView of its images) followed by its replies,
 * each of which can list nested child replies. Callers build rows with buildMomentItems and
 * buildReplyItems, pass them to the constructor, and later swap the replies through updateItems,
 * which keeps the header rows. Binding the header stores its holder and entity in fields. The
 * WebView and follow methods and the reply rows read those fields, so those methods do nothing
 * until a header has been bound. User actions go to a ReplyListener, and likes are also recorded
 * per user in GoodSetStore so they stay disabled when rows are bound again.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.GoodSetStore;
import app.base.AppGlobals;
import app.util.DateUtils;
import app.util.HtmlTextUtils;
import app.util.ShareHelper;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.beldevo.client.R;
import com.beldevo.client.activity.PhotoViewActivity;
import com.beldevo.client.network.domain.bean.MomentDetailBean;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each row is an AdapterItem whose type chooses the holder built in onCreateViewHolder;
 * onBindViewHolder then branches on the holder's class.
 */
public class MomentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the distinctness of these values matters: getItemViewType returns the stored type
     * unchanged and onCreateViewHolder compares it against each constant in turn.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_REPLY = 3; //其余回复
    public static final int TYPE_FIRST_REPLY = 4; //第一条回复，带评论总数标题
    public static final int TYPE_MORE_REPLY = 5; //底部更多回复

    /**
     * Row list owned by the adapter. The constructor copies the caller's entries into it, so later
     * edits to the caller's list show only if they are passed to updateItems.
     */
    private List<AdapterItem> items = new ArrayList<>();
    private ImageLoader imageLoader;
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private ReplyListener listener;
    /**
     * Current user's id. It is compared with reply authors to show delete buttons and is the key
     * for the per-user like store; when it is empty, likes are sent but not recorded.
     */
    private String userId;
    /**
     * Holder of the most recently bound header row. It is null until the first header bind, and
     * every public WebView or follow method returns early while it is null.
     */
    private MomentViewHolder holder;
    /**
     * Entity of the last bound header. The WebView link handler reads it to find the clicked
     * image, and each reply row reads it for the comment total.
     */
    private MomentDetailBean.EntityObject entity;

    /**
     * userId may be replaced later through setUserId. Rows bound before that keep the
     * delete-button visibility they were bound with.
     */
    public MomentDetailAdapter(Context context, List<AdapterItem> data, String userId) {
        this.context = context;
        this.userId = userId;
        this.items.addAll(data);
        this.inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();
        // The placeholder drawable covers loading, empty URIs and failures. Images are cached on
        // disk only, and ARGB_4444 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();
    }

    /**
     * Wraps the entity in a single TYPE_HEADER row. A null bean gives an empty list, so no header
     * row is shown and the header-dependent methods stay no-ops.
     */
    public static List<AdapterItem> buildMomentItems(MomentDetailBean detailBean) {
        if (detailBean == null)
            return new ArrayList<>();
        List<AdapterItem> items = new ArrayList<>();
        items.add(new AdapterItem(detailBean.getEntityObject(), TYPE_HEADER));
        return items;
    }

    /**
     * Marks the first reply TYPE_FIRST_REPLY, which adds the comment-total title, and every later
     * reply TYPE_REPLY. A null bean or an empty or null data list gives no reply rows.
     */
    public static List<AdapterItem> buildReplyItems(ReplyListBean replyListBean, int numCount) {
        if (replyListBean == null)
            return new ArrayList<>();
        List<AdapterItem> items = new ArrayList<>();
        if (replyListBean.getData() != null && replyListBean.getData().size() > 0) {
            int i = 0;
            for (ReplyListBean.DataBean replyBean : replyListBean.getData()) {
                if (i == 0) {
                    items.add(new AdapterItem(replyBean, TYPE_FIRST_REPLY));
                } else {
                    items.add(new AdapterItem(replyBean, TYPE_REPLY));
                }
                i++;
            }
        }
        // A load-more row is appended only when numCount is above 3 and at least one reply exists.
        // It reuses the first reply as its data because its holder still casts to DataBean,
        // although only the load-more view is visible. Example: three replies with numCount 5 give
        // FIRST, REPLY, REPLY, MORE; with numCount 3 they give only the first three rows.
        if (numCount > 3 && items.size() > 0) {
            items.add(new AdapterItem(replyListBean.getData().get(0), TYPE_MORE_REPLY));
        }
        return items;
    }

    /**
     * Configures the header WebView before each load. It turns on JavaScript and the app cache,
     * prefers cached copies over the network, disables zoom, and installs the link handler that
     * opens the photo viewer.
     */
    private void setupWebView(WebView mWebView) {
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebSettings.setSupportZoom(false);

        // The handler returns true for every URL, so the WebView never navigates away from the
        // generated page. Only URLs ending in jpg, JPG, png or PNG open the viewer; mixed-case
        // endings such as Jpg are ignored.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 点击图片链接时打开大图浏览
                if (url.endsWith("jpg") || url.endsWith("JPG") || url.endsWith("png") || url.endsWith("PNG")) {
                    Intent intent = new Intent(context, PhotoViewActivity.class);
                    // The viewer receives the whole comma-separated pics string and the clicked
                    // image's position in it.
                    intent.putExtra("image_urls", entity.getPics());
                    // indexOf compares the clicked URL with each raw entry of the pics string and
                    // returns -1 when no entry is exactly equal.
                    intent.putExtra("image_index", Arrays.asList(entity.getPics().split(",")).indexOf(url));
                    context.startActivity(intent);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The item's stored type is returned as is, so it must be one of the four constants that
     * onCreateViewHolder handles.
     */
    @Override
    public int getItemViewType(int position) {
        return AdapterItem.typeOf(items.get(position));
    }

    /**
     * Stops any page load still running in the header WebView, for example when the screen is
     * being closed.
     */
    public void stopWebLoading() {
        if (holder == null) return;
        holder.imageWebView.stopLoading();
    }

    /**
     * Passes the pause on to the header WebView. Below API 11 the method is looked up by
     * reflection, and any exception is only printed.
     */
    public void onPause() {
        if (holder == null) return;
        if (Build.VERSION.SDK_INT >= 11) {
            holder.imageWebView.onPause();
        } else {
            final Method m;
            try {
                m = WebView.class.getMethod("onPause");
                m.invoke(holder.imageWebView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors onPause for resuming, with the same reflection path and the same silent handling of
     * exceptions below API 11.
     */
    public void onResume() {
        if (holder == null) return;
        if (Build.VERSION.SDK_INT >= 11) {
            holder.imageWebView.onResume();
        } else {
            final Method m;
            try {
                m = WebView.class.getMethod("onResume");
                m.invoke(holder.imageWebView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads an empty HTML document into the header WebView, which drops the image page it was
     * showing.
     */
    public void clearWebContent() {
        if (holder == null) return;
        holder.imageWebView.loadData("", "text/html; charset=UTF-8", null);
    }

    /**
     * Switches the header to the followed state without rebinding it. The next header bind derives
     * the state from the entity's isfriend value again and may undo this.
     */
    public void showFollowed() {
        if (holder == null) return;
        holder.addButton.setVisibility(View.INVISIBLE);
        holder.friendTag.setText("已关注");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder dataHolder, int position) {

        // The item's data is cast according to the holder class: a header row must carry a
        // MomentDetailBean.EntityObject and each reply-type row a ReplyListBean.DataBean.
        final AdapterItem item = items.get(position);

        if (dataHolder instanceof MomentViewHolder) {
            // Stored in the field so that onPause, onResume, stopWebLoading, clearWebContent and
            // showFollowed can reach this row later.
            holder = (MomentViewHolder) dataHolder;
            final MomentDetailBean.EntityObject bean = (MomentDetailBean.EntityObject) item.getData();
            this.entity = bean;
            holder.titleView.setText(bean.getTitle());

            // With no author id, both follow widgets are hidden; INVISIBLE keeps their space in
            // the layout. With an id, an isfriend value of 0 shows the followed label and hides
            // the add button, and any other value shows the not-followed label and the add button.
            if (TextUtils.isEmpty(bean.getUserid())) {
                holder.friendTag.setVisibility(View.INVISIBLE);
                holder.addButton.setVisibility(View.INVISIBLE);
            } else {
                holder.friendTag.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.VISIBLE);
                if (bean.getIsfriend() == 0) {
                    holder.friendTag.setText("已关注");
                    holder.addButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.friendTag.setText("未关注");
                    holder.addButton.setVisibility(View.VISIBLE);
                }
            }

            String iconUrl = bean.getFace();

            // An empty face URL shows the local no-login drawable instead of sending an empty URI
            // to the image loader.
            if (TextUtils.isEmpty(iconUrl)) {
                holder.headImage.setImageResource(R.drawable.user_person_nologin);
            } else {
                imageLoader.displayImage(bean.getFace(), holder.headImage, displayOptions);
            }

            String authorName = bean.getNetname();
            // Missing or empty author names fall back to a fixed default name.
            if (TextUtils.isEmpty(authorName)) {
                authorName = "星云网";
            }

            holder.authorView.setText(authorName);

            holder.timeView.setText(DateUtils.formatRelativeDateTime(bean.getAddtime()));
            holder.contentView.setText(bean.getContent());

            // The listener field is read at click time, so a listener set after binding still
            // receives the follow tap.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onFollow();
                }
            });

            // The four share buttons differ only in the first argument, 0 to 3, passed to
            // ShareHelper.share. Each builds the same link from the moment id and passes the title
            // and a fixed description.
            holder.wechatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.share(0, "http://m.portal.example/share/Circle.aspx?id=" + bean.getId(), bean.getTitle(), "星云的这篇动态已经引发热烈讨论，赶快来看看吧");
                }
            });

            holder.momentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.share(1, "http://m.portal.example/share/Circle.aspx?id=" + bean.getId(), bean.getTitle(), "星云的这篇动态已经引发热烈讨论，赶快来看看吧");
                }
            });

            holder.weiboButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.share(2, "http://m.portal.example/share/Circle.aspx?id=" + bean.getId(), bean.getTitle(), "星云的这篇动态已经引发热烈讨论，赶快来看看吧");
                }
            });

            holder.dingdingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.share(3, "http://m.portal.example/share/Circle.aspx?id=" + bean.getId(), bean.getTitle(), "星云的这篇动态已经引发热烈讨论，赶快来看看吧");
                }
            });

            // Moments without pictures hide the WebView and skip setupWebView and the page load.
            if (TextUtils.isEmpty(bean.getPics())) {
                holder.imageWebView.setVisibility(View.INVISIBLE);
            } else {
                holder.imageWebView.setVisibility(View.VISIBLE);
                // Each comma-separated path that does not start with the site root gets the root
                // prepended. A relative path such as /upload/a.jpg therefore becomes an absolute
                // URL, while a path already on that root is left unchanged.
                String[] paths = bean.getPics().split(",");
                String forReplace = "";
                for (String path : paths) {
                    if (!path.startsWith("http://www.portal.example")) {
                        path = "http://www.portal.example" + path;
                    }
                    // Each image gets its own paragraph with an 8px top margin and is scaled to at
                    // most the page width. htmlEncode escapes the path so that a quote inside it
                    // cannot close the src attribute.
                    forReplace += "<p style=\"margin-top:8px;\"><img style='max-width:100%;'src='" + TextUtils.htmlEncode(path) + "'/></p>";
                }
                // The settings and the link handler are applied before the page load so that the
                // cache mode and click handling cover that load.
                setupWebView(holder.imageWebView);
                // The image markup goes through HtmlTextUtils.wrapImagesAsLinks and then replaces
                // the &&&&&& marker in the AppGlobals.darkDetailHtml template. With a null base
                // URL, the page can load only the absolute image URLs built above.
                holder.imageWebView.loadDataWithBaseURL(null, AppGlobals.darkDetailHtml.replace("&&&&&&", HtmlTextUtils.wrapImagesAsLinks(forReplace)), "text/html", "utf-8", null);
            }

        }


        if (dataHolder instanceof ReplyViewHolder) {
            // This local holder hides the header-holder field inside this branch, so the field is
            // never overwritten by a reply row.
            ReplyViewHolder holder = (ReplyViewHolder) dataHolder;
            final ReplyListBean.DataBean bean = (ReplyListBean.DataBean) item.getData();
            // Flags set at creation choose the mode. The first reply shows the comment-total title
            // above its content, the load-more row shows only the load-more view, and other
            // replies show only their content.
            if (holder.firstReply) {
                holder.firstLayout.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.toastView.setVisibility(View.GONE);
            } else if (holder.moreReply) {
                holder.firstLayout.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.GONE);
                holder.toastView.setVisibility(View.VISIBLE);
            } else {
                holder.firstLayout.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.toastView.setVisibility(View.GONE);
            }

            // The load-more view's listener is set on every reply row, but the view is visible
            // only in the load-more row.
            holder.toastView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onLoadMore();
                }
            });

            // The total comes from the last bound header entity, or 0 when no header has been
            // bound yet. Example: a commentnum of 12 gives the title with (12).
            holder.replyNum.setText("全部评论 (" + (entity != null ? entity.getCommentnum() : 0) + ")");

            // The avatar goes to the image loader even when empty; the showImageForEmptyUri
            // placeholder covers that case.
            imageLoader.displayImage(bean.getFace(), holder.headImage, displayOptions);
            holder.nameView.setText(bean.getName());
            holder.zanNum.setText(String.valueOf(bean.getUp()));
            holder.childNum.setText(String.valueOf(bean.getReplyNum()));
            holder.timeView.setText(DateUtils.formatRelativeDateTime(bean.getTime()));
            holder.contentView.setText(bean.getContent());

            // The delete button shows only for the user's own replies; a null userId never
            // matches, so every delete button stays hidden.
            if (bean.getUserid().equals(userId)) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onReplyDelete(bean);
                }
            });

            // Tapping the count parses its current text and adds one (7 becomes 8) before calling
            // the listener. With a listener and a user id set, the like is recorded and both like
            // views are disabled so it cannot be repeated. Without a listener, the number still
            // rises but nothing is sent or stored.
            holder.zanNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView zanNum = (TextView) v;
                    zanNum.setText(String.valueOf(Integer.parseInt(zanNum.getText().toString()) + 1));
                    if (listener != null) {
                        listener.onZan(bean.getId());
                        if (!TextUtils.isEmpty(userId)) {
                            holder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            holder.zanTag.setEnabled(false);
                            holder.zanNum.setEnabled(false);
                            GoodSetStore.getInstance().open(userId).add(bean.getId() + "");
                        }
                    }
                }
            });

            // The like state is reset first because holders are recycled: without this, a row
            // reused from a liked reply would stay pressed and disabled for a reply not yet liked.
            holder.zanTag.setImageResource(R.drawable.btn_zan_mid_normal);
            holder.zanTag.setEnabled(true);
            holder.zanNum.setEnabled(true);
            // Replies already in the user's like set are shown pressed and disabled, matching the
            // state a tap leaves behind.
            if (!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains(bean.getId() + "")) {
                holder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                holder.zanTag.setEnabled(false);
                holder.zanNum.setEnabled(false);
            }

            // The like icon behaves exactly like the count: it reads and raises the count text,
            // then records the like.
            holder.zanTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.zanNum.setText(String.valueOf(Integer.parseInt(holder.zanNum.getText().toString()) + 1));
                    if (listener != null) {
                        listener.onZan(bean.getId());
                        if (!TextUtils.isEmpty(userId)) {
                            holder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            holder.zanTag.setEnabled(false);
                            holder.zanNum.setEnabled(false);
                            GoodSetStore.getInstance().open(userId).add(bean.getId() + "");
                        }
                    }
                }
            });

            // The content text, the child count and the child icon all open the same reply through
            // onReplyClick.
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onReplyClick(bean);
                }
            });

            holder.childNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onReplyClick(bean);
                }
            });

            holder.childTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onReplyClick(bean);
                }
            });

            //加载二级回复列表
            final List<ReplyListBean.DataBean.ChildReplyListBean> replyList = bean.getReplyList();
            // A missing or empty child list hides the container; any views left in it from an
            // earlier bind are not visible.
            if (replyList == null || replyList.size() == 0) {
                holder.childContainer.setVisibility(View.GONE);
            } else {
                holder.childContainer.setVisibility(View.VISIBLE);
                // Cleared before filling because a recycled holder's container still holds the
                // child views of its previous reply.
                holder.childContainer.removeAllViews();
                final int size = replyList.size();
                // More than two children show the first two plus an expander row. Example: five
                // children show children 0 and 1 and an expander that reports 5.
                if (size > 2) {
                    for (int i = 0; i < 2; i++) {
                        // Inflated with a null parent, so the layout parameters declared on the
                        // item's root are not applied; the container's defaults are used when the
                        // view is added.
                        View itemView = inflater.inflate(R.layout.reply_child_item, null, false);
                        final ReplyListBean.DataBean.ChildReplyListBean child = replyList.get(i);
                        TextView content = (TextView) itemView.findViewById(R.id.reply_child_content);
                        content.setText(child.getName() + ": " + child.getContent());
                        TextView time = (TextView) itemView.findViewById(R.id.reply_child_time);
                        time.setText(DateUtils.formatRelativeDateTime(child.getTime()));
                        final TextView zanNum = (TextView) itemView.findViewById(R.id.reply_child_zan_num);
                        zanNum.setText(String.valueOf(child.getUp()));
                        TextView childNum = (TextView) itemView.findViewById(R.id.reply_child_child_num);
                        childNum.setText(String.valueOf(child.getReplyNum()));

                        TextView deleteButton = (TextView) itemView.findViewById(R.id.reply_delete);
                        // A child reply's delete button shows only for the user's own children,
                        // and its listener is attached only in that case.
                        if (child.getUserid().equals(userId)) {
                            deleteButton.setVisibility(View.VISIBLE);
                            deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null)
                                        listener.onChildReplyDelete(child);
                                }
                            });
                        } else {
                            deleteButton.setVisibility(View.GONE);
                        }

                        holder.childContainer.addView(itemView);

                        // Child likes work like reply likes: the count text is raised by one, the
                        // listener gets the child's id, and with a user id the like is recorded
                        // and both views are disabled.
                        final ImageView zanNumTag = (ImageView) itemView.findViewById(R.id.reply_child_zan_num_tag);
                        zanNum.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView zanNum = (TextView) v;
                                zanNum.setText(String.valueOf(Integer.parseInt(zanNum.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZan(child.getId());
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanNumTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanNumTag.setEnabled(false);
                                        zanNum.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(child.getId() + "");
                                    }
                                }
                            }
                        });

                        zanNumTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                zanNum.setText(String.valueOf(Integer.parseInt(zanNum.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZan(child.getId());
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanNumTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanNumTag.setEnabled(false);
                                        zanNum.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(child.getId() + "");
                                    }
                                }
                            }
                        });

                        // No reset is needed before this check because each child view was just
                        // inflated and starts in the layout's default state.
                        if (!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains(child.getId() + "")) {
                            zanNumTag.setImageResource(R.drawable.btn_zan_mid_press);
                            zanNumTag.setEnabled(false);
                            zanNum.setEnabled(false);
                        }
                    }

                    // The expander row gives the full child count, for example 5 for five
                    // children.
                    View lastItem = inflater.inflate(R.layout.reply_child_last_item, null, false);
                    TextView content = (TextView) lastItem.findViewById(R.id.content);
                    content.setText("全部" + size + "条显示");
                    // Expanding clears the container, including the expander itself, and adds one
                    // view for every child with the same bindings as the first two. The list stays
                    // expanded until the row is bound again.
                    content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.childContainer.removeAllViews();
                            // The loop variable hides the reply's bean, so every call inside this
                            // loop refers to the child.
                            for (final ReplyListBean.DataBean.ChildReplyListBean bean : replyList) {
                                View itemView = inflater.inflate(R.layout.reply_child_item, null, false);
                                TextView contentView = (TextView) itemView.findViewById(R.id.reply_child_content);
                                contentView.setText(bean.getName() + ": " + bean.getContent());
                                TextView timeView = (TextView) itemView.findViewById(R.id.reply_child_time);
                                timeView.setText(DateUtils.formatRelativeDateTime(bean.getTime()));
                                final TextView zanNum = (TextView) itemView.findViewById(R.id.reply_child_zan_num);
                                zanNum.setText(String.valueOf(bean.getUp()));
                                TextView childNum = (TextView) itemView.findViewById(R.id.reply_child_child_num);
                                childNum.setText(String.valueOf(bean.getReplyNum()));

                                TextView deleteButton = (TextView) itemView.findViewById(R.id.reply_delete);
                                if (bean.getUserid().equals(userId)) {
                                    deleteButton.setVisibility(View.VISIBLE);
                                    deleteButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null)
                                                listener.onChildReplyDelete(bean);
                                        }
                                    });
                                } else {
                                    deleteButton.setVisibility(View.GONE);
                                }

                                holder.childContainer.addView(itemView);

                                final ImageView zanNumTag = (ImageView) itemView.findViewById(R.id.reply_child_zan_num_tag);
                                zanNum.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TextView zanNum = (TextView) v;
                                        zanNum.setText(String.valueOf(Integer.parseInt(zanNum.getText().toString()) + 1));
                                        if (listener != null) {
                                            listener.onZan(bean.getId());
                                            if (!TextUtils.isEmpty(userId)) {
                                                zanNumTag.setImageResource(R.drawable.btn_zan_mid_press);
                                                zanNumTag.setEnabled(false);
                                                zanNum.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add(bean.getId() + "");
                                            }
                                        }
                                    }
                                });

                                zanNumTag.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        zanNum.setText(String.valueOf(Integer.parseInt(zanNum.getText().toString()) + 1));
                                        if (listener != null) {
                                            listener.onZan(bean.getId());
                                            if (!TextUtils.isEmpty(userId)) {
                                                zanNumTag.setImageResource(R.drawable.btn_zan_mid_press);
                                                zanNumTag.setEnabled(false);
                                                zanNum.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add(bean.getId() + "");
                                            }
                                        }
                                    }
                                });

                                // Same like-state check as in the collapsed list, applied to every
                                // expanded child.
                                if (!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains(bean.getId() + "")) {
                                    zanNumTag.setImageResource(R.drawable.btn_zan_mid_press);
                                    zanNumTag.setEnabled(false);
                                    zanNum.setEnabled(false);
                                }
                            }
                        }
                    });
                    // Added after the two child views so that the expander appears at the bottom
                    // of the nested list.
                    holder.childContainer.addView(lastItem);
                } else {
                    // One or two children are all shown directly, with no expander.
                    for (final ReplyListBean.DataBean.ChildReplyListBean child : replyList) {
                        View itemView = inflater.inflate(R.layout.reply_child_item, null, false);
                        TextView content = (TextView) itemView.findViewById(R.id.reply_child_content);
                        content.setText(child.getName() + ": " + child.getContent());
                        TextView time = (TextView) itemView.findViewById(R.id.reply_child_time);
                        time.setText(DateUtils.formatRelativeDateTime(child.getTime()));
                        final TextView zanNum = (TextView) itemView.findViewById(R.id.reply_child_zan_num);
                        zanNum.setText(String.valueOf(child.getUp()));
                        TextView childNum = (TextView) itemView.findViewById(R.id.reply_child_child_num);
                        childNum.setText(String.valueOf(child.getReplyNum()));

                        TextView deleteButton = (TextView) itemView.findViewById(R.id.reply_delete);
                        if (child.getUserid().equals(userId)) {
                            deleteButton.setVisibility(View.VISIBLE);
                            deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null)
                                        listener.onChildReplyDelete(child);
                                }
                            });
                        } else {
                            deleteButton.setVisibility(View.GONE);
                        }

                        holder.childContainer.addView(itemView);

                        final ImageView zanNumTag = (ImageView) itemView.findViewById(R.id.reply_child_zan_num_tag);
                        zanNum.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView zanNum = (TextView) v;
                                zanNum.setText(String.valueOf(Integer.parseInt(zanNum.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZan(child.getId());
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanNumTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanNumTag.setEnabled(false);
                                        zanNum.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(child.getId() + "");
                                    }
                                }
                            }
                        });

                        zanNumTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                zanNum.setText(String.valueOf(Integer.parseInt(zanNum.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZan(child.getId());
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanNumTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanNumTag.setEnabled(false);
                                        zanNum.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(child.getId() + "");
                                    }
                                }
                            }
                        });

                        if (!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains(child.getId() + "")) {
                            zanNumTag.setImageResource(R.drawable.btn_zan_mid_press);
                            zanNumTag.setEnabled(false);
                            zanNum.setEnabled(false);
                        }
                    }
                }
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three reply types use the same layout; only the two flags passed to ReplyViewHolder
        // differ. Because each flag pair has its own view type, RecyclerView reuses a holder only
        // for rows of the same mode.
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.moment_detail_main_mode, parent, false);
            return new MomentViewHolder(view);
        }
        if (viewType == TYPE_REPLY) {
            View view = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            return new ReplyViewHolder(view, false, false);
        }
        if (viewType == TYPE_FIRST_REPLY) {
            View view = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            return new ReplyViewHolder(view, true, false);
        }
        if (viewType == TYPE_MORE_REPLY) {
            View view = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            return new ReplyViewHolder(view, false, true);
        }
        return null;
    }

    /**
     * Every callback reads this field when a tap happens, so replacing or clearing the listener
     * affects rows that are already bound.
     */
    public void setListener(ReplyListener listener) {
        this.listener = listener;
    }

    /**
     * Delete visibility and the like state are derived from userId when a row is bound, so only
     * rows bound after this call reflect the new id. Like taps read the field at tap time.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Keeps the non-reply rows (the header), drops every reply-type row and appends data after
     * them. With clear set, the header goes too and only data remains. Example: HEADER, FIRST,
     * REPLY, MORE plus two new replies with clear false gives HEADER, FIRST, REPLY.
     */
    public void updateItems(List<AdapterItem> data, boolean clear) {
        if (clear)
            items.clear();
        List<AdapterItem> newData = new ArrayList<>();
        newData.addAll(items);
        items.clear();
        for (AdapterItem item : newData) {
            if (item.getType() != MomentDetailAdapter.TYPE_REPLY && item.getType() != MomentDetailAdapter.TYPE_FIRST_REPLY
                    && item.getType() != MomentDetailAdapter.TYPE_MORE_REPLY)
                items.add(item);
        }
        items.addAll(data);
        // A full refresh rebinds every row, including the header, which reloads its WebView page.
        notifyDataSetChanged();
    }

    /**
     * Callbacks for taps the adapter cannot handle itself. Each is called only when a listener is
     * set.
     */
    public interface ReplyListener {
        void onFollow();
        void onLoadMore();
        void onZan(int id);
        void onReplyClick(ReplyListBean.DataBean id);
        void onReplyDelete(ReplyListBean.DataBean id);
        void onChildReplyDelete(ReplyListBean.DataBean.ChildReplyListBean id);
    }


    /**
     * Pairs a data object with a view type. The type decides which holder renders the row, and the
     * data must be the bean type that holder's bind branch casts to.
     */
    public static class AdapterItem {

        private Object data;
        private int type;

        public AdapterItem(Object data, int type) {
            this.data = data;
            this.type = type;
        }

        /**
         * Static accessor for the type field, used by getItemViewType; it behaves the same as
         * getType.
         */
        public static int typeOf(AdapterItem item) {
            return item.type;
        }

        public Object getData() {
            return data;
        }

        public int getType() {
            return type;
        }

        /**
         * Changes to data or type show only after the adapter is notified, for example through
         * updateItems.
         */
        public void setData(Object data) {
            this.data = data;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Holds the views of one reply row. The two mode flags are fixed when the holder is created,
     * and at most one of them is true.
     */
    public static class ReplyViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView headImage;
        public TextView nameView;
        public TextView zanNum;
        public TextView childNum;
        public ImageView zanTag;
        public ImageView childTag;
        public TextView timeView;
        public TextView contentView;
        public TextView deleteButton;
        public TextView replyNum;
        public LinearLayout childContainer;
        public LinearLayout toastView;
        public LinearLayout firstLayout;
        public LinearLayout contentLayout;
        public boolean firstReply;
        public boolean moreReply;

        public ReplyViewHolder(View itemView, boolean firstReply, boolean moreReply) {
            super(itemView);
            this.firstReply = firstReply;
            this.moreReply = moreReply;
            firstLayout = (LinearLayout) itemView.findViewById(R.id.reply_first);
            replyNum = (TextView) itemView.findViewById(R.id.reply_num);
            headImage = (CircularImageView) itemView.findViewById(R.id.reply_head);
            nameView = (TextView) itemView.findViewById(R.id.reply_name);
            zanNum = (TextView) itemView.findViewById(R.id.reply_zan_num);
            childNum = (TextView) itemView.findViewById(R.id.reply_child_num);
            zanTag = (ImageView) itemView.findViewById(R.id.reply_zan_num_tag);
            childTag = (ImageView) itemView.findViewById(R.id.reply_child_num_tag);
            timeView = (TextView) itemView.findViewById(R.id.reply_time);
            contentView = (TextView) itemView.findViewById(R.id.reply_content);
            deleteButton = (TextView) itemView.findViewById(R.id.reply_delete);
            childContainer = (LinearLayout) itemView.findViewById(R.id.reply_child);
            toastView = (LinearLayout) itemView.findViewById(R.id.reply_toast);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.reply_content_layout);
        }
    }

    /**
     * Holds the views of the moment header. The adapter keeps the most recently bound instance so
     * that the WebView and follow methods can reach it after binding.
     */
    public static class MomentViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView headImage;
        public TextView titleView;
        public TextView authorView;
        public TextView timeView;
        public ImageView addButton;
        public TextView contentView;
        public WebView imageWebView;
        public LinearLayout wechatButton;
        public LinearLayout momentsButton;
        public LinearLayout weiboButton;
        public LinearLayout dingdingButton;
        public TextView friendTag;

        public MomentViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.moment_title);
            friendTag = (TextView) itemView.findViewById(R.id.moment_friend);
            headImage = (CircularImageView) itemView.findViewById(R.id.moment_head);
            authorView = (TextView) itemView.findViewById(R.id.moment_author);
            timeView = (TextView) itemView.findViewById(R.id.moment_time);
            addButton = (ImageView) itemView.findViewById(R.id.moment_add);
            contentView = (TextView) itemView.findViewById(R.id.moment_content);
            imageWebView = (WebView) itemView.findViewById(R.id.moment_content_images);
            wechatButton = (LinearLayout) itemView.findViewById(R.id.moment_wechat);
            momentsButton = (LinearLayout) itemView.findViewById(R.id.moment_moments);
            weiboButton = (LinearLayout) itemView.findViewById(R.id.moment_weibo);
            dingdingButton = (LinearLayout) itemView.findViewById(R.id.moment_dingding);
        }
    }

}
