// Stand-in for the analytics collection server (not to be had here): a small working replacement.
// Run: java stubs/collector/EventCollector.java <port>
// It listens on 127.0.0.1, takes POST /event with its gzip body, prints each request's headers and
// decoded JSON on one line, and answers 200.
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public final class EventCollector {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/event", EventCollector::handle);
        server.start();
        System.out.println("collector listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Map<String, String> headers = new TreeMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(), String.join(",", header.getValue()));
        }
        InputStream body = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
            body = new GZIPInputStream(body);
        }
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        body.transferTo(json);
        synchronized (System.out) {
            System.out.println("POST /event headers=" + headers + " body=" + json.toString(StandardCharsets.UTF_8));
            System.out.flush();
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
