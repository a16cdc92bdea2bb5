/*
 * Writes a page's HTML as UTF-8 to one fixed file in the app's private storage, which the WebView
 * tests read back from the files directory.
 */
package com.ralsadex.tclvoicecontrol.business.webview.util;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private static String Tag = "VoiceControl";

    /**
     * Saves the page's HTML in the app's private files. A failure is logged and the parse goes on.
     */
    public static void save(Context context, String html) {
        // MODE_PRIVATE without MODE_APPEND truncates the file, so only the latest page is kept,
        // and try-with-resources closes the stream even when write fails.
        try (FileOutputStream out = context.openFileOutput("webview.html", Context.MODE_PRIVATE)) {
            // A null html throws NullPointerException here, which the IOException catch does not
            // take.
            out.write(html.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(Tag, "Exception when save html: " + e.toString());
        }
    }
}
