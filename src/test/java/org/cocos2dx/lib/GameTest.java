package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the game as its launcher does; the native game's answers are read from its log. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<Cocos2dxActivity> controller;
    protected Cocos2dxActivity activity;

    @Before
    public void startGame() {
        // setup runs create, start and resume, as launching the game does.
        controller = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** What the native game has heard, "<name> <argument>" each. */
    protected static List<String> gameHeard() {
        List<String> heard = new ArrayList<>();
        // Messages keep the order in which the game heard them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2d-x")) {
            heard.add(item.msg);
        }
        return heard;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on background threads. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 10 s of wall time, running the main looper each round so
        // posted callbacks can land.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    protected void grant(String... permissions) {
        // Granted on the application shadow, so the activity's permission checks see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }
}
