/*
 * Covers the WebView path. A TestPage serves a page with one link, a TvActivity shows it in a
 * WebView, and Assistant queries and executes commands against it. The scene's value1 holds five
 * fixed phrases followed by link titles. A phrase acts on the WebView, and a link title loads the
 * link's URL. WebViewParse is also driven directly by URL and by HTML, and each parse replaces the
 * link map held by the WebViewUtil singleton.
 */
package com.ralsadex.tclvoicecontrol.business.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.ralsadex.tclvoicecontrol.Assistant;
import com.ralsadex.tclvoicecontrol.TestPage;
import com.ralsadex.tclvoicecontrol.TvActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private static final String TOP = "com.iflytek.xiri2.topActivity.COMMIT";
    private final Application app = RuntimeEnvironment.getApplication();
    private TestPage page;
    private ActivityController<TvActivity> controller;
    private WebView web;

    /**
     * Each test gets a fresh server, and its url is known only after it starts, so the link is
     * built from it.
     */
    @Before
    public void serve() throws Exception {
        page = new TestPage();
        // The link is absolute and points back to this same server under news.
        page.html = "<a href=\"" + page.url + "news\">新闻</a>";
    }

    @After
    public void close() {
        // controller is null in tests that never call openPage.
        if (controller != null) {
            controller.pause();
        }
        page.close();
    }

    private ShadowWebView openPage() {
        controller = Robolectric.buildActivity(TvActivity.class).setup();
        web = new WebView(controller.get());
        controller.get().setContentView(web);
        web.loadUrl(page.url);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web);
    }

    @Test
    public void sceneOfAWebViewHoldsTheFixedPhrasesAndLinkTitles() throws Exception {
        openPage();
        // The five phrases come first in a fixed order, then 新闻 from the served link.
        assertEquals("[\"刷新\",\"向上滚动\",\"向下滚动\",\"放大\",\"缩小\",\"新闻\"]",
                Assistant.query(TOP).getJSONObject("_fuzzy_words").getString("value1"));
    }

    @Test
    public void phrasesReloadAndLinkTitlesLoadTheirUrl() throws Exception {
        ShadowWebView shadow = openPage();
        Assistant.execute(Assistant.keyOf(Assistant.query(TOP), "刷新"), "刷新");
        // 刷新 reloads the page once.
        assertEquals(1, shadow.getReloadInvocations());
        // The same key with a word that is neither a phrase nor a title does nothing: there is no
        // reload and no new URL.
        Assistant.execute(Assistant.keyOf(Assistant.query(TOP), "刷新"), "天气");
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(page.url, shadow.getLastLoadedUrl());
        Assistant.execute(Assistant.keyOf(Assistant.query(TOP), "新闻"), "新闻");
        // A link title loads its href.
        assertEquals(page.url + "news", shadow.getLastLoadedUrl());
    }

    @Test
    public void pagesParsedByUrlAndByHtmlFillTheLinkMap() throws Exception {
        WebViewParse parse = new WebViewParse(app);
        // Fetching the URL maps each link title to its href, here 新闻 to the served news path.
        parse.parseWebViewByUrl(new String[] {page.url, "TV"});
        assertEquals(Collections.singletonMap("新闻", page.url + "news"), WebViewUtil.getInstance().getWebLinks());

        String html = "<a href=\"http://tv.local/weather\">天气</a>";
        // Parsing HTML replaces the earlier map and also writes the HTML to the app's files.
        parse.parseWebViewByHtml(html);
        assertEquals(Collections.singletonMap("天气", "http://tv.local/weather"), WebViewUtil.getInstance().getWebLinks());
        File[] saved = app.getFilesDir().listFiles();
        assertEquals(1, saved.length);
        // Read back as UTF-8, matching how FileUtils wrote it.
        assertEquals(html, new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void onlyTheFirstOfEqualTitlesAndAbsoluteLinksAreKept() {
        // Of four links, the javascript and relative hrefs are dropped, and of the two 体育 links
        // only the first is kept.
        new WebViewParse(app).parseWebViewByHtml("<a href=\"javascript:void(0)\">脚本</a><a href=\"/local\">相对</a>"
                + "<a href=\"http://tv.local/1\">体育</a><a href=\"http://tv.local/2\">体育</a>");
        assertEquals(Collections.singletonMap("体育", "http://tv.local/1"), WebViewUtil.getInstance().getWebLinks());
    }
}
