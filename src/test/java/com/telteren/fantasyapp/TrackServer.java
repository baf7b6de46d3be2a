/*
 * Serves fixed responses over loopback HTTP on a port the system picks, for tests that download
 * tracks. The /slow.mp3 handler and the test thread meet at two latches. The handler counts down
 * slowStarted once the first half is flushed, then blocks until releaseSlow or close counts down
 * slowReleased. url builds addresses from the bound port.
 */
package com.telteren.fantasyapp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A small HTTP server on this machine's loopback address: /NAME.mp3 answers the bytes given with
 * serve, /page.html a text/html page, and /slow.mp3 sends its first half, then waits for
 * releaseSlow before the rest.
 */
final class TrackServer implements AutoCloseable {

    /**
     * Lets a test wait until the slow download is truly under way before acting.
     */
    final CountDownLatch slowStarted = new CountDownLatch(1);

    private final CountDownLatch slowReleased = new CountDownLatch(1);

    private final HttpServer server;

    TrackServer() throws IOException {
        // Port 0 makes the system pick a free port. Backlog 0 leaves the queue length to the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/page.html", exchange -> {
            byte[] page = "<html><body>not audio</body></html>".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.createContext("/slow.mp3", exchange -> {
            byte[] half = new byte[64 * 1024];
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // The response declares 131072 bytes, but only 65536 are sent before the wait.
            exchange.sendResponseHeaders(200, 2 * half.length);
            OutputStream body = exchange.getResponseBody();
            try {
                body.write(half);
                body.flush();
                slowStarted.countDown();
                // If no release comes within ten seconds, await returns false and the second half
                // is still written.
                slowReleased.await(10, TimeUnit.SECONDS);
                body.write(half);
            } catch (InterruptedException | IOException e) {
                // the client went away
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * Each name becomes its own context. HttpServer rejects registering the same path twice.
     */
    void serve(String name, byte[] audio) {
        server.createContext("/" + name, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, audio.length);
            exchange.getResponseBody().write(audio);
            exchange.close();
        });
    }

    String url(String name) {
        // The host is "localhost" and the port is the one actually bound, read after the server
        // has started.
        return "http://localhost:" + server.getAddress().getPort() + "/" + name;
    }

    void releaseSlow() {
        slowReleased.countDown();
    }

    @Override
    public void close() {
        // Releasing first lets a handler still waiting on the slow track return, instead of
        // holding its thread for up to ten seconds.
        releaseSlow();
        server.stop(0);
    }
}
