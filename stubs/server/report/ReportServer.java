package report;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the report server that DSYPPara asks (report.api.example): answers
 * /api/v1/report_order/report.do with a JSON object of the query's parameters, so the caller's
 * result shows what was sent, and 404 for any other path. Run it with
 * `java stubs/server/report/ReportServer.java [port]` (port 80 by default, which needs root),
 * and point the name at this machine with -Djdk.net.hosts.file=stubs/hosts in the client's JVM.
 */
public class ReportServer {
    public static final String PATH = "/api/v1/report_order/report.do";

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            boolean found = PATH.equals(exchange.getRequestURI().getPath());
            byte[] body = (found ? answer(query) : "not found").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * {"result":"ok","report":{name: value, ...}} from the query's parameters, in their order.
     */
    static String answer(String query) {
        StringBuilder json = new StringBuilder("{\"result\":\"ok\",\"report\":{");
        if (query != null && !query.isEmpty()) {
            String separator = "";
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                json.append(separator).append(quote(nameValue[0])).append(':')
                        .append(quote(nameValue.length > 1 ? nameValue[1] : ""));
                separator = ",";
            }
        }
        return json.append("}}").toString();
    }

    private static String quote(String raw) {
        String text = URLDecoder.decode(raw, StandardCharsets.UTF_8);
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Report server on port " + port);
    }
}
