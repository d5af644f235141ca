/*
 * Stand-in for libvlc's MediaPlayer (see LibVLC.java). It decodes nothing: play() makes the state
 * PLAYING (3) and posts to the listener on the main looper Opening, then TimeChanged at each whole
 * second of a clock of the time played, and, a second in, one video layout to the output's
 * listener. pause() stops that clock; stop() and release() end playback. Without media to read, it
 * knows no length and cannot seek.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 1;
        /**
         * This stub never dispatches Buffering, EndReached, EncounteredError or Vout, though
         * libvlc sends EndReached when its media finishes.
         */
        public static final int Buffering = 2;
        public static final int TimeChanged = 3;
        public static final int EndReached = 4;
        public static final int EncounteredError = 5;
        public static final int Vout = 6;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final int IDLE = 0, PLAYING = 3, PAUSED = 4, STOPPED = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoOutput vout = new VideoOutput();
    private EventListener listener;
    private int state = IDLE;
    private long playedMs;
    private long resumedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            dispatch(Event.TimeChanged);
            handler.postDelayed(this, 1000 - getTime() % 1000);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the media, unlike libvlc, which plays the one set here.
     */
    public void setMedia(Media media) {
        state = IDLE;
        playedMs = 0;
    }

    public void play() {
        if (state == PLAYING)
            return;
        if (state != PAUSED) {
            playedMs = 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(Event.Opening);
                }
            });
            // The layout of the first picture, a second in.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vout.reportLayout();
                }
            }, 1000);
        }
        state = PLAYING;
        resumedAt = SystemClock.uptimeMillis();
        handler.postDelayed(tick, 1000 - playedMs % 1000);
    }

    public void pause() {
        if (state != PLAYING)
            return;
        playedMs = getTime();
        state = PAUSED;
        handler.removeCallbacks(tick);
    }

    public void stop() {
        state = STOPPED;
        playedMs = 0;
        handler.removeCallbacksAndMessages(null);
    }

    /** Ends playback and lets go of the listener; the player is not used after this. */
    public void release() {
        stop();
        listener = null;
    }

    public int getPlayerState() {
        return state;
    }

    /** The milliseconds played. */
    public long getTime() {
        return state == PLAYING ? playedMs + SystemClock.uptimeMillis() - resumedAt : playedMs;
    }

    /** No media is read, so the length is unknown: -1. */
    public long getLength() {
        return -1;
    }

    /**
     * Always false here, where libvlc reports true for media it can seek in.
     */
    public boolean isSeekable() {
        return false;
    }

    /** Nothing to seek in: see isSeekable. */
    public void setPosition(float position) {
    }

    private void dispatch(int type) {
        if (listener != null)
            listener.onEvent(new Event(type));
    }

    private static class VideoOutput implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();
        private OnNewVideoLayoutListener layoutListener;
        private int width, height;

        /**
         * Ignores the view, where libvlc draws the video into it.
         */
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            layoutListener = onNewVideoLayoutListener;
            for (Callback callback : new ArrayList<>(callbacks))
                callback.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            layoutListener = null;
            for (Callback callback : new ArrayList<>(callbacks))
                callback.onSurfacesDestroyed(this);
        }

        /** The stand-in's video fills the window it was given. */
        void reportLayout() {
            if (layoutListener != null)
                layoutListener.onNewVideoLayout(this, width, height, width, height, 1, 1);
        }
    }
}
