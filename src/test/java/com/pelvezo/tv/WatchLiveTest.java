/*
 * Checks that tapping ICTV in the loaded live list starts VideoActivity with a stream location,
 * the title on air and DUR "live", and that a server gone before the tap ends in a toast with no
 * player started.
 */
package com.pelvezo.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tvserver.TvServer;

/** A tap on a live channel opens the player on its stream. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest {

    private TvServer server;
    private Activity activity;
    private int ictv;

    @Before
    public void launch() throws Exception {
        server = Host.startServer("channel 4 109 ICTV", "00:00 Facts");
        activity = Host.launch();
        assertTrue(Host.idleUntil(() -> MainActivity2.recyclerView.getAdapter().getItemCount() == 35));
        // Found by its label so the test does not depend on the list's order; -1 if ICTV is
        // absent.
        ictv = Host.rows(MainActivity2.recyclerView, R.id.channelname).indexOf("ICTV");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTapOpensThePlayerOnTheChannelsStream() throws Exception {
        Host.tap(MainActivity2.recyclerView, ictv);
        assertTrue(Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // ICTV is 214, the zone Eastern "07", the stream server and token those of getKey.php.
        String host = server.base().replaceAll("^http://|/g2/$", "");
        // The token must be 32 lowercase hex digits.
        assertTrue(intent.getStringExtra(VideoActivity.LOCATION),
                intent.getStringExtra(VideoActivity.LOCATION).matches("http://" + host + "/21407/tracks-v1a1/mpeg\\.ts\\?token=[0-9a-f]{32}"));
        assertEquals("Facts", intent.getStringExtra(VideoActivity.EPGTITLE));
        // "live" is the DUR that PlayerTest's live cases pass too.
        assertEquals("live", intent.getStringExtra(VideoActivity.DUR));
    }

    @Test
    public void aKeyThatCannotBeHadEndsInTheToast() throws Exception {
        // The list is already loaded, so only the request made on the tap fails.
        server.stop();
        Host.tap(MainActivity2.recyclerView, ictv);
        assertTrue(Host.idleUntil(() -> "Error loading. Try again later.".equals(ShadowToast.getTextOfLatestToast())));
        // No player was started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
