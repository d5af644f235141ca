/*
 * Drives the archive section of MainActivity2 under Robolectric against a TvServer fed with a
 * two-channel schedule. Every test starts with the app switched to section 1 and the channel
 * picker shown. Views are reached through MainActivity2's static fields, which the app sets as it
 * builds them. show() picks a channel and the newest day and presses go; the tests then wait on
 * the looper for the day's list, a toast or a started player.
 */
package com.pelvezo.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SpinnerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tvserver.TvServer;

/** A channel's day from the archive, and watching a programme of it. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    private TvServer server;
    private Activity activity;

    @Before
    public void openTheArchive() throws Exception {
        // Each "channel" line is followed by that channel's programmes as "HH:MM title"; these are
        // the rows the tests expect back for ICTV and 1+1.
        server = Host.startServer("channel 4 109 ICTV", "06:00 Morning Show", "20:30 News",
                "channel 1 121 1+1", "19:30 TSN", "20:15 Evening Quarter");
        // Static fields outlive an activity, so agid is cleared to stop a value from an earlier
        // test from carrying over.
        MainActivity2.agid = null;
        activity = Host.launch();
        Host.choose(activity, 1);
        // The picker may still be null or hidden right after the switch, so both are waited for.
        assertTrue(Host.idleUntil(() -> MainActivity2.sch != null && Host.shown(MainActivity2.sch)));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Selects the last adapter entry whose label equals channel; with no match the earlier
     * selection stays.
     */
    private static void show(String channel) throws InterruptedException {
        SpinnerAdapter channels = MainActivity2.sch.getAdapter();
        for (int i = 0; i < channels.getCount(); i++) {
            if (channels.getItem(i).toString().equals(channel)) MainActivity2.sch.setSelection(i);
        }
        // Day 0 is the newest day in the picker.
        MainActivity2.sdate.setSelection(0);
        MainActivity2.goarchive.performClick();
    }

    @Test
    public void thePickersOfferTheLastTwoWeeksAndOnlyChannelsThatTheArchiveKnows() {
        SpinnerAdapter days = MainActivity2.sdate.getAdapter();
        // Fourteen days, from today at index 0 back to 13 days ago at index 13, which the next
        // lines check by formatting that date.
        assertEquals(14, days.getCount());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -13);
        assertEquals(new SimpleDateFormat("EEEE MMM. dd, yyyy").format(day.getTime()), days.getItem(13));

        SpinnerAdapter channels = MainActivity2.sch.getAdapter();
        // A fresh fragment is enough to call setArchiveACH, which maps a label to agid.
        MainActivity2.PlaceholderFragment archive = new MainActivity2.PlaceholderFragment();
        Set<String> archiveIds = new HashSet<>();
        for (int i = 0; i < channels.getCount(); i++) {
            MainActivity2.agid = null;
            archive.setArchiveACH(channels.getItem(i).toString());
            // Each label must yield a non-null agid that no other label yielded, since HashSet.add
            // returns false on a duplicate.
            assertTrue(channels.getItem(i).toString(), MainActivity2.agid != null && archiveIds.add(MainActivity2.agid));
        }
        // 35 distinct ids, the same count the live list shows.
        assertEquals(35, archiveIds.size());
    }

    @Test
    public void goListsTheChosenChannelsDayAndBackReturnsToThePickers() throws Exception {
        show("ICTV");
        assertTrue(Host.idleUntil(() -> Host.shown(MainActivity2.archiveView)));
        assertEquals(Arrays.asList("06:00|Morning Show", "20:30|News"),
                Host.rows(MainActivity2.archiveView, R.id.archiveTime, R.id.archiveRow));
        // While a day is listed, none of the pickers show.
        assertFalse(Host.shown(MainActivity2.sch) || Host.shown(MainActivity2.sdate) || Host.shown(MainActivity2.goarchive));

        // Back first returns to the pickers instead of leaving the activity.
        activity.onBackPressed();
        assertTrue(Host.idleUntil(() -> Host.shown(MainActivity2.sch)));
        assertFalse(Host.shown(MainActivity2.archiveView));

        show("1+1");
        assertTrue(Host.idleUntil(() -> Host.shown(MainActivity2.archiveView)));
        assertEquals(Arrays.asList("19:30|TSN", "20:15|Evening Quarter"),
                Host.rows(MainActivity2.archiveView, R.id.archiveTime, R.id.archiveRow));
    }

    @Test
    public void aChannelWithoutArchiveEndsInTheToast() throws Exception {
        // QTV is in the picker, but this schedule has no lines for it.
        show("QTV");
        assertTrue(Host.idleUntil(() -> "Error loading archive. Try again later.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(Host.shown(MainActivity2.archiveView));
    }

    @Test
    public void aTapOnAProgrammeOpensThePlayerOnItsTimeshift() throws Exception {
        show("ICTV");
        assertTrue(Host.idleUntil(() -> Host.shown(MainActivity2.archiveView)));
        Host.tap(MainActivity2.archiveView, 0);
        assertTrue(Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        String host = server.base().replaceAll("^http://|/g2/$", "");
        // The captured group is the seconds value the next check tests.
        Matcher location = Pattern.compile("http://" + host + "/21400/timeshift_abs-(\\d+)\\.ts\\?token=[0-9a-f]{32}")
                .matcher(intent.getStringExtra(VideoActivity.LOCATION));
        assertTrue(intent.getStringExtra(VideoActivity.LOCATION), location.matches());
        // 25200 s before the programme's start, 06:00 in Kyiv: 04:00 UTC.
        assertEquals(4 * 3600, (Long.parseLong(location.group(1)) + 25200) % 86400);
        assertEquals("Morning Show", intent.getStringExtra(VideoActivity.EPGTITLE));
        assertEquals("52200", intent.getStringExtra(VideoActivity.DUR));
    }
}
