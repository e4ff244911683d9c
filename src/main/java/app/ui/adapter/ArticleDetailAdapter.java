/*
 * Drives a RecyclerView that shows one article page: the article body row first, then
 * related-article rows, then reply rows, each built from a typed ListItem. The static builders
 * fromArticle and fromReplies turn network beans into ListItems. Each item's type picks both the
 * holder that onCreateViewHolder makes and the bean class that onBindViewHolder casts the payload
 * to. Binding the article row stores its holder and bean in fields, so the later calls that update
 * the pay count, follow state, ad image and WebView lifecycle do nothing until that row has been
 * bound once. User actions go out through an ArticleActionListener, and like state is kept per
 * user in GoodSetStore and restored on every reply bind.
 */
package app.ui.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.prefs.GoodSetStore;
import app.util.DateUtils;
import app.util.HtmlTextUtils;
import app.util.ShareHelper;
import app.util.StringUtils;
import app.util.ToastUtils2;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.activity.ImageActivity;
import com.beldevo.client.network.domain.bean.ArticleDetailBean;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows live in items in display order, so an adapter position is an index into that list.
 */
public class ArticleDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for the clipboard service, toasts and for starting the image and browser activities.
     */
    private Context context;
    /**
     * Compared with each reply's and child reply's owner id to decide whether delete is shown. A
     * non-empty value also enables recording likes, and an exact empty string switches the paywall
     * button to its login label.
     */
    private String userId;
    private LayoutInflater inflater;
    /**
     * The adapter's own list; callers' lists are copied into it, never kept.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * May be null; every callback site checks it first, so taps without a listener only change
     * what is shown.
     */
    private ArticleActionListener listener;
    /**
     * Holder of the article row from its most recent bind; stays null until that row binds, which
     * turns the public update methods into no-ops.
     */
    private ArticleViewHolder articleHolder;
    /**
     * Article bean from the most recent article bind; the reply header reads its reply count from
     * here.
     */
    private ArticleDetailBean.EntityObjectBean article;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Zero hides the paywall tag; any other value shows it with this count in the text.
     */
    private int wordCount = 0;

    /**
     * These values double as RecyclerView view types. The FIRST variants mark the first row of a
     * section so its header part is shown, and REPLY_MORE marks the trailing entry that opens all
     * replies.
     */
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_ABOUT = 2;
    public static final int TYPE_ABOUT_FIRST = 1;
    public static final int TYPE_REPLY = 3;
    public static final int TYPE_REPLY_FIRST = 4;
    public static final int TYPE_REPLY_MORE = 5;

    /**
     * Copies the elements of items, so later edits to the caller's list do not reach the adapter
     * until refreshItems is called.
     */
    public ArticleDetailAdapter(Context context, List<ListItem> items, String userId) {
        this.context = context;
        this.userId = userId;
        this.items.addAll(items);
        this.inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // One placeholder drawable covers loading, an empty URI and a failed load. Images are
        // cached on disk but not in memory, and ARGB_4444 stores 2 bytes per pixel instead of the
        // 4 of ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Three layouts serve six types; the boolean flags passed to each holder decide at bind
        // time which parts of the shared layout are shown.
        if (type == TYPE_ARTICLE) {
            View v = inflater.inflate(R.layout.article_detail_main_mode, parent, false);
            ArticleViewHolder holder = new ArticleViewHolder(v);
            return holder;
        } else if (type == TYPE_ABOUT) {
            View v = inflater.inflate(R.layout.article_detail_about_mode, parent, false);
            AboutViewHolder holder = new AboutViewHolder(v, false);
            return holder;
        } else if (type == TYPE_ABOUT_FIRST) {
            View v = inflater.inflate(R.layout.article_detail_about_mode, parent, false);
            AboutViewHolder holder = new AboutViewHolder(v, true);
            return holder;
        } else if (type == TYPE_REPLY) {
            View v = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            ReplyViewHolder holder = new ReplyViewHolder(v, false, false);
            return holder;
        } else if (type == TYPE_REPLY_FIRST) {
            View v = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            ReplyViewHolder holder = new ReplyViewHolder(v, true, false);
            return holder;
        } else if (type == TYPE_REPLY_MORE) {
            View v = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            ReplyViewHolder holder = new ReplyViewHolder(v, false, true);
            return holder;
        }
        // Any type outside the six constants gets null here.
        return null;
    }

    /**
     * Pairs a payload with its view type. The payload class has to match the type, because binding
     * casts it: ARTICLE holds an EntityObjectBean, the ABOUT types a ArticleDetailBean.DataBean,
     * the REPLY types a ReplyListBean.DataBean.
     */
    public static class ListItem {
        private int type;
        private Object item;
        public ListItem(Object item, int type) {
            this.item = item;
            this.type = type;
        }

        /**
         * Static read of the type, used by getItemViewType.
         */
        public static int typeOf(ListItem item) {
            return item.type;
        }

        public Object getItem() {
            return item;
        }

        public int getType() {
            return type;
        }

        public void setItem(Object item) {
            this.item = item;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Puts the article entity first and then one row per related DataBean, with only the first
     * related row typed ABOUT_FIRST. Three related items give ARTICLE, ABOUT_FIRST, ABOUT, ABOUT.
     * A null bean gives an empty list, and null or empty data gives just the article row.
     */
    public static List<ListItem> fromArticle(ArticleDetailBean articleDetailBean) {
        if (articleDetailBean == null) return new ArrayList<>();

        List<ListItem> localItems = new ArrayList<>();
        localItems.add(new ListItem(articleDetailBean.getEntityObject(), TYPE_ARTICLE));
        if (articleDetailBean.getData() != null && articleDetailBean.getData().size() > 0) {
            // Counter that only separates the first element from the rest.
            int i = 0;
            for (ArticleDetailBean.DataBean dataBean : articleDetailBean.getData()) {
                if (i == 0) {
                    localItems.add(new ListItem(dataBean, TYPE_ABOUT_FIRST));
                } else {
                    localItems.add(new ListItem(dataBean, TYPE_ABOUT));
                }
                i ++;
            }
        }

        return localItems;
    }

    /**
     * Turns the reply page into rows: the first reply becomes REPLY_FIRST and the rest REPLY. For
     * example, two replies with totalReplies 5 give REPLY_FIRST, REPLY, REPLY_MORE; the same two
     * replies with totalReplies 3 give no MORE row. A null bean gives an empty list.
     */
    public static List<ListItem> fromReplies(ReplyListBean replyListBean, int totalReplies) {
        if (replyListBean == null) return new ArrayList<>();
        List<ListItem> localItems = new ArrayList<>();
        if (replyListBean.getData() != null && replyListBean.getData().size() > 0) {
            int i=0;
            for (ReplyListBean.DataBean dataBean : replyListBean.getData()) {
                if (i == 0) {
                    localItems.add(new ListItem(dataBean, TYPE_REPLY_FIRST));
                } else {
                    localItems.add(new ListItem(dataBean, TYPE_REPLY));
                }
                i ++;
            }
        }
        // The MORE row is added only when totalReplies exceeds 3 and at least one reply was added.
        // It carries the first reply's bean so the reply binder still gets a non-null payload,
        // although its content part is hidden.
        if (totalReplies > 3 && !localItems.isEmpty()) {
            localItems.add(new ListItem(replyListBean.getData().get(0), TYPE_REPLY_MORE));
        }
        return localItems;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch below casts this payload to the bean class its holder type expects.
        final ListItem item = items.get(position);

        if (holder instanceof ArticleViewHolder) {

            // Kept so that addPayCount, markFollowed, showAdImage and the WebView methods can
            // reach this row later; the last bound article holder wins.
            articleHolder = (ArticleViewHolder) holder;
            final ArticleDetailBean.EntityObjectBean articleDetail = (ArticleDetailBean.EntityObjectBean) item.getItem();
            this.article = articleDetail;

            articleHolder.titleView.setText(articleDetail.getTitle());
            // Long-press copies the trimmed title to the clipboard and shows a toast; returning
            // true consumes the event so no ordinary click follows.
            articleHolder.titleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    TextView text = (TextView) v;
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(text.getText().toString().trim());
                    ToastUtils2.showToast(getContext(), "复制标题成功");
                    return true;
                }
            });

            // Without an author user id, both follow controls become INVISIBLE, which keeps their
            // space in the layout instead of collapsing it.
            if (TextUtils.isEmpty(articleDetail.getUserid())) {
                articleHolder.friendView.setVisibility(View.INVISIBLE);
                articleHolder.addView.setVisibility(View.INVISIBLE);
            } else {
                articleHolder.friendView.setVisibility(View.VISIBLE);
                articleHolder.addView.setVisibility(View.VISIBLE);

                // Only isfriend equal to 1 counts as followed: that shows the followed label and
                // hides the add button, and every other value shows the not-followed label with
                // the add button.
                if (articleDetail.getIsfriend() == 1) {
                    articleHolder.friendView.setText("已关注");
                    articleHolder.addView.setVisibility(View.INVISIBLE);
                } else {
                    articleHolder.friendView.setText("未关注");
                    articleHolder.addView.setVisibility(View.VISIBLE);
                }
            }

           // An empty face URL sets the local default drawable directly instead of going through
           // the loader.
           if (TextUtils.isEmpty(articleDetail.getFace())) {
               articleHolder.headView.setImageResource(R.drawable.user_person_nologin);
           } else {
               imageLoader.displayImage(articleDetail.getFace(), articleHolder.headView, imageOptions);
           }
           // The shown name falls back from netname to from and then to a fixed default;
           // TextUtils.isEmpty treats null as empty, so a null name also falls through.
           String from = articleDetail.getNetname();
           if (TextUtils.isEmpty(from)) { from = articleDetail.getFrom(); }
           if (TextUtils.isEmpty(from)) { from = "示例站"; }
           articleHolder.authorView.setText(from);
           // Keeps only the text before the first space, so a time with a date part and a clock
           // part separated by a space shows just the date part.
           articleHolder.timeView.setText(articleDetail.getTime().split(" ")[0]);
           articleHolder.abstractsView.setText(articleDetail.getAbstracts());

           // wordCount is read only here, so setWordCount must come before this bind. When it is
           // nonzero, the button label depends on whether userId is exactly the empty string, and
           // the button sends onVipLoginClick through onLoginClick.
           if (wordCount == 0) {
               articleHolder.vipTagView.setVisibility(View.GONE);
           } else {
               articleHolder.vipTagView.setVisibility(View.VISIBLE);
               articleHolder.totalCodeView.setText("全文共计" + wordCount + "字");
               if ("".equals(userId)) {
                   articleHolder.vipLoginView.setText("登录账号");
               } else {
                   articleHolder.vipLoginView.setText("开通会员");
               }
               articleHolder.vipLoginView.setOnClickListener(v -> onLoginClick(v));
           }
           /*webview*/
           setupWebView(articleHolder.contentView);
           // The WebView is configured on every bind and then loaded from the
           // AppGlobals.darkDetailHtml template, with each occurrence of the marker replaced by
           // the content after HtmlTextUtils.wrapImagesAsLinks. The base URL is null, and the page
           // is marked as UTF-8 HTML.
           articleHolder.contentView.loadDataWithBaseURL(null, AppGlobals.darkDetailHtml.replace("&&&&&&", HtmlTextUtils.wrapImagesAsLinks(articleDetail.getContent())), "text/html", "utf-8", null);

            /*关键字*/
            String keys[] = articleDetail.getKey().split(" ");
            // Keywords come from splitting getKey on single spaces, and each piece becomes one
            // chip.
            if (keys == null || keys.length == 0) {
                articleHolder.keysLayout.setVisibility(View.GONE);
            } else {
                articleHolder.keysLayout.setVisibility(View.VISIBLE);
                // Old chips are removed first so that a rebind does not append a second set.
                articleHolder.keysLayout.removeAllViews();
                for (String key : keys) {
                    // Inflated without a parent and then added to keysLayout below; each click
                    // sends its own captured key to onKeyClick.
                    View keyItem = inflater.inflate(R.layout.key_item, null, false);
                    TextView keyName = (TextView) keyItem.findViewById(R.id.key_name);
                    keyName.setText(key);
                    keyItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onKeyClick(key);
                            }
                        }
                    });
                    articleHolder.keysLayout.addView(keyItem);
                }
            }

            // Shows the pay count with a suffix; addPayCount later rewrites this same text without
            // a rebind.
            articleHolder.payNumView.setText(articleDetail.getPayCount()+"人");
            // Picks one of three notes: isVip 1 gives a fixed rights notice, otherwise isOriginal
            // 1 gives an original-work notice with a clickable part, and every other case gives a
            // reprint notice that names getFrom as both source and owner.
            if (articleDetail.getIsVip() == 1) {
                    articleHolder.noteView.setText("付费频道所刊载内容之知识产权为示例站及/或相关权利人专属所有或持有。未经许可，禁止进行转载、摘编、复制及建立镜像等任何使用。");
            } else if (articleDetail.getIsOriginal() == 1){
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("本文为示例站作品，版权归本站所有，转载或内容合作请点击转载说明，违规转载侵权必究。");
                // Characters 27 to 30 of the appended sentence (end index 31 is exclusive) get
                // three spans: a click that calls onOriginalClick with no underline, the color,
                // and a size of 18 with true meaning density-independent pixels. Changing the
                // sentence text means these offsets must change with it.
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (listener != null) listener.onOriginalClick();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, 27, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#00AB9D")), 27, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(18, true), 27, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
                articleHolder.noteView.setMovementMethod(LinkMovementMethod.getInstance());
                articleHolder.noteView.setText(builder);
            } else {
                articleHolder.noteView.setText("本文为示例站经"+articleDetail.getFrom()+"授权转载，版权归"+articleDetail.getFrom()+"所有，不代表示例站立场，如若转载请联系原作者。");
            }

           // A uid of 0 hides the whole author card; any other value fills it from the same bean.
           if (articleDetail.getUid() == 0) {
               articleHolder.authorLayout.setVisibility(View.GONE);
           } else {
               articleHolder.authorLayout.setVisibility(View.VISIBLE);
               if (TextUtils.isEmpty(articleDetail.getFace())) {
                   articleHolder.authorHeadView.setImageResource(R.drawable.user_person_nologin);
               } else {
                   imageLoader.displayImage(articleDetail.getFace(), articleHolder.authorHeadView, imageOptions);
               }
               // StringUtils.applyColor gets the full label, the gray color and the prefix word,
               // and its HTML result is parsed by Html.fromHtml into styled text.
               articleHolder.authorNameView.setText(Html.fromHtml(StringUtils.applyColor("作者 " + articleDetail.getNetname(), "#949494", "作者")));
               articleHolder.authorTitleView.setText(articleDetail.getLstitle());
               articleHolder.authorNumView.setText(String.valueOf(articleDetail.getBlogCount()));
            }

            // The click listeners below are set again on each bind and only forward to the
            // listener when one is set.
            articleHolder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddFriendClick();
                    }
                }
            });

            articleHolder.payTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPayClick();
                    }
                }
            });

            articleHolder.authorLinkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAuthorLinkClick();
                    }
                }
            });

            //微信好友
            articleHolder.wechatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each share layout passes its own channel index, 0 to 3, with the same link,
                    // title and abstract. The link path is built from the part of the time before
                    // its first hyphen followed by the article id.
                    ShareHelper.share(0,
                            "http://m.newsportal.example/news/"+articleDetail.getTime().split("-")[0]+articleDetail.getId()+".shtml",
                            articleDetail.getTitle(), articleDetail.getAbstracts());
                }
            });

            //微信朋友圈
            articleHolder.momentsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.share(1,
                            "http://m.newsportal.example/news/"+articleDetail.getTime().split("-")[0]+articleDetail.getId()+".shtml",
                            articleDetail.getTitle(), articleDetail.getAbstracts());
                }
            });

            //微博
            articleHolder.weiboLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.share(2,
                            "http://m.newsportal.example/news/"+articleDetail.getTime().split("-")[0]+articleDetail.getId()+".shtml",
                            articleDetail.getTitle(), articleDetail.getAbstracts());
                }
            });

            //钉钉
            articleHolder.dingdingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.share(3,
                            "http://m.newsportal.example/news/"+articleDetail.getTime().split("-")[0]+articleDetail.getId()+".shtml",
                            articleDetail.getTitle(), articleDetail.getAbstracts());
                }
            });

        }

        // Related-article row.
        if (holder instanceof AboutViewHolder) {
            AboutViewHolder viewHolder = (AboutViewHolder) holder;
            final ArticleDetailBean.DataBean about = (ArticleDetailBean.DataBean) item.getItem();
            // isFirst is fixed when the holder is created. RecyclerView only reuses a holder for
            // the same view type, so the flag always matches the item's type.
            if (viewHolder.isFirst) {
                viewHolder.firstLayout.setVisibility(View.VISIBLE);
            }else {
                viewHolder.firstLayout.setVisibility(View.GONE);
            }
            viewHolder.titleView.setText(about.getTitle());
            // The yetai label is hidden for every related row.
            viewHolder.yetaiView.setVisibility(View.GONE);
            viewHolder.fromView.setText(about.getAuthor());
            viewHolder.pubTimeView.setText(DateUtils.formatRelativeDateTime(about.getTime()));
            viewHolder.cmtNumView.setText(about.getCommentNum()+"评");
            // The image is reset to VISIBLE before the empty check, because a recycled holder may
            // still have it GONE from an earlier item.
            viewHolder.imageView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(about.getImgUrl())) {
                viewHolder.imageView.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(about.getImgUrl(), viewHolder.imageView, imageOptions);
            }

            // A click sends the related article's id to onRelatedArticleClick.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRelatedArticleClick(about.getId());
                    }
                }
            });
        }

        // Reply row, also used for the MORE entry.
        if (holder instanceof ReplyViewHolder) {
            ReplyViewHolder viewHolder = (ReplyViewHolder) holder;
            final ReplyListBean.DataBean data = (ReplyListBean.DataBean) item.getItem();
            // Three layouts of parts: the first reply shows the section header and its content,
            // the MORE entry shows only the toast strip that opens all replies, and other replies
            // show only their content.
            if (viewHolder.isFirstReply) {
                viewHolder.firstLayout.setVisibility(View.VISIBLE);
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                viewHolder.toastLayout.setVisibility(View.GONE);
            } else {
                if (viewHolder.isMoreEntry) {
                    viewHolder.firstLayout.setVisibility(View.GONE);
                    viewHolder.contentLayout.setVisibility(View.GONE);
                    viewHolder.toastLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.firstLayout.setVisibility(View.GONE);
                    viewHolder.contentLayout.setVisibility(View.VISIBLE);
                    viewHolder.toastLayout.setVisibility(View.GONE);
                }
            }
            viewHolder.toastLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onToastMoreClick();
                    }
                }
            });

            // The header count comes from the article bean saved when the article row bound, and
            // falls back to 0 if that has not happened yet.
            viewHolder.replyNumView.setText("全部评论 ("+ (article != null ? article.getReplyNum() : 0) +")");
            // The face is passed to the loader without an empty check, so an empty URL gets the
            // empty-URI placeholder from imageOptions.
            imageLoader.displayImage(data.getFace(), viewHolder.headView, imageOptions);
            viewHolder.nameView.setText(data.getName());
            viewHolder.zanView.setText(String.valueOf(data.getUp()));
            viewHolder.childNumView.setText(String.valueOf(data.getReplyNum()));
            viewHolder.timeView.setText(DateUtils.formatRelativeDateTime(data.getTime()));
            viewHolder.contentView.setText(data.getContent());
            // Delete is shown only when the reply's owner id equals the current userId.
            if (data.getUserid().equals(userId)) {
                viewHolder.deleteView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteView.setVisibility(View.GONE);
            }
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyDelete(data);
                    }
                }
            });
            // Tapping the count parses the shown number and adds one, so "7" becomes "8", then
            // sends the reply id to onZanClick. When logged in, it also shows the pressed icon,
            // disables both like controls and stores the id in the user's set. Without a listener
            // only the shown number changes.
            viewHolder.zanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView zanNumView = (TextView) v;
                    zanNumView.setText(String.valueOf(Integer.parseInt(zanNumView.getText().toString())+1));

                    if (listener != null) {
                        listener.onZanClick(data.getId());
                        if (!TextUtils.isEmpty(userId)) {
                            viewHolder.zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                            viewHolder.zanTagView.setEnabled(false);
                            viewHolder.zanView.setEnabled(false);
                            GoodSetStore.getInstance().open(userId).add(""+data.getId());
                        }
                    }
                }
            });
            // Like controls are reset to normal and enabled before the store lookup, because a
            // recycled holder may carry the pressed state of another reply.
            viewHolder.zanTagView.setImageResource(R.drawable.btn_zan_mid_normal);
            viewHolder.zanTagView.setEnabled(true);
            viewHolder.zanView.setEnabled(true);
            // Restores the pressed, disabled state for replies this user already liked, looked up
            // by the id as a string.
            if (!TextUtils.isEmpty(userId)&&GoodSetStore.getInstance().open(userId).contains(""+data.getId())) {
                viewHolder.zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                viewHolder.zanTagView.setEnabled(false);
                viewHolder.zanView.setEnabled(false);
            }
            // Tapping the icon has the same effect as tapping the count, reading and writing the
            // number through zanView.
            viewHolder.zanTagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.zanView.setText(String.valueOf(Integer.parseInt(viewHolder.zanView.getText().toString())+1));
                    if (listener != null) {
                        listener.onZanClick(data.getId());
                        if (!TextUtils.isEmpty(userId)) {
                            viewHolder.zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                            viewHolder.zanTagView.setEnabled(false);
                            viewHolder.zanView.setEnabled(false);
                            GoodSetStore.getInstance().open(userId).add(""+data.getId());
                        }
                    }
                }
            });
            // The content, the child count and the child icon all send this reply to onReplyClick.
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyClick(data);
                    }
                }
            });
            viewHolder.childNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyClick(data);
                    }
                }
            });
            viewHolder.childTagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyClick(data);
                    }
                }
            });
            // Child replies are drawn into childLayout, which is hidden when the list is null or
            // empty.
            List<ReplyListBean.DataBean.ChildReplyListBean> childList = data.getReplyList();
            if (childList == null || childList.size() == 0) {
                viewHolder.childLayout.setVisibility(View.GONE);
            } else {
                viewHolder.childLayout.setVisibility(View.VISIBLE);
                // Rows from a previous bind are removed before rebuilding.
                viewHolder.childLayout.removeAllViews();
                int total = childList.size();
                // More than two children shows the first two plus a footer that expands the list.
                // With 5 children, two rows appear and then a footer whose text includes 5.
                if (total > 2) {
                    for (int i=0;i<2;i++) {
                        View childItem = inflater.inflate(R.layout.reply_child_item, null, false);
                        final ReplyListBean.DataBean.ChildReplyListBean child = childList.get(i);
                        ((TextView)childItem.findViewById(R.id.reply_child_content)).setText(child.getName()+": "+child.getContent());
                        ((TextView)childItem.findViewById(R.id.reply_child_time)).setText(DateUtils.formatRelativeDateTime(child.getTime()));
                        final TextView zanNum = ((TextView)childItem.findViewById(R.id.reply_child_zan_num));
                        zanNum.setText(String.valueOf(child.getUp()));
                        ((TextView)childItem.findViewById(R.id.reply_child_child_num)).setText(String.valueOf(child.getReplyNum()));
                        TextView deleteView = (TextView)childItem.findViewById(R.id.reply_delete);
                        // The child's delete control shows only for the current user's own child
                        // replies.
                        if (child.getUserid().equals(userId)) {
                            deleteView.setVisibility(View.VISIBLE);
                            deleteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onChildReplyDelete(child);
                                    }
                                }
                            });
                        } else {
                            deleteView.setVisibility(View.GONE);
                        }
                        viewHolder.childLayout.addView(childItem);

                        final ImageView zanTag = (ImageView) childItem.findViewById(R.id.reply_child_zan_num_tag);
                        zanTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView zanNumView = (TextView) v;
                                zanNumView.setText(String.valueOf(Integer.parseInt(zanNumView.getText().toString())+1));

                                if (listener != null) {
                                    listener.onZanClick(child.getId());
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false);
                                        zanTag.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(""+child.getId());
                                    }
                                }
                            }
                        });
                        // Tapping the icon adds one to the shown child count, sends the child id
                        // to onZanClick and, when logged in, marks the icon pressed, disables it
                        // and stores the id.
                        zanTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                zanNum.setText(String.valueOf(Integer.parseInt(zanNum.getText().toString())+1));
                                if (listener != null) {
                                    listener.onZanClick(child.getId());
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false);
                                        zanTag.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(""+child.getId());
                                    }
                                }
                            }
                        });
                        // Restores the pressed, disabled icon for child replies this user already
                        // liked.
                        if (!TextUtils.isEmpty(userId)&&GoodSetStore.getInstance().open(userId).contains(""+child.getId())) {
                            zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            zanTag.setEnabled(false);
                            zanTag.setEnabled(false);
                        }

                    }
                    // Footer row, added after the first two children.
                    View childLastItem = inflater.inflate(R.layout.reply_child_last_item, null, false);
                    TextView allBtn = (TextView)childLastItem.findViewById(R.id.content);
                    allBtn.setText("全部"+total+"条显示");
                    // Tapping the footer clears childLayout and inflates a row for every child,
                    // with no footer. The expansion holds only until the next bind, which
                    // collapses back to two.
                    allBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.childLayout.removeAllViews();
                            for (final ReplyListBean.DataBean.ChildReplyListBean child : childList) {
                                View childItem = inflater.inflate(R.layout.reply_child_item, null, false);
                                ((TextView)childItem.findViewById(R.id.reply_child_content)).setText(child.getName()+": "+child.getContent());
                                ((TextView)childItem.findViewById(R.id.reply_child_time)).setText(DateUtils.formatRelativeDateTime(child.getTime()));
                                final TextView zanNum = ((TextView)childItem.findViewById(R.id.reply_child_zan_num));
                                zanNum.setText(String.valueOf(child.getUp()));
                                ((TextView)childItem.findViewById(R.id.reply_child_child_num)).setText(String.valueOf(child.getReplyNum()));
                                TextView deleteView = (TextView)childItem.findViewById(R.id.reply_delete);
                                if (child.getUserid().equals(userId)) {
                                    deleteView.setVisibility(View.VISIBLE);
                                    deleteView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onChildReplyDelete(child);
                                            }
                                        }
                                    });
                                } else {
                                    deleteView.setVisibility(View.GONE);
                                }
                                viewHolder.childLayout.addView(childItem);

                                final ImageView zanTag = (ImageView) childItem.findViewById(R.id.reply_child_zan_num_tag);
                                // In expanded rows the count is also tappable, and both taps
                                // disable the icon and the count together.
                                zanNum.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TextView zanNumView = (TextView) v;
                                        zanNumView.setText(String.valueOf(Integer.parseInt(zanNumView.getText().toString())+1));

                                        if (listener != null) {
                                            listener.onZanClick(child.getId());
                                            if (!TextUtils.isEmpty(userId)) {
                                                zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                                zanTag.setEnabled(false);
                                                zanNum.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add(""+child.getId());
                                            }
                                        }
                                    }
                                });
                                zanTag.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        zanNum.setText(String.valueOf(Integer.parseInt(zanNum.getText().toString())+1));
                                        if (listener != null) {
                                            listener.onZanClick(child.getId());
                                            if (!TextUtils.isEmpty(userId)) {
                                                zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                                zanTag.setEnabled(false);
                                                zanNum.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add(""+child.getId());
                                            }
                                        }
                                    }
                                });
                                // Same stored-like restore as the collapsed rows, but it also
                                // disables the count text.
                                if (!TextUtils.isEmpty(userId)&&GoodSetStore.getInstance().open(userId).contains(""+child.getId())) {
                                    zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                    zanTag.setEnabled(false);
                                    zanNum.setEnabled(false);
                                }
                            }
                        }
                    });
                    viewHolder.childLayout.addView(childLastItem);
                } else {
                    // Two or fewer children are all shown, with no footer.
                    for (final ReplyListBean.DataBean.ChildReplyListBean child : childList) {
                        View childItem = inflater.inflate(R.layout.reply_child_item, null, false);
                        ((TextView)childItem.findViewById(R.id.reply_child_content)).setText(child.getName()+": "+child.getContent());
                        ((TextView)childItem.findViewById(R.id.reply_child_time)).setText(DateUtils.formatRelativeDateTime(child.getTime()));
                        final TextView zanNum = ((TextView)childItem.findViewById(R.id.reply_child_zan_num));
                        zanNum.setText(String.valueOf(child.getUp()));
                        ((TextView)childItem.findViewById(R.id.reply_child_child_num)).setText(String.valueOf(child.getReplyNum()));
                        TextView deleteView = (TextView)childItem.findViewById(R.id.reply_delete);
                        if (child.getUserid().equals(userId)) {
                            deleteView.setVisibility(View.VISIBLE);
                            deleteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onChildReplyDelete(child);
                                    }
                                }
                            });
                        } else {
                            deleteView.setVisibility(View.GONE);
                        }
                        viewHolder.childLayout.addView(childItem);

                        final ImageView zanTag = (ImageView) childItem.findViewById(R.id.reply_child_zan_num_tag);
                        zanTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView zanNumView = (TextView) v;
                                zanNumView.setText(String.valueOf(Integer.parseInt(zanNumView.getText().toString())+1));

                                if (listener != null) {
                                    listener.onZanClick(child.getId());
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false);
                                        zanTag.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(""+child.getId());
                                    }
                                }
                            }
                        });
                        zanTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                zanNum.setText(String.valueOf(Integer.parseInt(zanNum.getText().toString())+1));
                                if (listener != null) {
                                    listener.onZanClick(child.getId());
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false);
                                        zanTag.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(""+child.getId());
                                    }
                                }
                            }
                        });
                        if (!TextUtils.isEmpty(userId)&&GoodSetStore.getInstance().open(userId).contains(""+child.getId())) {
                            zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            zanTag.setEnabled(false);
                            zanTag.setEnabled(false);
                        }
                    }
                }
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type becomes the view type, and that drives which holder onCreateViewHolder
        // makes.
        return ListItem.typeOf(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private Context getContext() {
        return context;
    }

    /**
     * Increments the bean's pay count and rewrites the shown text in place, so no rebind is
     * needed; does nothing before the article row has bound.
     */
    public void addPayCount() {
        if (articleHolder == null || article == null) return;
        article.setPayCount(article.getPayCount()+1);
        articleHolder.payNumView.setText(article.getPayCount()+"人");
    }

    /**
     * Replaces the page with an empty document; a rebind of the article row loads the article
     * again.
     */
    public void clearWebContent() {
        if (articleHolder == null) return;
        articleHolder.contentView.loadData("", "text/html; charset=UTF-8", null);
    }

    /**
     * Changes only the views, not the bean's isfriend, so a later rebind of the article row shows
     * the state from the bean again.
     */
    public void markFollowed() {
        if (articleHolder == null) return;
        articleHolder.addView.setVisibility(View.INVISIBLE);
        articleHolder.friendView.setText("已关注");
    }

    /**
     * Holds the views of one related-article row; isFirst decides whether the section header part
     * is shown.
     */
    public static class AboutViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout firstLayout;
        public TextView titleView;
        public TextView yetaiView;
        public TextView fromView;
        public TextView pubTimeView;
        public TextView cmtNumView;
        public RoundedImageView imageView;
        public boolean isFirst;

        public AboutViewHolder(View v, boolean isFirst) {
            super(v);
            this.isFirst = isFirst;
            firstLayout = (LinearLayout) itemView.findViewById(R.id.about_first);
            titleView = (TextView)itemView.findViewById(R.id.about_title);
            yetaiView = (TextView)itemView.findViewById(R.id.about_yetai);
            fromView = (TextView)itemView.findViewById(R.id.about_from);
            pubTimeView = (TextView)itemView.findViewById(R.id.about_pub_time);
            cmtNumView = (TextView)itemView.findViewById(R.id.about_cmt_num);
            imageView = (RoundedImageView)itemView.findViewById(R.id.about_image_url);
        }
    }

    /**
     * Holds the views of one reply row; the two flags, fixed by view type, choose which parts show
     * during binding.
     */
    public static class ReplyViewHolder extends RecyclerView.ViewHolder {
        public TextView replyNumView;
        public CircularImageView headView;
        public LinearLayout firstLayout;
        public TextView nameView;
        public TextView zanView;
        public TextView childNumView;
        public ImageView zanTagView;
        public ImageView childTagView;
        public TextView timeView;
        public TextView contentView;
        public TextView deleteView;
        public LinearLayout childLayout;
        public boolean isFirstReply;
        public boolean isMoreEntry;
        public LinearLayout toastLayout;
        public LinearLayout contentLayout;
        public ReplyViewHolder(View v, boolean isFirstReply, boolean isMoreEntry) {
            super(v);
            this.isFirstReply = isFirstReply;
            this.isMoreEntry = isMoreEntry;
            firstLayout = (LinearLayout) itemView.findViewById(R.id.reply_first);
            replyNumView = (TextView) itemView.findViewById(R.id.reply_num);
            headView = (CircularImageView) itemView.findViewById(R.id.reply_head);
            nameView = (TextView)itemView.findViewById(R.id.reply_name);
            zanView = (TextView)itemView.findViewById(R.id.reply_zan_num);
            childNumView = (TextView)itemView.findViewById(R.id.reply_child_num);
            zanTagView = (ImageView)itemView.findViewById(R.id.reply_zan_num_tag);
            childTagView = (ImageView)itemView.findViewById(R.id.reply_child_num_tag);
            timeView = (TextView)itemView.findViewById(R.id.reply_time);
            contentView = (TextView)itemView.findViewById(R.id.reply_content);
            deleteView = (TextView)itemView.findViewById(R.id.reply_delete);
            childLayout = (LinearLayout) itemView.findViewById(R.id.reply_child);
            toastLayout = (LinearLayout) itemView.findViewById(R.id.reply_toast);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.reply_content_layout);
        }
    }

    /**
     * Holds the views of the article row. adView is never touched during binding; only showAdImage
     * makes it visible.
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView friendView;
        public TextView authorView;
        public TextView timeView;
        public ImageView addView;
        public TextView abstractsView;
        public LinearLayout keysLayout;
        public TextView payTxtView;
        public TextView payNumView;
        public TextView noteView;
        public WebView contentView;
        public CircularImageView headView;

        public LinearLayout authorLayout;
        public CircularImageView authorHeadView;
        public TextView authorNameView;
        public TextView authorTitleView;
        public LinearLayout authorLinkLayout;
        public TextView authorNumView;

        public LinearLayout wechatLayout;
        public LinearLayout momentsLayout;
        public LinearLayout weiboLayout;
        public LinearLayout dingdingLayout;

        public ImageView adView;

        public View vipTagView;
        public TextView totalCodeView;
        public TextView vipLoginView;

        public ArticleViewHolder(View v) {
            super(v);
            titleView = (TextView)itemView.findViewById(R.id.article_title);
            friendView = (TextView)itemView.findViewById(R.id.article_friend);
            headView = (CircularImageView) itemView.findViewById(R.id.article_head);
            authorView = (TextView)itemView.findViewById(R.id.article_author);
            timeView = (TextView)itemView.findViewById(R.id.article_time);
            addView = (ImageView)itemView.findViewById(R.id.article_add);
            abstractsView = (TextView)itemView.findViewById(R.id.article_abstracts);
            contentView = (WebView)itemView.findViewById(R.id.article_content);
            keysLayout = (LinearLayout) itemView.findViewById(R.id.article_keys);
            payTxtView = (TextView)itemView.findViewById(R.id.article_pay_txt);
            payNumView = (TextView)itemView.findViewById(R.id.article_pay_num);
            noteView = (TextView)itemView.findViewById(R.id.article_note);

            authorLayout = (LinearLayout) itemView.findViewById(R.id.article_author_layout);
            authorHeadView = (CircularImageView) itemView.findViewById(R.id.article_author_head);
            authorNameView = (TextView)itemView.findViewById(R.id.article_author_name);
            authorTitleView = (TextView)itemView.findViewById(R.id.article_author_title);
            authorLinkLayout = (LinearLayout) itemView.findViewById(R.id.article_author_link);
            authorNumView = (TextView)itemView.findViewById(R.id.article_author_num);

            wechatLayout = (LinearLayout) itemView.findViewById(R.id.article_wechat);
            momentsLayout = (LinearLayout) itemView.findViewById(R.id.article_moments);
            weiboLayout = (LinearLayout) itemView.findViewById(R.id.article_weibo);
            dingdingLayout = (LinearLayout) itemView.findViewById(R.id.article_dingding);

            adView = (ImageView) itemView.findViewById(R.id.ad_view);

            vipTagView = itemView.findViewById(R.id.vip_tag);
            totalCodeView = (TextView) itemView.findViewById(R.id.total_code);
            vipLoginView = (TextView) itemView.findViewById(R.id.vip_login);
        }
    }

    /**
     * Read only when the article row binds, so the change shows only on that bind or a later one.
     */
    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    /**
     * Callbacks for every user action in the list; each call site checks for a null listener
     * first.
     */
    public interface ArticleActionListener {
        void onAddFriendClick();
        void onPayClick();
        void onOriginalClick();
        void onAuthorLinkClick();
        void onZanClick(int replyId); //包含评论和子评论
        void onReplyClick(ReplyListBean.DataBean item);
        void onReplyDelete(ReplyListBean.DataBean item);
        void onChildReplyDelete(ReplyListBean.DataBean.ChildReplyListBean item);
        void onRelatedArticleClick(int id);
        void onToastMoreClick();
        void onKeyClick(String key);
        void onVipLoginClick();
    }

    /**
     * Null is allowed; it silences all callbacks.
     */
    public void setListener(ArticleActionListener listener) {
        this.listener = listener;
    }

    /**
     * Target of the paywall button lambda; forwards to onVipLoginClick.
     */
    private void onLoginClick(View v) {
        if (listener != null) {
            listener.onVipLoginClick();
        }
    }

    /**
     * Enables JavaScript, prefers cached copies over the network, and turns zoom off. It also
     * takes over every link tap inside the article page.
     */
    private void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportZoom(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The suffix check matches only all-lowercase or all-uppercase jpg and png. A URL
                // ending in pic.png opens ImageActivity, while one ending in .Jpg or any other
                // link opens BrowserActivity.
                if (url.endsWith("jpg") || url.endsWith("JPG") || url.endsWith("png") || url.endsWith("PNG")) {
                    Intent intent = new Intent(getContext(), ImageActivity.class);
                    intent.putExtra("url", url);
                    getContext().startActivity(intent);
                } else {
                    getContext().startActivity(new Intent(getContext(), BrowserActivity.class).putExtra("url", url));
                }
                // Returning true keeps the WebView from loading the URL itself; every link leaves
                // through an activity.
                return true;
            }
        });
    }

    /**
     * Pauses the article WebView; on releases from HONEYCOMB on it calls onPause directly. On
     * older releases it looks the method up by name, and any failure is only printed. Does nothing
     * before the article row has bound.
     */
    public void pauseWebView() {
        if (articleHolder == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            articleHolder.contentView.onPause();
        } else {
            try {
                WebView.class.getMethod("onPause").invoke(articleHolder.contentView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops any page load in progress in the article WebView; does nothing before that row has
     * bound.
     */
    public void stopWebLoading() {
        if (articleHolder == null) return;
        articleHolder.contentView.stopLoading();
    }

    /**
     * Counterpart of pauseWebView, with the same release check and reflective fallback.
     */
    public void resumeWebView() {
        if (articleHolder == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            articleHolder.contentView.onResume();
        } else {
            try {
                WebView.class.getMethod("onResume").invoke(articleHolder.contentView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Affects only rows bound afterward; rows already shown keep their delete and like state until
     * they rebind.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Shows and loads the ad image in the article row and opens linkUrl in BrowserActivity on tap;
     * does nothing before that row has bound.
     */
    public void showAdImage(String imgUrl, String linkUrl) {
        if (articleHolder == null) return;
        articleHolder.adView.setVisibility(View.VISIBLE);
        imageLoader.displayImage(imgUrl, articleHolder.adView, imageOptions);
        articleHolder.adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), BrowserActivity.class).putExtra("url", linkUrl));
            }
        });
    }

    /**
     * Keeps every non-reply row and appends the new items, which replaces the reply section. For
     * example, ARTICLE, ABOUT_FIRST, REPLY_FIRST, REPLY refreshed with REPLY_FIRST, REPLY_MORE
     * becomes ARTICLE, ABOUT_FIRST, REPLY_FIRST, REPLY_MORE. When isPayers is true everything is
     * cleared first, so only the new items remain.
     */
    public void refreshItems(List<ListItem> items, boolean isPayers) {
        if (isPayers) {
            this.items.clear();
        }
        // A copy is needed because the loop below refills the same list it filters.
        List<ListItem> oldItems = new ArrayList<>();
        oldItems.addAll(this.items);
        this.items.clear();
        for (ListItem item : oldItems) {
            if (item.getType() != TYPE_REPLY && item.getType() != TYPE_REPLY_FIRST && item.getType() != TYPE_REPLY_MORE) {
                this.items.add(item);
            }
        }
        this.items.addAll(items);
        // The whole list is rebound, so the article row binds again and its WebView reloads.
        notifyDataSetChanged();
    }
}
