/*
 * Test helper that broadcasts QUERY and EXECUTE intents into the Robolectric application and
 * collects the commit, feedback and command intents the library sends back. Waiting is done by
 * polling. Each round idles the main looper so queued receivers run, then inspects the shadow's
 * started services or sent broadcasts, then sleeps 10 ms. After 1000 rounds, about ten seconds, it
 * fails with an AssertionError. Scene JSON pairs each keyN in _commands with valueN in
 * _fuzzy_words, and keyOf and execute both rely on that numbering.
 */
package com.ralsadex.tclvoicecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays the TV's voice assistant: sends its broadcasts and reads what the library hands back.
 */
public class Assistant {
    public static final String QUERY = "com.iflytek.xiri2.allActivity.QUERY";
    public static final String EXECUTE = "com.iflytek.xiri2.scenes.EXECUTE";
    /**
     * FEEDBACK arrives as a started service, not a broadcast, so tests wait for it with
     * awaitService.
     */
    public static final String FEEDBACK = "com.iflytek.xiri.FEEDBACK";

    /** Sends QUERY and returns the _scene of the commit that answers it. */
    public static JSONObject query(String commitAction) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(QUERY));
        // The answer may not be there after a single looper pass, so the polling wait is used
        // instead of one idle.
        Intent commit = awaitService(commitAction);
        return new JSONObject(commit.getStringExtra("_scene"));
    }

    /** Runs the main looper until a service with this action is started, and returns it. */
    public static Intent awaitService(String action) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 1000; i++) {
            // Idling runs every message queued on the main looper, including broadcast deliveries
            // and posted work, before the queue is checked.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Each getNextStartedService call consumes one entry, so services with other actions
            // are dropped for good and a later wait will not see them.
            while ((started = app.getNextStartedService()) != null) {
                if (action.equals(started.getAction())) {
                    return started;
                }
            }
            // Sleeping gives work on other threads time to finish before the next round.
            Thread.sleep(10);
        }
        throw new AssertionError("no service started for " + action);
    }

    /** Runs the main looper until a broadcast with this action is sent, and returns the latest. */
    public static Intent awaitBroadcast(String action) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = app.getBroadcastIntents();
            // Scanning from the end returns the newest matching broadcast when several were sent.
            for (int j = sent.size() - 1; j >= 0; j--) {
                Intent found = sent.get(j);
                if (action.equals(found.getAction())) {
                    // Clearing every recorded broadcast, not only the match, keeps a later wait
                    // for the same action from returning this stale one; other unread broadcasts
                    // are lost as well.
                    app.clearBroadcastIntents();
                    return found;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no broadcast of " + action);
    }

    /** The key whose words in the scene hold this text, or null. */
    public static String keyOf(JSONObject scene, String text) throws JSONException {
        JSONObject commands = scene.getJSONObject("_commands");
        JSONObject words = scene.getJSONObject("_fuzzy_words");
        for (Iterator<String> keys = commands.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // The scene pairs keyN with valueN, so key3 is looked up as value3.
            String value = "value" + key.substring("key".length());
            // The text must equal a whole quoted element of the array's JSON text: with value2 =
            // ["确定"], 确定 matches but 确 does not.
            if (words.has(value) && words.getJSONArray(value).toString().contains("\"" + text + "\"")) {
                return key;
            }
        }
        // null also results when no key has a value entry holding the text.
        return null;
    }

    /** Sends EXECUTE for a key with the text the user said, as the assistant does. */
    public static void execute(String key, String text) {
        Intent intent = new Intent(EXECUTE);
        intent.putExtra("_command", key);
        // The spoken text goes in the valueN extra that matches the key, so key2 sends it as
        // value2.
        intent.putExtra("value" + key.substring("key".length()), text);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // One idle delivers the broadcast to registered receivers before returning; work they hand
        // to other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
