/*
 * Feeds a RecyclerView for a subject detail screen. The list has a header row with an image, a
 * description and a row of selectable keyword chips, then a run of related-article rows, then a
 * run of reply rows with nested child replies and like counters. Static builders turn response
 * beans into ListItem rows tagged with view types, and addPage and replaceItems splice those rows
 * into the adapter's own list and redraw it all. onCreateViewHolder picks a layout and holder from
 * the type, and onBindViewHolder fills it, passing taps to the Listener. The header bind stores
 * entityObject, keys and the chip selection in fields that article and reply rows read later.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.GoodSetStore;
import app.util.DateUtils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.beldevo.client.network.domain.bean.SubArticleListBean;
import com.beldevo.client.network.domain.bean.SubjectDetailBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//专题详情页面recycler view的适配器
public class SubjectDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //listView没一项的类型 第一项是TYPE_MAIN 接着是TYPE_ABOUT的集合 最后接着是TYPE_REPLY的集合
    public static final int TYPE_MAIN = 0;
    public static final int TYPE_ABOUT = 1;
    public static final int TYPE_REPLY = 2;
    /**
     * The FIRST and LAST variants share the layout of their plain type. Only the holder flags they
     * set (isFirst, isLast, showMore) differ, and those flags change what onBindViewHolder shows.
     */
    public static final int TYPE_REPLY_FIRST = 3;
    public static final int TYPE_ABOUT_LAST = 4;
    public static final int TYPE_REPLY_LAST = 5;

    /**
     * Receives the user actions from the rows. Every callback is guarded by a null check, so taps
     * made before setListener is called are dropped, although a like tap still bumps the shown
     * count.
     */
    public interface Listener {
        void onKeywordSelected(String keyword);

        void onMoreClick(String keyword);

        void onReplyClick(ReplyListBean.DataBean replyBean);

        void onZanClick(int replyId);

        void onListMore();

        void onArticleClick(int articleId);

        void onReplyDelete(ReplyListBean.DataBean replyBean);

        void onChildReplyDelete(ReplyListBean.DataBean.ChildReplyListBean replyBean);
    }

    private Context context;
    private LayoutInflater inflater;

    /**
     * The adapter's own list of rows. The constructor copies the caller's rows into it, and
     * addPage and replaceItems rebuild it in place before a full redraw.
     */
    private List<ListItem> items = new ArrayList<>();
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Set each time the header row binds. Reply rows read its comment count and show 0 while it is
     * still null.
     */
    private SubjectDetailBean.EntityObject entityObject;
    private Listener listener;
    /**
     * Index into keys of the highlighted keyword chip. It starts at 0, so the first chip is
     * selected until a tap changes it. It is kept across rebinds, so a rebound header keeps the
     * same chip highlighted.
     */
    private int selectedIndex;
    /**
     * The chip view that is highlighted now. It is unselected when another chip is tapped, so it
     * must point at a live chip by then.
     */
    private View selectedView;
    /**
     * Rebuilt on every header bind. The more buttons on article rows look up
     * keys.get(selectedIndex), so they depend on a header having been bound first.
     */
    private ArrayList<String> keys;

    //用户ID
    private String userId;

    // 根据回复列表生成回复项列表
    public static List<ListItem> buildReplyItems(ReplyListBean replyListBean, int total) {

        // Null input gives an empty list rather than null, so the result can go straight to
        // replaceItems.
        if (replyListBean == null) {
            return new ArrayList<>();
        }

        //创建回复文章List
        List<ListItem> items = new ArrayList<>();

        //从壳中取出回复列表
        if (replyListBean.getData() != null && replyListBean.getData().size() > 0) {
            // Only the first reply gets TYPE_REPLY_FIRST, so only its row shows the header block
            // with the total count. For example, three replies give FIRST, REPLY, REPLY.
            int index = 0;

            //保存所有回复
            for (ReplyListBean.DataBean dataBean : replyListBean.getData()) {
                if (index == 0) {
                    items.add(new ListItem(dataBean, TYPE_REPLY_FIRST));
                } else {
                    items.add(new ListItem(dataBean, TYPE_REPLY));
                }

                index++;
            }
        }

        // A total above 3 appends a footer row that reuses the first reply as its data. Its holder
        // hides the reply content and shows the tap-for-more strip. For example, 3 replies with a
        // total of 10 give four rows, and the last is TYPE_REPLY_LAST. A total of exactly 3 adds
        // no footer.
        if (total > 3) {
            //添加末尾一项
            items.add(new ListItem(replyListBean.getData().get(0), TYPE_REPLY_LAST));
        }

        return items;
    }


    // 根据文章列表获取其page：1 后面数据源
    public static List<ListItem> buildSubArticleItems(SubArticleListBean dataBean) {

        // Null input gives an empty list, which addPage then ignores.
        if (dataBean == null) {
            return new ArrayList<>();
        }

        //创建回复文章List
        List<ListItem> items = new ArrayList<>();

        //从壳中取出文章列表
        if (dataBean.getData() != null && dataBean.getData().size() > 0) {

            //保存所有文章
            for (int index =0;index<dataBean.getData().size();index++) {

                // The last article gets TYPE_ABOUT_LAST so that its holder shows the more button.
                // For example, four articles give ABOUT, ABOUT, ABOUT, ABOUT_LAST, and a single
                // article is ABOUT_LAST by itself.
                if (index == dataBean.getData().size() - 1) {
                    items.add(new ListItem(dataBean.getData().get(index), TYPE_ABOUT_LAST));
                } else {
                    items.add(new ListItem(dataBean.getData().get(index), TYPE_ABOUT));
                }
            }
        }

        return items;
    }

    // 根据专题详情bean获取其page：1 后面数据源

    /**
     * @param subjectDetailBean 专题详情bean
     */
    public static List<ListItem> buildSubjectDetailItems(SubjectDetailBean subjectDetailBean) {

        // Null input gives an empty list rather than null.
        if (subjectDetailBean == null) {
            return new ArrayList<>();
        }

        //创建回复文章List
        List<ListItem> items = new ArrayList<>();

        //从壳中取出文章列表
        SubjectDetailBean.EntityObject entityObject = subjectDetailBean.getEntityObject();
        // The header row is added only when the entity object is present. The article rows still
        // follow, so without it the list starts with an article.
        if (entityObject != null)
            items.add(new ListItem(subjectDetailBean.getEntityObject(), TYPE_MAIN));

        if (subjectDetailBean.getData() != null && subjectDetailBean.getData().size() > 0) {

            //保存所有文章
            for (int index = 0; index < subjectDetailBean.getData().size(); index++) {
                // The last article is tagged the same way as in buildSubArticleItems, so the first
                // page also ends with a more button.
                if (index == subjectDetailBean.getData().size() - 1) {
                    items.add(new ListItem(subjectDetailBean.getData().get(index), TYPE_ABOUT_LAST));
                } else {
                    items.add(new ListItem(subjectDetailBean.getData().get(index), TYPE_ABOUT));
                }
            }
        }

        return items;
    }

    //adapter构造方法
    public SubjectDetailAdapter(Context context, List<ListItem> items, String userId) {

        this.context = context;
        this.userId = userId;
        // Copies the rows into the adapter's own list, so later adds or removals on the caller's
        // list do not reach this adapter. The ListItem objects themselves are shared.
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();

        // Built once and reused by every displayImage call in the bindings below. Loading, empty
        // and failed URIs all show the same placeholder.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_80_60)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_80_60)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();//设置图片解码配置
    }

    /**
     * Changes which replies show a delete button and which like set is consulted. It triggers no
     * refresh, so only rows bound after the call reflect it.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type tag stored in the row, which is the value onCreateViewHolder switches
        // on to pick a layout.
        return ListItem.getItemType(items.get(position));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // 根据条目类型绑定相应数据

    /**
     * @param holder   ViewHolder实体
     * @param position 列表中的索引
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        //获取列表项
        final ListItem listItem = items.get(position);

        //type为0的项
        if (holder instanceof MainViewHolder) {

            // The header stores its entity object in the field so that reply rows can show its
            // comment count.
            MainViewHolder viewHolder = (MainViewHolder) holder;
            entityObject = (SubjectDetailBean.EntityObject) listItem.getData();
            // An empty or null URL shows a fixed large placeholder instead of calling the image
            // loader.
            if (TextUtils.isEmpty(entityObject.getImageUrl())) {
                viewHolder.imageView.setImageResource(R.drawable.default_320_250);
            } else {
                imageLoader.displayImage(entityObject.getImageUrl(), viewHolder.imageView, imageOptions);
            }
            viewHolder.headView.setText(entityObject.getHeaddesc());

            // Rebuilds keys from scratch: a fixed first keyword, then the key list split on single
            // spaces. For example, the key list "a b" gives three chips, and chip 0 is the fixed
            // one.
            keys = new ArrayList<>();
            keys.add("最新报道");
            if (entityObject.getKeyList() != null)
                keys.addAll(Arrays.asList(entityObject.getKeyList().split(" ")));

            // Old chips are removed first. Holders are reused, so adding again would duplicate
            // them.
            viewHolder.keysLayout.removeAllViews();
            for (int i = 0; i < keys.size(); i++) {
                // Inflated with no parent, so the layout params on the chip layout's root are not
                // applied.
                View view = inflater.inflate(R.layout.subject_key_item, null, false);
                TextView textView = (TextView) view.findViewById(R.id.key_name);
                textView.setText(keys.get(i));

                // The chip at selectedIndex is highlighted and remembered as selectedView. That is
                // how the highlight comes back after a rebind.
                if (i == selectedIndex) {
                    selectedView = view;
                    view.setSelected(true);
                }

                // The tag holds the chip's index, which the click handler reads back.
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the chip that is already selected does nothing. Otherwise the
                        // old chip is cleared, the index and view move to the tapped chip, and the
                        // listener gets its keyword text.
                        if (v.getTag() == null || (int) v.getTag() == selectedIndex) {
                            return;
                        }
                        selectedView.setSelected(false);
                        selectedIndex = (int) v.getTag();
                        selectedView = v;
                        v.setSelected(true);
                        if (listener != null) {
                            listener.onKeywordSelected(keys.get(selectedIndex));
                        }
                    }
                });

                viewHolder.keysLayout.addView(view);
            }
        }

        //相关文章项
        if (holder instanceof AboutViewHolder) {

            // Article rows can carry either the first-page bean or a paged bean. Both branches
            // bind the same views the same way.
            AboutViewHolder vh = (AboutViewHolder) holder;

            //文章壳元素
            if (listItem.getData() instanceof SubjectDetailBean.Data) {// 内容外壳
                final SubjectDetailBean.Data data = (SubjectDetailBean.Data) listItem.getData();
                vh.titleView.setText(data.getTitle());
                vh.fromView.setText(data.getFrom());
                vh.pubTimeView.setText(DateUtils.formatIsoRelative(data.getPubTime()));
                vh.cmtNumView.setText(data.getCmtNum() + "评");
                // Visibility is reset to VISIBLE first, because a reused holder may have hidden
                // the image for an earlier row that had no URL.
                vh.imageView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(data.getImageUrl())) {
                    vh.imageView.setVisibility(View.GONE);
                } else {
                    imageLoader.displayImage(data.getImageUrl(), vh.imageView, imageOptions);
                }

                //点击事件
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onArticleClick(data.getId());
                        }
                    }
                });

                // showMore is fixed when the holder is created and is true only for
                // TYPE_ABOUT_LAST, so only the last article shows the more button.
                vh.moreLayout.setVisibility(vh.showMore ? View.VISIBLE : View.GONE);
                vh.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Passes the selected keyword, so keys must have been filled by a
                            // header bind before this tap.
                            listener.onMoreClick(keys.get(selectedIndex));
                        }
                    }
                });
                //分页外壳
            } else if (listItem.getData() instanceof SubArticleListBean.Data) {
                // Binds a paged article bean exactly like the first-page bean above.
                final SubArticleListBean.Data data = (SubArticleListBean.Data) listItem.getData();
                vh.titleView.setText(data.getTitle());
                vh.fromView.setText(data.getFrom());
                vh.pubTimeView.setText(DateUtils.formatIsoRelative(data.getPubTime()));
                vh.cmtNumView.setText(data.getCmtNum() + "评");
                vh.imageView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(data.getImageUrl())) {
                    vh.imageView.setVisibility(View.GONE);
                } else {
                    imageLoader.displayImage(data.getImageUrl(), vh.imageView, imageOptions);
                }

                //点击事件
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onArticleClick(data.getId());
                        }
                    }
                });

                vh.moreLayout.setVisibility(vh.showMore ? View.VISIBLE : View.GONE);
                vh.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMoreClick(keys.get(selectedIndex));
                        }
                    }
                });
            }
        }

        //评论UI
        if (holder instanceof ReplyViewHolder) {

            //评论项
            final ReplyViewHolder viewHolder = (ReplyViewHolder) holder;
            // Cast to a reply bean for all three reply types, including the footer row, which
            // carries the first reply.
            final ReplyListBean.DataBean reply = (ReplyListBean.DataBean) listItem.getData();

            //recyclerViewdeItem中的viewHolder设置
            if (viewHolder.isFirst) {
                // The holder flags decide which parts show. The first row adds the count header
                // above its content, the footer shows only the more strip, and other rows show
                // only the content.
                viewHolder.firstLayout.setVisibility(View.VISIBLE);
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                viewHolder.toastLayout.setVisibility(View.GONE);
            } else if (viewHolder.isLast) {
                //添加Item评论最后一项
                viewHolder.firstLayout.setVisibility(View.GONE);
                viewHolder.contentLayout.setVisibility(View.GONE);
                viewHolder.toastLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.firstLayout.setVisibility(View.GONE);
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                viewHolder.toastLayout.setVisibility(View.GONE);
            }

            //最后一项的提示点击事件
            viewHolder.toastLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onListMore();
                    }

                }
            });

            // The count comes from the header's entity object, or is 0 if no header has bound yet.
            viewHolder.numView.setText("全部评论 (" + (entityObject != null ? entityObject.getCmtNum() : 0) + ")");
            imageLoader.displayImage(reply.getFace(), viewHolder.headView, imageOptions);
            viewHolder.nameView.setText(reply.getName());
            // Like counts are written as plain decimal text, because the like handlers parse them
            // back to increment them.
            viewHolder.zanNumView.setText(String.valueOf(reply.getUp()));
            viewHolder.childNumView.setText(String.valueOf(reply.getReplyNum()));
            viewHolder.timeView.setText(DateUtils.formatRelativeDateTime(reply.getTime()));
            viewHolder.contentView.setText(reply.getContent());

            //如果是本人发表的评论，显示删除文字
            if (reply.getUserid().equals(userId)) {
                // Delete shows only when the reply's user id equals userId. equals(null) is false,
                // so with no user set no delete button appears.
                viewHolder.deleteView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteView.setVisibility(View.GONE);
            }

            //删除按钮点击事件
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyDelete(reply);
                    }
                }
            });


            // A like tap parses the shown text and writes it back plus one at once, so "7" becomes
            // "8". This happens before the listener is even checked.
            viewHolder.zanNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //当前点击的点赞按钮
                    TextView selectedView = (TextView) v;
                    int zanNum = Integer.parseInt(selectedView.getText().toString());
                    String zanStr = String.valueOf(zanNum + 1);

                    //更改点赞数目
                    selectedView.setText(zanStr);

                    // The callback, the pressed icon, disabling both views and recording the id
                    // all need a listener. The last three also need a non-empty userId, so an
                    // anonymous tap can be repeated.
                    if (listener != null) {
                        listener.onZanClick(reply.getId());

                        //设置图片
                        if (!TextUtils.isEmpty(userId)) {
                            viewHolder.zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                            viewHolder.zanTagView.setEnabled(false);
                            viewHolder.zanNumView.setEnabled(false);
                            // Records the reply id as a string in the store opened for this user.
                            // The bind code below reads it back to keep the row in the liked
                            // state.
                            GoodSetStore.getInstance().open(userId).add("" + reply.getId());
                        }
                    }
                }
            });

            //设置点赞标签
            viewHolder.zanTagView.setImageResource(R.drawable.btn_zan_mid_normal);
            // Reset to the unliked look before the store is checked, because a reused holder may
            // still show the pressed state from another reply.
            viewHolder.zanTagView.setEnabled(true);
            viewHolder.zanNumView.setEnabled(true);
            // Restores the liked state from the store. With an empty userId nothing is looked up
            // and the row stays likeable.
            if (!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains("" + reply.getId())) {
                viewHolder.zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                viewHolder.zanTagView.setEnabled(false);
                viewHolder.zanNumView.setEnabled(false);
            }
            // Tapping the icon does the same as tapping the count. It reads and updates
            // zanNumView, since the icon has no text.
            viewHolder.zanTagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //获取当前点赞数目
                    int zanNum = Integer.parseInt(viewHolder.zanNumView.getText().toString());
                    String zanStr = String.valueOf(zanNum + 1);

                    viewHolder.zanNumView.setText(zanStr);
                    if (listener != null) {
                        listener.onZanClick(reply.getId());

                        //标签按钮图片切换
                        if (!TextUtils.isEmpty(userId)) {
                            viewHolder.zanTagView.setImageResource(R.drawable.btn_zan_mid_press);
                            viewHolder.zanTagView.setEnabled(false);
                            viewHolder.zanNumView.setEnabled(false);
                            GoodSetStore.getInstance().open(userId).add("" + reply.getId());
                        }
                    }
                }
            });

            //评论点击事件
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyClick(reply);
                    }
                }
            });


            //评论点击事件
            viewHolder.childNumView.setOnClickListener(new View.OnClickListener() {
                // The child count and the icon below open the same reply as the content text does.
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyClick(reply);
                    }
                }
            });

            //评论点击事件
            viewHolder.childTagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyClick(reply);
                    }
                }
            });

            //获取二级回复
            final List<ReplyListBean.DataBean.ChildReplyListBean> replyList = reply.getReplyList();

            // With no child replies the nested block is hidden. Otherwise it is cleared and
            // refilled, because a reused holder keeps the views from its last reply.
            if (replyList == null || replyList.size() == 0) {
                viewHolder.childLayout.setVisibility(View.GONE);
            } else {
                viewHolder.childLayout.setVisibility(View.VISIBLE);
                viewHolder.childLayout.removeAllViews();

                int size = replyList.size();

                //如果回复列表size大于两个，只显示前两个
                if (size > 2) {
                    // With more than two children, only the first two rows are built here,
                    // followed by a footer that expands to the full list. For example, 5 children
                    // give two rows and a footer.
                    for (int i = 0; i < 2; i++) {
                        View view = inflater.inflate(R.layout.reply_child_item, null, false);
                        final ReplyListBean.DataBean.ChildReplyListBean child = replyList.get(i);
                        TextView content = (TextView) view.findViewById(R.id.reply_child_content);
                        content.setText(child.getName() + ": " + child.getContent());
                        TextView time = (TextView) view.findViewById(R.id.reply_child_time);
                        time.setText(DateUtils.formatRelativeDateTime(child.getTime()));
                        final TextView zanNum = (TextView) view.findViewById(R.id.reply_child_zan_num);
                        zanNum.setText(String.valueOf(child.getUp()));
                        TextView childNum = (TextView) view.findViewById(R.id.reply_child_child_num);
                        childNum.setText(String.valueOf(child.getReplyNum()));

                        //二级评论删除事件
                        TextView delete = (TextView) view.findViewById(R.id.reply_delete);
                        // Uses the same delete rule as the parent reply. The delete listener is
                        // attached only when the button is visible.
                        if (child.getUserid().equals(userId)) {
                            delete.setVisibility(View.VISIBLE);
                            delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onChildReplyDelete(child);
                                    }
                                }
                            });
                        } else {
                            delete.setVisibility(View.GONE);
                        }

                        viewHolder.childLayout.addView(view);

                        //点赞点击事件
                        final ImageView zanTag = (ImageView) view.findViewById(R.id.reply_child_zan_num_tag);
                        // Child like handlers work like the parent's. They bump the text, call
                        // onZanClick with the child's id, and, when a user is set, switch to
                        // pressed and record the id.
                        zanNum.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView selectedView = (TextView) v;
                                int zanNum = Integer.parseInt(selectedView.getText().toString());
                                String zanStr = String.valueOf(zanNum + 1);
                                selectedView.setText(zanStr);
                                if (listener != null) {
                                    listener.onZanClick(child.getId());

                                    //切换为已点赞状态
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false);
                                        selectedView.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add("" + child.getId());
                                    }
                                }
                            }
                        });
                        zanTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The icon handler reads and updates the count view of the same
                                // child row, not the icon.
                                TextView selectedView = zanNum;
                                int zanNum = Integer.parseInt(selectedView.getText().toString());
                                String zanStr = String.valueOf(zanNum + 1);
                                selectedView.setText(zanStr);
                                if (listener != null) {
                                    listener.onZanClick(child.getId());

                                    //切换为已点赞状态
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false);
                                        selectedView.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add("" + child.getId());
                                    }
                                }
                            }
                        });

                        //已点赞过则设置为已点赞状态
                        if (!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains("" + child.getId())) {
                            // Unlike the parent row, there is no reset to the unliked look here,
                            // because each child view is newly inflated.
                            zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            zanTag.setEnabled(false);
                            zanNum.setEnabled(false);
                        }


                    }
                    // The footer after the two preview rows. Its label includes the full child
                    // count, so 5 children give a label with 5.
                    View view = inflater.inflate(R.layout.reply_child_last_item, null, false);
                    TextView content = (TextView) view.findViewById(R.id.content);
                    //点击后显示全部二级回复
                    content.setText("全部" + size + "条显示");
                    content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //将Items中的全部二级评论添加进去
                            viewHolder.childLayout.removeAllViews();
                            // Expanding clears the preview rows and the footer, then builds one
                            // row per child with the same bindings. The footer stays gone until
                            // the row is bound again, and then the two-row preview returns.
                            for (final ReplyListBean.DataBean.ChildReplyListBean child : replyList) {
                                View view = inflater.inflate(R.layout.reply_child_item, null, false);
                                TextView content = (TextView) view.findViewById(R.id.reply_child_content);
                                content.setText(child.getName() + ": " + child.getContent());
                                TextView time = (TextView) view.findViewById(R.id.reply_child_time);
                                time.setText(DateUtils.formatRelativeDateTime(child.getTime()));

                                //设置点赞数目
                                final TextView zanNum = (TextView) view.findViewById(R.id.reply_child_zan_num);
                                zanNum.setText(String.valueOf(child.getUp()));
                                TextView childNum = (TextView) view.findViewById(R.id.reply_child_child_num);
                                childNum.setText(String.valueOf(child.getReplyNum()));

                                //二级评论是否是本人发布
                                TextView delete = (TextView) view.findViewById(R.id.reply_delete);
                                if (child.getUserid().equals(userId)) {
                                    delete.setVisibility(View.VISIBLE);
                                    delete.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onChildReplyDelete(child);
                                            }
                                        }
                                    });
                                } else {
                                    delete.setVisibility(View.GONE);
                                }
                                viewHolder.childLayout.addView(view);

                                //点赞标签
                                final ImageView zanTag = (ImageView) view.findViewById(R.id.reply_child_zan_num_tag);

                                //监听设置点赞自增
                                zanNum.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        TextView selectedView = zanNum;
                                        int zanCount = Integer.parseInt(selectedView.getText().toString());
                                        String zanStr = String.valueOf(zanCount + 1);
                                        selectedView.setText(zanStr);
                                        if (listener != null) {
                                            listener.onZanClick(child.getId());
                                            if (!TextUtils.isEmpty(userId)) {
                                                //切换图片
                                                zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                                zanTag.setEnabled(false);
                                                zanNum.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add("" + child.getId());
                                            }
                                        }
                                    }
                                });

                                //监听设置标签自增
                                zanTag.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        TextView selectedView = zanNum;
                                        int zanCount = Integer.parseInt(selectedView.getText().toString());
                                        String zanStr = String.valueOf(zanCount + 1);
                                        selectedView.setText(zanStr);
                                        if (listener != null) {
                                            listener.onZanClick(child.getId());
                                            if (!TextUtils.isEmpty(userId)) {
                                                zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                                zanTag.setEnabled(false);
                                                zanNum.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add("" + child.getId());
                                            }
                                        }
                                    }
                                });

                                //本地添加了该child的ID 切换图片
                                if (!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains("" + child.getId())) {
                                    zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                    zanTag.setEnabled(false);
                                    zanNum.setEnabled(false);
                                }
                            }
                        }
                    });
                    // Adds the footer after both preview rows.
                    viewHolder.childLayout.addView(view);
                } else {

                    //如果二级回复列表小于等于两条，全部添加进去
                    for (final ReplyListBean.DataBean.ChildReplyListBean child : replyList) {
                        // With one or two children, every child gets a row and there is no footer.
                        View view = inflater.inflate(R.layout.reply_child_item, null, false);
                        TextView content = (TextView) view.findViewById(R.id.reply_child_content);
                        content.setText(child.getName() + ": " + child.getContent());
                        TextView time = (TextView) view.findViewById(R.id.reply_child_time);
                        time.setText(DateUtils.formatRelativeDateTime(child.getTime()));

                        //设置点赞数目
                        final TextView zanNum = (TextView) view.findViewById(R.id.reply_child_zan_num);
                        zanNum.setText(String.valueOf(child.getUp()));
                        TextView childNum = (TextView) view.findViewById(R.id.reply_child_child_num);
                        childNum.setText(String.valueOf(child.getReplyNum()));

                        //是否是本人发表的评论
                        TextView delete = (TextView) view.findViewById(R.id.reply_delete);
                        if (child.getUserid().equals(userId)) {
                            delete.setVisibility(View.VISIBLE);
                            delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onChildReplyDelete(child);
                                    }
                                }
                            });
                        } else {
                            delete.setVisibility(View.GONE);
                        }

                        //添加二级评论到item中
                        viewHolder.childLayout.addView(view);


                        //点赞标签
                        final ImageView zanTag = (ImageView) view.findViewById(R.id.reply_child_zan_num_tag);

                        //监听设置点赞自增
                        zanNum.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView selectedView = (TextView) v;
                                int zanNum = Integer.parseInt(selectedView.getText().toString());
                                String zanStr = String.valueOf(zanNum + 1);
                                selectedView.setText(zanStr);


                                if (listener != null) {
                                    listener.onZanClick(child.getId());
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false);
                                        selectedView.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add("" + child.getId());
                                    }
                                }
                            }
                        });


                        //监听设置标签自增
                        zanTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView selectedView = zanNum;
                                int zanNum = Integer.parseInt(selectedView.getText().toString());
                                String zanStr = String.valueOf(zanNum + 1);
                                selectedView.setText(zanStr);


                                if (listener != null) {
                                    listener.onZanClick(child.getId());
                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false);
                                        selectedView.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add("" + child.getId());
                                    }
                                }
                            }
                        });


                        // Newly inflated rows need no reset before the stored liked state is
                        // applied.
                        if (!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains("" + child.getId())) {
                            zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            zanTag.setEnabled(false);
                            zanNum.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Three layouts serve six types, and the flags passed to each holder tell the variants
        // apart. A type that matches none of the constants returns null.
        if (viewType == TYPE_MAIN) {
            View view = inflater.inflate(R.layout.subject_detail_main_mode, parent, false);
            return new MainViewHolder(view);
        } else if (viewType == TYPE_ABOUT) {
            View aboutView = inflater.inflate(R.layout.subject_detail_about_mode, parent, false);
            return new AboutViewHolder(aboutView, false);
        } else if (viewType == TYPE_ABOUT_LAST) {
            View view = inflater.inflate(R.layout.subject_detail_about_mode, parent, false);
            return new AboutViewHolder(view, true);
        } else if (viewType == TYPE_REPLY) {
            View view = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            return new ReplyViewHolder(view, false, false);
        } else if (viewType == TYPE_REPLY_FIRST) {
            View view = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            return new ReplyViewHolder(view, true, false);
        } else if (viewType == TYPE_REPLY_LAST) {
            View view = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            return new ReplyViewHolder(view, false, true);
        }
        return null;
    }


    /**
     * Splices one page of article rows into the list. Page 1 replaces all existing articles, and
     * later pages insert at a position computed from the page number.
     */
    public void addPage(List<ListItem> subjectDetailBeanList, int page) {

        // A null or empty page leaves the list as it is and skips the redraw.
        if (subjectDetailBeanList == null || subjectDetailBeanList.size() == 0) {
            return;
        }

        // Takes a snapshot of the rows, clears the live list, then rebuilds it by walking the
        // snapshot, so insertions never shift the walk.
        List<ListItem> oldItems = new ArrayList<>();
        oldItems.addAll(items);
        items.clear();

        for (int i = 0; i < oldItems.size(); i++) {

            //第一页时移除原有文章项，否则将原最后一项改为普通文章项
            if (page == 1) {
                // Page 1 drops every existing article row and keeps the header and the replies.
                ListItem listItem = oldItems.get(i);
                if (listItem.getType() != TYPE_ABOUT_LAST && listItem.getType() != TYPE_ABOUT) {
                    items.add(listItem);
                }
            } else {
                ListItem listItem = oldItems.get(i);
                // Later pages turn the old last article into a plain one, so that the new page's
                // own last row carries the more button.
                if (listItem.getType() == TYPE_ABOUT_LAST) {
                    listItem.setType(TYPE_ABOUT);
                }
                items.add(listItem);
            }

            //第一页插入到第一项之后，其余页按每页6项的位置插入
            if (page == 1) {
                // Page 1 rows go right after the snapshot's first row, which is normally the
                // header. With an empty snapshot nothing is inserted.
                if (i == 0) {
                    items.addAll(subjectDetailBeanList);
                }
            } else {

                // Later pages go after snapshot index (page - 1) * 6. For example, page 2 inserts
                // after index 6, which is the sixth article when a header is at 0 and each page
                // has 6 articles. A snapshot with no such index gets no insertion.
                if (i == (page - 1) * 6) {
                    items.addAll(subjectDetailBeanList);
                }
            }

        }
        // Redraws everything, because positions shift by an amount a range notification would have
        // to compute.
        notifyDataSetChanged();
    }

    //覆盖List
    public void replaceItems(List<ListItem> list, boolean clear) {

        // With clear set, every row is dropped first, so the loop below keeps nothing and only the
        // new list remains.
        if (clear) {
            items.clear();
        }

        // Takes a snapshot and keeps every non-reply row in order, so the header and articles
        // survive a reply refresh.
        List<ListItem> oldItems = new ArrayList<>();
        oldItems.addAll(items);
        items.clear();

        //移除原有评论项
        for (ListItem listItem : oldItems) {
            // First and normal reply rows are removed, and so is an existing TYPE_REPLY_LAST
            // footer.
            if (listItem.getType() == TYPE_REPLY_FIRST || listItem.getType() == TYPE_REPLY
                    || listItem.getType() == TYPE_REPLY_LAST) {
                continue;
            } else {
                items.add(listItem);
            }
        }
        // New rows always go at the end.
        items.addAll(list);
        // Redraws the whole list, since the number of removed reply rows is not tracked.
        notifyDataSetChanged();
    }

    //文章项中ViewHolder
    public static class AboutViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView fromView;
        public TextView pubTimeView;
        public TextView cmtNumView;
        public FrameLayout moreLayout;
        public RoundedImageView imageView;
        public ImageView moreView;
        public boolean showMore;

        /**
         * Looks up the views once so that binds can reuse them. showMore is read on every bind to
         * show or hide the more button.
         */
        public AboutViewHolder(View itemView, boolean showMore) {

            super(itemView);
            this.showMore = showMore;
            titleView = (TextView) itemView.findViewById(R.id.about_title);
            fromView = (TextView) itemView.findViewById(R.id.about_from);
            pubTimeView = (TextView) itemView.findViewById(R.id.about_pub_time);
            cmtNumView = (TextView) itemView.findViewById(R.id.about_cmt_num);
            imageView = (RoundedImageView) itemView.findViewById(R.id.about_image_url);
            moreLayout = (FrameLayout) itemView.findViewById(R.id.more_layout);
            moreView = (ImageView) itemView.findViewById(R.id.more);
        }
    }

    //评论项中的ViewHolder
    public static class ReplyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout firstLayout;
        public TextView numView;
        public CircularImageView headView;
        public TextView nameView;
        public TextView zanNumView;
        public TextView childNumView;
        public ImageView zanTagView;
        public ImageView childTagView;
        public TextView timeView;
        public TextView contentView;
        public TextView deleteView;
        /**
         * Set from the view type when the holder is created and never changed, so a holder stays a
         * first, footer or plain reply row across rebinds.
         */
        public boolean isFirst;
        public boolean isLast;
        public LinearLayout childLayout;
        public LinearLayout toastLayout;
        public LinearLayout contentLayout;

        public ReplyViewHolder(View itemView, boolean isFirst, boolean isLast) {
            super(itemView);
            this.isFirst = isFirst;
            this.isLast = isLast;
            firstLayout = (LinearLayout) itemView.findViewById(R.id.reply_first);
            numView = (TextView) itemView.findViewById(R.id.reply_num);
            headView = (CircularImageView) itemView.findViewById(R.id.reply_head);
            nameView = (TextView) itemView.findViewById(R.id.reply_name);
            zanNumView = (TextView) itemView.findViewById(R.id.reply_zan_num);
            childNumView = (TextView) itemView.findViewById(R.id.reply_child_num);
            zanTagView = (ImageView) itemView.findViewById(R.id.reply_zan_num_tag);
            childTagView = (ImageView) itemView.findViewById(R.id.reply_child_num_tag);
            timeView = (TextView) itemView.findViewById(R.id.reply_time);
            contentView = (TextView) itemView.findViewById(R.id.reply_content);
            deleteView = (TextView) itemView.findViewById(R.id.reply_delete);
            childLayout = (LinearLayout) itemView.findViewById(R.id.reply_child);
            toastLayout = (LinearLayout) itemView.findViewById(R.id.reply_toast);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.reply_content_layout);
        }
    }

    //header中的头布局
    public static class MainViewHolder extends RecyclerView.ViewHolder {

        /**
         * Header views. keysLayout is emptied and refilled with chips on every bind.
         */
        public ImageView imageView;
        public TextView headView;
        public LinearLayout keysLayout;

        public MainViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.main_img);
            headView = (TextView) itemView.findViewById(R.id.main_head);
            keysLayout = (LinearLayout) itemView.findViewById(R.id.subject_keys);
        }
    }

    //recy中的元素
    public static class ListItem {
        /**
         * data is an untyped bean that onBindViewHolder casts according to the holder type. type
         * must be one of the TYPE constants, or onCreateViewHolder returns null.
         */
        private Object data;
        private int type;

        public ListItem(Object data, int type) {
            this.data = data;
            this.type = type;
        }

        /**
         * Static accessor used by getItemViewType. It returns the same value as getType.
         */
        public static int getItemType(ListItem item) {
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

        /**
         * Changing the type changes which holder the row gets on its next bind. addPage uses this
         * to turn the old last article into a plain one.
         */
        public void setType(int type) {
            this.type = type;
        }
    }

}
