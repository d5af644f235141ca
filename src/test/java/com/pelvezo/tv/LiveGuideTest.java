/*
 * Launches MainActivity2 against a TvServer whose schedule has one programme for ICTV and checks
 * the live list it builds. loaded() is the common wait: the list counts as loaded when all 35
 * channels show, with or without a guide. The tests cover the row texts, the failure toast,
 * refresh from the menu and the time zone dialog, whose choice lands in the default preferences
 * and persists to a second launch.
 */
package com.pelvezo.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextClock;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tvserver.TvServer;

/** The live channel guide, its refresh and the time zone, from the TV server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveGuideTest {

    private TvServer server;

    @Before
    public void startServer() throws Exception {
        // Each test starts from this schedule; a test may point the setting elsewhere.
        server = Host.startServer("channel 4 109 ICTV", "00:00 Facts");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static boolean loaded() {
        // 35 rows whether or not a channel has a guide.
        return MainActivity2.recyclerView.getAdapter().getItemCount() == 35;
    }

    @Test
    public void listsEveryChannelWithItsProgrammeOnAir() throws Exception {
        Host.launch();
        assertTrue(Host.idleUntil(LiveGuideTest::loaded));
        // 00:00 in Kyiv (UTC+2) is 17:00 on the default Eastern clock (UTC-5, tmz=5).
        assertTrue(Host.rows(MainActivity2.recyclerView, R.id.channelname, R.id.epgtime, R.id.epgtitle)
                .containsAll(java.util.List.of("ICTV|17:00-17:00|Facts", "QTV||Guide unavailable")));
    }

    @Test
    public void toastsWhenTheServerCannotBeReached() throws Exception {
        // Stopped before launch, so the first load fails.
        server.stop();
        Host.launch();
        String error = "Error loading channel list. Try again later by refreshing.";
        assertTrue(Host.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast())));
        // A failed load leaves the list empty.
        assertEquals(0, MainActivity2.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void refreshEmptiesTheListAndLoadsItAgain() throws Exception {
        Activity activity = Host.launch();
        assertTrue(Host.idleUntil(LiveGuideTest::loaded));
        // Starting another server rewrites the "server" setting, so the refresh loads from it; the
        // first server is still stopped in stopServer.
        TvServer changed = Host.startServer("channel 4 109 ICTV", "00:00 Late Facts");
        try {
            shadowOf(activity).clickMenuItem(R.id.refresh);
            // Refresh empties the list at once, before the reload.
            assertEquals(0, MainActivity2.recyclerView.getAdapter().getItemCount());
            assertTrue(Host.idleUntil(LiveGuideTest::loaded));
            assertTrue(Host.rows(MainActivity2.recyclerView, R.id.channelname, R.id.epgtitle).contains("ICTV|Late Facts"));
        } finally {
            changed.stop();
        }
    }

    @Test
    public void aChosenZoneIsStoredShownAndAsksTheGuideForIt() throws Exception {
        Activity activity = Host.launch();
        assertTrue(Host.idleUntil(LiveGuideTest::loaded));
        shadowOf(activity).clickMenuItem(R.id.timezone);
        // Item 3 of the zone dialog is the one these checks expect to be stored as Pacific.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("10", preferences.getString("timezone", null));
        assertEquals("Pacific", preferences.getString("timename", null));
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Pacific", ((TextView) menu.findItem(R.id.break_timer).getActionView()).getText().toString());
        assertEquals("America/Vancouver", ((TextClock) menu.findItem(R.id.clock).getActionView()).getTimeZone());
        // Pacific is UTC-8 (tmz=8): 00:00 in Kyiv is 14:00 there.
        assertTrue(Host.idleUntil(() -> loaded()
                && Host.rows(MainActivity2.recyclerView, R.id.channelname, R.id.epgtime).contains("ICTV|14:00-14:00")));

        // A second launch reads the stored zone back from the same preferences.
        Activity next = Host.launch();
        assertTrue(Host.idleUntil(LiveGuideTest::loaded));
        assertEquals("Pacific", ((TextView) shadowOf(next).getOptionsMenu().findItem(R.id.break_timer).getActionView()).getText().toString());
        assertTrue(Host.rows(MainActivity2.recyclerView, R.id.channelname, R.id.epgtime).contains("ICTV|14:00-14:00"));
    }
}
