/*
 * Runs a small HTTP server on the loopback address for tests. It keeps each request's method,
 * headers and body, and sends back the fixed answer bytes with status 200. Tests open it in
 * try-with-resources and read url(). After close, the same URL no longer answers.
 */
package com.cyneno.neons.fourGems;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/** A server on 127.0.0.1 that answers every request with one body and keeps the last request. */
class LocalServer implements AutoCloseable {
    private final HttpServer server;
    /**
     * These fields are volatile because the handler writes them on the server's thread while the
     * test reads them on its own thread.
     */
    volatile String method;
    volatile Headers headers;
    volatile byte[] received;

    LocalServer(byte[] answer) throws IOException {
        // Port 0 lets the system pick a free port; url() reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            // The body is read in full before replying, so the client's upload is complete by the
            // time it gets the answer.
            received = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
