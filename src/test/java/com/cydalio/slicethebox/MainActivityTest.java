/*
 * Robolectric tests for the game activity. One checks the game view and a single shown ad; the
 * other checks that rateApp falls back from the store link to the web page and then to a toast.
 * handles registers an activity for one exact link so that the shadow package manager can resolve
 * it. With activity checks on, an intent that cannot be resolved fails instead of being recorded,
 * and that failure is what drives the fallback.
 */
package com.cydalio.slicethebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String STORE = "market://details?id=com.sampledev.slicethebox";
    static final String WEB = "https://play.google.com/store/apps/details?id=com.sampledev.slicethebox";

    @Test
    public void opensTheGameViewAndShowsALoadedAdOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        MainActivity.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity.showAd();
        MainActivity.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts show lines under the InterstitialAd tag; two showAd calls with one loaded ad must
        // give exactly one.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").stream().filter(log -> log.msg.startsWith("show")).count());
    }

    @Test
    public void rateAppOpensTheStoreThenTheWebPageThenToasts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With this on, Robolectric throws ActivityNotFoundException for any intent that no
        // registered activity resolves.
        shadowOf(activity.getApplication()).checkActivities(true);

        // Neither link resolves yet, so rateApp ends with the toast.
        MainActivity.rateApp();
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());

        // The reset clears the earlier toast, so the null check below sees only toasts from the
        // next call.
        ShadowToast.reset();
        // Only the web link resolves, so the store attempt fails and the web page opens with no
        // toast.
        handles(activity, WEB);
        MainActivity.rateApp();
        assertEquals(WEB, shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Once the store link resolves too, it is the one that opens.
        handles(activity, STORE);
        MainActivity.rateApp();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    static void handles(MainActivity activity, String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.store";
        info.activityInfo.name = "Viewer";
        // The resolve info matches only an ACTION_VIEW intent whose data is exactly this URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }
}
