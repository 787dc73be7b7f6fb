/*
 * Tests ParseHTML.getHTML against a loopback HttpServer, both with a page to return and with a
 * port where nothing listens, and checks the URL that URLBuilder.urlServerTimeCombine builds from
 * the current minute.
 */
package com.eldavan.utils;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void getHTML_returnsThePage() throws Exception {
        // Port 0 lets the system pick a free loopback port, and the backlog of 0 leaves the system
        // default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] page = "<html><head><title>Guide</title></head><body><p>Hi</p></body></html>".getBytes("UTF-8");
        http.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Type", "text/html");
            // The length sent in the headers is the page's byte count, so the client reads the
            // full body.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        http.start();
        try {
            String html = new ParseHTML().getHTML("http://127.0.0.1:" + http.getAddress().getPort() + "/");
            assertTrue(html, html.contains("<title>Guide</title>") && html.contains("<p>Hi</p>"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void getHTML_unreachable_givesFailed() throws Exception {
        // Opening and closing a server socket yields a port nothing listens on, so the connection
        // is refused and getHTML must answer "Failed".
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        s.close();
        assertEquals("Failed", new ParseHTML().getHTML("http://127.0.0.1:" + s.getLocalPort() + "/"));
    }

    @Test
    public void urlServerTimeCombine_isServerTwiceThenTheMinute() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        // The minute is formatted both before and after the call, and either result is accepted,
        // so the test holds when a minute boundary falls in between.
        String before = "a/S/S/" + fmt.format(new Date());
        String url = URLBuilder.urlServerTimeCombine("a", "S");
        assertTrue(url, url.equals(before) || url.equals("a/S/S/" + fmt.format(new Date())));
    }
}
