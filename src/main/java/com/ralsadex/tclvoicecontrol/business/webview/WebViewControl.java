/*
 * Turns a recognised voice phrase into an action on one WebView. executeWebviewCommand first
 * checks a fixed table of five general commands (refresh, zoom, page scrolling) and runs the
 * matching WebView call. Otherwise it looks the phrase up in the title-to-URL map that
 * WebViewParse fills and loads that URL. Because the general table is checked first, a link titled
 * with one of those five phrases is never opened.
 */
package com.ralsadex.tclvoicecontrol.business.webview;

import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;

public class WebViewControl {
    /**
     * 关联的WebView
     */
    private WebView mWebView;

    /**
     * Web网页的链接
     */
    private HashMap<String, String> mWebLinks = WebViewUtil.getInstance().getWebLinks();

    /**
     * 已定义的通用命令的集合
     */
    private HashMap<String, String> generalMap = new HashMap<String, String>();


    /**
     * Action name for refresh
     */
    public final String ACTION_STRING_REFRESH = "Overall.refresh";

    /**
     * Action name for zoom in
     */
    public final String ACTION_STRING_ZOOMIN = "Overall.big";

    /**
     * Action name for zoom out
     */
    public final String ACTION_STRING_ZOOMOUT = "Overall.small";

    /**
     * Action name for scrolling up
     */
    public final String ACTION_STRING_SCROLLUP = "Overall.scrollup";

    /**
     * Action name for scrolling down
     */
    public final String ACTION_STRING_SCROLLDOWN = "Overall.scrolldown";

    /**
     * 语音来源
     * com.ralsadex.voicemanager.rec
     */
    public final String ACTION_REMOTE_VOICE = "com.ralsadex.voicemanager.rec";

    /**
     * 发送给语音
     * com.ralsadex.voicecontrol.ACTION_SYS_CONTROL_CMD
     */
    public final String ACTION_TO_XIAOI = "com.ralsadex.voicecontrol.ACTION_SYS_CONTROL_CMD";

    /**
     * 从语音获取返回值
     * com.ralsadex.voicecontrol.ACTION_NLP_RESULT
     */
    public final String ACTION_FROM_XIAOI = "com.ralsadex.voicecontrol.ACTION_NLP_RESULT";

    /**
     * 语音控制的TAG
     */
    private  String Tag = "VoiceControl";

    /**
     * 构造函数
     *
     * @param webview
     */
    public WebViewControl(WebView webview) {
        mWebView = webview;
        createMap();
    }

    /**
     * 执行webview指令
     *
     * @param cmdId
     * @param cmdText
     */
    public void executeWebviewCommand(String cmdId, String cmdText) {
        // cmdId is only logged. The lookup uses cmdText alone and needs an exact key: "放大" zooms
        // in, while "放大一点" matches no general command and falls through to the link map.
        Log.d(Tag, "executeWebviewCommand cmdId:" + cmdId + "cmdText:" + cmdText);
        if (generalMap.containsKey(cmdText)) {
            Log.i(Tag, "General Action: " + cmdText + " will be executed !!!");
            doGeneralAction(generalMap.get(cmdText));
        } else if (mWebLinks.containsKey(cmdText)) {
            Log.i(Tag, "Url: " + cmdText + " will be opened !!!");
            // containsKey is also true for a key mapped to null, so the value is checked before
            // loading.
            String url_cmd = mWebLinks.get(cmdText);
            if (null != url_cmd) {
                mWebView.loadUrl(url_cmd);
            }
        }
    }

    /**
     * 构造通用命令
     */
    private void createMap() {
        // These phrase keys must match the five phrases that WebViewParse.generalJsonItem writes
        // at the start of the JSON item.
        generalMap.put("刷新", ACTION_STRING_REFRESH);
        generalMap.put("缩小", ACTION_STRING_ZOOMOUT);
        generalMap.put("放大", ACTION_STRING_ZOOMIN);
        generalMap.put("向上滚动", ACTION_STRING_SCROLLUP);
        generalMap.put("向下滚动", ACTION_STRING_SCROLLDOWN);
    }

    /**
     * 执行通用命令
     *
     * @param action
     */
    private void doGeneralAction(String action) {
        Log.d(Tag, "doGeneralAction action = " + action);
        //当前页刷新
        if (action.equals(ACTION_STRING_REFRESH)) {
            mWebView.reload();
            //当前页缩小
        } else if (action.equals(ACTION_STRING_ZOOMOUT)) {
            // zoomOut and zoomIn return whether the zoom level changed; the result is only logged.
            Log.i(Tag, "mWebView.zoomOut()" + mWebView.zoomOut());
            //当前页放大
        } else if (action.equals(ACTION_STRING_ZOOMIN)) {
            Log.i(Tag, "mWebView.zoomIn()" + mWebView.zoomIn());
            //当前页向上滚动
        } else if (action.equals(ACTION_STRING_SCROLLUP)) {
            // Passing false scrolls by half the view instead of jumping to the top or bottom of
            // the page.
            Log.i(Tag, "mWebView.pageUp()" + mWebView.pageUp(false));
            //当前页向下滚动
        } else if (action.equals(ACTION_STRING_SCROLLDOWN)) {
            Log.i(Tag, "mWebView.pageDown()" + mWebView.pageDown(false));
        } else {
            Log.e("wytings", "Action->" + action + " is not in generalMap !!!");
        }
    }
}
