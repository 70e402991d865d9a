/*
 * Checks SM's static entry points with Launch.begin run first in setUp. The first test checks that
 * setAppkey's key goes out with init and that the server's type list replaces the default of every
 * type enabled. The second test checks that closeAD stops Bs and that mode 1 also sets the
 * need-update flag. The third test checks that a Bs start queued by showAD1 is dropped when the SM
 * activity stops or onDestroySDK runs, and queued again on restart.
 */
package com.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import adserver.StubAdServer;

import com.zaltaro.ad.BaseAdKit;
import com.zaltaro.exitads.util.KitUpdater;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SMTest {

    StubAdServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = Launch.begin();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theAppKeyIsSentAndTheServerChoosesTheAdTypes() throws Exception {
        SM.setAppkey(app, "key-7");
        // Until the server has answered init, isTypeEnabled is true even for a type the server
        // will turn off.
        assertTrue("all types until the server answers", BaseAdKit.isTypeEnabled(app, "9"));
        SM.initSDK(app);
        // KEY_TYPES is written once init is answered, which ends the wait.
        assertTrue(Launch.host(() -> KitUpdater.getPrefs(app).contains(KitUpdater.KEY_TYPES), 5000));
        assertEquals("key-7", server.requests.get(0).get("appkey"));
        assertTrue(BaseAdKit.isTypeEnabled(app, "4"));
        // After the answer, "4" stays enabled and "9" is off, following the type list the server
        // sent.
        assertFalse(BaseAdKit.isTypeEnabled(app, "9"));
    }

    @Test
    public void closeAdStopsTheFloatingAdAndModeOneMarksARefresh() {
        SharedPreferences prefs = KitUpdater.getPrefs(app);
        SM.closeAD(app);
        assertEquals(Bs.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Plain closeAD stops Bs without setting the need-update flag.
        assertFalse(prefs.contains(KitUpdater.KEY_NEED_UPDATE));
        SM.closeAD(app, 1);
        assertEquals(Bs.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Mode 1 stops Bs as well and sets the flag true.
        assertTrue(prefs.getBoolean(KitUpdater.KEY_NEED_UPDATE, false));
    }

    @Test
    public void aPendingStartIsCancelledOnStopAndDestroyAndPostedAgainOnRestart() {
        // Queues a start of Bs that has not yet run when the SM activity is built and stopped.
        SM.showAD1(app, 0);
        ActivityController<SM> activity = Robolectric.buildActivity(SM.class).setup();
        activity.pause().stop();
        // Two seconds of simulated time pass; a null next service shows that stopping the activity
        // dropped the queued start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedService());

        activity.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Restart and resume queue the start again, and it runs within the 2 s.
        assertEquals(Bs.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        SM.showAD1(app);
        // onDestroySDK drops the start that showAD1 has just queued, so again nothing starts.
        SM.onDestroySDK(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedService());
        activity.pause().stop().destroy();
    }
}
