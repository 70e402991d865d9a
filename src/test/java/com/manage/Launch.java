/*
 * Runs a chosen activity in Robolectric against a local StubAdServer and prints its view trees,
 * overlay windows, latest toast and dialog, and the server's requests; the tests share its
 * helpers. begin must come first: it clears the SDK's static fields and the shared server, service
 * and startId, then points ApiConfig at a new server. host then does the system's work in a loop,
 * delivering stopped and started Bs intents and advancing the main looper until a condition holds
 * or real time runs out. windows lists what the window manager shows, so tests can count the
 * activity's window and the floating overlay.
 */
package com.manage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.StubAdServer;

import com.zaltaro.ad.AdHolder;
import com.zaltaro.ad.FloatService;
import com.zaltaro.exitads.net.ApiConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start: `mvn -q test -Dtest=Launch -Dactivity=CLASS` starts the stub ad server, points the SDK
 * at it, starts the activity, does the host's part for a few seconds and prints what shows. Its
 * helpers do the same for the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * The server from the latest begin, kept so the next begin can stop it before making another.
     */
    static StubAdServer server;
    /**
     * The one Bs that host drives: made on the first started intent, destroyed on a stopped one,
     * null while none runs.
     */
    static ServiceController<Bs> service;
    /**
     * Start id handed to each startCommand; host adds one per delivered start and begin resets it
     * to 0.
     */
    static int startId;

    @Test
    public void launch() throws Exception {
        // begin runs before the activity is built, so the SDK sees the new server URL and no
        // static state from an earlier run.
        StubAdServer server = begin();
        // The class comes from the "activity" property and defaults to Main; asSubclass throws
        // ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(System.getProperty("activity", Main.class.getName()))
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // The condition is always false, so host runs for the full 3000 ms of real time before
        // anything is printed.
        host(() -> false, 3000);
        StringBuilder out = new StringBuilder("== " + type.getName() + "\n");
        print(activity.getWindow().getDecorView(), "", out);
        for (View window : windows()) {
            // Any window other than this activity's decor view, such as the floating ad, is
            // printed as an overlay.
            if (window != activity.getWindow().getDecorView()) {
                out.append("== overlay window\n");
                print(window, "", out);
            }
        }
        out.append("== latest toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        // Null when no dialog was shown, which prints "none".
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        out.append("== latest dialog: ").append(dialog == null ? "none\n" : "\n");
        if (dialog != null) {
            print(dialog.getWindow().getDecorView(), "", out);
        }
        out.append("== server requests: ").append(server.requests).append('\n');
        System.out.print(out);
        server.stop();
    }

    /**
     * Starts a stub ad server on a free port, points the SDK at it and clears what an earlier run
     * left in the SDK's static state.
     */
    public static StubAdServer begin() throws Exception {
        // Static fields outlive a single test, so each SDK singleton is cleared here and gets
        // built again against the new server.
        SM.adCore = null;
        Bs.serviceCore = null;
        Sr.receiverCore = null;
        AdHolder.manager = null;
        FloatService.windowManager = null;
        // These two fields are set through reflection with setAccessible, as plain assignment does
        // not reach them from this package.
        for (String name : new String[] {"adAdapter", "gameAdapter"}) {
            java.lang.reflect.Field field = FloatService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        service = null;
        startId = 0;
        // The old server is stopped before a new one is made, so a second begin leaves only one
        // server listening.
        if (server != null) {
            server.stop();
        }
        // Port 0 lets the system pick a free port; url() then reports the port actually bound.
        server = new StubAdServer(0);
        ApiConfig.urlInit = server.url();
        return server;
    }

    /**
     * The host's part until done or ms have passed: services stopped and started are destroyed
     * and run, and the main looper goes on by 100 ms a step. True when done.
     */
    public static boolean host(BooleanSupplier done, long ms) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The deadline is in real time; for example, 5000 ms becomes 5,000,000,000 ns, which needs
        // the long multiplication.
        long end = System.nanoTime() + ms * 1000000L;
        while (System.nanoTime() < end) {
            // Every stopped-service entry is drained, but only the first one has a Bs to destroy;
            // later ones find service null.
            while (shadowOf(app).getNextStoppedService() != null) {
                if (service != null) {
                    service.destroy();
                    service = null;
                }
            }
            // Started intents are drained in order: the first creates Bs, and each one then gets
            // its own startCommand with a new start id.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
                if (service == null) {
                    service = Robolectric.buildService(Bs.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
            // Runs whatever the main looper had due within the next 100 ms of simulated time, so
            // delayed posts come due step by step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // done is checked only after the step's work has run, so a true result reflects that
            // step's effects.
            if (done.getAsBoolean()) {
                return true;
            }
            // A short real sleep gives work on other threads, such as requests to the server, time
            // to finish before the next step.
            Thread.sleep(20);
        }
        return false;
    }

    /** The windows that show, the activities' and the overlay's. */
    public static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The views are copied into a new list, so the caller's list does not change while windows
        // are later added or removed.
        return new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    /**
     * Appends one line per view and recurses into children two spaces deeper: class name, id when
     * set, quoted text, "image" for an ImageView with a drawable, background class, adapter item
     * count, "(hidden)" when not VISIBLE, then width x height.
     */
    static void print(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            out.append(" #").append(view.getId());
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.append(" image");
        }
        if (view.getBackground() != null) {
            out.append(" background=").append(view.getBackground().getClass().getSimpleName());
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            out.append(" items=").append(((AdapterView<?>) view).getAdapter().getCount());
        }
        out.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
        out.append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
