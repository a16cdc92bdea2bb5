/*
 * Checks, under Robolectric, how TvActivity registers a voice-control receiver: its filters map
 * holds each receiver with its IntentFilter, and RegVoiceControlReceiver.getTypeList(), a static
 * list shared by every activity, holds an entry for each registered activity. The first test
 * expects one IflytekActivityReceiver after setup, with its entry at the head of the list, and
 * expects both to be gone after pause. The second test expects nothing for a listed package or for
 * a second activity while the first is registered. Every activity is paused before its test ends,
 * so that no list entry carries over into the next test.
 */
package com.ralsadex.tclvoicecontrol.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.ralsadex.tclvoicecontrol.TvActivity;
import com.ralsadex.tclvoicecontrol.business.iflytek.IflytekActivityReceiver;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RegVoiceControlReceiverTest {

    /**
     * Only overrides getPackageName, so the test can show that the package name alone decides
     * whether an otherwise identical TvActivity registers a receiver.
     */
    public static class SettingsActivity extends TvActivity {
        @Override
        public String getPackageName() {
            return "com.ralsadex.settings";
        }
    }

    @Test
    public void activityRegistersOneReceiverAndHeadsTheQueueUntilItPauses() {
        // setup() runs create, start and resume, so registration is expected to be done by resume.
        ActivityController<TvActivity> controller = Robolectric.buildActivity(TvActivity.class).setup();
        TvActivity activity = controller.get();
        assertEquals(1, activity.filters.size());
        Map.Entry<BroadcastReceiver, IntentFilter> registered = activity.filters.entrySet().iterator().next();
        assertTrue(registered.getKey() instanceof IflytekActivityReceiver);
        for (String action : new String[] {Utils.ACTION_IFLYTEK_ADDSCENECOMMAND,
                Utils.ACTION_IFLYTEK_FUZZY_SCENE_SERVICE, Utils.ACTION_IFLYTEK_ADDSCENE_TCL, Utils.ACTION_IFLYTEK_SCENE}) {
            assertTrue(action, registered.getValue().hasAction(action));
        }
        // The dialog action must stay off this filter, while the four actions above must be on it.
        assertFalse(registered.getValue().hasAction(Utils.ACTION_IFLYTEK_ADDSCENE_TCL_DIALOG));
        // The key is Utils.ACTIVITY joined to the activity's toString, which differs for each
        // instance.
        assertEquals(Utils.ACTIVITY + activity, RegVoiceControlReceiver.getTypeList().getFirst());

        controller.pause();
        assertTrue(activity.filters.isEmpty());
        assertFalse(RegVoiceControlReceiver.getTypeList().contains(Utils.ACTIVITY + activity));
    }

    @Test
    public void listedPackagesAndASecondActivityGetNoReceiver() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(settings.get().filters.isEmpty());
        settings.pause();

        ActivityController<TvActivity> first = Robolectric.buildActivity(TvActivity.class).setup();
        ActivityController<TvActivity> second = Robolectric.buildActivity(TvActivity.class).setup();
        assertEquals(1, first.get().filters.size());
        // While the first activity holds the receiver, the second one is expected to get none.
        assertTrue(second.get().filters.isEmpty());
        second.pause();
        first.pause();
        ActivityController<TvActivity> third = Robolectric.buildActivity(TvActivity.class).setup();
        // A third activity registers again only because both earlier ones were paused.
        assertEquals(1, third.get().filters.size());
        third.pause();
    }
}
