/*
 * Runs the app the way a device would: startServer writes the TvServer address into the default
 * preferences, so it must be called before launch, which starts whatever activity the manifest
 * names. Waiting is done by idleUntil, which advances both the main looper's simulated clock and
 * real time; drawUntil and choose build on it. rows and tap read and touch a RecyclerView through
 * its adapter and real touch events.
 */
package com.pelvezo.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import tvserver.TvServer;

/** Runs the app as its host does: the TV server stand-in, and the launcher activity of the manifest. */
final class Host {

    /**
     * Only static helpers; no instances.
     */
    private Host() {
    }

    /**
     * Starts the TV server stand-in, with the given schedule lines or its own schedule file for
     * none, and points the app's setting "server" at it.
     */
    static TvServer startServer(String... schedule) throws Exception {
        // A relative path, resolved against the working directory of the test run.
        Path file = Path.of("stubs/server/tvserver/schedule.txt");
        if (schedule.length > 0) {
            file = Files.createTempFile("schedule", ".txt");
            Files.write(file, Arrays.asList(schedule));
        }
        TvServer server = TvServer.start(0, file);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("server", server.base()).commit();
        return server;
    }

    /** Starts the launcher activity that the manifest names, as the launcher does. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher activity, which fails on the next line.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(main, intent).setup().get();
    }

    /** Lets the main looper run until the condition holds or 10 s pass; tells whether it holds. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time because the server and any background work run on real
        // threads, which the sleep gives a chance to run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // One last idle runs tasks already due, so the returned check sees them.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Draws the activity's window a frame at a time, as a display does, until the condition holds. */
    static boolean drawUntil(Activity activity, BooleanSupplier condition) throws InterruptedException {
        // An offscreen bitmap to draw on; each check draws the whole window first, so a slide that
        // moves on while drawn advances between checks.
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        return idleUntil(() -> {
            activity.getWindow().getDecorView().draw(screen);
            return condition.getAsBoolean();
        });
    }

    /** Opens the navigation drawer, chooses the section in it and lets the drawer close. */
    static void choose(Activity activity, int section) throws InterruptedException {
        ListView sections = activity.findViewById(R.id.navigation_drawer);
        MainActivity2.drawer_layout.openDrawer(Gravity.LEFT);
        drawUntil(activity, () -> MainActivity2.drawer_layout.isDrawerOpen(Gravity.LEFT));
        // getChildAt counts from the first visible row, which with two rows is the first row.
        sections.performItemClick(sections.getChildAt(section), section, section);
        // Waiting until the drawer is no longer visible gives its closing listener the chance to
        // run.
        drawUntil(activity, () -> !MainActivity2.drawer_layout.isDrawerVisible(Gravity.LEFT));
    }

    /** The texts of each row of a list as its adapter binds them, rows joined by "|". */
    static List<String> rows(RecyclerView list, int... textIds) {
        // Rows come from freshly bound holders rather than laid-out children, so rows off screen
        // are included; a list with no adapter gives an empty result.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            for (int id : textIds) {
                // Ids channelname, epgtime and epgtitle give rows such as
                // "ICTV|17:00-17:00|Facts"; an empty text leaves an empty field, as in "QTV||Guide
                // unavailable".
                row.append(row.length() == 0 ? "" : "|").append(((TextView) holder.itemView.findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Taps the row at the position, as a finger does: down and up at its middle. */
    static void tap(RecyclerView list, int position) throws InterruptedException {
        // Scrolling first gets the row laid out; if it never appears, the next lookup returns
        // null.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = (row.getLeft() + row.getRight()) / 2f, y = (row.getTop() + row.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatched through the RecyclerView, so item touch listeners see both events; 50 ms
        // apart is a tap, not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static boolean shown(View view) {
        // Checks only the view's own visibility, not its parents'.
        return view.getVisibility() == View.VISIBLE;
    }
}
