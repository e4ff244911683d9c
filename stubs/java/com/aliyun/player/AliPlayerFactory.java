/*
 * Stand-in for the Aliyun player SDK (com.aliyun.player), which Maven Central does not serve. The player
 * it makes decodes and shows nothing: prepare() reports onPrepared on the main thread with a media info
 * of duration 0, then, with auto-play on, the playback ends at once (onCompletion); start() on a
 * prepared player ends at once too. pause, seekTo, the display and the other settings change nothing.
 * After stop() the player must be prepared again; after release() it reports nothing more.
 */
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.UrlSource;

/**
 * Each createAliPlayer call returns a new SilentPlayer, which posts every listener call to a
 * main-looper Handler, so listeners run after the calling method returns and never inside it.
 * Unlike the Aliyun player, which loads, decodes and renders the stream, this stub only checks
 * that the source and its URI are not null and never opens the URI.
 */
public class AliPlayerFactory {

    private AliPlayerFactory() {
    }

    public static AliPlayer createAliPlayer(Context context) {
        return new SilentPlayer();
    }

    private static class SilentPlayer implements AliPlayer {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private UrlSource source;
        private MediaInfo mediaInfo;
        private boolean autoPlay;
        private boolean released;
        private OnPreparedListener preparedListener;
        private OnCompletionListener completionListener;
        private OnErrorListener errorListener;
        private OnInfoListener infoListener;

        @Override
        public void setDataSource(UrlSource source) {
            this.source = source;
            mediaInfo = null;
        }

        @Override
        public void prepare() {
            final UrlSource prepared = source;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (released) {
                        return;
                    }
                    if (prepared == null || prepared.getUri() == null) {
                        if (errorListener != null) {
                            errorListener.onError(new ErrorInfo("no data source"));
                        }
                        return;
                    }
                    mediaInfo = new MediaInfo(0);
                    if (preparedListener != null) {
                        preparedListener.onPrepared();
                    }
                    if (autoPlay) {
                        if (infoListener != null) {
                            infoListener.onInfo(new InfoBean(InfoCode.AutoPlayStart, 0));
                        }
                        complete();
                    }
                }
            });
        }

        @Override
        public void start() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && mediaInfo != null) {
                        complete();
                    }
                }
            });
        }

        private void complete() {
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }

        @Override
        public void pause() {
        }

        @Override
        public void stop() {
            mediaInfo = null;
        }

        @Override
        public void release() {
            released = true;
            mediaInfo = null;
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void seekTo(long position, SeekMode mode) {
        }

        @Override
        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        @Override
        public void setMute(boolean mute) {
        }

        @Override
        public void setRotateMode(RotateMode mode) {
        }

        @Override
        public void setDisplay(SurfaceHolder holder) {
        }

        @Override
        public void redraw() {
        }

        @Override
        public MediaInfo getMediaInfo() {
            return mediaInfo;
        }

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            preparedListener = listener;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            completionListener = listener;
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            errorListener = listener;
        }

        @Override
        public void setOnInfoListener(OnInfoListener listener) {
            infoListener = listener;
        }

        @Override
        public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        }
    }
}
