/*
 * Checks receiver Sr. The alarm set up by initSDK is fired by hand and starts Bs. Package-added
 * broadcasts then count an install only for a package listed in the saved ad page.
 */
package com.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zaltaro.exitads.net.AppBatchParser;
import com.zaltaro.exitads.util.ActionDatabase2;
import com.zaltaro.exitads.util.FileSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SrTest {

    @Test
    public void theAlarmStartsTheFloatingAdAndAnInstalledAdCountsADownload() throws Exception {
        Launch.begin();
        Application app = RuntimeEnvironment.getApplication();
        SM.initSDK(app, "");
        SM.setFirstTriggerAtTime(0);
        // Sending the alarm's PendingIntent delivers it to Sr at once, and idle runs the broadcast
        // on the main looper.
        shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Bs.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        String page = "{\"items\":[{\"id\":\"f1\",\"package\":\"com.example.blocks\"}]}";
        // Sr compares the added package with this saved "addata" page.
        FileSaver.saveString(app, "addata", page);
        ActionDatabase2 db = ActionDatabase2.getInstance(app, 4);
        // A record for f1 exists before the install, with its fourth field still 0.
        db.insertRecord(new AppBatchParser().parse(app, page).items[0]);
        // as the system delivers it to the receiver that the manifest declares
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")).setClass(app, Sr.class));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.blocks")).setClass(app, Sr.class));
        shadowOf(Looper.getMainLooper()).idle();
        // equals, not contains: the database holds only f1's record, with the fourth field set to
        // 1 by the one matching install.
        assertTrue(Launch.host(() -> db.getAllData().equals("f1,1,0,1,4@"), 5000));
    }
}
