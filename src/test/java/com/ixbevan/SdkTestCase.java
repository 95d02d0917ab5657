/*
 * Base for tests that drive the SDK. Before each test, AsyncTask work is queued instead of run,
 * the stub server starts and a plain activity is set up. After each test, the CRM timer and the
 * floating button are stopped and the singletons' static instance fields are cleared. Tests run
 * the queued work with settle().
 */
package com.ixbevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.ixbevan.crm.report.CrmManager;
import com.ixbevan.crm.ui.FloatingButton;
import com.ixbevan.pay.manager.LoginManager;
import com.ixbevan.pay.manager.PayManager;
import com.ixbevan.server.StubServer;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs each test on fresh SDK singletons, with the server stand-in started and AsyncTasks held
 * until {@link #settle()} runs them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected final List<Runnable> pendingTasks = new ArrayList<Runnable>();
    protected StubServer server;
    protected Activity activity;

    @Before
    public void setUpSdk() throws Exception {
        // This is installed before anything starts a task, so every AsyncTask body lands in
        // pendingTasks and runs only when a test calls settle().
        ShadowPausedAsyncTask.overrideExecutor(pendingTasks::add);
        server = new StubServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A device lists at least the caller's own task, which the floating button's watcher reads.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    @After
    public void tearDownSdk() throws Exception {
        // These calls come before the fields are cleared. Afterwards, getInstance would hand back
        // new objects instead of the ones that hold the timer and the window.
        CrmManager.getInstance().stopTimer();
        FloatingButton.getInstance().hide();
        for (Class<?> type : new Class<?>[] { LoginManager.class, PayManager.class, CrmManager.class, FloatingButton.class }) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // Writing null to the static field makes the next getInstance() build a fresh object,
            // so no state carries over from one test to the next.
            instance.set(null, null);
        }
        Matrix.reset();
        server.stop();
    }

    /** Runs the held AsyncTasks and the main looper until neither has work left. */
    protected void settle() {
        // The outer loop repeats because a callback delivered on the main looper can start another
        // task. Task A's result is posted, idling runs it, it queues task B, and B runs on the
        // next pass.
        do {
            while (!pendingTasks.isEmpty()) {
                pendingTasks.remove(0).run();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (!pendingTasks.isEmpty());
    }
}
