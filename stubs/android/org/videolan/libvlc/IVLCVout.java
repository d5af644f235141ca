/*
 * Stand-in for libvlc's video output (see LibVLC.java): the members the app calls. It draws
 * nothing; MediaPlayer's output reports one video layout of the window size when playback opens.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * Declares fewer methods than libvlc's IVLCVout.
 */
public interface IVLCVout {

    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth,
                              int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void setWindowSize(int width, int height);

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();
}
