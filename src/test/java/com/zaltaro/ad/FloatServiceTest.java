/*
 * Checks FloatService's overlay as Bs runs it against the test server, with Launch.begin in setUp.
 * The tests cover the saved position, drag versus tap, expanding and fetching icons, closing and
 * reusing a saved page. They also cover daily view records for ads and games, uploading and
 * clearing statistics, and behaviour offline or when the server is down. The last two tests cover
 * the hourly refresh with its 5-second request limit and ImageLoadTask dropping an image whose
 * view has moved on. show() starts Bs as the SDK does and waits until FloatService.windowManager
 * is set, which begin has reset to null.
 */
package com.zaltaro.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.StubAdServer;

import com.manage.Bs;
import com.manage.Launch;
import com.zaltaro.ad.image.ImageRequest;
import com.zaltaro.e.adapters.AdAdapter;
import com.zaltaro.exitads.net.ActionRecord;
import com.zaltaro.exitads.util.ActionDatabase2;
import com.zaltaro.exitads.util.KitUpdater;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {

    StubAdServer server;
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = Launch.begin();
        app = RuntimeEnvironment.getApplication();
        prefs = KitUpdater.getPrefs(app);
    }

    /** Starts Bs as the SDK does and waits for the overlay. */
    FloatService show() throws Exception {
        app.startService(new Intent(app, Bs.class));
        assertTrue("the overlay shows", Launch.host(() -> FloatService.windowManager != null, 5000));
        return AdHolder.manager;
    }

    long requests(String type) {
        // Server threads add to the synchronized list while the stream iterates it, so iteration
        // must hold the list's own lock.
        synchronized (server.requests) {
            return server.requests.stream().filter(form -> type.equals(form.get("type"))).count();
        }
    }

    static ImageView icon(View cell) {
        // A grid cell's child 0 is its icon and child 1 its name TextView.
        return (ImageView) ((ViewGroup) cell).getChildAt(0);
    }

    static void touch(View view, int action, float y) {
        // Dispatches one event at x = 10 with both times 0, then idles so anything the touch
        // handler posted also runs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFloatingAdIsDraggedOpenedClosedAndRemoved() throws Exception {
        // The overlay takes its starting position from the saved "x" and "y" prefs.
        prefs.edit().putInt("x", 5).putInt("y", 40).commit();
        FloatService service = show();
        assertTrue(new File(app.getFilesDir(), "addata").exists());
        assertEquals(5, FloatService.layoutParams.x);
        assertEquals(40, FloatService.layoutParams.y);

        touch(service.frontImage, MotionEvent.ACTION_DOWN, 10);
        touch(service.frontImage, MotionEvent.ACTION_MOVE, 110);
        touch(service.frontImage, MotionEvent.ACTION_UP, 110);
        // After the 100-pixel drag the window's y is 100, and since the finger moved, the up is
        // not taken as a tap, so the panel stays GONE.
        assertEquals(100, FloatService.layoutParams.y);
        assertEquals("a drag is no tap", View.GONE, service.frontLayout.getVisibility());

        // Down and up at the same y count as a tap and open frontLayout.
        touch(service.frontImage, MotionEvent.ACTION_DOWN, 50);
        touch(service.frontImage, MotionEvent.ACTION_UP, 50);
        assertEquals(View.VISIBLE, service.frontLayout.getVisibility());
        // The wait ends once the grid has a cell whose icon has no background, by which point the
        // fetched bitmap is set.
        assertTrue("icons are fetched", Launch.host(() -> service.adGrid.getChildCount() > 0
                && icon(service.adGrid.getChildAt(0)).getBackground() == null, 5000));
        View cell = service.adGrid.getChildAt(0);
        assertEquals("Blocks", ((TextView) ((ViewGroup) cell).getChildAt(1)).getText());
        assertNotNull(((BitmapDrawable) icon(cell).getDrawable()).getBitmap());
        // The fetched icon is also stored as the file "f1.png_pic".
        assertTrue(new File(app.getFilesDir(), "f1.png_pic").exists());

        // frontLayout's child 0 collapses the panel and brings back the floating image.
        service.frontLayout.getChildAt(0).performClick();
        assertEquals(View.GONE, service.frontLayout.getVisibility());
        assertEquals(View.VISIBLE, service.frontImage.getVisibility());

        service.frontLayout.findViewById(1007).performClick();
        // Clicking view 1007 removes the overlay window and sets KEY_FLOAT_SHOWING to false.
        assertTrue("关闭 removes the overlay", Launch.host(() -> Launch.windows().isEmpty(), 5000));
        assertFalse(prefs.getBoolean(KitUpdater.KEY_FLOAT_SHOWING, true));

        server = Launch.begin();
        show();
        // A new server and a second show make no float request, because the page saved less than
        // an hour ago is used.
        assertEquals("within the hour the saved page is used", 0, requests("float"));
    }

    @Test
    public void theGameListIsBoundAndItsViewsRecordedOnceADay() throws Exception {
        FloatService service = show();
        assertTrue(Launch.host(() -> service.gameGrid.getAdapter() != null, 5000));
        assertEquals(3, service.gameGrid.getAdapter().getCount());
        ActionDatabase2 db = ActionDatabase2.getInstance(app, 4);
        assertTrue(Launch.host(() -> db.getAllData().contains("g1,1,0,0,4@"), 5000));
        service.handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        // A second message 2 on the same day leaves g1's view count at 1.
        assertTrue(db.getAllData().contains("g1,1,0,0,4@"));

        AdAdapter games = FloatService.gameAdapter;
        FloatService.gameAdapter = null;
        // With the game adapter missing and the game day mark removed, message 2 must not set that
        // mark, or the later message would record nothing.
        prefs.edit().remove(KitUpdater.KEY_LAST_DAY + "game").commit();
        service.handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        FloatService.gameAdapter = games;
        FloatService.adAdapter = null;
        service.handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The last message runs with adAdapter null, and g1's count still rises to 2.
        assertTrue("games are recorded without ads", db.getAllData().contains("g1,2,0,0,4@"));
    }

    @Test
    public void statisticsAreUploadedAndClearedThenViewsAndClicksCounted() throws Exception {
        ActionDatabase2 db = ActionDatabase2.getInstance(app, 4);
        ActionRecord earlier = new ActionRecord();
        earlier.id = "x1";
        // A record from before the show, which the show's upload must send.
        db.insertRecord(earlier);
        FloatService service = show();
        for (Map<String, String> form : server.requests) {
            if ("upload".equals(form.get("type"))) {
                assertEquals("x1,1,0,0,4@", form.get("data"));
            }
        }
        // Exactly one upload, and its data holds the x1 record.
        assertEquals(1, requests("upload"));
        assertFalse("cleared after the upload", db.getAllData().contains("x1"));
        // After the clear, showing the page adds one view for f1.
        assertTrue("a view per ad shown", db.getAllData().contains("f1,1,0,0,4@"));
        service.recordDailyViews();
        assertTrue("once a day", db.getAllData().contains("f1,1,0,0,4@"));
        // Marking the last day as yesterday (day of year minus 1; on 1 January that gives 0, still
        // a different day) lets recordDailyViews count again.
        prefs.edit().putInt(KitUpdater.KEY_LAST_DAY, Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1).commit();
        service.recordDailyViews();
        assertTrue(db.getAllData().contains("f1,2,0,0,4@"));

        service.expand();
        assertTrue(Launch.host(() -> service.adGrid.getChildCount() > 0, 5000));
        service.adGrid.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.blocks", shadowOf(app).getNextStartedActivity().getDataString());
        // The tap opens the item's market link and sets the third field from 0 to 1.
        assertTrue("a tap counts a click", Launch.host(() -> db.getAllData().contains("f1,2,1,0,4@"), 5000));
    }

    @Test
    public void withoutANetworkNothingShowsAndAFailureToastsAndClearsTheShowingFlag() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is how the service sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Bs bs = Robolectric.buildService(Bs.class).create().get();
        assertEquals(Service.START_NOT_STICKY, bs.onStartCommand(new Intent(app, Bs.class), 0, 1));
        // Offline, onStartCommand returns START_NOT_STICKY and leaves the showing flag false.
        assertFalse(prefs.getBoolean(KitUpdater.KEY_FLOAT_SHOWING, false));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the server stopped, the request fails, a toast appears and the flag is cleared, so
        // a later start tries again.
        server.stop();
        bs.onStartCommand(new Intent(app, Bs.class), 0, 2);
        assertTrue(Launch.host(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertFalse("a later start tries again", prefs.getBoolean(KitUpdater.KEY_FLOAT_SHOWING, true));
        assertNull(FloatService.windowManager);
    }

    @Test
    public void refreshesOncePerHourAndRequestsAtMostEveryFiveSeconds() throws Exception {
        FloatService service = FloatService.getInstance(app);
        // The test sets prefs itself, because this instance is not started through Bs.
        service.prefs = prefs;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The last hour is set to the next hour ((hour + 1) % 24; 23 gives 0), so it differs from
        // now: the first call is true and stores the hour, and the second is false.
        prefs.edit().putBoolean(KitUpdater.KEY_NEED_UPDATE, false).putInt(KitUpdater.KEY_LAST_HOUR, (hour + 1) % 24).commit();
        assertTrue(service.shouldRefresh());
        assertFalse("the same hour", service.shouldRefresh());
        prefs.edit().putBoolean(KitUpdater.KEY_NEED_UPDATE, true).commit();
        // The need-update flag forces a refresh within the same hour.
        assertTrue(service.shouldRefresh());

        prefs.edit().putLong(KitUpdater.KEY_LAST_SHOW_TIME, System.currentTimeMillis() - 1000).commit();
        service.onStartCommand(new Intent(), 0, 1);
        assertTrue("no saved page", Launch.host(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        // The last show was 1 s ago, under 5 s, so no float request goes out; with no saved page a
        // toast appears.
        assertEquals(0, requests("float"));

        prefs.edit().putLong(KitUpdater.KEY_LAST_SHOW_TIME, System.currentTimeMillis() - 6000).commit();
        service.onStartCommand(new Intent(), 0, 2);
        // At 6 s since the last show exactly one float request is sent.
        assertTrue(Launch.host(() -> requests("float") == 1, 5000));
    }

    @Test
    public void aFetchedImageIsDroppedWhenItsViewShowsAnotherUrl() throws Exception {
        FloatService service = FloatService.getInstance(app);
        // The icon URL is made from the server URL by swapping /api for /img/f1.png.
        String url = server.url().replace("/api", "/img/f1.png");
        ImageView view = new ImageView(app);
        ImageLoadTask task = new ImageLoadTask(service, url, new ImageRequest(url, 0), view, url, true, null);
        // The bitmap is set directly, and the handler is called by hand, so nothing is fetched.
        task.bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        view.setTag("another url");
        task.handler.handleMessage(new Message());
        // The view's tag no longer equals the task's URL, so the bitmap is dropped and no drawable
        // is set.
        assertNull(view.getDrawable());

        view.setTag(url);
        task.handler.handleMessage(new Message());
        // With a matching tag the 4x4 bitmap is set, so the drawable is 4 wide.
        assertEquals(4, view.getDrawable().getIntrinsicWidth());

        task.bitmap = null;
        task.handler.handleMessage(new Message());
        // With no bitmap and a matching tag, a placeholder drawable is set.
        assertNotNull("the placeholder when nothing was fetched", view.getDrawable());
    }
}
