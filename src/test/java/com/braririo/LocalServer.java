/*
 * Port 0 lets the system pick a free port, which url() reads back. Each request is recorded in
 * requests before the answer function runs, so tests see it even if the answer fails. The reply
 * array must hold an Integer status and a String body, or the casts throw.
 */
package com.braririo;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** An HTTP server on 127.0.0.1 for tests; each request is kept as "METHOD uri\nheaders\nbody". */
public final class LocalServer implements AutoCloseable {
    /**
     * A copy-on-write list, because the server's handler thread adds to it while the test thread
     * reads.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** answer maps a request to {status, body}. */
    public LocalServer(Function<String, Object[]> answer) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                // Reads until the stream reports no more bytes; with an empty request the body
                // stays empty.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + exchange.getRequestHeaders().entrySet() + "\n" + body.toString("UTF-8");
            requests.add(request);
            Object[] reply = answer.apply(request);
            byte[] bytes = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            // A zero length here makes HttpServer use chunked encoding, so an empty answer body
            // still sends a response body of no bytes.
            exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }
}
