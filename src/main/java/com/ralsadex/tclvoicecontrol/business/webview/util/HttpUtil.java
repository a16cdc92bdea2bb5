/*
 * Fetches a URL with a blocking Apache HttpClient GET and returns the body decoded as UTF-8. It
 * returns null when the status is not 200 or when every attempt fails. A new client is built for
 * each attempt, and its connection manager is shut down in finally, so no connection is shared
 * between attempts or calls.
 */
package com.ralsadex.tclvoicecontrol.business.webview.util;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
    private String Tag = "VoiceControl";

    public String getHtml(String url) {
        Log.i(Tag, "----http_get----");
        // Each IOException increments time and, while time is below three, sleeps one second and
        // retries. For example, three failures in a row leave time at 3, print the last stack
        // trace and return null.
        final int RETRY_TIME = 3;
        HttpClient httpClient = null;
        HttpGet httpGet;
        HttpResponse response;
        String responseBody = null;
        int time = 0;
        do {
            try {
                Log.i(Tag, "----http_client----");
                httpClient = getHttpClient();
                Log.i(Tag, "Url-->" + url);
                httpGet = new HttpGet(url);
                response = httpClient.execute(httpGet);
                Log.i(Tag, "Url1-->" + url);
                if (response.getStatusLine().getStatusCode()
                        == HttpStatus.SC_OK) {
                    Log.i(Tag, "Url2-->" + url);
                    byte[] bResult = EntityUtils.toByteArray(response
                            .getEntity());
                    if (bResult != null) {
                        responseBody = new String(bResult, "UTF-8");
                        Log.i(Tag, "responseBody-->" + responseBody);
                    }
                }
                // Any response, including one that is not 200, ends the loop; only an IOException
                // leads to another attempt.
                break;
            } catch (IOException e) {
                time++;
                if (time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                    // In a do-while, continue jumps to the loop condition, and the finally block
                    // still runs first and closes this attempt's client.
                    continue;
                }
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        } while (time < RETRY_TIME);
        return responseBody;
    }

    private HttpClient getHttpClient() {
        HttpParams httpParams = new BasicHttpParams();

        // The connect timeout is 6 s and the read timeout is 30 s, so one call can block for well
        // over a minute across retries. On Android's main thread that would stall the UI.
        HttpConnectionParams.setConnectionTimeout(httpParams, 6000);

        HttpConnectionParams.setSoTimeout(httpParams, 30000);

        HttpClientParams.setCookiePolicy(httpParams,
                CookiePolicy.BROWSER_COMPATIBILITY);

        return new DefaultHttpClient(httpParams);
    }
}
