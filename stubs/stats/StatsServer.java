// Stand-in for the app's stats server (ServiceFactory's base URL), for runs on this machine.
// Takes every report the app posts, reads back the app's payload encoding (RequestSigner: URL-safe
// Base64 of the text, ".", its HMAC-SHA256 keyed with the package name), prints one line per report
// with its fields, and answers 200.
// Start: java stubs/stats/StatsServer.java [port, default 8099] [package, default com.selvovo.app.master]
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.StringJoiner;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StatsServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        byte[] key = (args.length > 1 ? args[1] : "com.selvovo.app.master").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            // The app's Gson converter sends the text as a JSON string.
            if (body.startsWith("\"") && body.endsWith("\"")) body = body.substring(1, body.length() - 1);
            System.out.println(read(body, key));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("stats stand-in listening on http://localhost:" + port + "/");
    }

    static String read(String body, byte[] key) {
        try {
            String[] parts = body.split("\\.");
            byte[] text = Base64.getUrlDecoder().decode(parts[0]);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            boolean signed = parts.length == 2 && MessageDigest.isEqual(mac.doFinal(text), Base64.getUrlDecoder().decode(parts[1]));
            StringJoiner line = new StringJoiner(" ", "report (" + (signed ? "signed" : "bad signature") + "):", "");
            for (String field : new String(text, StandardCharsets.UTF_8).trim().split("&")) {
                line.add(URLDecoder.decode(field, StandardCharsets.UTF_8));
            }
            return line.toString();
        } catch (Exception e) {
            return "report not readable (" + e + "): " + body;
        }
    }
}
