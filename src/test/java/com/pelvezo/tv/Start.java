/*
 * Runs the app once against TvServer with its own schedule file and prints each live row as name,
 * time and title in aligned columns.
 */
package com.pelvezo.tv;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tvserver.TvServer;

/**
 * The start, as the app's host runs it: the TV server stand-in with its schedule, the setting
 * "server" pointed at it, then the launcher activity of the manifest under Robolectric; prints what
 * the live list shows. Not part of the test run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // No schedule lines, so the server reads stubs/server/tvserver/schedule.txt.
        TvServer server = Host.startServer();
        try {
            Host.launch();
            assertTrue(Host.idleUntil(() -> MainActivity2.recyclerView.getAdapter().getItemCount() == 35));
            for (String row : Host.rows(MainActivity2.recyclerView, R.id.channelname, R.id.epgtime, R.id.epgtitle)) {
                String[] texts = row.split("\\|");
                // Pads the channel name to 22 columns and the time to 11.
                System.out.printf("%-22s %-11s  %s%n", texts[0], texts[1], texts[2]);
            }
        } finally {
            server.stop();
        }
    }
}
