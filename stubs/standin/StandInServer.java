/*
 * Stand-in for the licence server and the score server, which can't be had here. It serves both
 * on one loopback port; the emulator reaches it as its HTTP proxy (http.proxyHost/http.proxyPort),
 * so the URLs in the game stay as they are.
 * - /u2.aspx (licence check): always answers "false", i.e. reached but not bought.
 * - any request with command=top10 (score list): the best ten of the data file, one "name:score"
 *   a line, as "name:score;" ten times.
 * Usage: java standin.StandInServer [port] [scores file]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

    /** Every request's URI, in order. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    public static HttpServer start(int port, final String scoresFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestURI().toString());
            System.out.println("stand-in: " + exchange.getRequestURI());
            if (exchange.getRequestURI().getPath().endsWith("/u2.aspx")) {
                reply(exchange, 200, "false");
            } else if (query != null && query.contains("command=top10")) {
                reply(exchange, 200, topTen(scoresFile));
            } else {
                reply(exchange, 404, "");
            }
        });
        server.start();
        return server;
    }

    static String topTen(String scoresFile) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(scoresFile), StandardCharsets.UTF_8)) {
            String[] row = line.trim().split(":");
            if (row.length == 2) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Integer.parseInt(b[1].trim()) - Integer.parseInt(a[1].trim()));
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 10 && i < rows.size(); i++) {
            body.append(rows.get(i)[0].trim()).append(':').append(rows.get(i)[1].trim()).append(';');
        }
        return body.toString();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, args.length > 1 ? args[1] : "stubs/scores.txt");
        System.out.println("stand-in server on 127.0.0.1:" + port);
    }
}
