/*
 * Checks IflytekService, which takes a scene from the sceneid and sceneinfo extras and forwards it
 * to the iFlytek package as a focusActivity commit. The shadow ActivityManager is given one
 * running task so the service can read the top activity. The hash of that activity's ComponentName
 * is expected in _objhash. A restart with a null intent must return START_STICKY and start
 * nothing.
 */
package com.ralsadex.tclvoicecontrol.business.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IflytekServiceTest {

    @Test
    public void sceneIsForwardedAsFocusCommitOfTheTopActivity() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.ralsadex.tv", "com.ralsadex.tv.MainActivity");
        // setTasks makes the manager report this single task, so the top activity is known to the
        // service.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        Intent intent = new Intent();
        intent.putExtra("sceneid", "com.ralsadex.tv");
        intent.putExtra("sceneinfo", "{\"_commands\":{}}");
        // startCommand delivers the intent given to buildService to onStartCommand, with flags 0
        // and startId 1.
        Robolectric.buildService(IflytekService.class, intent).create().startCommand(0, 1);

        Intent commit = shadowOf(app).getNextStartedService();
        assertEquals("com.iflytek.xiri2.focusActivity.COMMIT", commit.getAction());
        assertEquals("com.iflytek.xiri", commit.getPackage());
        // sceneinfo is passed through unchanged as _scene.
        assertEquals("{\"_commands\":{}}", commit.getStringExtra("_scene"));
        // sceneid and the top activity's package are equal here, so this check does not tell which
        // one is the source.
        assertEquals("com.ralsadex.tv", commit.getStringExtra("_package"));
        // 0 is the fallback if the extra is missing, so a missing hash fails unless the real hash
        // is 0.
        assertEquals(task.topActivity.hashCode(), commit.getIntExtra("_objhash", 0));
    }

    @Test
    public void restartWithNoIntentStartsNothing() {
        IflytekService service = Robolectric.buildService(IflytekService.class).create().get();
        // A null intent, as on a sticky restart, is ignored and START_STICKY is still returned.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
