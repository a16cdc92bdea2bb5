/*
 * Drives the iFlytek path end to end under Robolectric. A TvActivity, or a subclass reporting the
 * media player's package, registers voice control on resume. Assistant then broadcasts QUERY,
 * receives the topActivity commit, sends EXECUTE, and reads the feedback service and any player
 * command broadcast. open builds a screen with one clickable group holding two texts and one
 * button, which become value1 and value2. close pauses the activity so its receivers are
 * unregistered before the next test.
 */
package com.ralsadex.tclvoicecontrol.business.iflytek;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.tclvoicecontrol.Assistant;
import com.ralsadex.tclvoicecontrol.TvActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IflytekActivityReceiverTest {
    /**
     * Set by open and paused in close, so every test must call open.
     */
    private ActivityController<? extends TvActivity> controller;
    /**
     * The commit action expected for an Activity scene; the dialog test expects focusActivity
     * instead.
     */
    private static final String TOP = "com.iflytek.xiri2.topActivity.COMMIT";
    /**
     * clicks[0] counts the group and clicks[1] the button.
     */
    private final int[] clicks = new int[2];

    private void open(Class<? extends TvActivity> type) {
        controller = Robolectric.buildActivity(type).setup();
        TvActivity activity = controller.get();
        LinearLayout root = new LinearLayout(activity);
        LinearLayout group = new LinearLayout(activity);
        // The group, not its texts, is clickable, so both texts join one entry.
        group.setOnClickListener(v -> clicks[0]++);
        TextView title = new TextView(activity);
        title.setText("新闻 频道");
        TextView subtitle = new TextView(activity);
        subtitle.setText("今日");
        group.addView(title);
        group.addView(subtitle);
        Button button = new Button(activity);
        // The ! is dropped from the scene word, as the value2 check shows.
        button.setText("确定!");
        button.setOnClickListener(v -> clicks[1]++);
        root.addView(group);
        root.addView(button);
        activity.setContentView(root);
        // Idling lets the new content lay out before any query walks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        controller.pause();
    }

    /**
     * Reporting this package is what adds media commands such as key5's $P(_PLAY) to the scene.
     */
    public static class MediaPlayerActivity extends TvActivity {
        @Override
        public String getPackageName() {
            return "com.ralsadex.common.mediaplayer";
        }
    }

    @Test
    public void queryCommitsTheActivityScene() throws Exception {
        open(TvActivity.class);
        JSONObject scene = Assistant.query(TOP);
        // _scene is the package name, which for Robolectric's default application is
        // org.robolectric.default.
        assertEquals("org.robolectric.default", scene.getString("_scene"));
        // The group's two texts become two words, each cleaned, so 新闻 频道 loses its space.
        assertEquals("[\"新闻频道\",\"今日\"]", scene.getJSONObject("_fuzzy_words").getString("value1"));
        assertEquals("[\"确定\"]", scene.getJSONObject("_fuzzy_words").getString("value2"));
        // Each keyN refers to its own word list as $W(valueN).
        assertEquals("[\"$W(value2)\"]", scene.getJSONObject("_commands").getString("key2"));
    }

    @Test
    public void executeClicksTheControlAndFeedsItsTextBack() throws Exception {
        open(TvActivity.class);
        JSONObject scene = Assistant.query(TOP);
        // keyOf finds key2 here, the button's key.
        Assistant.execute(Assistant.keyOf(scene, "确定"), "确定");
        // The feedback repeats the spoken text.
        assertEquals("确定", Assistant.awaitService(Assistant.FEEDBACK).getStringExtra("text"));
        // The looper is idled before counting so the posted click has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, clicks[0]);
        assertEquals(1, clicks[1]);
        // a second command for the same scene, with no new QUERY
        Assistant.execute(Assistant.keyOf(scene, "今日"), "今日");
        assertEquals("今日", Assistant.awaitService(Assistant.FEEDBACK).getStringExtra("text"));
        shadowOf(Looper.getMainLooper()).idle();
        // Matching the group's second word, 今日, clicks the group itself.
        assertEquals(1, clicks[0]);
    }

    @Test
    public void executeWithAnUnknownKeyDoesNothing() throws Exception {
        open(TvActivity.class);
        Assistant.query(TOP);
        // key9 names no entry, so no feedback service is started and nothing is clicked.
        Assistant.execute("key9", "确定");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertArrayEquals(new int[] {0, 0}, clicks);
    }

    @Test
    public void mediaCommandsGoToThePlayerWithSpokenFeedback() throws Exception {
        open(MediaPlayerActivity.class);
        JSONObject scene = Assistant.query(TOP);
        // key5 is the empty-screen key3 play command shifted past the screen's two entries.
        assertEquals("[\"$P(_PLAY)\"]", scene.getJSONObject("_commands").getString("key5"));
        // SEEK is sent by hand because it needs _action and position extras that Assistant.execute
        // does not set.
        Intent seek = new Intent(Assistant.EXECUTE);
        seek.putExtra("_command", "key5");
        seek.putExtra("_action", "SEEK");
        seek.putExtra("position", 30);
        RuntimeEnvironment.getApplication().sendBroadcast(seek);
        // The seek feedback names the position, 30 here, in seconds.
        assertEquals("跳到30秒", Assistant.awaitService(Assistant.FEEDBACK).getStringExtra("text"));
        // The player is told through a broadcast, which awaitBroadcast finds and then clears.
        Intent command = Assistant.awaitBroadcast("com.ralsadex.voicemanager.appcmd");
        assertEquals("SEEK", command.getStringExtra("type"));
        assertEquals(30, command.getIntExtra("position", -1));

        Assistant.execute(Assistant.keyOf(Assistant.query(TOP), "快进"), "快进");
        assertEquals("快进", Assistant.awaitService(Assistant.FEEDBACK).getStringExtra("text"));
        command = Assistant.awaitBroadcast("com.ralsadex.voicemanager.appcmd");
        assertEquals("FORWARD", command.getStringExtra("type"));
        // 40 is 10 beyond the 30 sought above.
        assertEquals(40, command.getIntExtra("position", -1));
        // Media commands click no view.
        assertArrayEquals(new int[] {0, 0}, clicks);
    }
}
