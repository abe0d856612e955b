// Stand-in for a WISPr hotspot gateway of a roaming partner (the international roaming login of
// com.ixtetor.wifi.wispr): it holds the phone behind a captive portal until a WISPr login with one
// of its accounts succeeds, on its HTTPS login page as WISPr asks, and lets it go again on logoff.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class WisprGateway {
    /** Host of the internet page the phone checks; the gateway answers it while the phone is captive. */
    public static final String CHECK_HOST = "check.wifi.ixtetor.com";
    /** Host of the gateway's own login, logoff and abort pages. */
    public static final String GATEWAY = "http://wispr.hotspot.test";
    /** The same gateway over TLS, where WISPr puts the login. */
    public static final String SECURE_GATEWAY = "https://wispr.hotspot.test";
    /** Accounts of the hotspot: full WISPr user name (phone book prefix, id, realm) to password. */
    public static final Map<String, String> ACCOUNTS = new HashMap<>();
    /** Whether the phone is logged in (one phone: every client is this machine). */
    public static volatile boolean online;

    static {
        ACCOUNTS.put("IXTETOR/auwifi01@au@wi2agn", "aupass01");
    }

    private WisprGateway() {
    }

    static void start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.20", 80), 0);
        server.createContext("/", WisprGateway::handle);
        server.start();
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.20", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(Servers.tls()));
        secure.createContext("/", WisprGateway::handle);
        secure.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        if (host.equals(CHECK_HOST)) {
            if (online) {
                reply(ex, 200, "<HTML><HEAD><TITLE>Success</TITLE></HEAD><BODY>Success</BODY></HTML>");
            } else {
                // captive: redirect to the login page, with the WISPr Redirect message in the body
                ex.getResponseHeaders().add("Location", GATEWAY + "/welcome");
                reply(ex, 302, wispr("<Redirect><AccessProcedure>1.0</AccessProcedure><AccessLocation>hotspot</AccessLocation>"
                        + "<LocationName>Roaming Hotspot</LocationName><LoginURL>" + SECURE_GATEWAY + "/login?res=wispr&amp;lang=en</LoginURL>"
                        + "<AbortLoginURL>" + GATEWAY + "/abort</AbortLoginURL><MessageType>100</MessageType>"
                        + "<ResponseCode>0</ResponseCode></Redirect>"));
            }
        } else if (path.equals("/login") && ex.getRequestMethod().equals("POST")) {
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String password = ACCOUNTS.get(form.get("UserName"));
            boolean ok = password != null && password.equals(form.get("Password"))
                    && "wispr".equals(form.get("res")) && form.get("OriginatingServer") != null;
            online = online || ok;
            reply(ex, 200, wispr("<AuthenticationReply><MessageType>120</MessageType><ResponseCode>" + (ok ? 50 : 100)
                    + "</ResponseCode>" + (ok ? "<LogoffURL>" + GATEWAY + "/logoff</LogoffURL>" : "")
                    + "<ReplyMessage>" + (ok ? "Login succeeded" : "Login rejected") + "</ReplyMessage></AuthenticationReply>"));
        } else if (path.equals("/logoff")) {
            int code = online ? 150 : 255;
            online = false;
            reply(ex, 200, wispr("<LogoffReply><MessageType>130</MessageType><ResponseCode>" + code + "</ResponseCode></LogoffReply>"));
        } else if (path.equals("/abort")) {
            reply(ex, 200, wispr("<AbortLoginReply><MessageType>150</MessageType><ResponseCode>151</ResponseCode></AbortLoginReply>"));
        } else {
            reply(ex, 200, "<HTML><BODY>Roaming Hotspot: please log in</BODY></HTML>");
        }
    }

    static String wispr(String message) {
        return "<HTML><!--<?xml version=\"1.0\" encoding=\"UTF-8\"?><WISPAccessGatewayParam"
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + message + "</WISPAccessGatewayParam>--></HTML>";
    }

    /** Form fields of a POST body and of the login URL's query, which the phone puts in front of it. */
    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
