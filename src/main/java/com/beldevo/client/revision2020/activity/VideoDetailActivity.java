/*
 * Plays one video, picked by the "id" intent extra, with its details and a short reply list below
 * it. onCreate reads the id, builds the list and the player, then queues a detail request and a
 * reply request through RequestDispatcher. onResult matches each answer against the
 * pendingRequests timestamps, starts playback from the detail's URL and fills the adapter. Reply,
 * like and favorite actions need a locally stored User; without one a login screen opens with a
 * "from" code, and onMessage replays the matching action once a login event arrives. Orientation
 * requests become full-screen or normal layout in onConfigurationChanged, which keeps screenMode
 * in step.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.json.EntityJsonParser;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.CommentAddApi;
import app.net.request.CommentDelApi;
import app.net.request.ReplyListApi;
import app.net.request.VideoDetailApi;
import app.ui.adapter.VideoDetailAdapter;
import app.base.AppGlobals;
import app.event.IdNamePair;
import app.util.DensityUtil;
import app.util.DurationFormatter;
import app.util.IpUtils;
import app.util.StringUtils;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.CommonPostBean;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.beldevo.client.network.domain.bean.VideoDetailBean;
import com.beldevo.client.revision2020.entity.LocalCollect;
import com.beldevo.client.view.ListenerKeyBackEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's ActionListener, so taps on list rows (delete, like, reply, show all,
 * open another video) come back to the methods below.
 */
public class VideoDetailActivity extends BaseBDMDActivity implements VideoDetailAdapter.ActionListener {

    @ViewInject(R.id.video_detail)
    private LinearLayout detailLayout;

    @ViewInject(R.id.video_play)
    private FrameLayout playLayout;

    @ViewInject(R.id.video_surfaceView)
    private SurfaceView surfaceView;

    @ViewInject(R.id.video_play_control)
    private FrameLayout playControlLayout;

    @ViewInject(R.id.video_stop)
    private ImageView stopButton;

    @ViewInject(R.id.video_current)
    private TextView currentTime;

    @ViewInject(R.id.video_total)
    private TextView totalTime;

    @ViewInject(R.id.video_seekbar)
    private SeekBar seekBar;

    @ViewInject(R.id.video_full)
    private ImageView fullButton;

    @ViewInject(R.id.detail_recycler)
    private RecyclerView commentList;

    @ViewInject(R.id.reply_layout)
    private View replyLayout;

    @ViewInject(R.id.reply_content)
    private ListenerKeyBackEditText replyContent;

    @ViewInject(R.id.detail_collect_img)
    private ImageView collectImage;

    @ViewInject(R.id.detail_comment_num)
    private TextView commentNum;

    @ViewInject(R.id.detail_collect)
    private FrameLayout collectLayout;

    /**
     * Created in initContent and released and set to null in onDestroy, which is why every
     * surface, control and seek handler checks it for null first.
     */
    private AliPlayer player;

    /**
     * The pending task that hides the control overlay, kept so a newer tap can cancel it before
     * scheduling a fresh one.
     */
    private Runnable hideRunnable;

    /**
     * Reported by the player's size callback and compared in setFullScreen to decide whether a
     * tall video must be rotated; both stay 0 until the first report.
     */
    private int videoWidth, videoHeight;

    /**
     * Null until the detail response arrives, so most click handlers return early before then.
     */
    private VideoDetailBean videoDetail;

    private VideoDetailAdapter adapter;

    private DbUtils dbUtils;

    private Animation showAnimation, hideAnimation;

    /**
     * Taken from the "id" extra; -1 when the extra is absent, in which case onCreate sets up
     * nothing.
     */
    private int videoId;

    /**
     * First User row in the local database; null is treated as logged out throughout.
     */
    private User user = null;

    private Handler handler = new Handler();

    /**
     * Tracks the layout mode last applied by setFullScreen, not the requested orientation;
     * onConfigurationChanged compares against it to skip repeats.
     */
    private int screenMode = Configuration.ORIENTATION_PORTRAIT;

