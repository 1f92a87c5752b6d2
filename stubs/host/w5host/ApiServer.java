// Stand-in for the weather API behind App.API_URL, on this machine's loopback: it checks a request's sign and
// answers a JSON object built from the request's data, or 403 when the sign does not hold.
package w5host;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class ApiServer implements AutoCloseable {
    private final HttpServer server;

    /** Serves at once; the sign is the upper-case hex SHA-256 of "apiKey&data&apiKey". */
    public ApiServer(String apiKey) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2) form.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
            String data = new String(Base64.getMimeDecoder().decode(form.getOrDefault("fwdata", "")), StandardCharsets.UTF_8);
            byte[] body;
            int status = sha256(apiKey + "&" + data + "&" + apiKey).equals(form.get("fwsign")) ? 200 : 403;
            try {
                body = (status == 200 ? new JSONObject().put("status", "ok").put("data", data).toString() : "wrong sign")
                        .getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
