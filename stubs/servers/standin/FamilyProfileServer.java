// Stand-in for the family Wi-Fi profile server (R.string.nepital_generate_profile, encrypted with the app's own
// seed: http://eye.example/family/profile): takes the posted ssid1/password1 (and ssid2/password2, target) and
// answers {"familywifi": {mailto, line, bookmark}}, each carrying the family page's join link for those networks.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

final class FamilyProfileServer {
    static final String JOIN_PAGE = "http://eye.example/family/join";

    static void start() throws IOException {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.61"), 80), 0);
            server.createContext("/family/profile", FamilyProfileServer::handle);
            server.start();
        } catch (BindException alreadyStartedByAnotherSandbox) {
            // the same server of an earlier Robolectric sandbox answers
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                form.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] out;
        int status = 200;
        if (!"POST".equals(ex.getRequestMethod()) || form.get("ssid1") == null) {
            status = 404;
            out = "no networks".getBytes(StandardCharsets.UTF_8);
        } else {
            StringBuilder join = new StringBuilder(JOIN_PAGE).append('?');
            for (String key : new String[] {"ssid1", "password1", "ssid2", "password2", "target"}) {
                if (form.get(key) != null) {
                    join.append(key).append('=').append(URLEncoder.encode(form.get(key), StandardCharsets.UTF_8)).append('&');
                }
            }
            String link = join.substring(0, join.length() - 1);
            try {
                JSONObject family = new JSONObject()
                        .put("mailto", "mailto:?subject=" + URLEncoder.encode("家族のWi-Fi", StandardCharsets.UTF_8) + "&body=" + link)
                        .put("line", "line://msg/text/" + URLEncoder.encode(link, StandardCharsets.UTF_8))
                        .put("bookmark", link + "&bookmark=true");
                out = new JSONObject().put("familywifi", family).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=UTF-8" : "text/plain");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