    /**
     * The reply being answered; null means the next comment is top level, and reply() clears it
     * after sending.
     */
    private ReplyListBean.DataBean replyTarget;

    // timestamps of requests still waiting for their result
    private List<Long> pendingRequests = new ArrayList<Long>();

    /**
     * Remembered when a reply tap needs login first; onMessage passes it back to onContentClick
     * for the "403" code.
     */
    private ReplyListBean.DataBean pendingLoginTarget;

    /**
     * Remembered like target, replayed by onMessage for the "404" code.
     */
    private int pendingLoginId;

    /**
     * Created with the activity, so its messages run on the main thread; FavoriteCallback posts
     * here from a background task to show its toasts.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showToast(msg.obj.toString());
                    break;
                case 7:
                case 4:
                case 5:
                    showToast(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Ties player output to the surface lifecycle: attach on create, redraw on resize, detach on
     * destroy. Needs the player to exist already, otherwise it returns without registering
     * anything, so createPlayer calls it right after creation.
     */
    private void addSurfaceCallback() {

        if (surfaceView == null || player == null) {
            return;
        }

        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player == null) {
                    return;
                }
                player.setDisplay(holder);

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (player == null) {
                    return;
                }
                player.redraw();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player == null) {
                    return;
                }
                // Clears the display so the player is not left pointing at a surface that no
                // longer exists.
                player.setDisplay(null);
            }


        });
    }

    /**
     * Closes the reply panel with the slide-down animation and hides the keyboard; used by the
     * back key, a tap on the panel background, the title back button and after sending.
     */
    private void hideReplyBoard() {
        replyLayout.setVisibility(View.GONE);
        replyLayout.startAnimation(hideAnimation);
        hideKeyboard(replyContent);
    }

    /**
     * Order matters here: the user is read first so the adapter gets the right id, and
     * createPlayer must run before initPlayerListeners because setPlayerCallbacks returns early
     * when there is no player.
     */
    private void initContent() {

        try {
            user = dbUtils.findFirst(User.class);
            if (user != null) {
                // Favorite state is kept locally: a LocalCollect row matching this video, this
                // user and dataType 2 marks the favorite button selected.
                LocalCollect collect = dbUtils.findFirst(Selector.from(LocalCollect.class).where("dataId", "=", videoId).
                        and("userId", "=", user.getUserid()).
                        and("dataType", "=", 2));
                collectLayout.setSelected(collect != null);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        commentList.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        // The adapter starts empty and is filled from onResult; a logged-out user is passed as an
        // empty id.
        adapter = new VideoDetailAdapter(this, new ArrayList<VideoDetailAdapter.ListItem>(), user != null ? user.getUserid() : "");
        adapter.setListener(this);
        commentList.setAdapter(adapter);


        createPlayer();
        initPlayerListeners();
        initAnimations();

        // While the panel is open, the back key closes it and is consumed by returning true;
        // otherwise the key passes through.
        replyContent.setListener(new ListenerKeyBackEditText.OnKeyBackListener() {
            @Override
            public boolean onKeyBack(int keyCode, KeyEvent event) {
                if (replyLayout.getVisibility() == View.VISIBLE) {
                    hideReplyBoard();
                    return true;
                }
                return false;
            }
        });

        // A tap on the panel's own background also closes it.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyLayout.getVisibility() == View.VISIBLE) {
                    hideReplyBoard();
                }
            }
        });

    }

    /**
     * Both animations move only vertically, by the view's own height: show slides from one height
     * below into place, hide does the reverse, each over 300 ms.
     */
    private void initAnimations() {
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(300);

        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
        hideAnimation.setDuration(300);
    }

    private void createPlayer() {
        player = AliPlayerFactory.createAliPlayer(getApplicationContext());
        addSurfaceCallback();
    }

    /**
     * Same lookup as initContent, but also passes the new user id to the existing adapter; called
     * after a login event. Leaves everything unchanged when no user is stored.
     */
    private void refreshUserState() {
        try {
            user = dbUtils.findFirst(User.class);
            if (user != null) {
                LocalCollect collect = dbUtils.findFirst(Selector.from(LocalCollect.class).where("dataId", "=", videoId).
                        and("userId", "=", user.getUserid()).
                        and("dataType", "=", 2));
                collectLayout.setSelected(collect != null);
                adapter.setUserId(user.getUserid());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each request id is the current time in milliseconds and is added to pendingRequests, so
     * onResult only acts on answers to requests made here.
     */
    private void postComment(Map<String, String> headerMap) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(CommentAddApi.class);
        requestConfig.setParams(headerMap);
        long time = System.currentTimeMillis();
        requestConfig.setRequestId(time);
        pendingRequests.add(time);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    /**
     * Sends an empty userid when logged out; the loading view shown here is dismissed by onResult.
     */
    private void loadVideoDetail(int id) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(VideoDetailApi.class);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("id", id + "");
        headerMap.put("userid", user != null ? user.getUserid() : "");
        requestConfig.setParams(headerMap);
        long time = System.currentTimeMillis();
        requestConfig.setRequestId(time);
        pendingRequests.add(time);
        RequestDispatcher.getInstance().enqueue(requestConfig);

        showLoading();
    }

    /**
     * Asks for the first page with page size 3; the answer replaces the reply rows of the adapter
     * in onResult.
     */
    private void loadReplies(int id) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(ReplyListApi.class);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("id", id + "");
        headerMap.put("type", "23");
        headerMap.put("pageSize", "3");
        headerMap.put("pageNo", "1");
        requestConfig.setParams(headerMap);
        long time = System.currentTimeMillis();
        requestConfig.setRequestId(time);
        pendingRequests.add(time);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    /**
     * The stop button's tag holds the play state: 0 means playing and shows the stop icon, 1 means
     * paused and shows the play icon. onStop and the seek handler set the same pair, so icon and
     * tag stay in step.
     */
    private void initPlayerControls() {
        stopButton.setTag(0);

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs an Integer tag, which the setTag(0) above guarantees before any
                // click.
                if ((int) stopButton.getTag() == 0) {
                    if (player != null) {
                        player.pause();
                    }
                    stopButton.setImageResource(R.drawable.btn_play_mid_normal);
                    stopButton.setTag(1);
                } else {
                    if (player != null) {
                        player.start();
                    }
                    stopButton.setImageResource(R.drawable.btn_stop_mid_normal);
                    stopButton.setTag(0);
                }
            }
        });

        // Either branch cancels the previous hide task and schedules a new one, so the controls
        // vanish 3 seconds after the last tap; a tap while they are visible only restarts that
        // timer.
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playControlLayout.getVisibility() == View.GONE) {
                    playControlLayout.setVisibility(View.VISIBLE);
                    if (hideRunnable != null) {
                        handler.removeCallbacks(hideRunnable);
                    }
                    hideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (playControlLayout.getVisibility() == View.VISIBLE) {
                                playControlLayout.setVisibility(View.GONE);
                            }
                        }
                    };
                    handler.postDelayed(hideRunnable, 3000);
                } else {
                    if (hideRunnable != null) {
                        handler.removeCallbacks(hideRunnable);
                    }
                    hideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (playControlLayout.getVisibility() == View.VISIBLE) {
                                playControlLayout.setVisibility(View.GONE);
                            }
                        }
                    };
                    handler.postDelayed(hideRunnable, 3000);
                }
            }
        });

        // Only requests the orientation; the layout itself changes in onConfigurationChanged when
        // the new orientation is reported.
        fullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
                    VideoDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    VideoDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    /**
     * true fills the window with the player and hides the details; false restores a 200 dp player
     * above the details. Tall videos are rotated 270 degrees in landscape and back to 0 in
     * portrait.
     */
    private void setFullScreen(boolean bool) {
        if (bool) {
            screenMode = Configuration.ORIENTATION_LANDSCAPE;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewGroup.LayoutParams lp = playLayout.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playLayout.setLayoutParams(lp);
            detailLayout.setVisibility(View.GONE);

            // For a reported 720 by 1280 video, 720 < 1280 so it is rotated; before any size
            // report both are 0 and nothing rotates.
            if (videoWidth < videoHeight) {
                if (player != null) {
                    player.setRotateMode(IPlayer.RotateMode.ROTATE_270);
                }
            }
        } else {
            screenMode = Configuration.ORIENTATION_PORTRAIT;
            WindowManager.LayoutParams attributesMap = getWindow().getAttributes();
            // Clears only the full-screen bit, keeping the other window flags as they were.
            attributesMap.flags = (attributesMap.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN));
            getWindow().setAttributes(attributesMap);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            ViewGroup.LayoutParams lp = playLayout.getLayoutParams();
            lp.height = DensityUtil.dpToPx(getApplicationContext(), 200);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playLayout.setLayoutParams(lp);
            detailLayout.setVisibility(View.VISIBLE);

            if (videoWidth < videoHeight) {
                if (player != null) {
                    player.setRotateMode(IPlayer.RotateMode.ROTATE_0);
                }
            }
        }
    }

    /**
     * Wires the player callbacks, then the seek bar, then the buttons.
     */
    private void initPlayerListeners() {
        setPlayerCallbacks();
        setSeekBarListener();
        initPlayerControls();
    }

    private void setPlayerCallbacks() {
        if (player == null) {
            return;
        }
        //设置播放器事件监听
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                Toast.makeText(getBaseContext(), "播放完成", Toast.LENGTH_SHORT).show();
            }
        });
        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Log.i("info2", errorInfo.getMsg());
                Toast.makeText(getBaseContext(), "播放错误:" + errorInfo.getMsg(), Toast.LENGTH_SHORT).show();
            }
        });
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // The total length is read once the media is prepared and shown formatted in the
                // total label.
                int duration = player.getMediaInfo().getDuration();
                totalTime.setText(DurationFormatter.formatDuration(duration));
            }
        });
        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Only CurrentPosition updates the UI; AutoPlayStart and BufferedPosition are
                // matched but do nothing.
                if (infoBean.getCode() == InfoCode.AutoPlayStart) {
                } else if (infoBean.getCode() == InfoCode.BufferedPosition) {
                } else if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    currentTime.setText(DurationFormatter.formatDuration(infoBean.getExtraValue()));
                    // Progress is a percentage of the duration: position 30000 of 120000 gives
                    // 0.25 times 100, so 25.
                    seekBar.setProgress((int) (infoBean.getExtraValue() / (float) player.getMediaInfo().getDuration() * 100));
                }
            }
        });

        player.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                Log.i("info2", width + "----" + height);
                // Stored for setFullScreen's rotation check.
                videoWidth = width;
                videoHeight = height;
            }
        });
    }

    /**
     * Treats progress as a percentage, matching how the info callback sets it: dragging pauses
     * playback and releasing seeks.
     */
    private void setSeekBarListener() {
        if (seekBar == null) {
            return;
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (player == null) {
                    return;
                }
                player.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player == null || player.getMediaInfo() == null) {
                    return;
                }
                // Converts the percentage back to a position: duration 120000 at progress 25 gives
                // 120000 times 25 times 0.01, so 30000.
                int time = (int) (player.getMediaInfo().getDuration() * seekBar.getProgress() * 0.01);
                player.seekTo(time, IPlayer.SeekMode.Accurate);
                // Playback always resumes after a seek, so the button is put back in the playing
                // state with tag 0.
                player.start();
                stopButton.setImageResource(R.drawable.btn_stop_mid_normal);
                stopButton.setTag(0);
            }
        });
    }

    /**
     * Focus is requested before the keyboard is toggled, so the keyboard opens for the reply
     * field.
     */
    private void showReplyBoard() {
        replyLayout.setVisibility(View.VISIBLE);
        replyLayout.startAnimation(showAnimation);
        replyContent.requestFocus();
        toggleKeyboard(replyContent);
    }

    /**
     * Does nothing for an empty URL or a released player. After preparing, it schedules the
     * control overlay to hide after 5 seconds.
     */
    private void playUrl(String url) {
        Log.i("info2", "url=" + url);

        if (player == null || TextUtils.isEmpty(url)) {
            return;
        }

        UrlSource urlSource = new UrlSource();
        urlSource.setUri(url);
        player.setDataSource(urlSource);
        player.prepare();
        player.setMute(false);
        player.setAutoPlay(true);

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (playControlLayout.getVisibility() == View.VISIBLE) {
                    playControlLayout.setVisibility(View.GONE);
                }
            }
        };
        handler.postDelayed(hideRunnable, 5000);
    }

    /**
     * Runs on the UI thread. The loading view is dismissed for every result, then a branch acts
     * only when both the type and a pending request id match; removing the id makes a repeated
     * delivery of the same answer fall through.
     */
    @Override
    public void onResult(final Class type, final long requestId, final Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                if (result == null) {
                    return;
                }
                if (type == VideoDetailApi.class && pendingRequests.contains(requestId)) {
                    pendingRequests.remove(requestId);
                    videoDetail = (VideoDetailBean) result;
                    if (videoDetail == null || videoDetail.getEntityObject() == null) {
                        return;
                    }
                    // A valid detail starts playback, shows the comment count and replaces all
                    // adapter rows with the video rows, the true flag.
                    playUrl(videoDetail.getEntityObject().getVideourl());
                    commentNum.setVisibility(View.VISIBLE);
                    commentNum.setText(String.valueOf(videoDetail.getEntityObject().getCommentnum()));
                    if (adapter != null) {
                        adapter.updateItems(VideoDetailAdapter.createVideoItems(videoDetail), true);
                    }
                } else if (type == ReplyListApi.class && pendingRequests.contains(requestId)) {
                    pendingRequests.remove(requestId);
                    ReplyListBean replyListBean = (ReplyListBean) result;
                    // Reply rows are added only after the detail is loaded, because they are built
                    // with the detail's comment count; an empty reply list leaves the adapter
                    // untouched.
                    if (adapter != null && videoDetail != null && videoDetail.getEntityObject() != null && replyListBean != null && replyListBean.getData() != null && replyListBean.getData().size() > 0) {
                        adapter.updateItems(VideoDetailAdapter.createReplyItems(replyListBean, videoDetail.getEntityObject().getCommentnum()), false);
                    }
                } else if (type == CommentAddApi.class && pendingRequests.contains(requestId)) {
                    pendingRequests.remove(requestId);
                    CommonPostBean commonPostBean = (CommonPostBean) result;
                    // Adding a comment succeeds on code 0: the local count goes up by one and the
                    // replies are reloaded. The toast and the scroll to the last item follow one
                    // second later.
                    if (commonPostBean.getCode() == 0) {
                        videoDetail.getEntityObject().setCommentnum(videoDetail.getEntityObject().getCommentnum() + 1);
                        loadReplies(videoId);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showToast("回复成功");
                                commentList.smoothScrollToPosition(adapter.getItemCount() - 1);
                            }
                        }, 1000);
                    } else {
                        showToast("回复失败");
                    }
                } else if (type == CommentDelApi.class && pendingRequests.contains(requestId)) {
                    pendingRequests.remove(requestId);
                    CommonPostBean commonPostBean = (CommonPostBean) result;
                    // Deleting checks for code 1, not 0 as for adding; on success the count goes
                    // down by one and the replies are reloaded.
                    if (commonPostBean.getCode() == 1) {
                        videoDetail.getEntityObject().setCommentnum(videoDetail.getEntityObject().getCommentnum() - 1);
                        loadReplies(videoId);
                        showToast("删除成功");
                    } else {
                        showToast("删除失败");

                    }
                }

            }
        });
    }

    /**
     * Sends a delete request for the given top-level reply with its id and owner's userid; the
     * answer lands in onResult's CommentDelApi branch.
     */
    @Override
    public void onReplyClick(final ReplyListBean.DataBean data) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(CommentDelApi.class);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("id", data.getId() + "");
        headerMap.put("userid", data.getUserid());
        requestConfig.setParams(headerMap);
        long time = System.currentTimeMillis();
        requestConfig.setRequestId(time);
        pendingRequests.add(time);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    /**
     * Same delete request as onReplyClick, built from a nested reply's id and owner.
     */
    @Override
    public void onChildReplyDelete(final ReplyListBean.DataBean.ChildReplyListBean childReplyListBean) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(CommentDelApi.class);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("id", childReplyListBean.getId() + "");
        headerMap.put("userid", childReplyListBean.getUserid());
        requestConfig.setParams(headerMap);
        long time = System.currentTimeMillis();
        requestConfig.setRequestId(time);
        pendingRequests.add(time);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    /**
     * Title back button: in landscape it only asks for portrait; otherwise it closes an open reply
     * panel first and finishes only when none is open.
     */
    @OnClick(R.id.titile_left_btn)
    public void back(View v) {
        if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (replyLayout.getVisibility() == View.VISIBLE) {
                hideReplyBoard();
                return;
            }

            finish();
        }
    }

    /**
     * When logged in, posts the like straight through HttpUtils with no callback, so its result is
     * never read here. When logged out, the id is kept and login opens with code "404", which
     * onMessage replays.
     */
    @Override
    public void onZanClick(int id) {
        if (user != null) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("userid", user.getUserid());
            requestParams.addBodyParameter("netname", user.getNetname());
            requestParams.addBodyParameter("id", id + "");
            // An unknown address is sent as an empty string.
            requestParams.addBodyParameter("ip", IpUtils.getIpAddress(this) != null ? IpUtils.getIpAddress(this) : "");
            requestParams.addBodyParameter("device", "Android");
            requestParams.addBodyParameter("type", "0");

            httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retailhub.example/api/RetailHub/UpComment", requestParams, null);
        } else {
            pendingLoginId = id;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "404"));
        }

    }

    /**
     * Sets the hint to the target's name and remembers the target, so reply() sends the text as an
     * answer to it. When logged out, the target is kept for the "403" replay.
     */
    @Override
    public void onContentClick(ReplyListBean.DataBean data) {
        if (user != null) {
            replyContent.setText("");
            replyContent.setHint("回复: " + data.getName());
            showReplyBoard();
            replyTarget = data;
        } else {
            pendingLoginTarget = data;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "403"));
        }
    }

    /**
     * Toggles the favorite. If the button is selected, the stored row supplies the collect id, the
     * row is deleted and action "1" is sent with it; otherwise action "0" is sent without it. The
     * button flips before the server answers.
     */
    @OnClick(R.id.detail_collect)
    public void detailCollect(View v) {
        if (videoDetail == null || videoDetail.getEntityObject() == null) {
            return;
        }
        if (user != null) {
            if (videoDetail == null || videoDetail.getEntityObject() == null) {
                return;
            }
            try {

                LocalCollect currentCollect = null;

                // The selection state doubles as the local favorite state set by initContent and
                // refreshUserState.
                if (v.isSelected()) {
                    currentCollect = dbUtils.findFirst(Selector.from(LocalCollect.class).where("dataId", "=", videoId).
                            and("userId", "=", user.getUserid()).
                            and("dataType", "=", 2));
                    dbUtils.delete(LocalCollect.class, WhereBuilder.b("dataId", "=", videoId).
                            and("userId", "=", user.getUserid()).
                            and("dataType", "=", 2));
                }

                // For an unselected button, currentCollect stays null, so the request carries
                // action "0" and no houseID; FavoriteCallback then saves the returned id.
                v.setSelected(!v.isSelected());
                HttpUtils httpUtils = new HttpUtils();
                RequestParams requestParams = new RequestParams();
                if (currentCollect != null) {
                    requestParams.addBodyParameter("houseID", currentCollect.getCollectId() + "");
                }
                requestParams.addBodyParameter("contentID", videoId + "");
                requestParams.addBodyParameter("title", videoDetail.getEntityObject().getTitle());
                requestParams.addBodyParameter("action", currentCollect != null ? "1" : "0");
                requestParams.addBodyParameter("userId", user.getUserid());
                requestParams.addBodyParameter("type", "23");
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retailhub.example/api/retailhub/house", requestParams, new FavoriteCallback());
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "402"));
        }
    }

    /**
     * Only when the video has comments: sets the list to stack from the end and jumps to the last
     * item. Integer.MIN_VALUE is LinearLayoutManager's invalid-offset value, so only the position
     * is applied.
     */
    @OnClick(R.id.detail_comment)
    public void detailComment(View v) {

        if (videoDetail != null && videoDetail.getEntityObject() != null && videoDetail.getEntityObject().getCommentnum() > 0) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) commentList.getLayoutManager();
            linearLayoutManager.setStackFromEnd(true);
            commentList.setLayoutManager(linearLayoutManager);
            linearLayoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, Integer.MIN_VALUE);
        }
    }

    /**
     * Opens ShareActivity with a share address built from the detail's id, plus its title and
     * introduction.
     */
    @OnClick(R.id.detail_share)
    public void detailShare(View v) {
        if (videoDetail == null || videoDetail.getEntityObject() == null) {
            return;
        }
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url", "http://m.retailhub.example/share/Video.aspx?id=" + videoDetail.getEntityObject().getId());
        intent.putExtra("share_title", videoDetail.getEntityObject().getTitle());
        intent.putExtra("share_des", videoDetail.getEntityObject().getIntroduce());
        startActivity(intent);
    }

    /**
     * Opens the full comment screen with request code 121; onActivityResult reloads the short
     * reply list on that code whatever the result code.
     */
    @Override
    public void onShowAllComments() {

        if (videoDetail == null || videoDetail.getEntityObject() == null) {
            return;
        }
        Intent intent = new Intent(getBaseContext(), CommentDetailActivity.class);
        intent.putExtra("id", videoId);
        intent.putExtra("type", 23);
        intent.putExtra("total", videoDetail.getEntityObject().getCommentnum());
        startActivityForResult(intent, 121);
    }

    /**
     * Starts a fresh detail screen for the chosen video and finishes this one, so only one detail
     * screen stays on the stack.
     */
    @Override
    public void onVideoClick(int id) {
        Intent intent = new Intent(getBaseContext(), VideoDetailActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 121) {
            loadReplies(videoId);
        }
    }

    /**
     * A repeated orientation that already matches screenMode is ignored, and orientations other
     * than landscape or portrait change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (screenMode == newConfig.orientation) {
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullScreen(false);
        }
    }

    /**
     * Views are injected before any field is used. The activity registers with EventBus and the
     * dispatcher before requesting, so answers reach onResult; with an id of -1 the screen stays
     * empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vedio_detail_activity);
        ViewUtils.inject(this);
        dbUtils = DbUtils.create(daoConfig);
        EventBus.getDefault().register(this);
        RequestDispatcher.getInstance().addListener(this);

        videoId = getIntent().getIntExtra("id", -1);
        if (videoId != -1) {
            initContent();
            loadVideoDetail(videoId);
            loadReplies(videoId);
        }
    }

    /**
     * Stops dispatcher results first, then stops, releases and clears the player, so the null
     * checks elsewhere skip it afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
        surfaceView = null;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Back key priority: leave landscape first, then close the reply panel, else the default
     * behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }

            if (replyLayout.getVisibility() == View.VISIBLE) {
                hideReplyBoard();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Delivered on the main thread, so it may touch views. After a login event the user is
     * reloaded, then the action that needed login is replayed by its "from" code; any other name
     * only refreshes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair idNamePair) {

        if (idNamePair.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
            refreshUserState();
            if ("401".equals(idNamePair.getName())) {
                showReply(null);
            } else if ("402".equals(idNamePair.getName())) {
                detailCollect(collectLayout);
            } else if ("403".equals(idNamePair.getName())) {
                onContentClick(pendingLoginTarget);
            } else if ("404".equals(idNamePair.getName())) {
                onZanClick(pendingLoginId);
            }
        }
    }

    /**
     * Pauses playback and puts the button in the paused state, tag 1, so the next tap resumes.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.pause();
        }
        if (stopButton != null) {
            stopButton.setImageResource(R.drawable.btn_play_mid_normal);
            stopButton.setTag(1);
        }
    }

    /**
     * Handles the favorite request. A failure shows its message. On success the JSON is parsed in
     * a background task: an empty error message means accepted, a numeric Msg is saved as the new
     * collect id, and any other Msg counts as a removal.
     */
    public class FavoriteCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException e, String s) {
            // Toasts go through messageHandler, so they show on the main thread whichever thread
            // calls back.
            messageHandler.obtainMessage(5, s).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {

            Log.i("info2", responseInfo.result);

            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String err = EntityJsonParser.getErrorMessage(jsonObject);
                        // A Msg of "57" would save LocalCollect(57, videoId, 2, userid), which the
                        // dataType 2 lookups here find later.
                        if ("".equals(err)) {
                            String msg = jsonObject.getString("Msg");
                            if (StringUtils.isNumeric(msg)) {
                                int collectId = Integer.parseInt(msg);
                                dbUtils.save(new LocalCollect(collectId, videoId, 2, user.getUserid()));
                                messageHandler.obtainMessage(4, "收藏成功").sendToTarget();
                            } else {
                                messageHandler.obtainMessage(4, "取消收藏").sendToTarget();
                            }
                        } else {
                            messageHandler.obtainMessage(5, err).sendToTarget();
                        }
                    } catch (JSONException e) {
                        messageHandler.obtainMessage(5, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {

                    }
                }
            });
        }
    }


    /**
     * Empty text is rejected. user is used without a null check, so this relies on the panel being
     * opened by showReply or onContentClick, which both require a logged-in user.
     */
    @OnClick(R.id.reply)
    public void reply(View v) {

        String content = replyContent.getText().toString();

        if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空");
            return;
        }

        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("id", String.valueOf(videoId));
        headMap.put("type", "23");
        headMap.put("userid", user.getUserid());
        headMap.put("nickname", user.getNetname());
        headMap.put("content", content);
        headMap.put("ip", "192.168.1.2");


        // Without a target, replyId "0" marks a top-level comment. With one, the reply fields are
        // added and the target is cleared, so the next comment is top level again.
        if (replyTarget == null) {
            headMap.put("replyId", "0");
        } else {
            headMap.put("replyId", String.valueOf(replyTarget.getId()));
            headMap.put("ruserid", replyTarget.getUserid());
            headMap.put("rname", replyTarget.getName());
            headMap.put("rcontent", content);
            replyTarget = null;
        }

        // Sends the comment and closes the panel at once; the success or failure toast comes from
        // onResult.
        postComment(headMap);
        hideReplyBoard();
    }

    /**
     * When logged in, clears the field, sets the general hint and opens the panel; otherwise opens
     * login with code "401", which onMessage answers by calling this again.
     */
    @OnClick(R.id.detail_edit_comment)
    public void showReply(View v) {
        if (user != null) {
            replyContent.setText("");
            replyContent.setHint("欢迎大家积极评论，理性发言，友善讨论");
            showReplyBoard();
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "401"));
        }
    }
}
