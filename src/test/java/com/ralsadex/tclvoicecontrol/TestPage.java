/*
 * Small HTTP server on a loopback port chosen by the system that answers every request with 200
 * and the current html as UTF-8. Tests use it to point a WebView or an HTTP client at a real URL,
 * and html may be changed between requests.
 */
package com.ralsadex.tclvoicecontrol;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Serves html, whatever the path, on 127.0.0.1 at url.
 */
public class TestPage implements AutoCloseable {
    /**
     * volatile because the server's handler thread reads it while the test thread writes it.
     */
    public volatile String html = "";
    public final String url;
    private final HttpServer server;

    public TestPage() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The length is the UTF-8 byte count, not the char count: 新闻 is two chars but six
            // bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }
}
