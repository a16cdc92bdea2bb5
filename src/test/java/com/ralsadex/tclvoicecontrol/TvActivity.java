/*
 * Activity that behaves like a host app for tests: each resume creates, registers and links a new
 * RegVoiceControlReceiver, and each pause undoes this in reverse order. Every receiver registered
 * through it is wrapped in a relay, and two maps keyed by the caller's receiver record its filter
 * and its relay. Those maps let tests inspect filters and let unregisterReceiver find the relay.
 * buttons builds clickable rows for test screens.
 */
package com.ralsadex.tclvoicecontrol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralsadex.tclvoicecontrol.framework.RegVoiceControlReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the TV app: registers voice control in onResume and ends it in onPause. Its receivers get
 * the Activity itself in onReceive, as on Android.
 */
public class TvActivity extends Activity {
    /**
     * Keyed by the caller's receiver, so registering the same receiver again overwrites its entry.
     */
    public final Map<BroadcastReceiver, IntentFilter> filters = new HashMap<>();
    /**
     * Maps each caller's receiver to the relay that is actually registered with the system.
     */
    private final Map<BroadcastReceiver, BroadcastReceiver> relays = new HashMap<>();
    /**
     * Created anew on each onResume; onPause uses the one from the latest resume.
     */
    private RegVoiceControlReceiver voice;

    /** A row of Buttons with these texts: a click on button i counts in clicks[i]. */
    public static LinearLayout buttons(Context context, final int[] clicks, String... texts) {
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < texts.length; i++) {
            // A per-pass copy, because the lambda needs an effectively final index.
            final int index = i;
            Button button = new Button(context);
            button.setText(texts[i]);
            // clicks needs at least texts.length slots, or a click on a later button throws
            // ArrayIndexOutOfBoundsException.
            button.setOnClickListener(v -> clicks[index]++);
            row.addView(button);
        }
        return row;
    }

    @Override
    protected void onResume() {
        super.onResume();
        voice = new RegVoiceControlReceiver(this);
        voice.registerVoiceControlReceiver();
        voice.linkPush();
    }

    @Override
    protected void onPause() {
        // Pops before unregistering, which is the reverse of onResume's order.
        voice.linkPop();
        voice.unregisterVoiceControlReceiver();
        super.onPause();
    }

    @Override
    public Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
        BroadcastReceiver relay = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The relay passes this Activity rather than the delivering context, so receivers
                // that use their context reach the Activity.
                receiver.onReceive(TvActivity.this, intent);
            }
        };
        filters.put(receiver, filter);
        relays.put(receiver, relay);
        // Only the relay is registered with the system, never the caller's receiver itself.
        return super.registerReceiver(relay, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        filters.remove(receiver);
        // The relay, found by the caller's receiver, is what gets unregistered.
        super.unregisterReceiver(relays.remove(receiver));
    }
}
