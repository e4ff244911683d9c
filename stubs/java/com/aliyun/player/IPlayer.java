/*
 * Stand-in for the Aliyun player SDK (com.aliyun.player), which Maven Central does not serve: the player
 * interface and its listeners. The stand-in player (AliPlayerFactory) plays nothing.
 */
package com.aliyun.player;

import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.UrlSource;

/**
 * Declares the player calls and listeners; RotateMode and SeekMode have fewer constants than the
 * Aliyun SDK's, which also has ROTATE_90, ROTATE_180 and Inaccurate.
 */
public interface IPlayer {

    enum RotateMode {
        ROTATE_0, ROTATE_270
    }

    enum SeekMode {
        Accurate
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }

    void setDataSource(UrlSource source);

    void prepare();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long position, SeekMode mode);

    void setAutoPlay(boolean autoPlay);

    void setMute(boolean mute);

    void setRotateMode(RotateMode mode);

    void setDisplay(SurfaceHolder holder);

    void redraw();

    MediaInfo getMediaInfo();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
}
