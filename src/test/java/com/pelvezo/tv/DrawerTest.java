/*
 * Checks section switching in the navigation drawer and the two-step back key of MainActivity2.
 * Each test launches the app against a TvServer with a single channel; switches go through
 * Host.choose, which opens the drawer, clicks a row and waits until the drawer has fully closed.
 */
package com.pelvezo.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tvserver.TvServer;

/** The navigation drawer's two sections and the back key. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private TvServer server;
    private Activity activity;

    @Before
    public void launch() throws Exception {
        // One channel is enough for the live list to load.
        server = Host.startServer("channel 4 109 ICTV", "00:00 Facts");
        activity = Host.launch();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theSectionsSwitchBetweenLiveListAndArchivePickers() throws Exception {
        // Section 0, the live list, is chosen at launch.
        assertTrue(Host.shown(MainActivity2.recyclerView));

        Host.choose(activity, 1);
        assertFalse(Host.shown(MainActivity2.recyclerView));
        assertTrue(Host.shown(MainActivity2.sch) && Host.shown(MainActivity2.sdate) && Host.shown(MainActivity2.goarchive));
        // The drawer list's checked row follows selectItem.
        assertEquals(1, ((ListView) activity.findViewById(R.id.navigation_drawer)).getCheckedItemPosition());
        // The title is set by restoreActionBar when the drawer closes, which Host.choose waits
        // for.
        assertEquals("Archive", activity.getActionBar().getTitle().toString());

        Host.choose(activity, 0);
        assertTrue(Host.shown(MainActivity2.recyclerView));
        assertEquals("Live channels", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void backOpensTheDrawerThenLeaves() throws Exception {
        activity.onBackPressed();
        // Drawing frames lets the drawer's slide finish so isDrawerOpen turns true.
        assertTrue(Host.drawUntil(activity, () -> MainActivity2.drawer_layout.isDrawerOpen(Gravity.LEFT)));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With the drawer open, back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
