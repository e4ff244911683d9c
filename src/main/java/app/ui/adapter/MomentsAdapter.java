/*
 * Shows a feed of moments in a RecyclerView, with avatar, name, time, title, text, images, reply
 * lines, and like and reply counts. The adapter keeps its own copy of the moments. It binds each
 * row from that copy and checks the local database through AppGlobals.dbUtils to show whether the
 * current user has liked the moment. Taps on the title or detail button go to
 * OnMomentActionListener, and image taps open PhotoViewActivity. A like tap updates the row, tells
 * the listener and records the like locally, so a later tap on the same moment does not report it
 * again.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.beldevo.client.R;
import com.beldevo.client.activity.PhotoViewActivity;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.MomentListBean;
import com.beldevo.client.revision2020.entity.LocalGood;
import com.beldevo.client.view.MomentsImageLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.base.AppGlobals;
import app.util.HtmlTextUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MomentsAdapter extends RecyclerView.Adapter<MomentsAdapter.MomentViewHolder> {
    private Context context;
    private List<MomentListBean.DataBean> moments = new ArrayList<>();
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * May be null; then like icons show unliked and like taps are ignored. Click handlers read
     * this field when tapped, so setUser changes taps at once but changes icons only on the next
     * bind.
     */
    private User user;
    private OnMomentActionListener listener;

    public MomentsAdapter(Context context, User user, List<MomentListBean.DataBean> moments) {
        this.context = context;
        this.moments.addAll(moments);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();

        this.user = user;

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_80_60) // 设置图片Uri为空的时候显示的图片
                .showImageOnFail(R.drawable.default_80_60) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ARGB_4444) // 设置图片以如何的编码方式显示
                .build();
    }

    public static interface OnMomentActionListener {
        void onMomentClick(MomentListBean.DataBean moment);
        void onMomentLike(MomentListBean.DataBean moment);
    }

    public static class MomentViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView avatar;
        public TextView nickname;
        public TextView time;
        public TextView title;
        public TextView subContent;
        public MomentsImageLayout imageLayout;
        public TextView detailButton;
        public TextView likeCount;
        public TextView replyCount;
        public ImageView likeIcon;
        public LinearLayout replyContainer;

        public MomentViewHolder(View itemView) {
            super(itemView);

            avatar = (CircularImageView) itemView.findViewById(R.id.head);
            nickname = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            title = (TextView) itemView.findViewById(R.id.title);
            subContent = (TextView) itemView.findViewById(R.id.subcontent);
            imageLayout = (MomentsImageLayout) itemView.findViewById(R.id.image_layout);
            detailButton = (TextView) itemView.findViewById(R.id.go_detail);
            likeCount = (TextView) itemView.findViewById(R.id.zan_num);
            likeIcon = (ImageView) itemView.findViewById(R.id.zan_num_tag);
            replyCount = (TextView) itemView.findViewById(R.id.reply_num);
            replyContainer = (LinearLayout) itemView.findViewById(R.id.reply_child);

        }
    }

    @Override
    public void onBindViewHolder(MomentViewHolder holder, int position) {
        final MomentListBean.DataBean moment = moments.get(position);

        // An empty avatar URL skips loading and shows the empty-URI image instead, so a recycled
        // holder does not keep the previous row's avatar.
        if (!TextUtils.isEmpty(moment.getFace())) {
            imageLoader.displayImage(moment.getFace(), holder.avatar, displayOptions);
        } else {
            imageLoader.displayImage(null, holder.avatar, displayOptions);
        }
        // An empty or null nickname shows "未知".
        holder.nickname.setText(TextUtils.isEmpty(moment.getNetname()) ? "未知":moment.getNetname());
        holder.time.setText(moment.getAddtime());
        holder.title.setText(moment.getTitle());
        holder.subContent.setText(moment.getSubcontent());
        // Counts are shown as plain integer text. The like handlers later parse this text back, so
        // "12" becomes "13" after a like.
        holder.likeCount.setText(moment.getZannum() + "");
        holder.replyCount.setText(moment.getCommentnum() + "");

        // The title and the detail button both report the same moment to onMomentClick.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMomentClick(moment);
                }
            }
        });

        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMomentClick(moment);
                }
            }
        });

        // A null or empty comment list hides the reply area.
        if (moment.getComments() == null || moment.getComments().size() == 0) {
            holder.replyContainer.setVisibility(View.GONE);
        } else {

            holder.replyContainer.setVisibility(View.VISIBLE);

            // Cleared before adding, because a reused holder still holds the previous moment's
            // reply views.
            holder.replyContainer.removeAllViews();
            for (MomentListBean.DataBean.ReplyBean reply: moment.getComments()) {
                View v = inflater.inflate(R.layout.moment_reply_item, null, false);
                final TextView content = (TextView) v.findViewById(R.id.content);
                // Colours the name and the colon, e.g. name "Li" gives "Li:text" coloured over
                // characters 0 to 3. A missing reply name is shown as "未知".
                final String replyName = TextUtils.isEmpty(reply.getNetname()) ? "未知" : reply.getNetname();
                content.setText(HtmlTextUtils.makeColored(replyName + ":" + reply.getContent(),
                        "#2E2E2E", 0, replyName.length() + 1));

                holder.replyContainer.addView(v);
            }

        }

        // Null or an empty string hides images, and "a,b" gives two URLs.
        if (TextUtils.isEmpty(moment.getPics())) {
            holder.imageLayout.setVisibility(View.GONE);
        } else {
            holder.imageLayout.setVisibility(View.VISIBLE);

            // Arrays.asList returns a fixed-size view, so the URLs are copied into an ArrayList
            // before they are handed to the layout.
            final List<String> images = new ArrayList<>();
            images.addAll(Arrays.asList(moment.getPics().split(",")));

            holder.imageLayout.setIsShowAll(false);
            holder.imageLayout.setUrlList(images);
            // Opens the photo viewer with all URLs joined into one string, plus the index of the
            // tapped image.
            holder.imageLayout.setListener(new MomentsImageLayout.OnImageClickListener() {
                @Override
                public void onImageClick(int position, String url, List<String> urlList) {
                    Intent intent = new Intent(context, PhotoViewActivity.class);
                    intent.putExtra("image_urls", StringUtils.join(urlList));
                    intent.putExtra("image_index", position);
                    context.startActivity(intent);
                }
            });
        }

        // A stored LocalGood matching this moment id, this user id and data type 3 marks the
        // moment as liked. A lookup error leaves it null, so the icon shows unliked.
        if (user != null) {
            LocalGood localGood = null;
            try {
                localGood = AppGlobals.dbUtils.findFirst(Selector.from(LocalGood.class).where("dataId", "=", moment.getId()).and("userId", "=", user.getUserid()).and("dataType", "=", 3));
            } catch (DbException e) {
                e.printStackTrace();
            }

            holder.likeIcon.setImageResource(localGood == null ? R.drawable.btn_zan_mid_normal : R.drawable.btn_zan_mid_press);
        } else {
            holder.likeIcon.setImageResource(R.drawable.btn_zan_mid_normal);
        }

        // Repeats the lookup at tap time rather than trusting the icon. With no stored like, it
        // shows the pressed icon, adds one to the displayed count, tells the listener and saves a
        // LocalGood. Once that record is saved, a second tap finds it and changes nothing. A
        // failed save is only printed.
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    return;
                }

                LocalGood localGood = null;
                try {
                    localGood = AppGlobals.dbUtils.findFirst(Selector.from(LocalGood.class).where("dataId", "=", moment.getId()).and("userId", "=", user.getUserid()).and("dataType", "=", 3));
                } catch (DbException e) {
                    e.printStackTrace();
                }

                holder.likeIcon.setImageResource(localGood == null ? R.drawable.btn_zan_mid_normal : R.drawable.btn_zan_mid_press);
                if (localGood == null) {
                    holder.likeIcon.setImageResource(R.drawable.btn_zan_mid_press);
                    holder.likeCount.setText("" + (Integer.parseInt(holder.likeCount.getText().toString()) + 1));
                    if (listener != null) {
                        listener.onMomentLike(moment);
                    }

                    try {
                        AppGlobals.dbUtils.save(new LocalGood(moment.getId(), 3, user.getUserid()));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The count text runs the same like logic as the icon, so tapping either one likes the
        // moment once.
        holder.likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    return;
                }

                LocalGood localGood = null;
                try {
                    localGood = AppGlobals.dbUtils.findFirst(Selector.from(LocalGood.class).where("dataId", "=", moment.getId()).and("userId", "=", user.getUserid()).and("dataType", "=", 3));
                } catch (DbException e) {
                    e.printStackTrace();
                }

                holder.likeIcon.setImageResource(localGood == null ? R.drawable.btn_zan_mid_normal : R.drawable.btn_zan_mid_press);
                if (localGood == null) {
                    holder.likeIcon.setImageResource(R.drawable.btn_zan_mid_press);
                    holder.likeCount.setText("" + (Integer.parseInt(holder.likeCount.getText().toString()) + 1));
                    if (listener != null) {
                        listener.onMomentLike(moment);
                    }

                    try {
                        AppGlobals.dbUtils.save(new LocalGood(moment.getId(), 3, user.getUserid()));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public MomentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.moments_item_layout, parent, false);
        return new MomentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return moments.size();
    }

    public void setListener(OnMomentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Does not rebind. Icons already shown keep the like state looked up for the previous user.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * clear true replaces the moments and false appends them. Either way every row is then
     * rebound.
     */
    public void updateMoments(List<MomentListBean.DataBean> moments, boolean clear) {
        if (clear) {
            this.moments.clear();
        }

        this.moments.addAll(moments);
        notifyDataSetChanged();
    }
}
