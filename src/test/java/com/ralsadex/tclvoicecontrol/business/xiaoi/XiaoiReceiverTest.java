/*
 * Exercises the Xiaoi path. XiaoiDialogReceiver and XiaoiActivityReceiver answer an ordered
 * ACTIVE_SYS_ANALYSE broadcast with a commit broadcast whose systemControl extra holds the scene.
 * A RESULT broadcast naming a key then clicks that control. sceneThenResult registers a receiver,
 * runs one scene and one result, and unregisters it, so each test leaves nothing behind.
 * XiaoiJsonGenImpl is also tested directly for numbering, escaping and the empty scene.
 */
package com.ralsadex.tclvoicecontrol.business.xiaoi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.ralsadex.tclvoicecontrol.Assistant;
import com.ralsadex.tclvoicecontrol.TvActivity;
import com.ralsadex.tclvoicecontrol.business.ControlView;
import com.ralsadex.tclvoicecontrol.framework.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class XiaoiReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * clicks[0] counts 确定 and clicks[1] counts 取消.
     */
    private final int[] clicks = new int[2];

    /** Registers the receiver as the caller does, runs one scene and one result, and unregisters. */
    private String sceneThenResult(Context owner, BroadcastReceiver receiver, String cmdId, String cmdText)
            throws InterruptedException {
        // The app commit action is registered too, although these tests never send it.
        IntentFilter filter = new IntentFilter(Utils.ACTION_ACTIVE_SYS_ANALYSE);
        filter.addAction(Utils.ACTION_XIAOI_RESULT);
        filter.addAction(Utils.ACTION_XIAOI_APP_COMMIT);
        // For a TvActivity owner, this goes through its relay, so the receiver is handed the
        // Activity as its context.
        owner.registerReceiver(receiver, filter);
        // Sent ordered, with a null permission so any registered receiver gets it.
        app.sendOrderedBroadcast(new Intent(Utils.ACTION_ACTIVE_SYS_ANALYSE), null);
        // The commit is a broadcast, and awaitBroadcast also clears the recorded broadcasts.
        String scene = Assistant.awaitBroadcast(Utils.ACTION_XIAOI_COMMIT).getStringExtra("systemControl");
        Intent result = new Intent(Utils.ACTION_XIAOI_RESULT);
        result.putExtra("cmdId", cmdId);
        result.putExtra("cmdText", cmdText);
        // cmdId picks the key and cmdText carries the spoken words.
        app.sendBroadcast(result);
        // The looper is idled so the result is delivered and any posted click runs before
        // unregistering.
        shadowOf(Looper.getMainLooper()).idle();
        owner.unregisterReceiver(receiver);
        return scene;
    }

    @Test
    public void dialogSceneKeyClicksItsControl() throws Exception {
        Dialog dialog = new Dialog(Robolectric.setupActivity(Activity.class));
        dialog.setContentView(TvActivity.buttons(dialog.getContext(), clicks, "确定", "取消"));
        dialog.show();
        // Registered on the application context; the receiver gets the dialog through its
        // constructor.
        String scene = sceneThenResult(app, new XiaoiDialogReceiver(dialog), "key2", "取消");
        // Buttons in order become key1 and key2, each with its own text, and this scene has no
        // _fuzzy_words part.
        assertEquals("{\"_commands\":{\"key1\":[\"确定\"],\"key2\":[\"取消\"]}}", scene);
        assertArrayEquals(new int[] {0, 1}, clicks);
    }

    @Test
    public void activitySceneKeyClicksItsControl() throws Exception {
        ActivityController<TvActivity> controller = Robolectric.buildActivity(TvActivity.class).setup();
        controller.get().setContentView(TvActivity.buttons(controller.get(), clicks, "确定", "取消"));
        // This receiver takes no constructor argument, so it works from the Activity that
        // TvActivity's relay passes as its context.
        String scene = sceneThenResult(controller.get(), new XiaoiActivityReceiver(), "key1", "确定");
        // Pausing unregisters the voice receiver that TvActivity registered on resume.
        controller.pause();
        assertEquals("{\"_commands\":{\"key1\":[\"确定\"],\"key2\":[\"取消\"]}}", scene);
        assertArrayEquals(new int[] {1, 0}, clicks);
    }

    @Test
    public void jsonEscapesQuotesAndMarksAnEmptyScene() throws Exception {
        List<ControlView> list = new ArrayList<>();
        // An empty list still yields one command with an empty key and an empty word, not an empty
        // _commands.
        assertEquals("{\"_commands\":{\"\":[\"\"]}}", new XiaoiJsonGenImpl().getJsonString(list));
        // Words are added straight to the ControlView's list, with no view tree walk.
        ControlView control = new ControlView(new View(app), null);
        control.getStrList().add("说\"好\"");
        control.getStrList().add("行");
        list.add(control);
        // Quotes inside a word are escaped with a backslash, so 说"好" stays one JSON string.
        assertEquals("{\"_commands\":{\"key1\":[\"说\\\"好\\\"\",\"行\"]}}", new XiaoiJsonGenImpl().getJsonString(list));
        // A backslash and a newline must survive a parse round trip, so they are escaped as well.
        control.getStrList().add("C:\\tv\n");
        assertEquals("C:\\tv\n", new JSONObject(new XiaoiJsonGenImpl().getJsonString(list))
                .getJSONObject("_commands").getJSONArray("key1").getString(2));
    }
}
