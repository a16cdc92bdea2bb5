/*
 * Checks that voice control works for a Dialog as it does for an Activity. A
 * RegVoiceControlReceiver built on a shown Dialog answers QUERY with a focusActivity commit that
 * lists the dialog's buttons, and an EXECUTE for a button's key clicks that button. The finally
 * block pops and unregisters even when an assertion fails, so the receiver stays out of later
 * tests.
 */
package com.ralsadex.tclvoicecontrol.business.iflytek;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.ralsadex.tclvoicecontrol.Assistant;
import com.ralsadex.tclvoicecontrol.TvActivity;
import com.ralsadex.tclvoicecontrol.framework.RegVoiceControlReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IflytekDialogReceiverTest {

    @Test
    public void dialogSceneIsCommittedAndExecuteClicksItsButton() throws Exception {
        Dialog dialog = new Dialog(Robolectric.setupActivity(Activity.class));
        final int[] clicks = new int[2];
        dialog.setContentView(TvActivity.buttons(dialog.getContext(), clicks, "确定", "取消"));
        dialog.show();
        RegVoiceControlReceiver voice = new RegVoiceControlReceiver(dialog);
        voice.registerVoiceControlReceiver();
        voice.linkPush();
        try {
            JSONObject scene = Assistant.query("com.iflytek.xiri2.focusActivity.COMMIT");
            // Buttons are numbered in order, so 确定 is value1 and 取消 is value2.
            assertEquals("[\"取消\"]", scene.getJSONObject("_fuzzy_words").getString("value2"));
            Assistant.execute(Assistant.keyOf(scene, "取消"), "取消");
            // The looper is idled so the posted click runs before the counts are checked.
            shadowOf(Looper.getMainLooper()).idle();
            // Only the second button, 取消, was clicked.
            assertArrayEquals(new int[] {0, 1}, clicks);
        } finally {
            voice.linkPop();
            voice.unregisterVoiceControlReceiver();
        }
    }
}
