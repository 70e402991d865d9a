/*
 * A Robolectric test of the game activity's static ad and network helpers. Ad traffic is counted
 * from log lines under the InterstitialAd tag, so the assertions rely on each load and show
 * logging a message that starts with load or show.
 */
package com.cydalio.cutthebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import org.haxe.lime.GameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** How many loads or shows the ad service was asked for. */
    static long adCalls(String what) {
        // Counts the messages under the tag that start with the prefix; load matches every load
        // line.
        return ShadowLog.getLogsForTag("InterstitialAd").stream().filter(log -> log.msg.startsWith(what)).count();
    }

    @Test
    public void opensTheGameViewAndShowsEachLoadedAdOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity registers itself as the GameActivity instance, and its content holds
        // exactly one child.
        assertSame(activity, GameActivity.getInstance());
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

        MainActivity.loadAd();
        // Idling the main looper delivers the first load, so the second load finds an ad ready and
        // sends no request.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity.loadAd();
        assertEquals("no request while an ad is ready", 1, adCalls("load"));

        // Two shows with one loaded ad must log exactly one show.
        MainActivity.showAd();
        MainActivity.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adCalls("show"));
        // After the show, a new load sends a request again and raises the count to 2.
        MainActivity.loadAd();
        assertEquals(2, adCalls("load"));

        assertTrue(MainActivity.isNetworkAvailable());
        // Clearing the shadow's active network makes the check answer false.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(MainActivity.isNetworkAvailable());
    }
}
