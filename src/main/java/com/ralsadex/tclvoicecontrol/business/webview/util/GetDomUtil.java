/*
 * Reloads the URL shown in a given WebView inside a second, hidden WebView that has JavaScript on
 * and the same user agent. When that copy finishes loading, a script passes the markup of the html
 * element back to Java through a bridge object, which only logs it. The constructor's view
 * supplies context, user agent and URL; loadUrl starts the work, and the nested classes run later
 * on page-load callbacks.
 */
package com.ralsadex.tclvoicecontrol.business.webview.util;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GetDomUtil {
    private WebView mWebView;
    private String Tag = "VoiceControl";

    public GetDomUtil(WebView mWebView) {
        this.mWebView = mWebView;
    }

    public void loadUrl() {
        Log.d(Tag, "loadUrl--1");
        // A separate WebView keeps the visible one from being reloaded or scripted.
        WebView webView = new WebView(mWebView.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        Log.i(Tag,"userAgentString before set:" + webView.getSettings().getUserAgentString());
        // Copying the user agent makes the server return the same variant of the page that the
        // visible view got.
        webView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString());
        Log.i(Tag,"userAgentString after set:" + webView.getSettings().getUserAgentString());

        // The name "local_obj" must match window.local_obj in the script injected by
        // MyWebViewClient.
        webView.addJavascriptInterface(new JavaScriptLocalObj(),
                "local_obj");
        webView.setWebViewClient(new MyWebViewClient());
        Log.i(Tag,"loadurl url:"+mWebView.getUrl());
        webView.loadUrl(mWebView.getUrl());
        Log.d(Tag, "loadUrl--6");
    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            Log.d(Tag, "tiny-- onPageFinished");

            webView.loadUrl("javascript:window.local_obj.showSource('<head>'"
                    + "+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            super.onPageFinished(webView, url);
        }
    }

    final class JavaScriptLocalObj {

        public JavaScriptLocalObj() {
            Log.v(Tag, "*******" + "new JavaScriptLocalObj Instance *****");
        }

        @JavascriptInterface
        public void showSource(String html) {
            Log.v(Tag, "*******" + "JavaScriptLocalObj showSource start*****");
            Log.d(Tag, html);
            Log.d(Tag, "*******" + "JavaScriptLocalObj showSource finished*****");
        }
    }
}
