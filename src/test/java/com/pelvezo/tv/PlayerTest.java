/*
 * Starts VideoActivity straight from an intent, with no server, so playback comes from the libvlc
 * classes on the test classpath. Time is moved only by idling the main looper for a span, so the
 * clock and the controls' hide timer follow simulated time exactly. The tests cover the time
 * played, pausing, the archive progress bar, showing and hiding the controls, closing the player
 * and the surface's size.
 */
package com.pelvezo.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The player, through the libvlc stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * DUR is "live" for a live stream or, for an archive programme, its length in seconds.
     */
    private ActivityController<VideoActivity> play(String dur) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra(VideoActivity.LOCATION, "http://127.0.0.1/21407/tracks-v1a1/mpeg.ts?token=t")
                .putExtra(VideoActivity.EPGTITLE, "Facts")
                .putExtra(VideoActivity.DUR, dur);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    private static void pass(long millis) {
        // Advances the simulated clock and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(VideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aLiveStreamShowsItsTitleAndTimePlayedAndPausesByTheButton() {
        VideoActivity activity = play("live").get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before any time passes, the timestamp reads "Opening".
        assertEquals("Opening", text(activity, R.id.timestamp));
        assertEquals("Facts", text(activity, R.id.epgTitleText));

        pass(3500);
        // 3500 ms shows as 00:00:03: partial seconds are dropped.
        assertEquals("00:00:03", text(activity, R.id.timestamp));

        View button = activity.findViewById(R.id.toggleButton2);
        button.performClick();
        pass(5000);
        // Five paused seconds add nothing.
        assertEquals("00:00:03", text(activity, R.id.timestamp));
        // While paused, the button shows the play icon.
        assertEquals(android.R.drawable.ic_media_play, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        pass(2000);
        // 3.5 s before the pause plus 2 s after gives 5.5 s, shown as 00:00:05.
        assertEquals("00:00:05", text(activity, R.id.timestamp));
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void anArchiveProgrammeShowsPlayedOverTotalOnTheBar() {
        VideoActivity activity = play("5400").get();
        pass(62500);
        // 62500 ms is 62 s, shown as 00:01:02; DUR 5400 s is 01:30:00.
        assertEquals("00:01:02 / 01:30:00", text(activity, R.id.timestamp));
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        assertEquals(5400, bar.getMax());
        // The bar counts seconds: its maximum is DUR and its progress the 62 s played.
        assertEquals(62, bar.getProgress());
    }

    /** A finger's tap on the middle of the screen, over the video. */
    private static void tap(VideoActivity activity) {
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // The middle of the window, over the video.
        float x = window.getWidth() / 2f, y = window.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the touch posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapTogglesTheControlsWhichHideAgainAfterAWhile() {
        VideoActivity activity = play("live").get();
        pass(1000);
        int[] controls = {R.id.toggleButton2, R.id.back, R.id.progressBar, R.id.timestamp, R.id.epgTitleText, R.id.epgBackground};
        tap(activity);
        // The controls start shown, so the first tap hides them.
        for (int id : controls) assertFalse(Host.shown(activity.findViewById(id)));
        // The touch was offered to the seek too, which the stand-in's stream cannot do.
        assertEquals("Non-seekable input", ShadowLog.getLogsForTag(VideoActivity.TAG).get(1).msg);
        tap(activity);
        for (int id : controls) assertTrue(Host.shown(activity.findViewById(id)));
        pass(4400);
        // 4.4 s after the tap the controls still show, and by 4.6 s they are hidden, so the hide
        // delay lies between the two.
        assertTrue(Host.shown(activity.findViewById(R.id.back)));
        pass(200);
        for (int id : controls) assertFalse(Host.shown(activity.findViewById(id)));
    }

    @Test
    public void theBackButtonAndComingBackAfterLeavingCloseThePlayer() {
        VideoActivity activity = play("live").get();
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());

        ActivityController<VideoActivity> again = play("live");
        // Returning after a pause closes the player.
        again.pause().resume();
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void theSurfaceIsFittedToTheWindowAt16To9() {
        VideoActivity activity = play("live").get();
        pass(1000);
        View surface = activity.findViewById(R.id.surface);
        View window = activity.getWindow().getDecorView();
        assertEquals(window.getWidth(), surface.getLayoutParams().width);
        // At 16:9 a 320-pixel-wide window gives a 180-pixel-high surface.
        assertEquals(window.getWidth() * 9 / 16, surface.getLayoutParams().height);
    }
}
