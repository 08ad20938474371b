/*
 * Serves every path on a free loopback port through a JDK HttpServer. Each request body is read
 * whole, split into "&" pairs and URL-decoded. The resulting map is queued for tests to poll, and
 * a pair without "=" maps to "". The reply is the current answer with status 200.
 */
package org.cocos2dx.lua.lhsdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The game's server on 127.0.0.1: keeps each posted receipt's form fields and answers `answer`. */
class ReceiptServer implements HttpHandler {
    final BlockingQueue<Map<String, String>> receipts = new LinkedBlockingQueue<Map<String, String>>();
    /**
     * Volatile because tests set it while the server's threads read it.
     */
    volatile String answer = "true";
    private final HttpServer server;

    ReceiptServer() throws IOException {
        // Port 0 lets the system pick a free port, so url() reads the port that was actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/receipt";
    }

    void stop() {
        // A delay of 0 stops at once; after that the URL refuses connections.
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            body.write(buf, 0, n);
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        receipts.add(fields);
        byte[] reply = answer.getBytes("UTF-8");
        // The body length is known beforehand, so it is sent as a fixed-length response.
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }
}
