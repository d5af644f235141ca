/*
 * Full-screen player that uses LibVLC to play the location named in the launching intent, drawing
 * onto a SurfaceView. Over the video it shows play/pause, back, a progress bar, a time label and
 * the programme title. onCreate copies the location, title and duration extras into static fields.
 * onResume builds a player from the location, and onPause clears the location and releases the
 * player, so the activity finishes if it is resumed again. A static MediaPlayer and static views
 * are shared with the nested event listener, which updates the label and bar as time passes.
 */
package com.pelvezo.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VideoActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    public final static String TAG = VideoActivity.class.getCanonicalName();

    /**
     * Intent extra keys: LOCATION holds the media URI string, EPGTITLE the title shown over the
     * video, and DUR either "live" or a whole number of seconds.
     */
    public static final String LOCATION = "com.pelvezo.tv.VideoActivity.location";
    public static final String EPGTITLE = "com.pelvezo.tv.VideoActivity.epgtitle";
    public static final String DUR = "com.pelvezo.tv.VideoActivity.dur";

    private static TextView timestamp;

    private static ProgressBar mProgressBar;

    private SurfaceView mSurface;
    private SurfaceHolder holder;
    private LibVLC libvlc;
    private int mVideoWidth;
    private int mVideoHeight;
    private final static int VideoSizeChanged = -1;
    private RelativeLayout layout;
    private long lastPlayTime = 0;
    private long lastPlayTimeGlobal = 0;
    static String titleGG;

    private static TextView epgTitleText;

    private static String epgTitle;
    private static String epgDur;
    private static String mFilePath;

    /**
     * Static so the nested listener can reach the player; it is null before createPlayer and after
     * releasePlayer.
     */
    private static MediaPlayer mMediaPlayer = null;
    /**
     * Turns LibVLC player events into UI updates, and holds the activity only through a weak
     * reference so the listener does not keep it reachable.
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<VideoActivity> mOwner;

        public MyPlayerListener(VideoActivity owner) {
            mOwner = new WeakReference<VideoActivity>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {

            VideoActivity player = mOwner.get();

            switch(event.type) {
                // Reaching the end of the media and a playback error both tear the player down
                // through releasePlayer.
                case MediaPlayer.Event.EndReached:
                    player.releasePlayer();
                    break;
                case MediaPlayer.Event.TimeChanged:
                    // For 3,725,000 ms this gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5
                    // seconds, shown as 01:02:05.
                    Long durationMS = mMediaPlayer.getTime();
                    String duration = String.format("%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(durationMS),
                            TimeUnit.MILLISECONDS.toMinutes(durationMS) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMS)),
                            TimeUnit.MILLISECONDS.toSeconds(durationMS) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMS))
                    );

                    String totalDuration;
                    // No total is known for live streams, so the bar's maximum and progress are
                    // both set to the elapsed milliseconds, leaving it full.
                    if (epgDur.equals("live")){
                        totalDuration="";
                        mProgressBar.setMax((int)mMediaPlayer.getTime());
                        mProgressBar.setProgress((int)mMediaPlayer.getTime());
                    } else {
                        // DUR counts seconds. For "5400" the total reads 01:30:00, the bar's
                        // maximum is 5400, and the elapsed milliseconds are divided by 1000 to
                        // match.
                        Long totalDurationS = Long.valueOf(epgDur);
                        totalDuration = String.format("%02d:%02d:%02d",
                                TimeUnit.SECONDS.toHours(totalDurationS),
                                TimeUnit.SECONDS.toMinutes(totalDurationS) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(totalDurationS)),
                                TimeUnit.SECONDS.toSeconds(totalDurationS) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(totalDurationS))
                        );
                        mProgressBar.setMax(Integer.valueOf(epgDur));
                        mProgressBar.setProgress((int)(mMediaPlayer.getTime()/1000));
                    }

                    // Live playback shows only elapsed time, such as 00:12:40; other playback
                    // shows elapsed over total, such as 00:12:40 / 01:30:00.
                    if (epgDur.equals("live")){
                        timestamp.setText(duration);
                    } else {
                        timestamp.setText(duration + " / " + totalDuration);
                    }

                    break;
                // The title is set here, not in onCreate, so it appears once the player starts
                // opening the media.
                case MediaPlayer.Event.Opening:
                    timestamp.setText("Opening");

                    epgTitleText.setText(epgTitle);
                    break;
                case MediaPlayer.Event.Buffering:
                    timestamp.setText("Buffering");
                    break;
                case MediaPlayer.Event.EncounteredError:
                    player.releasePlayer();
                    break;
                case MediaPlayer.Event.Vout:
                    break;
                default:
                    break;
            }

        }

    };

/**
 * Elapsed playback time in seconds, so 2500 ms gives 2.5; it reads the static player, which must
 * exist.
 */
