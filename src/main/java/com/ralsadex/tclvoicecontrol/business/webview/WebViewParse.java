/*
 * Builds the list of spoken commands for a web page by collecting its links. Each public entry
 * point gets a jsoup Document in its own way: re-fetching the live WebView's URL with its user
 * agent, fetching a given URL and user agent, or parsing an HTML string. parseWebViewByDoc then
 * refills the link map shared through WebViewUtil with text-to-href pairs. The resulting phrase
 * list goes to WebViewUtil.setWebViewJsonItem. mDoc, url and userAgent persist between calls.
 */
package com.ralsadex.tclvoicecontrol.business.webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.ralsadex.tclvoicecontrol.business.ControlTools;
import com.ralsadex.tclvoicecontrol.business.webview.util.FileUtils;
import com.ralsadex.tclvoicecontrol.utils.MyLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebViewParse {
    private Document mDoc;
    private Context mContext;
    /**
     * This is the same map object that WebViewUtil.getWebLinks returns; it is cleared and refilled
     * here, and WebViewControl reads it to open links by title.
     */
    private HashMap<String, String> mWebLinks = WebViewUtil.getInstance().getWebLinks();

    public WebViewParse(Context context) {
        mContext = context;
    }

    private String Tag_TimeCounter = "VoiceControlTimeCounter";

    private  String Tag = "VoiceControl";

    /**
     * Blocks the calling thread while the URL is read and the page is fetched; the two elapsed
     * times are only logged.
     */
    public void parseWebView(WebView webView) {
        long start = System.currentTimeMillis();
        Document document = parseWebViewGetDoc(webView);
        long timeForGetDoc = System.currentTimeMillis();
        String jsonItem = parseWebViewByDoc(document);
        WebViewUtil.getInstance().setWebViewJsonItem(jsonItem);
        long timeEnd = System.currentTimeMillis();
        Log.d(Tag_TimeCounter, "parseWebViewGetDoc use time:" + (timeForGetDoc - start));
        Log.d(Tag_TimeCounter, "parseWebViewByDoc use time:" + (timeEnd - timeForGetDoc));
    }

    /**
     * webStr[0] is the URL and webStr[1] the user agent.
     */
    public void parseWebViewByUrl(final String[] webStr) {
        long start = System.currentTimeMillis();
        Document document = parseUrlGetDoc(webStr);
        long timeForGetDoc = System.currentTimeMillis();
        String jsonItem = parseWebViewByDoc(document);
        WebViewUtil.getInstance().setWebViewJsonItem(jsonItem);
        long timeEnd = System.currentTimeMillis();
        Log.d(Tag_TimeCounter, "parseWebViewGetDoc use time:" + (timeForGetDoc - start));
        Log.d(Tag_TimeCounter, "parseWebViewByDoc use time:" + (timeEnd - timeForGetDoc));
    }

    public void parseWebViewByHtml(String html) {
        long start = System.currentTimeMillis();
        Document document = parseHtmlGetDoc(html);
        long timeForGetDoc = System.currentTimeMillis();
        String jsonItem = parseWebViewByDoc(document);
        WebViewUtil.getInstance().setWebViewJsonItem(jsonItem);
        long timeEnd = System.currentTimeMillis();
        Log.d(Tag_TimeCounter, "parseWebViewGetDoc use time:" + (timeForGetDoc - start));
        Log.d(Tag_TimeCounter, "parseWebViewByDoc use time:" + (timeEnd - timeForGetDoc));
    }

    /**
     * 通过HTML文件信息创建键值对，根据<a></a>标签，href属性作为value,键为去除HTML标签字符串的value对应的标签字符串
     * 只保留以http或file开头的链接
     *
     * @param result
     * @return
     */
    private String parseWebViewByDoc(Document result) {
        // A null Document, from a failed fetch or an unsupported scheme, leaves the previous links
        // in place and makes the stored JSON item null.
        if (result == null)
            return null;
        Elements es = result.select("a[href]");
        if (null == es) {
            return null;
        }
        // Clearing happens only after a document is in hand, so each successful parse replaces the
        // whole map rather than adding to it.
        mWebLinks.clear();
        for (Element e : es) {
            String url = e.attr("href");
            String title = ControlTools.formatStr(e.text());
            Log.d(Tag, "url:" + url);
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                // The first link with a given title wins: of two anchors both reading 新闻, only the
                // earlier one's href is kept.
                if (mWebLinks.containsKey(title)) {
                    Log.d(Tag, "mWebLinks.containsKey(title)");

                    continue;
                }
                // The href is used as written, so relative links such as /news or #top are
                // dropped, while https passes the http test.
                if (url.startsWith("http") || url.startsWith("file")) {
                    mWebLinks.put(title, url);
                }
            }else {
                Log.d(Tag, "TextUtils.isEmpty(url) || TextUtils.isEmpty(title)");
            }
        }
        return createJsonItem(mWebLinks);
    }


    /**
     * Guards the hand-off of url and userAgent from the WebView's thread to the thread running
     * parseWebViewGetDoc.
     */
    private Object mLock = new Object();

    private Document parseWebViewGetDoc(final WebView webView) {
        synchronized (mLock) {
            // url and userAgent must be read on the WebView's thread
            webView.post(new Runnable() {
                @Override
                public void run() {
                    setWebViewAttr(webView);
                    // The runnable must take mLock before it can notify, and the caller holds
                    // mLock until wait releases it, so the notify cannot fire before the caller is
                    // waiting.
                    synchronized (mLock) {
                        mLock.notify();
                    }
                }
            });
            // setWebViewAttr leaves both fields non-null, so after the first call this skips the
            // wait and uses the values already present. While they are null, the call must come
            // from a thread other than the WebView's, because the posted runnable runs only there.
            if (url!=null && userAgent!=null){
                MyLogger.mLog().d("no need wait for url and userAgent");
            }else {
                try {
                    MyLogger.mLog().d(System.currentTimeMillis()+"before mLock.wait");
                    mLock.wait();
                    MyLogger.mLog().d(System.currentTimeMillis()+"after mLock.wait");
                } catch (InterruptedException e) {
                    MyLogger.mLog().d("webview wait exception");
                    e.printStackTrace();
                }
            }
        }

        try {
            Log.i(Tag, "started to parse the url context. Url: " + url);
            if (null != url && url.startsWith("http")) {
                Log.i(Tag, "start parse net IP address !!!!!");
                // Fetches the page again over the network with the WebView's user agent, waiting
                // up to 60000 ms (60 s).
                mDoc = Jsoup.connect(url).
                        userAgent(userAgent).timeout(60000).get();
            } else if (null != url && url.startsWith("file")) {
                Log.i(Tag, "start parse local file address !!!!!");
                File file = new File(url.replace("file:///", ""));
                mDoc = Jsoup.parse(file, "UTF-8");
            }
        } catch (Exception e) {
            Log.e(Tag, "Exception when parseWebViewGetDoc: " + e.toString());
            return null;
        }
        // For a URL with neither prefix, mDoc is not reassigned, so the document from an earlier
        // call, or null, is returned.
        return mDoc;
    }

    private String url = null;
    private String userAgent = null;

    private void setWebViewAttr(WebView webView) {
        // Null values become empty strings, so neither field is null after this runs; an empty URL
        // matches neither scheme in parseWebViewGetDoc.
        url = webView.getUrl() == null ? "" : webView.getUrl();
        userAgent = webView.getSettings().getUserAgentString() == null ? "" : webView.getSettings().getUserAgentString();
    }

    private Document parseUrlGetDoc(String[] webStr) {
        String url = webStr[0];
        String userAgent = webStr[1];
        try {
            Log.i(Tag, "started to parse the url context. Url: " + url);
            if (null != url && url.startsWith("http")) {
                Log.i(Tag, "start parse net IP address !!!!!");
                mDoc = Jsoup.connect(url).
                        userAgent(userAgent).timeout(60000).get();
            } else if (null != url && url.startsWith("file")) {
                Log.i(Tag, "start parse local file address !!!!!");
                File file = new File(url.replace("file:///", ""));
                mDoc = Jsoup.parse(file, "UTF-8");
            }
        } catch (Exception e) {
            Log.e(Tag, "Exception when parseWebViewGetDoc: " + e.toString());
            return null;
        }
        return mDoc;
    }

    /**
     * 解析webview的HTML文件字符串
     *
     * @param html
     * @return
     */
    private Document parseHtmlGetDoc(String html) {
        FileUtils.save(mContext, html);
        try {
            mDoc = Jsoup.parse(html);
        } catch (Exception e) {
            Log.e(Tag, "Exception when parseWebViewGetDoc: " + e.toString());
            return null;
        }
        return mDoc;
    }

    /**
     * 输出JSON格式的字符串
     *
     * @param weblinks
     * @return
     */
    private String createJsonItem(HashMap<String, String> weblinks) {
        // The output is comma-separated quoted phrases without brackets: the five general phrases,
        // then each link title in HashMap order, e.g. "刷新","向上滚动","向下滚动","放大","缩小","新闻". The URLs
        // are left out.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(generalJsonItem());

        if (weblinks.size() > 0) {
            Log.d(Tag, "weblinks.size():" + weblinks.size());
            Iterator<Map.Entry<String, String>> iter = weblinks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                stringBuffer.append(",\"" + entry.getKey() + "\"");
            }
        } else {
            Log.e(Tag, "There is nothing in the webLinks");
        }
        return stringBuffer.toString();
    }

    /**
     * @Title: generalJsonItem
     * @Description: Generate the general options in the Json
     * @return String
     */
    private String generalJsonItem() {
        // These phrases must stay in step with the keys registered in WebViewControl.createMap.
        return "\"刷新\",\"向上滚动\",\"向下滚动\",\"放大\",\"缩小\"";
    }
}
