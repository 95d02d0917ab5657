/*
 * Checks CrmManager's reporting against the stub server. Player p1's play time is kept in the
 * "ixbevan_crm_data" preferences under "p1_time". The tests cover a single report carrying session
 * values and the stored play time, the play time timer, and the upload queue.
 */
package com.ixbevan.crm.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixbevan.SdkTestCase;
import com.ixbevan.crm.IXCRMProxy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

public class CrmManagerTest extends SdkTestCase {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void startCrm() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("ixbevan_crm_data", Context.MODE_PRIVATE);
    }

    @Test
    public void reportCarriesSessionAndStoredPlaytimeThenResetsIt() {
        prefs.edit().putInt("p1_time", 12).commit();
        IXCRMProxy.getInstance().init(app, "qihoo", "p1");
        IXCRMProxy.getInstance().sendData(app, "5", 30);
        settle();

        assertEquals(Map.of("aid", "ixbevan_appid", "channel", "qihoo", "player", "p1", "level", "5", "pay", "30",
                "playtime", "12"), server.reports.get(0));
        // Once a report has carried the play time, the stored value is expected to be back at 0,
        // so the same minutes are not sent twice.
        assertEquals(0, prefs.getInt("p1_time", -1));
    }

    @Test
    @Config(instrumentedPackages = "com.ixbevan.crm.report") // so that the timer reads the Android clock
    public void timerCountsMinutesAndReportsFromTheTenth() throws Exception {
        prefs.edit().putInt("p1_time", 9).commit();
        IXCRMProxy.getInstance().init(app, "qihoo", "p1");
        // The timer polls every 3 s of real time and counts a minute of the Android clock.
        for (int i = 0; i < 40 && prefs.getInt("p1_time", 0) < 10; i++) {
            // Each pass moves the Android clock by 61 s, more than a full minute, and sleeps 250
            // ms of real time. The 40 passes give about 10 s, room for three 3 s polls, and the
            // loop stops as soon as the stored time reaches 10.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
            Thread.sleep(250);
        }
        // The timer is stopped before settle() so it cannot add another minute while the upload
        // runs.
        CrmManager.getInstance().stopTimer();
        settle();

        assertEquals("10", server.reports.get(0).get("playtime"));
        assertEquals("1", server.reports.get(0).get("level"));
    }

    @Test
    public void queueUploadsOneAtATimeInOrderAndDropsWhenFull() {
        IXCRMProxy.getInstance().init(app, "qihoo", "p1");
        // The time is seeded after init, yet the 4 shows up in the first report, so the stored
        // time is read when a report is made.
        prefs.edit().putInt("p1_time", 4).commit();
        for (int level = 1; level <= 9; level++) {
            CrmManager.getInstance().reportLevel(String.valueOf(level), 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Nine reports are queued but only one upload task is pending, so uploads go out one at a
        // time.
        assertEquals(1, pendingTasks.size());
        settle();

        List<String> levels = new ArrayList<String>();
        for (Map<String, String> report : server.reports) {
            levels.add(report.get("level") + ":" + report.get("playtime"));
        }
        // Seven of the nine reports arrive, in order, and levels 8 and 9 are dropped because the
        // queue is full. Only the first report carries the 4, because sending it resets the stored
        // time to 0.
        assertEquals(List.of("1:4", "2:0", "3:0", "4:0", "5:0", "6:0", "7:0"), levels);

        // The eighth slot is used once the tail wraps; the trace names the report just added.
        CrmManager.getInstance().reportLevel("10", 0);
        shadowOf(Looper.getMainLooper()).idle();
        String added = "";
        for (ShadowLog.LogItem trace : ShadowLog.getLogsForTag("xxxx")) {
            // Only the last matching trace is kept, so an earlier add cannot satisfy the check,
            // and the assert prints it on failure.
            added = trace.msg.startsWith(">> add: ") ? trace.msg : added;
        }
        assertTrue(added, added.contains("level=10&"));
    }
}
