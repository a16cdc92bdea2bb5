/*
 * Checks the iFlytek scene JSON built from an empty ControlView list. An ordinary package yields
 * empty _commands and _fuzzy_words. A context reporting the media player's package gets two word
 * commands, 快进 and 快退, plus the $P(_PLAY) command.
 */
package com.ralsadex.tclvoicecontrol.business.iflytek;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import com.ralsadex.tclvoicecontrol.business.ControlView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IflytekJsonGenImplTest {
    @Test
    public void jsonOfAnEmptyScreenParses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The result is parsed rather than compared as text, so key order does not matter for the
        // plain case.
        JSONObject scene = new JSONObject(new IflytekJsonGenImpl(context).getJsonString(new ArrayList<ControlView>()));
        assertEquals(0, scene.getJSONObject("_commands").length());
        assertEquals(0, scene.getJSONObject("_fuzzy_words").length());
        // Only getPackageName is overridden; every other call goes to the application context.
        Context player = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "com.ralsadex.common.mediaplayer";
            }
        };
        // Compared as exact text, so key order and the lack of spaces are checked too; _scene is
        // the reported package name.
        assertEquals("{\"_scene\":\"com.ralsadex.common.mediaplayer\",\"_commands\":{\"key1\":[\"$W(value1)\"],"
                + "\"key2\":[\"$W(value2)\"],\"key3\":[\"$P(_PLAY)\"]},\"_fuzzy_words\":{\"value1\":[\"快进\"],"
                + "\"value2\":[\"快退\"]}}", new IflytekJsonGenImpl(player).getJsonString(new ArrayList<ControlView>()));
    }
}
