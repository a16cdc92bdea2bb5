/*
 * Process-wide singleton that ties a WebView to its parser and its command executor.
 * getWebViewJsonItem rebuilds a WebViewControl and a WebViewParse for the given WebView, parses
 * the page synchronously, and returns the list the parser stored through setWebViewJsonItem.
 * WebViewCommand then runs a phrase through the most recently built WebViewControl. Both helpers
 * share the link map held here.
 */
package com.ralsadex.tclvoicecontrol.business.webview;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.ralsadex.tclvoicecontrol.business.webview.util.GetDomUtil;

import java.util.HashMap;

public class WebViewUtil {
    private HashMap<String, String> mWebLinks = new HashMap<String, String>();
    protected WebViewParse mParse;
    protected WebViewControl mWebViewControl;
    private static WebViewUtil mWebViewUtil = null;

    public String WebHtmlFile = null;


    private String Tag = "VoiceControl";

    private String mJsonItem;

    /**
     * Creates the instance lazily; synchronized so two first callers cannot each create one.
     */
    public static synchronized WebViewUtil getInstance() {
        if (mWebViewUtil == null) {
            mWebViewUtil = new WebViewUtil();
            return mWebViewUtil;
        }
        return mWebViewUtil;
    }

    private WebViewUtil() {
    }

    private void setParams(WebView webview) {
        mWebViewControl = new WebViewControl(webview);
        mParse = new WebViewParse(webview.getContext());
        Log.i(Tag, "webview.getContext():" + webview.getContext());

    }

    /**
     * load web information
     *
     * @param webView
     */
    private void loadWebInfo(WebView webView) {
        mParse.parseWebView(webView);
    }

    /**
     * 获取网页内容
     *
     * @return
     */
    public HashMap<String, String> getWebLinks() {
        return mWebLinks;
    }

    /**
     * 设置webview的json内容
     *
     * @param json
     */
    public void setWebViewJsonItem(String json) {
        Log.d(Tag, "setWebViewJsonItem json:" + json);
        mJsonItem = json;
    }

    /**
     * 获取webview的json内容
     *
     * @param webView
     * @return
     */
    public synchronized String getWebViewJsonItem(WebView webView) {
        Log.d(Tag, "start getWebViewJsonItem()");
        // Both helpers are replaced on every call, so commands target the WebView passed last;
        // synchronized so two callers cannot interleave a rebuild and a parse.
        setParams(webView);
        loadWebInfo(webView);
        return mJsonItem;
    }

    /**
     * 执行命令
     *
     * @param cmdId
     * @param cmdText
     */
    public void WebViewCommand(String cmdId, String cmdText) {
        // mWebViewControl is null until getWebViewJsonItem has run once, so calling this first
        // throws NullPointerException.
        mWebViewControl.executeWebviewCommand(cmdId, cmdText);
    }

    static class UrlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled, and its obj must be a WebView; other codes go straight to
            // the base handler.
            switch (msg.what) {
                case 0:
                    Log.d("VoiceControl", "handler 1");
                    WebView webView = (WebView) msg.obj;
                    new GetDomUtil(webView).loadUrl();
                    Log.d("VoiceControl", "handler 2 url:" + webView.getUrl());

                    break;

            }
            super.handleMessage(msg);
        }
    }
}
