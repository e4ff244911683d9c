/*
 * Stand-in for AliyunRecyclerViewAdapter from Aliyun's list player demo module
 * (com.aliyun.player.aliyunlistplayer), which Maven Central does not serve. One full-height page per
 * video: its title and introduction, a note that the video cannot be played here (the stand-in plays
 * nothing), and the buttons that call the VideoListPlayerListener: back, comment, collect (the view is
 * passed on, the caller toggles its selected state), share and full screen.
 */
package com.aliyun.player.aliyunlistplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.player.aliyunplayerbase.bean.AliyunVideoListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps its own copy of the items. setData replaces them and redraws every page, while
 * addMoreData appends and announces only the new range. Each bind resets the collect button to
 * unselected, so a selection the caller makes lasts only until that page is bound again.
 */
public class AliyunRecyclerViewAdapter extends RecyclerView.Adapter<AliyunRecyclerViewAdapter.PageHolder> {

    public interface VideoListPlayerListener {
        void onClickBack();

        void onClickComment(int position);

        void onClickHouse(int position, View view);

        void onClickShare(int position);

        void onFullMode();
    }

    private final Context context;
    private final List<AliyunVideoListBean.VideoDataBean.VideoListBean> items = new ArrayList<>();
    private VideoListPlayerListener listener;

    public AliyunRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void setListener(VideoListPlayerListener listener) {
        this.listener = listener;
    }

    public void setData(List<AliyunVideoListBean.VideoDataBean.VideoListBean> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void addMoreData(List<AliyunVideoListBean.VideoDataBean.VideoListBean> data) {
        int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        AliyunVideoListBean.VideoDataBean.VideoListBean item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.introduce.setText(item.getIntroduce());
        holder.house.setSelected(false);
    }

    public class PageHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView introduce;
        final Button house;

        PageHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout page = (LinearLayout) itemView;
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            page.setBackgroundColor(Color.BLACK);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            title = text(context, page, 18);
            introduce = text(context, page, 14);
            text(context, page, 12).setText("视频无法在此播放");
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.CENTER);
            page.addView(buttons);
            button(context, buttons, "返回").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClickBack();
                }
            });
            button(context, buttons, "评论").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClickComment(getAdapterPosition());
                }
            });
            house = button(context, buttons, "收藏");
            house.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClickHouse(getAdapterPosition(), v);
                }
            });
            button(context, buttons, "分享").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClickShare(getAdapterPosition());
                }
            });
            button(context, buttons, "全屏").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onFullMode();
                }
            });
        }

        private TextView text(Context context, LinearLayout parent, int sp) {
            TextView view = new TextView(context);
            view.setTextColor(Color.WHITE);
            view.setTextSize(sp);
            view.setGravity(Gravity.CENTER);
            parent.addView(view);
            return view;
        }

        private Button button(Context context, LinearLayout parent, String label) {
            Button button = new Button(context);
            button.setText(label);
            parent.addView(button);
            return button;
        }
    }
}
