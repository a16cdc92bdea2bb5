/*
 * Checks HttpUtil.getHtml against a TestPage. The served body comes back intact, Chinese text
 * included, and a URL whose port has no listener yields null instead of throwing.
 */
package com.ralsadex.tclvoicecontrol.business.webview.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralsadex.tclvoicecontrol.TestPage;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void getHtmlReturnsThePageOrNullFromAClosedPort() throws Exception {
        try (TestPage page = new TestPage()) {
            page.html = "<p>电视</p>";
            assertEquals("<p>电视</p>", new HttpUtil().getHtml(page.url));
        }
        int port;
        // Binding to port 0 and closing at once yields a loopback port that was just free, so most
        // likely nothing listens there when getHtml connects.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        assertNull(new HttpUtil().getHtml("http://127.0.0.1:" + port + "/"));
    }
}