public float getCurrentTime() {
        return  mMediaPlayer.getTime() * 0.001f;
    }

    /**
     * One listener per activity, attached to each new player in createPlayer.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
    private static final boolean USE_SURFACE_VIEW = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sample);

        Intent intent = getIntent();
        // All three extras are read without defaults; DUR must be "live" or a number for the
        // TimeChanged handler to format it.
        mFilePath = intent.getExtras().getString(LOCATION);
        epgTitle = intent.getExtras().getString(EPGTITLE);
        epgDur = intent.getExtras().getString(DUR);

        layout = findViewById(R.id.layout);

        mProgressBar = findViewById(R.id.progressBar);

        timestamp = findViewById(R.id.timestamp);

        epgTitleText = findViewById(R.id.epgTitleText);

        mSurface = findViewById(R.id.surface);

        mSurface.setSoundEffectsEnabled(false);

        holder = mSurface.getHolder();

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        final ImageButton playpause = findViewById(R.id.toggleButton2);
        final Button epgBackground = findViewById(R.id.epgBackground);
        // The button starts on the pause icon because onResume begins playback at once.
        playpause.setBackgroundResource(android.R.drawable.ic_media_pause);

        playpause.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void onClick(View v) {
                try {

                    // A player state of 3 makes the tap pause and show the play icon; any other
                    // state resumes and shows pause. Exceptions, such as when no player exists,
                    // are swallowed, so the tap then does nothing.
                    if (mMediaPlayer.getPlayerState() == 3) {

                       mMediaPlayer.pause();
                        vibrator.vibrate(30);
                       playpause.setBackgroundResource(android.R.drawable.ic_media_play);

                    } else {

                        mMediaPlayer.play();
                        vibrator.vibrate(30);
                        playpause.setBackgroundResource(android.R.drawable.ic_media_pause);

                    }} catch (Exception e){

                                } }
                            });

        final ImageButton backbtn = findViewById(R.id.back) ;

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void onClick(View v) {

                // A short vibration confirms the tap before finish(), which leads to onPause
                // releasing the player.
                vibrator.vibrate(30);
                VideoActivity.this.finish();

            }
        });


        layout.setOnClickListener(new View.OnClickListener() {

            // One Handler per listener holds the pending auto-hide task.
            final Handler handler = new Handler();
            @Override
            public void onClick(View v) {

                // Cancelling the pending hide first makes each tap that shows the controls restart
                // the 4.5 second timer, so an older task cannot hide them early.
                handler.removeCallbacksAndMessages(null);

                // The play/pause button's visibility stands for all six overlay views, which are
                // shown or hidden together.
                if (playpause.getVisibility() == View.VISIBLE) {

                    playpause.setVisibility(View.GONE);

                    backbtn.setVisibility(View.GONE);

                    mProgressBar.setVisibility(View.GONE);

                    timestamp.setVisibility(View.GONE);

                    epgTitleText.setVisibility(View.GONE);

                    epgBackground.setVisibility(View.GONE);

                } else {

                    playpause.setVisibility(View.VISIBLE);

                    backbtn.setVisibility(View.VISIBLE);

                    mProgressBar.setVisibility(View.VISIBLE);

                    timestamp.setVisibility(View.VISIBLE);

                    epgTitleText.setVisibility(View.VISIBLE);

                    epgBackground.setVisibility(View.VISIBLE);

                    // hide the controls again after a while
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            playpause.setVisibility(View.GONE);

                            backbtn.setVisibility(View.GONE);

                            mProgressBar.setVisibility(View.GONE);

                            timestamp.setVisibility(View.GONE);

                            epgTitleText.setVisibility(View.GONE);

                            epgBackground.setVisibility(View.GONE);
                        }
                    }, 4500);

                }
            }

        });

    }


    @Override
            public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);

                // Recomputes the surface size for the new window shape from the stored video size;
                // after a release that size is 0 and setSize returns at once.
                setSize(mVideoWidth, mVideoHeight);
            }

            @Override
            protected void onResume() {
                super.onResume();
                // After an earlier onPause mFilePath is null here, so returning to this activity
                // closes it instead of restarting playback.
                if (mFilePath == null) {
                    finish();
                } else {
                    createPlayer(mFilePath);
                }
            }

            @Override
            protected void onPause() {
                super.onPause();
                mFilePath = null;
                // The player is released each time the activity leaves the foreground.
                releasePlayer();
            }

            @Override
            protected void onDestroy() {
                super.onDestroy();
                // releasePlayer returns early once libvlc is null, so calling it again after
                // onPause does nothing.
                releasePlayer();
            }

            /**
             * Used to set the size of the video according to current window size.
             *
             */
            private void setSize(int width, int height) {
                this.mVideoWidth = width;
                this.mVideoHeight = height;
                // A product of 0 or 1, as before any size is known or after a release, leaves the
                // layout unchanged.
                if (this.mVideoWidth * this.mVideoHeight <= 1)
                    return;

                // releasePlayer sets holder to null, which stops any resizing once the player is
                // gone.
                if (holder == null || mSurface == null)
                    return;

                // get screen size
                int w = getWindow().getDecorView().getWidth();
                int h = getWindow().getDecorView().getHeight();

                // getWindow().getDecorView() doesn't always take orientation into
                // account, we have to correct the values
                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                // Swaps width and height when they disagree with the configured orientation;
                // 1920x1080 reported while in portrait becomes 1080x1920.
                if (w > h && isPortrait || w < h && !isPortrait) {
                    int i = w;
                    w = h;
                    h = i;
                }

                // The surface fits inside the screen at the video's ratio. For 16:9 video on a
                // 1080x1920 portrait screen, the screen ratio 0.5625 is smaller, so height becomes
                // 1080 / 1.778 = 607. On a 1920x1080 landscape screen the ratios match, and width
                // stays 1080 * 1.778 = 1920.
                float videoAR = (float) mVideoWidth / (float) mVideoHeight;
                float screenAR = (float) w / (float) h;

                if (screenAR < videoAR)
                    h = (int) (w / videoAR);
                else
                    w = (int) (h * videoAR);

                // force surface buffer size
                holder.setFixedSize(mVideoWidth, mVideoHeight);

                // set display size
                ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
                // Only the displayed view size changes here; the buffer size was fixed to the
                // video dimensions just above.
                lp.width = w;
                lp.height = h;
                mSurface.setLayoutParams(lp);
                mSurface.invalidate();
            }

            /**
             * Creates MediaPlayer and plays video
             *
             * @param media - video file that needs to be played
             */
            private void createPlayer(String media) {
                try {

                        // See VLC documentation to obtain information about options.
                        ArrayList<String> options = new ArrayList<String>();

                        // Audio output, caching, aspect and video output choices are passed to
                        // LibVLC as command-line style options when it is constructed.
                        options.add("--aout=opensles");
                        options.add("--no-sub-autodetect-file");
                        options.add("--audio-time-stretch"); // time stretching
                        options.add("--http-reconnect");
                        options.add("--network-caching=7000");
                        options.add("--live-caching=7000");
                        options.add("--file-caching=7000");
                        options.add("--rawvid-aspect-ratio=16:9");
                        options.add("--canvas-aspect=16:9");
                        options.add("--vout=android-display");
                        options.add("--autoscale");
                        options.add("--fullscreen");

                        libvlc = new LibVLC(getApplicationContext(), options);
                        holder.setKeepScreenOn(true);

                        // Creating media player
                        mMediaPlayer = new MediaPlayer(libvlc);
                        // The listener is attached before play(), so the Opening and Buffering
                        // events reach the time label.
                        mMediaPlayer.setEventListener(mPlayerListener);

                        // Seting up video output
                        final IVLCVout vout = mMediaPlayer.getVLCVout();
                        // Video is drawn onto mSurface with the output window size fixed at
                        // 1280x720. addCallback and attachViews register this activity for surface
                        // and video layout callbacks.
                        if (USE_SURFACE_VIEW) {
                            vout.setVideoView(mSurface);
                        }
                        vout.setWindowSize(1280, 720);
                        vout.addCallback(this);
                        vout.attachViews(this);
                        // The location string is parsed as a URI, so it may name a network address
                        // or a file.
                        final Media m = new Media(libvlc, Uri.parse(media));
                        mMediaPlayer.setMedia(m);
                        m.release();

                        mMediaPlayer.play();
                } catch (Exception e) {
                    // On failure only a toast is shown; the touch listener below is still
                    // installed, and without a player it leaves the touch to the layout.
                    Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
                }

                // tapping the screen seeks to the relative horizontal position
                mSurface.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the initial touch seeks; it is left to the layout, whose click
                        // shows or hides the controls.
                        if (event.getActionMasked() != MotionEvent.ACTION_DOWN)
                            return true;
                        if (mMediaPlayer == null)
                            return false;

                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        // The tap's position across the screen is the seek fraction: x = 540 on a
                        // display 1080 pixels wide gives 0.5, the middle of the media.
                        Float seekTo = event.getX() / (float) size.x;
                        Long lengthMs = (long) (mMediaPlayer.getLength() / seekTo);
                        Log.d(TAG, "seek to " + seekTo + " / " + lengthMs + " state is " + mMediaPlayer.getPlayerState());
                        // setPosition takes a fraction from 0 to 1; input that reports it cannot
                        // seek only gets a logged warning.
                        if (mMediaPlayer.isSeekable()) {
                            mMediaPlayer.setPosition(seekTo);
                        } else {
                            Log.w(TAG, "Non-seekable input");
                        }
                        return false;
                    }
                });
            }

            /**
             * Releases MediaPlayer
             */
            private void releasePlayer() {
                // libvlc is null before the first createPlayer and after a release, so repeated
                // calls return here.
                if (libvlc == null)
                    return;
                // Playback is stopped before the output is detached and the player and libvlc
                // are released.
                mMediaPlayer.stop();
                final IVLCVout vout = mMediaPlayer.getVLCVout();
                vout.removeCallback(this);
                vout.detachViews();
                // With holder null, setSize makes no further changes to the surface.
                holder = null;
                mMediaPlayer.release();
                mMediaPlayer = null;
                libvlc.release();
                libvlc = null;

                // Resetting the stored size makes a later onConfigurationChanged leave the layout
                // unchanged.
                mVideoWidth = 0;
                mVideoHeight = 0;
            }

            @Override
            public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum,
                                         int sarDen) {

                // A layout with no area is ignored. Any other reported size is replaced by a fixed
                // 1280x720, so the surface is always sized for 16:9.
                if (width * height == 0)
                    return;
                width = 1280;
                height = 720;
                // store video size
                mVideoWidth = width;
                mVideoHeight = height;
                setSize(mVideoWidth, mVideoHeight);
            }

            /**
             * Nothing is done when surfaces are created or destroyed; both callbacks are left
             * empty.
             */
            @Override
            public void onSurfacesCreated(IVLCVout vlcVout) {

            }

            @Override
            public void onSurfacesDestroyed(IVLCVout vlcVout) {

            }

            /**
             * On a hardware acceleration error the player is released first, then a long toast
             * tells the user.
             */
            public void onHardwareAccelerationError(IVLCVout vlcVout) {
                Log.e(TAG, "Error with hardware acceleration");
                this.releasePlayer();
                Toast.makeText(this, "Error with hardware acceleration", Toast.LENGTH_LONG).show();
            }


}
