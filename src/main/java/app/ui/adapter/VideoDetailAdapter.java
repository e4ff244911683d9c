/*
 * Drives a RecyclerView that shows one video-detail row followed by reply rows. Callers build
 * ListItem lists with createVideoItems and createReplyItems, then pass them to the constructor or
 * to updateItems. getItemViewType reads each item's stored type, onCreateViewHolder picks a holder
 * for it, and onBindViewHolder fills that holder and wires its taps to the ActionListener. Binding
 * the video row stores its VideoDetailBean in a field that reply rows read later for the comment
 * count, so that count shows 0 until the video row has been bound. Like taps raise the shown count
 * at once and, for a non-empty userId, record the id in GoodSetStore so later binds show it as
 * already liked.
 */
package app.ui.adapter;

import android.content.ClipboardManager;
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

import app.prefs.GoodSetStore;
import app.util.DateUtils;
import app.util.ToastUtils2;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.beldevo.client.network.domain.bean.VideoDetailBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The item type decides the holder class, and the holder's flags then decide which sections of the
 * shared reply layout are visible.
 */
public class VideoDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callbacks for taps in bound rows. Every call site checks for a null listener first, so with
     * no listener the tap is dropped, though the like count still rises on screen and title
     * copying still works.
     */
    public static interface ActionListener {
        /**
         * Receives the id of a top-level reply or a child reply when its like icon or count is
         * tapped; the shown count has already been raised by one.
         */
        public void onZanClick(int id);

        public void onVideoClick(int id);

        /**
         * Fired by the delete view of a top-level reply, which is visible only when the reply's
         * user id equals userId.
         */
        public void onReplyClick(ReplyListBean.DataBean dataBean);

        /**
         * Fired by the reply text, the child-reply count and its icon, each passing the same
         * reply.
         */
        public void onContentClick(ReplyListBean.DataBean dataBean);

        /**
         * Fired by the delete view of a child reply row, which is shown only for the current
         * user's child replies.
         */
        public void onChildReplyDelete(ReplyListBean.DataBean.ChildReplyListBean childReplyListBean);

        /**
         * Fired by the toast area, which is visible only on the TYPE_MORE_REPLY row.
         */
        public void onShowAllComments();
    }

    /**
     * View type values returned by getItemViewType and mapped to holders in onCreateViewHolder;
     * any other value makes onCreateViewHolder return null.
     */
    public final static int TYPE_VIDEO = 0;
    public final static int TYPE_REPLY = 3;
    public final static int TYPE_FIRST_REPLY = 4;
    public final static int TYPE_MORE_REPLY = 5;

    /**
     * Compared with each reply's user id to show delete views, and used to open the per-user
     * GoodSetStore set. A null value matches no reply, and a null or empty value skips recording
     * and restoring likes.
     */
    private String userId;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Adapter-owned list of rows; the lists callers pass in are copied into it, never kept, though
     * the ListItem objects themselves are shared.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * Set while binding the video row and read by reply rows for the comment count, and by the
     * related-video click listeners at tap time.
     */
    private VideoDetailBean videoDetail;
    /**
     * Built once in the constructor and shared by every image load in this adapter.
     */
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private ActionListener listener;

    /**
     * Copies the initial items. setListener and setUserId can be called afterwards because
     * listeners and bind code read those fields when they run.
     */
    public VideoDetailAdapter(Context context, List<ListItem> items, String userId) {
        this.context = context;
        this.userId = userId;
        this.items.addAll(items);
        inflater = LayoutInflater.from(this.context);
        imageLoader = ImageLoader.getInstance();
        // The same placeholder is shown while loading, for a null or empty URI and on failure.
        // Images are cached on disk but not in memory, and ARGB_4444 uses half the memory per
        // pixel of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next bind. Rows already on screen keep their delete visibility and like
     * state until rebound, though their like handlers read the field at tap time.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Wraps the bean as a single TYPE_VIDEO item. Null gives an empty list, so no video row is
     * shown and reply rows keep a comment count of 0.
     */
    public static List<ListItem> createVideoItems(VideoDetailBean videoDetailBean) {
        if (videoDetailBean == null) {
            return new ArrayList<>();
        }
        List<ListItem> items = new ArrayList<>();
        items.add(new ListItem(videoDetailBean, TYPE_VIDEO));
        return items;
    }

    /**
     * Turns the reply page into rows in data order: the first reply becomes TYPE_FIRST_REPLY,
     * which carries the comment-count header, and the rest become TYPE_REPLY. Null input or a null
     * or empty data list gives an empty list. For example, three replies with limit 5 yield FIRST,
     * REPLY, REPLY and then a MORE row holding the first reply; with limit 3 the MORE row is left
     * off.
     */
    public static List<ListItem> createReplyItems(ReplyListBean replyListBean, int limit) {
        if (replyListBean == null) {
            return new ArrayList<>();
        }
        List<ListItem> items = new ArrayList<>();
        if (replyListBean.getData() != null && replyListBean.getData().size() > 0) {
            // Counter that singles out the first reply in the loop.
            int i = 0;
            for (ReplyListBean.DataBean dataBean : replyListBean.getData()) {
                if (i == 0) {
                    items.add(new ListItem(dataBean, TYPE_FIRST_REPLY));
                } else {
                    items.add(new ListItem(dataBean, TYPE_REPLY));
                }
                i++;
            }
        }
        // The extra "more" row needs limit above 3 and at least one reply in the data list. The
        // value it carries is the first reply, which sets the comment-count header text and the
        // row's bound fields even though the content area is hidden.
        if (limit > 3 && replyListBean.getData() != null && replyListBean.getData().size() > 0) {
            items.add(new ListItem(replyListBean.getData().get(0), TYPE_MORE_REPLY));
        }
        return items;
    }

    /**
     * Delegates to the item's stored type, so every ListItem must be built with one of the TYPE_
     * constants.
     */
    @Override
    public int getItemViewType(int position) {
        return ListItem.getItemType(items.get(position));
    }

    /**
     * Reply rows (TYPE_REPLY, TYPE_FIRST_REPLY and TYPE_MORE_REPLY) are always dropped before the new
     * items are appended, so a page of replies replaces the previous one rather than adding to it. The
     * video row is kept unless isReset is true. The caller's list is copied in, not kept.
     */
    public void updateItems(List<ListItem> items, boolean isReset) {
        // With reset the list is emptied here, so the filter below has nothing to keep and only
        // the new items remain.
        if (isReset) {
            this.items.clear();
        }
        // Filters through a copy because this.items is cleared and refilled. Only rows whose type
        // is not a reply type survive, which in practice is the video row. For example, [VIDEO,
        // FIRST, REPLY, MORE] updated with [FIRST', REPLY'] becomes [VIDEO, FIRST', REPLY'].
        List<ListItem> temp = new ArrayList<>();
        temp.addAll(this.items);
        this.items.clear();
        for (ListItem item : temp) {
            if (item.getType() != TYPE_REPLY && item.getType() != TYPE_FIRST_REPLY && item.getType() != TYPE_MORE_REPLY) {
                this.items.add(item);
            }
        }
        // New items are appended after the kept rows. notifyDataSetChanged redraws every row
        // because any position may have changed.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Binds by holder class rather than by view type. The item's value is cast to the bean that
     * matches its type, so a mismatched value throws ClassCastException. Listeners and visibility
     * are set again on each bind because holders are recycled between positions.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ListItem item = items.get(position);
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder mainLayout = (VideoViewHolder) holder;
            // Stored in the field, not in a local, so reply rows bound after this one can read the
            // comment count from it.
            videoDetail = (VideoDetailBean) item.getValue();
            mainLayout.titleView.setText(videoDetail.getEntityObject().getTitle());
            // A long press copies the trimmed title to the clipboard and shows a toast; returning
            // true consumes the event so no click follows.
            mainLayout.titleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    TextView tv = (TextView) v;
                    ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    copy.setText(tv.getText().toString().trim());
                    ToastUtils2.showToast(context, "复制标题成功");
                    return true;
                }
            });
            mainLayout.authorView.setText("发布: " + videoDetail.getEntityObject().getAuthor());
            mainLayout.timeView.setText(DateUtils.formatRelativeDateTime(videoDetail.getEntityObject().getAddtime()));
            mainLayout.abstractView.setText(videoDetail.getEntityObject().getIntroduce());
            // Only the first two related videos are shown. With an empty list both slots are
            // cleared and the left tile's click listener is removed.
            if (videoDetail.getData().size() > 0) {
                imageLoader.displayImage(videoDetail.getData().get(0).getCoverpic(), mainLayout.leftImage, displayOptions);
                mainLayout.leftTitle.setText(videoDetail.getData().get(0).getTitle());
                // The listener reads the videoDetail field when tapped, so it opens the first
                // related video of whichever video row was bound last.
                mainLayout.leftLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onVideoClick(videoDetail.getData().get(0).getId());
                        }
                    }
                });
                // A single related video leaves the right tile INVISIBLE, which hides it but keeps
                // its space in the layout.
                if (videoDetail.getData().size() > 1) {
                    mainLayout.rightLayout.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(videoDetail.getData().get(1).getCoverpic(), mainLayout.rightImage, displayOptions);
                    mainLayout.rightTitle.setText(videoDetail.getData().get(1).getTitle());
                    mainLayout.rightLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onVideoClick(videoDetail.getData().get(1).getId());
                            }
                        }
                    });
                } else {
                    mainLayout.rightLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                // A null URI makes the loader show the empty-URI placeholder, which replaces any
                // cover left from an earlier bind of this holder.
                imageLoader.displayImage(null, mainLayout.leftImage, displayOptions);
                mainLayout.leftTitle.setText("");
                mainLayout.leftLayout.setOnClickListener(null);
                mainLayout.rightLayout.setVisibility(View.INVISIBLE);
            }
        }
        // Holder flags, fixed at creation from the view type, choose which of the three sections
        // of the shared reply layout are shown.
        if (holder instanceof ReplyViewHolder) {
            final ReplyViewHolder mainLayout = (ReplyViewHolder) holder;
            final ReplyListBean.DataBean dataBean = (ReplyListBean.DataBean) item.getValue();
            // First row: header with count plus content. More row: only the toast that opens all
            // comments. Plain row: content only.
            if (mainLayout.firstReply) {
                mainLayout.firstLayout.setVisibility(View.VISIBLE);
                mainLayout.toastLayout.setVisibility(View.GONE);
                mainLayout.contentLayout.setVisibility(View.VISIBLE);
            } else if (mainLayout.moreReply) {
                mainLayout.firstLayout.setVisibility(View.GONE);
                mainLayout.toastLayout.setVisibility(View.VISIBLE);
                mainLayout.contentLayout.setVisibility(View.GONE);
            } else {
                mainLayout.firstLayout.setVisibility(View.GONE);
                mainLayout.toastLayout.setVisibility(View.GONE);
                mainLayout.contentLayout.setVisibility(View.VISIBLE);
            }
            // Set on every reply row, but the toast area is visible only on the more row.
            mainLayout.toastLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShowAllComments();
                    }
                }
            });
            // Set on every reply row although only the first row shows the header; 0 appears if
            // the video row has not been bound yet.
            mainLayout.numView.setText("全部评论 (" + (videoDetail != null ? videoDetail.getEntityObject().getCommentnum() : 0) + ")");
            imageLoader.displayImage(dataBean.getFace(), mainLayout.headImage, displayOptions);
            mainLayout.nameView.setText(dataBean.getName());
            mainLayout.zanView.setText(String.valueOf(dataBean.getUp()));
            mainLayout.childNumView.setText(String.valueOf(dataBean.getReplyNum()));
            mainLayout.timeView.setText(DateUtils.formatRelativeDateTime(dataBean.getTime()));
            mainLayout.contentView.setText(dataBean.getContent());

            // Needs a non-null user id on the reply. A null userId never matches, so the delete
            // view stays hidden.
            if (dataBean.getUserid().equals(userId)) {
                mainLayout.deleteView.setVisibility(View.VISIBLE);
            } else {
                mainLayout.deleteView.setVisibility(View.GONE);
            }
            // The delete view reports through onReplyClick and passes the whole reply.
            mainLayout.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyClick(dataBean);
                    }
                }
            });
            // Raises the shown count by one before notifying, by parsing the number set at bind
            // time, so the count rises even with no listener. With a listener and a non-empty
            // userId, the icon switches to pressed, both like views are disabled against a second
            // tap, and the id is stored as a string in the user's GoodSetStore set.
            mainLayout.zanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView) v;
                    textView.setText(String.valueOf(Integer.parseInt(textView.getText().toString()) + 1));
                    if (listener != null) {
                        listener.onZanClick(dataBean.getId());
                        if (!TextUtils.isEmpty(userId)) {
                            mainLayout.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            mainLayout.zanTag.setEnabled(false);
                            mainLayout.zanView.setEnabled(false);
                            GoodSetStore.getInstance().open(userId).add(dataBean.getId() + "");
                        }
                    }
                }
            });

            // Reset to unliked first, because a recycled holder may still show the pressed state
            // of another reply; the check below restores the pressed state if this user liked this
            // id before.
            mainLayout.zanTag.setImageResource(R.drawable.btn_zan_mid_normal);
            mainLayout.zanTag.setEnabled(true);
            mainLayout.zanView.setEnabled(true);
            if (!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains(dataBean.getId() + "")) {
                mainLayout.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                mainLayout.zanTag.setEnabled(false);
                mainLayout.zanView.setEnabled(false);
            }
            // Same like flow as the count view, so either control can like the reply once.
            mainLayout.zanTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainLayout.zanView.setText(String.valueOf(Integer.parseInt(mainLayout.zanView.getText().toString()) + 1));
                    if (listener != null) {
                        listener.onZanClick(dataBean.getId());
                        if (!TextUtils.isEmpty(userId)) {
                            mainLayout.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            mainLayout.zanTag.setEnabled(false);
                            mainLayout.zanView.setEnabled(false);
                            GoodSetStore.getInstance().open(userId).add(dataBean.getId() + "");
                        }
                    }
                }
            });

            // The text, the child count and its icon all open the reply through onContentClick.
            mainLayout.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentClick(dataBean);
                    }
                }
            });
            mainLayout.childNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentClick(dataBean);
                    }
                }
            });
            mainLayout.childTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentClick(dataBean);
                    }
                }
            });
            // Child replies are rebuilt as freshly inflated views inside childLayout on every
            // bind.
            final List<ReplyListBean.DataBean.ChildReplyListBean> childList = dataBean.getReplyList();
            if (childList == null || childList.size() == 0) {
                mainLayout.childLayout.setVisibility(View.GONE);
            } else {
                mainLayout.childLayout.setVisibility(View.VISIBLE);
                // Removes the views left by a previous bind of this recycled holder before new
                // ones are added.
                mainLayout.childLayout.removeAllViews();
                int size = childList.size();
                // More than two child replies: show the first two plus a row that expands all of them
                if (size > 2) {
                    // Builds rows for indexes 0 and 1 only; the footer added below stands for the
                    // rest.
                    for (int i = 0; i < 2; i++) {
                        final ReplyListBean.DataBean.ChildReplyListBean child = childList.get(i);
                        // Inflated without a parent, so the item root's layout attributes are not
                        // applied and childLayout gives it default params on addView.
                        View view = inflater.inflate(R.layout.video_reply_child_item, null, false);
                        TextView content = (TextView) view.findViewById(R.id.reply_child_content);
                        content.setText(child.getName() + ": " + child.getContent());
                        TextView time = (TextView) view.findViewById(R.id.reply_child_time);
                        time.setText(DateUtils.formatRelativeDateTime(child.getTime()));
                        final TextView number = (TextView) view.findViewById(R.id.reply_child_zan_num);
                        number.setText(String.valueOf(child.getUp()));
                        TextView childNumber = (TextView) view.findViewById(R.id.reply_child_child_num);
                        childNumber.setText(String.valueOf(child.getReplyNum()));
                        TextView deleteView = (TextView) view.findViewById(R.id.reply_delete);
                        // Only the current user's child replies get a visible delete view and a
                        // listener. The view is freshly inflated, so it carries no listener from
                        // an earlier bind.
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
                        mainLayout.childLayout.addView(view);
                        // Child like controls follow the reply's own flow: raise the shown count,
                        // notify the listener, and with a non-empty userId mark pressed, disable
                        // and record the id.
                        final ImageView zanTag = (ImageView) view.findViewById(R.id.reply_child_zan_num_tag);
                        zanTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView textView = number;
                                textView.setText(String.valueOf(Integer.parseInt(textView.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZanClick(child.getId());
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false);
                                        number.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(child.getId() + "");
                                    }
                                }
                            }
                        });
                        number.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView textView = (TextView) v;
                                textView.setText(String.valueOf(Integer.parseInt(textView.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZanClick(child.getId());
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false);
                                        number.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(child.getId() + "");
                                    }
                                }
                            }
                        });

                        // Fresh views start unliked, so only a like already stored for this user
                        // needs setting.
                        if (!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains(child.getId() + "")) {
                            zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            zanTag.setEnabled(false);
                            number.setEnabled(false);
                        }
                    }
                    // Footer row. For example, five child replies show rows 0 and 1 plus the text
                    // 全部5条显示.
                    View view = inflater.inflate(R.layout.video_reply_child_last_item, null, false);
                    TextView textView = (TextView) view.findViewById(R.id.content);
                    textView.setText("全部" + size + "条显示");
                    // Tapping the footer expands in place: every view, the footer included, is
                    // removed and each child is added with the same bindings. The expanded state
                    // lives only in the views, so the next bind of this holder collapses the list
                    // again.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mainLayout.childLayout.removeAllViews();
                            for (final ReplyListBean.DataBean.ChildReplyListBean child : childList) {
                                View view = inflater.inflate(R.layout.video_reply_child_item, null, false);
                                TextView content = (TextView) view.findViewById(R.id.reply_child_content);
                                content.setText(child.getName() + ": " + child.getContent());
                                TextView time = (TextView) view.findViewById(R.id.reply_child_time);
                                time.setText(DateUtils.formatRelativeDateTime(child.getTime()));
                                final TextView number = (TextView) view.findViewById(R.id.reply_child_zan_num);
                                number.setText(String.valueOf(child.getUp()));
                                TextView childNumber = (TextView) view.findViewById(R.id.reply_child_child_num);
                                childNumber.setText(String.valueOf(child.getReplyNum()));
                                final TextView deleteView = (TextView) view.findViewById(R.id.reply_delete);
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
                                mainLayout.childLayout.addView(view);
                                final ImageView zanTag = (ImageView) view.findViewById(R.id.reply_child_zan_num_tag);
                                number.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TextView textView = (TextView) v;
                                        textView.setText(String.valueOf(Integer.parseInt(textView.getText().toString()) + 1));
                                        if (listener != null) {
                                            listener.onZanClick(child.getId());
                                            if (!TextUtils.isEmpty(userId)) {
                                                zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                                zanTag.setEnabled(false);
                                                number.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add(child.getId() + "");
                                            }
                                        }
                                    }
                                });
                                zanTag.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TextView textView = number;
                                        textView.setText(String.valueOf(Integer.parseInt(textView.getText().toString()) + 1));
                                        if (listener != null) {
                                            listener.onZanClick(child.getId());
                                            if (!TextUtils.isEmpty(userId)) {
                                                zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                                zanTag.setEnabled(false);
                                                number.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add(child.getId() + "");
                                            }
                                        }
                                    }
                                });

                                if (!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains(child.getId() + "")) {
                                    zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                    zanTag.setEnabled(false);
                                    number.setEnabled(false);
                                }
                            }
                        }
                    });
                    mainLayout.childLayout.addView(view);
                } else {
                    // Two or fewer child replies are all shown, with no footer.
                    for (final ReplyListBean.DataBean.ChildReplyListBean child : childList) {
                        View view = inflater.inflate(R.layout.video_reply_child_item, null, false);
                        TextView content = (TextView) view.findViewById(R.id.reply_child_content);
                        content.setText(child.getName() + ": " + child.getContent());
                        TextView time = (TextView) view.findViewById(R.id.reply_child_time);
                        time.setText(DateUtils.formatRelativeDateTime(child.getTime()));
                        final TextView number = (TextView) view.findViewById(R.id.reply_child_zan_num);
                        number.setText(String.valueOf(child.getUp()));
                        TextView childNumber = (TextView) view.findViewById(R.id.reply_child_child_num);
                        childNumber.setText(String.valueOf(child.getReplyNum()));
                        TextView deleteView = (TextView) view.findViewById(R.id.reply_delete);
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
                        mainLayout.childLayout.addView(view);
                        final ImageView zanTag = (ImageView) view.findViewById(R.id.reply_child_zan_num_tag);
                        zanTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView textView = number;
                                textView.setText(String.valueOf(Integer.parseInt(textView.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZanClick(child.getId());
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false);
                                        number.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(child.getId() + "");
                                    }
                                }
                            }
                        });
                        number.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView textView = number;
                                textView.setText(String.valueOf(Integer.parseInt(textView.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZanClick(child.getId());
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false);
                                        number.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(child.getId() + "");
                                    }
                                }
                            }
                        });
                        if (!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains(child.getId() + "")) {
                            zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            zanTag.setEnabled(false);
                            number.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * One row per ListItem, which includes the single video row when one is present.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The three reply types share one layout and one holder class; only the firstReply and
     * moreReply flags differ.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_VIDEO) {
            View v = inflater.inflate(R.layout.video_detail_main_mode, parent, false);
            return new VideoViewHolder(v);
        }
        if (viewType == TYPE_REPLY) {
            View v = inflater.inflate(R.layout.video_detail_reply_mode, parent, false);
            return new ReplyViewHolder(v, false, false);
        }
        if (viewType == TYPE_FIRST_REPLY) {
            View v = inflater.inflate(R.layout.video_detail_reply_mode, parent, false);
            return new ReplyViewHolder(v, true, false);
        }
        if (viewType == TYPE_MORE_REPLY) {
            View v = inflater.inflate(R.layout.video_detail_reply_mode, parent, false);
            return new ReplyViewHolder(v, false, true);
        }
        // Reached only for a type value outside the TYPE_ constants.
        return null;
    }

    /**
     * Looks up the video row's views once per holder so that each bind can reuse them.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, authorView, timeView, abstractView;
        public ImageView leftImage, rightImage;
        public TextView leftTitle, rightTitle;
        public LinearLayout leftLayout, rightLayout;

        public VideoViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.video_title);
            authorView = (TextView) view.findViewById(R.id.video_author);
            timeView = (TextView) view.findViewById(R.id.video_time);
            abstractView = (TextView) view.findViewById(R.id.video_abstracts);
            leftImage = (ImageView) view.findViewById(R.id.left_image_url);
            rightImage = (ImageView) view.findViewById(R.id.right_image_url);
            leftTitle = (TextView) view.findViewById(R.id.left_image_title);
            rightTitle = (TextView) view.findViewById(R.id.right_image_title);
            leftLayout = (LinearLayout) view.findViewById(R.id.left);
            rightLayout = (LinearLayout) view.findViewById(R.id.right);
        }
    }

    /**
     * One holder class serves all three reply types; the flags set by onCreateViewHolder tell them
     * apart.
     */
    public static class ReplyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout firstLayout, toastLayout;
        public TextView numView;
        public CircularImageView headImage;
        public TextView nameView;
        public TextView zanView, childNumView;
        public ImageView zanTag, childTag;
        public TextView timeView, contentView, deleteView;
        public LinearLayout childLayout;
        public LinearLayout contentLayout;
        /**
         * At most one flag is true; both false marks a plain TYPE_REPLY row.
         */
        public boolean firstReply;
        public boolean moreReply;

        public ReplyViewHolder(View view, boolean firstReply, boolean moreReply) {
            super(view);
            this.firstReply = firstReply;
            this.moreReply = moreReply;
            firstLayout = (LinearLayout) view.findViewById(R.id.reply_first);
            numView = (TextView) view.findViewById(R.id.reply_num);
            headImage = (CircularImageView) view.findViewById(R.id.reply_head);
            nameView = (TextView) view.findViewById(R.id.reply_name);
            zanView = (TextView) view.findViewById(R.id.reply_zan_num);
            childNumView = (TextView) view.findViewById(R.id.reply_child_num);
            zanTag = (ImageView) view.findViewById(R.id.reply_zan_num_tag);
            childTag = (ImageView) view.findViewById(R.id.reply_child_num_tag);
            timeView = (TextView) view.findViewById(R.id.reply_time);
            contentView = (TextView) view.findViewById(R.id.reply_content);
            deleteView = (TextView) view.findViewById(R.id.reply_delete);
            childLayout = (LinearLayout) view.findViewById(R.id.reply_child);
            toastLayout = (LinearLayout) view.findViewById(R.id.reply_toast);
            contentLayout = (LinearLayout) view.findViewById(R.id.reply_content_layout);
        }
    }

    /**
     * Pairs a row value with its view type. onBindViewHolder casts the value, so it must be a
     * VideoDetailBean for TYPE_VIDEO and a ReplyListBean.DataBean for the reply types.
     */
    public static class ListItem {
        private Object value;
        private int type;

        /**
         * Static form of getType, used by getItemViewType; a null item throws
         * NullPointerException.
         */
        public static int getItemType(ListItem item) {
            return item.type;
        }

        public ListItem(Object value, int type) {
            this.value = value;
            this.type = type;
        }

        public Object getValue() {
            return value;
        }

        public int getType() {
            return type;
        }

        /**
         * Changes the item in place. The adapter holds the same ListItem objects as the caller's
         * list, and it redraws the change only after a later notify, such as the one in
         * updateItems.
         */
        public void setValue(Object value) {
            this.value = value;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
