/*
 * Renders replies in a RecyclerView, each with avatar, name, like count, child-reply count, time,
 * content and a nested block of child replies. toItems wraps each ReplyListBean.DataBean in a
 * ReplyItem of TYPE_REPLY, and the adapter keeps its own copy of those items. onBindViewHolder
 * fills a ReplyViewHolder and attaches click handlers that report likes, deletes and reply-count
 * taps to a single OnReplyActionListener. The userId field decides which rows show a delete
 * control and keys the GoodSetStore set of liked ids, so a liked reply stays pressed and disabled
 * across rebinds. Child rows are rebuilt on every bind: two plus a footer when there are more than
 * two, otherwise all of them.
 */
package app.ui.adapter;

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

import com.github.siyamed.shapeimageview.CircularImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ReplyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * The only view type this adapter creates; toItems tags every item with it and
     * onCreateViewHolder checks for it.
     */
    public static final int TYPE_REPLY = 3;

    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private List<ReplyItem> items = new ArrayList<>();
    /**
     * Compared against each reply's and child's userid to decide where delete is shown, and used
     * to open this user's liked-id set in GoodSetStore. When it is empty or null, likes are
     * neither recorded nor restored.
     */
    private String userId;





    /**
     * Read inside each click handler at tap time, so it may be set after binding. While it is
     * null, like taps still raise the shown count but nothing is reported.
     */
    private OnReplyActionListener listener;

    public void setListener(OnReplyActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns an empty list for a null bean or for a bean whose data is null or empty. Otherwise
     * it returns one ReplyItem per DataBean, in the order given.
     */
    public static List<ReplyItem> toItems(ReplyListBean data) {
        if (data==null){
            return new ArrayList<>();
        }
        List<ReplyItem> items = new ArrayList<>();
        if (data.getData()!=null&&data.getData().size()>0){
            for (ReplyListBean.DataBean dataBean : data.getData()) {
                items.add(new ReplyItem(dataBean,TYPE_REPLY));
            }

        }
        return items;
    }

    public interface OnReplyActionListener {
        void onZan(int id);

        void onReplyClick(ReplyListBean.DataBean dataBean);

        void onChildDelete(ReplyListBean.DataBean.ChildReplyListBean dataBean);

        void onReplyCountClick(ReplyListBean.DataBean dataBean);


    }

    /**
     * Copies the items into the adapter's own list. Avatars use one placeholder for loading, an
     * empty URI and failure, are cached on disk only, and are decoded as ARGB_4444.
     */
    public ReplyListAdapter(Context context, List<ReplyItem> items,String userId) {
        this.context = context;
        this.userId=userId;
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the field directly; toItems always stores TYPE_REPLY.
        return items.get(position).type;
    }

    /**
     * Does not refresh any rows. Rows already bound keep their delete visibility and like state
     * until they are bound again, for example after updateItems.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * clear true replaces the list and false appends to it. Either way every row is rebound, which
     * also applies the current userId.
     */
    public void updateItems(List<ReplyItem> items, boolean clear) {
        if (clear) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ReplyItem item = items.get(position);


        // A holder of any other class is left as it is.
        if (holder instanceof ReplyViewHolder) {
            final ReplyViewHolder viewHolder = (ReplyViewHolder) holder;
            final ReplyListBean.DataBean reply = (ReplyListBean.DataBean) item.getData();

            // Hidden on every bind, so this adapter never shows that block.
            viewHolder.firstReplyLayout.setVisibility(View.GONE);

            imageLoader.displayImage(reply.getFace(), viewHolder.head, displayOptions);
            viewHolder.name.setText(reply.getName());
            viewHolder.zanNum.setText(String.valueOf(reply.getUp()));
            // Counts are written as bare numbers because the like handlers parse this text back
            // with Integer.parseInt; any other text there would make a tap throw.
            viewHolder.childNum.setText(String.valueOf(reply.getReplyNum()));
            viewHolder.time.setText(DateUtils.formatRelativeDateTime(reply.getTime()));
            viewHolder.content.setText(reply.getContent());
            // Delete shows only on the current user's own replies, and a null userId never
            // matches. The reply's userid must be non-null for equals to be called.
            if (reply.getUserid().equals(userId)) {
                viewHolder.delete.setVisibility(View.VISIBLE);
            } else {
                viewHolder.delete.setVisibility(View.GONE);
            }


            // The delete control reports the whole reply through onReplyClick.
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyClick(reply);
                    }
                }
            });

            // The shown number goes up by one at once, so '5' becomes '6', before the listener is
            // checked. With a listener and a known user, the heart is set to pressed and both like
            // views are disabled so a second tap is ignored. The id is also added to the user's
            // stored set so that later binds restore that state.
            viewHolder.zanNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView view_text = (TextView) v;
                    view_text.setText(String.valueOf(Integer.parseInt(view_text.getText().toString()) + 1));
                    if (listener != null) {
                        listener.onZan(reply.getId());
                        if (!TextUtils.isEmpty(userId)){
                            viewHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            viewHolder.zanTag.setEnabled(false);
                            viewHolder.zanNum.setEnabled(false);
                            // Ids are stored as strings, so id 42 is stored as '42', matching the
                            // contains check made at bind time.
                            GoodSetStore.getInstance().open(userId).add(reply.getId()+"");
                        }
                    }
                }
            });

            // 设置初始
            viewHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_normal);
            viewHolder.zanTag.setEnabled(true);
            viewHolder.zanNum.setEnabled(true);
            // The unliked, enabled state set just above must come first, because a recycled holder
            // may still show the pressed look of the reply it held before. Only ids already in
            // this user's stored set are switched back to pressed and disabled.
            if (!TextUtils.isEmpty(userId)){
                if (GoodSetStore.getInstance().open(userId).contains(reply.getId()+"")) {
                    viewHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                    viewHolder.zanTag.setEnabled(false);
                    viewHolder.zanNum.setEnabled(false);
                }
            }

            // Does the same as tapping the count, but it bumps the count view it captured, since v
            // here is the ImageView.
            viewHolder.zanTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView view_text = viewHolder.zanNum;
                    view_text.setText(String.valueOf(Integer.parseInt(view_text.getText().toString()) + 1));
                    if (listener != null) {
                        listener.onZan(reply.getId());
                        if (!TextUtils.isEmpty(userId)){
                            viewHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            viewHolder.zanTag.setEnabled(false);
                            viewHolder.zanNum.setEnabled(false);
                            GoodSetStore.getInstance().open(userId).add(reply.getId()+"");
                        }
                    }

                }
            });
            // Content, child count and the child icon all report the same reply through
            // onReplyCountClick.
            viewHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyCountClick(reply);
                    }

                }
            });
            viewHolder.childNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyCountClick(reply);
                    }
                }
            });
            viewHolder.childTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyCountClick(reply);
                    }
                }
            });

            // Child rows are rebuilt on every bind from the reply's list; a null or empty list
            // hides the container.
            final List<ReplyListBean.DataBean.ChildReplyListBean> replyList = reply.getReplyList();
            if (replyList != null && replyList.size() != 0) {
                viewHolder.childLayout.setVisibility(View.VISIBLE);
                // Cleared first because a recycled holder's container still holds the rows of the
                // previous reply, and new rows would otherwise be stacked after them.
                viewHolder.childLayout.removeAllViews();

                int replySize = replyList.size();
                // With more than two children, only the first two are shown, followed by a footer.
                // For 5 children that is rows 0 and 1 plus a footer carrying 5. With one or two
                // children the else branch adds them all and no footer.
                if (replySize > 2) {
                    for (int i = 0; i < 2; i++) {
                        View replybody = inflater.inflate(R.layout.reply_child_item, null, false);
                        final ReplyListBean.DataBean.ChildReplyListBean childReply = replyList.get(i);
                        TextView content_view = replybody.findViewById(R.id.reply_child_content);
                        // Each child row shows its name and content in one text view, as 'name:
                        // content'.
                        content_view.setText(childReply.getName() + ": " +childReply.getContent());
                        TextView time_view = replybody.findViewById(R.id.reply_child_time);
                        time_view.setText(DateUtils.formatRelativeDateTime(childReply.getTime()));
                        final TextView zan_view = replybody.findViewById(R.id.reply_child_zan_num);
                        zan_view.setText(String.valueOf(childReply.getUp()));
                        TextView child_more_view = replybody.findViewById(R.id.reply_child_child_num);
                        child_more_view.setText(String.valueOf(childReply.getReplyNum()));

                        TextView delete_view = replybody.findViewById(R.id.reply_delete);
                        // Delete appears only on the current user's own child replies and reports
                        // that child through onChildDelete. Other rows leave it hidden with no
                        // handler.
                        if (childReply.getUserid().equals(userId)) {
                            delete_view.setVisibility(View.VISIBLE);
                            delete_view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onChildDelete(childReply);
                                    }
                                }
                            });
                        } else {
                            delete_view.setVisibility(View.GONE);
                        }

                        viewHolder.childLayout.addView(replybody);
                        final ImageView zan_num_tag = (ImageView) replybody.findViewById(R.id.reply_child_zan_num_tag);
                        // Works like the top-level like handlers: it raises the shown count,
                        // reports the child's id through onZan, and with a known user presses and
                        // disables both views and stores the id.
                        zan_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView view_text = (TextView) v;

                                view_text.setText(String.valueOf(Integer.parseInt(view_text.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZan(childReply.getId());

                                    if (!TextUtils.isEmpty(userId)){
                                        zan_num_tag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zan_num_tag.setEnabled(false);
                                        zan_view.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(childReply.getId()+"");

                                    }

                                }


                            }
                        });

                        // The heart bumps the count through the captured zan_view, because its own
                        // view is an ImageView.
                        zan_num_tag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView view_text = zan_view;
                                view_text.setText(String.valueOf(Integer.parseInt(view_text.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZan(childReply.getId());
                                    if (!TextUtils.isEmpty(userId)){
                                        zan_num_tag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zan_num_tag.setEnabled(false);
                                        zan_view.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(childReply.getId()+"");
                                    }
                                }

                            }
                        });
                        // 设置初始
                        if (!TextUtils.isEmpty(userId)){
                            // No reset is needed here, unlike the top-level row, because each
                            // child view is freshly inflated in its layout's default state. Only
                            // an id already in the store turns it pressed.
                            if (GoodSetStore.getInstance().open(userId).contains(childReply.getId()+"")) {
                                zan_num_tag.setImageResource(R.drawable.btn_zan_mid_press);
                                zan_num_tag.setEnabled(false);
                                zan_view.setEnabled(false);
                            }
                        }

                    }

                    // Added after the two preview rows, so the footer always sits last in the
                    // container.
                    View replyLast = inflater.inflate(R.layout.reply_child_last_item, null, false);
                    TextView more = (TextView) replyLast.findViewById(R.id.content);
                    // The text carries the total number of children, not the number still hidden.
                    more.setText("全部" + replySize + "条显示");
                    more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Expanding removes both preview rows and the footer, then builds
                            // every child with the same setup as the preview rows. No footer is
                            // added back, so the block stays expanded until the row is bound
                            // again, which rebuilds it in collapsed form.
                            viewHolder.childLayout.removeAllViews();
                            for (final ReplyListBean.DataBean.ChildReplyListBean childReply : replyList) {
                                View replybody = inflater.inflate(R.layout.reply_child_item, null, false);
                                TextView content_view = replybody.findViewById(R.id.reply_child_content);
                                content_view.setText(childReply.getName() + ": " +childReply.getContent());
                                TextView time_view = replybody.findViewById(R.id.reply_child_time);
                                time_view.setText(DateUtils.formatRelativeDateTime(childReply.getTime()));
                                final TextView zan_view = replybody.findViewById(R.id.reply_child_zan_num);
                                zan_view.setText(String.valueOf(childReply.getUp()));
                                TextView child_more_view = replybody.findViewById(R.id.reply_child_child_num);
                                child_more_view.setText(String.valueOf(childReply.getReplyNum()));

                                TextView delete_view = replybody.findViewById(R.id.reply_delete);
                                if (childReply.getUserid().equals(userId)) {
                                    delete_view.setVisibility(View.VISIBLE);
                                    delete_view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onChildDelete(childReply);
                                            }
                                        }
                                    });
                                } else {
                                    delete_view.setVisibility(View.GONE);
                                }
                                viewHolder.childLayout.addView(replybody);
                                final ImageView zan_num_tag = replybody.findViewById(R.id.reply_child_zan_num_tag);
                                zan_view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TextView view_text = (TextView) v;
                                        view_text.setText(String.valueOf(Integer.parseInt(view_text.getText().toString()) + 1));

                                        if (listener != null) {
                                            listener.onZan(childReply.getId());

                                            if (!TextUtils.isEmpty(userId)){
                                                zan_num_tag.setImageResource(R.drawable.btn_zan_mid_press);
                                                zan_num_tag.setEnabled(false);
                                                zan_view.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add(childReply.getId()+"");
                                            }
                                        }
                                    }
                                });
                                zan_num_tag.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TextView view_text = zan_view;
                                        view_text.setText(String.valueOf(Integer.parseInt(view_text.getText().toString()) + 1));
                                        if (listener != null) {
                                            listener.onZan(childReply.getId());
                                            if (!TextUtils.isEmpty(userId)){
                                                zan_num_tag.setImageResource(R.drawable.btn_zan_mid_press);
                                                zan_num_tag.setEnabled(false);
                                                zan_view.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add(childReply.getId()+"");
                                            }
                                        }
                                    }
                                });

                                // 设置初始
                                if (!TextUtils.isEmpty(userId)){
                                    // Liked state is read from the store again, so a child liked
                                    // while the block was collapsed still shows as pressed after
                                    // expanding.
                                    if (GoodSetStore.getInstance().open(userId).contains(childReply.getId()+"")) {
                                        zan_num_tag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zan_num_tag.setEnabled(false);
                                        zan_view.setEnabled(false);
                                    }
                                }
                            }
                        }
                    });
                    viewHolder.childLayout.addView(replyLast);
                } else {
                    // With two or fewer children, each one is shown with the same row setup and no
                    // footer.
                    for (final ReplyListBean.DataBean.ChildReplyListBean childReply : replyList) {
                        View replybody = inflater.inflate(R.layout.reply_child_item, null, false);
                        TextView content_view = replybody.findViewById(R.id.reply_child_content);
                        content_view.setText(childReply.getName() + ": " +childReply.getContent());
                        TextView time_view = replybody.findViewById(R.id.reply_child_time);
                        time_view.setText(DateUtils.formatRelativeDateTime(childReply.getTime()));
                        final TextView zan_view = replybody.findViewById(R.id.reply_child_zan_num);
                        zan_view.setText(String.valueOf(childReply.getUp()));
                        TextView child_more_view = replybody.findViewById(R.id.reply_child_child_num);
                        child_more_view.setText(String.valueOf(childReply.getReplyNum()));

                        TextView delete_view = replybody.findViewById(R.id.reply_delete);
                        if (childReply.getUserid().equals(userId)) {
                            delete_view.setVisibility(View.VISIBLE);
                            delete_view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onChildDelete(childReply);
                                    }
                                }
                            });
                        } else {
                            delete_view.setVisibility(View.GONE);
                        }
                        viewHolder.childLayout.addView(replybody);
                        final ImageView zan_num_tag = (ImageView) replybody.findViewById(R.id.reply_child_zan_num_tag);
                        zan_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView view_text = (TextView) v;
                                view_text.setText(String.valueOf(Integer.parseInt(view_text.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZan(childReply.getId());
                                    if (!TextUtils.isEmpty(userId)){
                                        zan_num_tag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zan_num_tag.setEnabled(false);
                                        zan_view.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(childReply.getId()+"");
                                    }
                                }
                            }
                        });

                        zan_num_tag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView view_text = zan_view;
                                view_text.setText(String.valueOf(Integer.parseInt(view_text.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZan(childReply.getId());
                                    if (!TextUtils.isEmpty(userId)){
                                        zan_num_tag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zan_num_tag.setEnabled(false);
                                        zan_view.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(childReply.getId()+"");
                                    }
                                }
                            }
                        });
                        // 设置初始
                        if (!TextUtils.isEmpty(userId)){
                            if (GoodSetStore.getInstance().open(userId).contains(childReply.getId()+"")) {
                                zan_num_tag.setImageResource(R.drawable.btn_zan_mid_press);
                                zan_num_tag.setEnabled(false);
                                zan_view.setEnabled(false);
                            }
                        }
                    }
                }
            } else {
                // Hidden when there are no children. Rows left over from a recycled holder stay
                // inside but are not shown, and the next bind that has children clears them.
                viewHolder.childLayout.setVisibility(View.GONE);
            }

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_REPLY gets a holder, always with detailMode false; any other type gets null.
        if (viewType == TYPE_REPLY) {
            View replyLayout = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            return new ReplyViewHolder(replyLayout, false);
        }
        return null;

    }


    /**
     * Pairs a row's data with its view type; onBindViewHolder casts data to
     * ReplyListBean.DataBean.
     */
    public static class ReplyItem {
        private Object data;
        private int type;

        public ReplyItem(Object data, int type) {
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
     * Looks up every view of the reply layout once, so binding does not repeat findViewById.
     */
    public static class ReplyViewHolder extends RecyclerView.ViewHolder {


        public LinearLayout firstReplyLayout;
        public TextView replyNum;
        public CircularImageView head;
        public TextView name;

        public TextView zanNum;
        public TextView childNum;
        public ImageView zanTag;
        public ImageView childTag;

        public TextView time;
        public TextView content;
        public TextView delete;
        public LinearLayout childLayout;
        /**
         * Stored as given; onCreateViewHolder always passes false.
         */
        public boolean detailMode;

        public ReplyViewHolder(View itemView, boolean detailMode) {
            super(itemView);
            this.detailMode = detailMode;
            firstReplyLayout = (LinearLayout) itemView.findViewById(R.id.reply_first);
            replyNum = (TextView) itemView.findViewById(R.id.reply_num);
            head = (CircularImageView) itemView.findViewById(R.id.reply_head);
            name = (TextView) itemView.findViewById(R.id.reply_name);
            zanNum = (TextView) itemView.findViewById(R.id.reply_zan_num);
            childNum = (TextView) itemView.findViewById(R.id.reply_child_num);
            zanTag = (ImageView) itemView.findViewById(R.id.reply_zan_num_tag);
            childTag = (ImageView) itemView.findViewById(R.id.reply_child_num_tag);
            time = (TextView) itemView.findViewById(R.id.reply_time);
            content = (TextView) itemView.findViewById(R.id.reply_content);
            delete = (TextView) itemView.findViewById(R.id.reply_delete);
            childLayout = (LinearLayout) itemView.findViewById(R.id.reply_child);

        }
    }


}
