/*
 * Checks that SdkManager's lifecycle reaches the stats stub and Matrix. initApplication sets the
 * stat init type, init creates StatData.current and initializes Matrix, and both destroy and
 * onDestroy shut Matrix down. Exit is checked against both the default and a queued answer from
 * the channel's exit screen.
 */
package com.ixbevan.pay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixbevan.SdkTestCase;
import com.ixbevan.stat.AStatAgent;
import com.ixbevan.stat.data.StatData;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class SdkManagerTest extends SdkTestCase {

    @Test
    public void initAndDestroyReachChannelAndStats() {
        SdkManager.getInstance().initApplication(RuntimeEnvironment.getApplication());
        assertEquals("pay", AStatAgent.initType);
        SdkManager.getInstance().init(activity);

        assertNotNull(StatData.current);
        assertEquals("1.5", AStatAgent.appVersion);
        assertTrue(Matrix.isInitialized());
        SdkManager.getInstance().destroy(activity);
        assertFalse(Matrix.isInitialized());
        SdkManager.getInstance().init(activity);
        SdkManager.getInstance().onDestroy(activity);
        assertFalse(Matrix.isInitialized());
    }

    @Test
    public void exitOnlyWhenTheUserLeaves() {
        List<String> exits = new ArrayList<String>();
        // With nothing queued, Matrix answers which 0 and the exit callback is never called.
        SdkManager.getInstance().exit(activity, (act, showDialog) -> exits.add(act + " " + showDialog));
        assertEquals(2050, Matrix.getLastIntent().getIntExtra("function_code", 0));
        assertTrue(exits.isEmpty());

        Matrix.setAnswer(2050, "{\"which\":1}");
        // The answer which 1 calls back once with showDialog false and logs exit code 0 through
        // AStatAgent.OnExit.
        SdkManager.getInstance().exit(activity, (act, showDialog) -> exits.add(act + " " + showDialog));

        assertEquals(List.of(activity + " false"), exits);
        assertEquals("exit 0", ShadowLog.getLogsForTag(AStatAgent.TAG).get(0).msg);
    }
}
