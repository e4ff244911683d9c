/*
 * Feeds a RecyclerView with a mixed list: an optional banner carousel row followed by video rows,
 * each tagged with a type that selects its layout and holder. A video row shows its cover image
 * until the cover is tapped. That tap creates one AliPlayer, binds it to the row's SurfaceView,
 * and wires completion, error, progress, seek-bar and play/pause handling to that row. The fields
 * player, currentHolder and playingPosition together describe the single playing row, and
 * releasePlayer is where all three are torn down and the row's cover is restored.
 * releaseIfOutOfRange, pausePlayback and clearPlaying let the owning screen stop playback, and row
 * and banner taps reach it through OnVideoActionListener.
 */
package com.beldevo.client.revision2020.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DurationFormatter;
import com.youth.banner.listener.OnBannerListener;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.VideoListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values are the only types onCreateViewHolder builds a holder for, so every ListItem
     * type must be one of them.
     */
    public final static int TYPE_VIDEO = 1;
    public final static int TYPE_BANNER = 0;
    private Context context;
    /**
     * Holds the adapter's own copy of the item references, so later changes to the caller's list
     * are not seen until updateItems is called.
     */
    private List<ListItem> items = new ArrayList<>();
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * Null whenever nothing is playing. A new instance is only created right after releasePlayer,
     * so at most one exists at a time.
     */
    private AliPlayer player;
    /**
     * Set together with playingPosition in the cover click and cleared together in releasePlayer;
     * -1 means no row is playing.
     */
    private VideoViewHolder currentHolder;
    private Handler handler = new Handler();
    private int playingPosition = -1;
    /**
     * A single pending auto-hide task shared by all rows; keeping the reference lets
     * removeCallbacks cancel it before a new one is posted.
     */
    private Runnable hideControlsTask;
    private OnVideoActionListener listener;//视频列表视频操作监听

    public VideoListAdapter(Context context, List<ListItem> items) {
        this.context = context;
        this.items.addAll(items);

        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // Uses the same placeholder for loading, an empty URI and failure, caches on disk but not
        // in memory, and decodes at 2 bytes per pixel instead of the 4 of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444).build();
    }

    /**
     * Pairs an untyped payload with its view type. For TYPE_BANNER the payload is a List of
     * DataBean1 and for TYPE_VIDEO a single DataBean; onBindViewHolder casts by holder class, so a
     * payload that does not match its type fails there with a ClassCastException.
     */
    public static class ListItem {
        private Object data;
        private int type;

        public ListItem(Object data, int type) {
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
     * Puts the whole banner list in one row first, then one row per video. For example, 3 banners
     * and 5 videos give 6 items, with the banner at position 0; a null bean or empty lists give an
     * empty result.
     */
    public static List<ListItem> buildItems(VideoListBean bean) {
        List<ListItem> items = new ArrayList<>();
        if (bean == null) return items;
        if (bean.getData1() != null && bean.getData1().size() > 0) {
            items.add(new ListItem(bean.getData1(), TYPE_BANNER));
        }
        if (bean.getData() != null && bean.getData().size() > 0) {
            for (VideoListBean.DataBean obj : bean.getData()) {
                items.add(new ListItem(obj, TYPE_VIDEO));
            }
        }
        return items;
    }

    /**
     * The callbacks read the player field when they fire, not when they are added, so they always
     * act on the current player and do nothing once it has been released and nulled.
     */
    private void attachSurface(SurfaceView surfaceView) {
        if (surfaceView == null || player == null) {
            return;
        }
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                if (player == null) {
                    return;
                }
                player.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                if (player == null) {
                    return;
                }
                player.redraw();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (player == null) {
                    return;
                }
                player.setDisplay(null);
            }
        });
    }

    /**
     * Stops and releases the native player before dropping the reference, then puts the playing
     * row back to cover mode. It can be called when nothing is playing, because each step checks
     * for null.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (currentHolder != null) {
            currentHolder.coverLayout.setVisibility(View.VISIBLE);
            currentHolder.playLayout.setVisibility(View.GONE);
            currentHolder.surfaceView.setVisibility(View.GONE);
            currentHolder = null;
        }
        playingPosition = -1;
    }

    /**
     * Only pauses; the player and row stay bound so playback can continue. Tag 1 marks the paused
     * state that the stop button's click handler reads.
     */
    public void pausePlayback() {
        if (player != null) player.pause();
        if (currentHolder != null) {
            currentHolder.stopButton.setImageResource(R.drawable.btn_play_mid_normal);
            currentHolder.stopButton.setTag(1);
        }
    }

    /**
     * Each listener captures this row's holder, so progress and duration are written to the row
     * that started playback even if the list scrolls.
     */
    private void attachPlayerCallbacks(final VideoViewHolder holder) {
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                Toast.makeText(context, "播放完成", Toast.LENGTH_SHORT).show();
            }
        });

        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Toast.makeText(context, "播放错误:" + errorInfo.getMsg(), Toast.LENGTH_SHORT).show();
            }
        });
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Fills the total-time label once the media is prepared and its duration is known.
                int duration = player.getMediaInfo().getDuration();
                holder.totalTime.setText(DurationFormatter.formatDuration(duration));
            }
        });
        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    holder.currentTime.setText(DurationFormatter.formatDuration(infoBean.getExtraValue()));
                    // Maps the position to a 0–100 percentage of the duration; for example, a
                    // position of 30000 in a duration of 120000 gives 25.
                    holder.seekBar.setProgress((int) ((float) infoBean.getExtraValue() / player.getMediaInfo().getDuration() * 100));
                }
            }
        });
    }

    /**
     * Pauses while the user drags and seeks only when the drag ends, so playback does not jump on
     * every intermediate progress change.
     */
    private void setupSeekBar(final VideoViewHolder holder) {
        if (holder.seekBar == null) return;
        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //如果没有播放器 直接返回
                if (player == null) return;
                player.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null && player.getMediaInfo() != null) {
                    // Turns the percentage back into a position in the duration's units; for
                    // example, progress 40 of a duration of 120000 gives 48000. It then resumes
                    // playback and marks the button as playing.
                    int stopPoint = (int) (player.getMediaInfo().getDuration() * seekBar.getProgress() * 0.01);
                    player.seekTo(stopPoint, IPlayer.SeekMode.Accurate);
                    player.start();
                    if (currentHolder != null) {
                        currentHolder.stopButton.setImageResource(R.drawable.btn_stop_mid_normal);
                        currentHolder.stopButton.setTag(0);
                    }
                }
            }
        });
    }

    /**
     * 设置播放控件
     */
    private void setupControls(final VideoViewHolder holder) {
        // Tag 0 means playing and 1 means paused. The row starts at 0 because playback begins
        // right after this setup, and pausePlayback and the seek handler keep the same convention.
        holder.stopButton.setTag(0);
        holder.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the tag rather than asking the player, so the icon and state stay
                // consistent even when player is null.
                if ((Integer) holder.stopButton.getTag() == 0) {//当前正在播放
                    if (player != null) player.pause();
                    holder.stopButton.setImageResource(R.drawable.btn_play_mid_normal);
                    holder.stopButton.setTag(1);
                } else {//当前已暂停
                    if (player != null) player.start();
                    holder.stopButton.setImageResource(R.drawable.btn_stop_mid_normal);
                    holder.stopButton.setTag(0);
                }
            }
        });

        // Tapping the video area shows the controls if they are hidden, and in both cases restarts
        // the 3-second countdown that hides them again.
        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.controlLayout.getVisibility() == View.GONE) {
                    holder.controlLayout.setVisibility(View.VISIBLE);
                    // Cancelling the earlier task first stops it from hiding the controls before
                    // the new 3 seconds have passed.
                    if (hideControlsTask != null) {
                        handler.removeCallbacks(hideControlsTask);
                    }
                    hideControlsTask = new Runnable() {
                        @Override
                        public void run() {
                            if (holder.controlLayout.getVisibility() == View.VISIBLE) {
                                holder.controlLayout.setVisibility(View.GONE);
                            }
                        }
                    };
                    handler.postDelayed(hideControlsTask, 3000);
                } else {
                    if (hideControlsTask != null) {
                        handler.removeCallbacks(hideControlsTask);
                    }
                    hideControlsTask = new Runnable() {
                        @Override
                        public void run() {
                            if (holder.controlLayout.getVisibility() == View.VISIBLE) {
                                holder.controlLayout.setVisibility(View.GONE);
                            }
                        }
                    };
                    handler.postDelayed(hideControlsTask, 3000);
                }
            }
        });
    }


    /**
     * With replace false the new items are appended. notifyDataSetChanged rebinds every visible
     * row, and a rebind of the playing row releases the player.
     */
    public void updateItems(List<ListItem> items, boolean replace) {
        if (replace) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type is what onCreateViewHolder receives as viewType.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoViewHolder) {
            final VideoViewHolder viewHolder = (VideoViewHolder) holder;
            final VideoListBean.DataBean item = (VideoListBean.DataBean) items.get(position).getData();

            // A recycled holder or a rebound position may still be the one the player renders
            // into, so playback is torn down before the row shows different content.
            if (currentHolder == viewHolder || playingPosition == position) {
                releasePlayer();
            }
            viewHolder.title.setText(item.getTitle());
            viewHolder.industry.setText(item.getIndustry());
            viewHolder.playNum.setText(String.valueOf(item.getViewnum()));

            viewHolder.commentNum.setText(String.valueOf(item.getCommentnum()));

            // Holders are reused, so each bind resets the row to cover mode regardless of what it
            // showed before.
            viewHolder.coverLayout.setVisibility(View.VISIBLE);
            viewHolder.playLayout.setVisibility(View.GONE);
            imageLoader.displayImage(item.getCoverpic(), viewHolder.coverImage, displayOptions);
            viewHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果上一个视频正在播放 先释放上一个
                    releasePlayer();
                    // Creates a fresh player for this row and records it as the playing row before
                    // any view or callback refers to it.
                    player = AliPlayerFactory.createAliPlayer(context);
                    currentHolder = viewHolder;
                    playingPosition = position;
                    viewHolder.coverLayout.setVisibility(View.GONE);
                    viewHolder.playLayout.setVisibility(View.VISIBLE);
                    viewHolder.surfaceView.setVisibility(View.VISIBLE);
                    // The surface is made visible and its callback is attached here, so the player
                    // gets a display when the surface is created.
                    attachSurface(viewHolder.surfaceView);
                    UrlSource urlSource = new UrlSource();
                    urlSource.setUri(item.getVideourl());

                    player.setDataSource(urlSource);
                    // 准备播放。
                    player.prepare();
                    player.setMute(false);
                    player.setAutoPlay(true);
                    // Listeners, the seek bar and the controls are rebound for every new player
                    // because each player and row pair is new.
                    attachPlayerCallbacks(viewHolder);
                    setupSeekBar(viewHolder);
                    setupControls(viewHolder);
                    // The first auto-hide after playback starts waits 5 seconds, longer than the 3
                    // seconds used after later taps.
                    hideControlsTask = new Runnable() {
                        @Override
                        public void run() {
                            if (viewHolder.controlLayout.getVisibility() == View.VISIBLE) {
                                viewHolder.controlLayout.setVisibility(View.GONE);
                            }
                        }
                    };
                    handler.postDelayed(hideControlsTask, 5000);
                    if(listener != null){
                        listener.onVideoPlayed(item.getId());
                    }
                }
            });
            // Tapping elsewhere on the row stops any playback before the listener is told which
            // video was chosen.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pausePlayback();
                    clearPlaying();
                    if(listener != null){
                        listener.onVideoSelected(item.getId());
                    }
                }
            });
        } else if (holder instanceof BannerViewHolder) {
            BannerViewHolder viewHolder = (BannerViewHolder) holder;

            // An unchecked cast that relies on buildItems storing the banner list as this row's
            // payload.
            final List<VideoListBean.DataBean1> images = (List<VideoListBean.DataBean1>) items.get(position).getData();

            List<String> urls = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            // The banner's loader inflates rounded image views and sends the URLs through the same
            // Universal Image Loader options as the covers.
            viewHolder.banner.setImageLoader(new com.youth.banner.loader.ImageLoader() {
                @Override
                public ImageView createImageView(Context context) {
                    RoundedImageView imageView = (RoundedImageView) inflater.inflate(R.layout.rounded_imageview, null);
                    return imageView;
                }

                @Override
                public void displayImage(Context context, Object url, ImageView imageView) {
                    imageLoader.displayImage((String) url, imageView, displayOptions);
                }
            });
            viewHolder.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    if(listener != null){
                        listener.onVideoSelected(images.get(position).getId());
                    }
                }
            });
            for (VideoListBean.DataBean1 image : images) {
                urls.add(image.getImageUrl());
                titles.add(image.getTitle());
            }
            // Style, gravity, delay, images and titles are all set before start, which begins the
            // carousel with a 3000 ms page delay.
            viewHolder.banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE);
            viewHolder.banner.setIndicatorGravity(BannerConfig.RIGHT);
            viewHolder.banner.setDelayTime(3000);
            viewHolder.banner.setImages(urls);
            viewHolder.banner.setBannerTitles(titles);
            viewHolder.banner.start();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but without attaching, as RecyclerView requires.
        if (viewType == TYPE_VIDEO) {
            View view = inflater.inflate(R.layout.video_list_item, parent, false);
            VideoViewHolder holder = new VideoViewHolder(view);
            return holder;
        } else if (viewType == TYPE_BANNER) {
            View view = inflater.inflate(R.layout.video_banner, parent, false);
            BannerViewHolder holder = new BannerViewHolder(view);
            return holder;
        }
        return null;
    }

    /**
     * 当滑动列表时在视图区域外时释放播放器资源
     *
     * @param curPos      列表头部可见位置
     * @param lastVisible 列表尾部部可见位置
     */
    public void releaseIfOutOfRange(int curPos, int lastVisible) {
        // -1 means nothing is playing, so there is nothing to release.
        if (playingPosition == -1) {
            return;
        }
        // For example, with rows 2 to 5 visible, a player at position 7 or position 1 is released
        // and one at position 4 keeps playing.
        if (playingPosition < curPos || playingPosition > lastVisible) {
            releasePlayer();
        }
    }

    /**
     * Public entry point for the private teardown, also used by the row click handler.
     */
    public void clearPlaying() {
        releasePlayer();
    }

    public void resume() {
    }

    /**
     * Looks up all views once by id, so binding and the player callbacks only touch fields.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView industry;
        public TextView playNum;
        public TextView commentNum;
        public FrameLayout coverLayout;
        public ImageView coverImage;
        public FrameLayout playLayout;
        public SurfaceView surfaceView;
        public FrameLayout controlLayout;
        public ImageView stopButton;
        public TextView currentTime;
        public TextView totalTime;
        public SeekBar seekBar;

        public VideoViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.video_title);
            industry = itemView.findViewById(R.id.video_yetai);
            playNum = itemView.findViewById(R.id.video_play_num);
            commentNum = itemView.findViewById(R.id.video_comment_num);
            coverLayout = itemView.findViewById(R.id.video_cover);
            coverImage = itemView.findViewById(R.id.video_cover_img);
            playLayout = itemView.findViewById(R.id.video_play);
            surfaceView = itemView.findViewById(R.id.video_surfaceView);
            controlLayout = itemView.findViewById(R.id.video_play_control);
            stopButton = itemView.findViewById(R.id.video_stop);
            currentTime = itemView.findViewById(R.id.video_current);
            totalTime = itemView.findViewById(R.id.video_total);
            seekBar = itemView.findViewById(R.id.video_seekbar);
        }
    }

    /**
     * Holds only the carousel view; onBindViewHolder refills it on each bind.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public Banner banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.vv_banner);
        }
    }

    /**
     * onVideoSelected gets the id of a tapped video row or banner page; onVideoPlayed gets a
     * video's id after its player has been set up.
     */
    public interface OnVideoActionListener{
        void onVideoSelected(int id);
        void onVideoPlayed(int id);
    }

    public void setListener(OnVideoActionListener listener) {
        this.listener = listener;
    }
}
