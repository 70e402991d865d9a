/*
 * Checks Main end to end against the test server. The first test checks the init request and the
 * floating overlay. It also checks the repeating alarm aimed at Sr, closing the overlay and
 * reopening it from Main's buttons, and fetching exit ads. It ends with the back-key dialog that
 * lists those ads and counts views and clicks for them. The second test covers the back key with
 * no exit ads saved. setUp always runs Launch.begin before building Main, so each test starts with
 * cleared SDK state and a fresh server.
 */
package com.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;

import adserver.StubAdServer;

import com.zaltaro.exitads.util.ActionDatabase2;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    StubAdServer server;
    Main main;

    @Before
    public void setUp() throws Exception {
        server = Launch.begin();
        // setup() takes Main through create, start and resume, after begin has pointed the SDK at
        // this test's server.
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    @Test
    public void showsTheFloatingAdSchedulesItAndOffersTheExitAdsOnBack() throws Exception {
        // Two windows means Main's own plus the floating overlay; host polls for up to 5 s.
        assertTrue("the floating ad shows", Launch.host(() -> Launch.windows().size() == 2, 5000));
        assertEquals("init", server.requests.get(0).get("type"));
        assertEquals("11929", server.requests.get(0).get("hd"));

        ScheduledAlarm alarm = shadowOf(main.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The alarm repeats every 60000 ms, one minute, and its saved intent targets receiver Sr.
        assertEquals(60000L, alarm.interval);
        assertEquals(Sr.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        SM.closeAD(main);
        // The count falls back to one window once closeAD has stopped Bs and host has destroyed
        // it.
        assertTrue(Launch.host(() -> Launch.windows().size() == 1, 5000));
        // Child 0 of the content view is Main's panel; its children 0 and 1 are the two buttons
        // this test taps.
        ViewGroup panel = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        panel.getChildAt(0).performClick();
        assertTrue("button 1 shows it again", Launch.host(() -> Launch.windows().size() == 2, 5000));

        panel.getChildAt(1).performClick();
        // The saved file "exitdata" appearing is the sign that the exit ads have been fetched.
        assertTrue("button 2 fetches the exit ads", Launch.host(() -> new File(main.getFilesDir(), "exitdata").exists(), 5000));
        // onKeyDown returns true: back is consumed and a dialog opens instead of the activity
        // finishing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getCount());
        ActionDatabase2 db = ActionDatabase2.getInstance(main, 4);
        // Showing the dialog has already written a record for e1 whose second field is 1.
        assertTrue(db.getAllData().contains("e1,1,0,0,4@"));

        shadowOf(dialog).clickOnItem(0);
        assertEquals("market://details?id=com.example.words", shadowOf(main).getNextStartedActivity().getDataString());
        // The record's third field goes from 0 to 1 after the tap; host polls because the write is
        // not seen at once.
        assertTrue("a tap counts a click", Launch.host(() -> db.getAllData().contains("e1,1,1,0,4@"), 5000));
    }

    @Test
    public void backWithoutExitAdsStillAsksAndNoLeavesTheAppRunning() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // With no exit ads saved, the dialog has no list view at all, yet it still shows.
        assertNull(dialog.getListView());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button dismisses the dialog and Main keeps running.
        assertFalse(main.isFinishing());
    }
}
