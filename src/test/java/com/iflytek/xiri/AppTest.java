/*
 * Checks under Robolectric that App turns showText into a feedback service intent for the
 * assistant's package once begin has seen an EXECUTE request. The feedback is expected to carry
 * both the shown text and the request's command key.
 */
package com.iflytek.xiri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void showTextSendsItsTextToTheAssistantAfterBegin() {
        Application context = RuntimeEnvironment.getApplication();
        App app = new App(context);
        Intent request = new Intent("com.iflytek.xiri2.scenes.EXECUTE");
        request.putExtra("_command", "key1");
        // The _command read here is what the feedback below is expected to echo as key1.
        app.begin(request);
        app.showText("正在为您播放", true, 0, false);

        // The feedback is sent with startService, so it is read from the shadow's started-service
        // queue and not from the broadcasts.
        Intent feedback = shadowOf(context).getNextStartedService();
        assertEquals("com.iflytek.xiri", feedback.getPackage());
        assertEquals("正在为您播放", feedback.getStringExtra("text"));
        assertEquals("key1", feedback.getStringExtra("_command"));
    }
}
