// Stand-in for the notices (Notty) server (R.string.notty_server..notty_notify, host notty.example): holds the
// notices a publisher has posted and answers the app's empty POST with them as XML: enable, interval (hours) and one
// article each. A POST with a form body publishes: enable=, interval= and/or an article (id= with type,
// display_image, display_time "yyyy-MM-dd HH:mm:ss", display_string, display_d_big, display_d_small, display_url).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class NottyServer {
    static final String[] ARTICLE_FIELDS = {"type", "id", "display_image", "display_time", "display_string",
            "display_d_big", "display_d_small", "display_url"};
    static String enable = "true";
    static String intervalHours = "24";
    static final Map<String, Map<String, String>> ARTICLES = new LinkedHashMap<>();

    static void start() throws IOException {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.60"), 80), 0);
            server.createContext("/notty/api/notify", NottyServer::handle);
            server.start();
        } catch (BindException alreadyStartedByAnotherSandbox) {
            // the same server of an earlier Robolectric sandbox answers
        }
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(405, -1);
            ex.close();
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                form.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        enable = form.getOrDefault("enable", enable);
        intervalHours = form.getOrDefault("interval", intervalHours);
        if (form.containsKey("id")) {
            ARTICLES.put(form.get("id"), form);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<notty>");
        xml.append("<enable>").append(enable).append("</enable><interval>").append(intervalHours).append("</interval>");
        for (Map<String, String> article : ARTICLES.values()) {
            xml.append("\n<article>");
            for (String field : ARTICLE_FIELDS) {
                String value = article.getOrDefault(field, "").replace("&", "&amp;").replace("<", "&lt;");
                xml.append('<').append(field).append('>').append(value).append("</").append(field).append('>');
            }
            xml.append("</article>");
        }
        byte[] out = xml.append("\n</notty>\n").toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
