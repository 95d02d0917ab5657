/*
 * Plays ExampleGameActivity from start to end under Robolectric. It starts the stub server,
 * registers a channel account and preloads two Matrix answers, then builds the activity and pumps
 * its main looper until the activity finishes itself. The server is stopped in finally whatever
 * the outcome.
 */
package com.ixbevan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.ixbevan.crm.ui.FloatingButton;
import com.ixbevan.server.StubServer;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs ExampleGameActivity under Robolectric against the stand-ins in stubs/: the player logs in
 * with a registered channel account and leaves at the exit screen; the billing stand-in answers
 * unpaid. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer().start();
        // The token registered here is the same access_token that the first Matrix answer returns,
        // so the login matches this account.
        server.registerAccount("example-token", "10001", "player_one");
        Matrix.setAnswer(257, "{\"errno\":0,\"data\":{\"access_token\":\"example-token\",\"expires_in\":3600}}");
        Matrix.setAnswer(2050, "{\"which\":1}");
        try {
            ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class);
            // A device lists at least the game's own task, which the floating button's watcher reads.
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = game.get().getComponentName();
            shadowOf((ActivityManager) game.get().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
            game.setup();
            // The loop runs at most 200 passes of 50 ms, about 10 s. Each pass runs posted
            // main-thread work, and the sleep gives background work time to finish. The loop ends
            // early once leave()'s exit callback has called finish().
            for (int i = 0; i < 200 && !game.get().isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Running the rest of the lifecycle makes onDestroy pass the destroy on to the SDK.
            game.pause().stop().destroy();
            FloatingButton.getInstance().hide();
        } finally {
            server.stop();
        }
    }
}
