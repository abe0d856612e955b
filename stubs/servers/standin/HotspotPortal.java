// Stand-in for the captive portal of the au Wi-Fi hotspots (the WISPr gateway that WLANControl logs in
// to): it redirects the phone's probe to its WISPr page until a login with one of its accounts succeeds,
// answers the login with the WISPr result codes, and logs the phone out again. A phone at home (on the
// home router's LAN) reaches the same host names through the router's internet instead.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.SSLContext;

public final class HotspotPortal {
    /** The portal's own pages (https, a host the app accepts for login). */
    public static final String PORTAL = "https://service.wi-fi.lanretix.com";
    /** Accounts of the hotspot: WISPr user name (au ID with the @au realm) to password; SignupServer adds those it issues. */
    public static final Map<String, String> ACCOUNTS = new java.util.concurrent.ConcurrentHashMap<>();
    /** Outcome of each login still to be fetched from its LoginResultsURL. */
    private static final Map<String, Boolean> RESULTS = new HashMap<>();
    /** Whether the phone is logged in (one phone: every client is this machine). */
    public static volatile boolean online;
    /** The last login's user name, as the portal received it. */
    public static volatile String lastUser;

    static {
        ACCOUNTS.put("auwifi01@au", "aupass01");
    }

    private HotspotPortal() {
    }

    static void start() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.10", 80), 0);
        http.createContext("/", HotspotPortal::handle);
        http.start();
        SSLContext ssl = Servers.tls();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.10", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", HotspotPortal::handle);
        https.start();
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        if (NepitalStandins.phoneAtHome()) {
            NepitalStandins.internet(ex);   // at home no hotspot is in the way: the probe hosts answer through the router
            return;
        }
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (path.equals("/login") && ex.getRequestMethod().equals("POST")) {
            Map<String, String> form = WisprGateway.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            lastUser = form.get("UserName");
            String password = ACCOUNTS.get(lastUser);
            String id = Integer.toString(RESULTS.size() + 1);
            RESULTS.put(id, password != null && password.equals(form.get("Password")));
            WisprGateway.reply(ex, 200, WisprGateway.wispr("<AuthenticationReply><MessageType>120</MessageType><ResponseCode>201</ResponseCode>"
                    + "<LoginResultsURL>" + PORTAL + "/result?id=" + id + "</LoginResultsURL></AuthenticationReply>"));
        } else if (path.equals("/result") && query != null && RESULTS.containsKey(WisprGateway.form(query).get("id"))) {
            boolean ok = RESULTS.remove(WisprGateway.form(query).get("id"));
            online = online || ok;
            WisprGateway.reply(ex, 200, WisprGateway.wispr("<AuthenticationPollReply><MessageType>140</MessageType><ResponseCode>" + (ok ? 50 : 100)
                    + "</ResponseCode>" + (ok ? "<LogoffURL>" + PORTAL + "/logoff</LogoffURL>" : "<ReplyMessage>Invalid user name or password</ReplyMessage>")
                    + "</AuthenticationPollReply>"));
        } else if (path.equals("/logoff")) {
            int code = online ? 150 : 255;
            online = false;
            WisprGateway.reply(ex, 200, WisprGateway.wispr("<LogoffReply><MessageType>130</MessageType><ResponseCode>" + code + "</ResponseCode></LogoffReply>"));
        } else if (online) {
            WisprGateway.reply(ex, 200, "<HTML><BODY>au Wi-Fi SPOT: connected</BODY></HTML>");
        } else {
            // captive: every other page leads to the portal's WISPr Redirect message
            String redirect = WisprGateway.wispr("<Redirect><AccessProcedure>1.0</AccessProcedure><AccessLocation>au Wi-Fi SPOT</AccessLocation>"
                    + "<LocationName>au Wi-Fi SPOT</LocationName><LoginURL>" + PORTAL + "/login</LoginURL>"
                    + "<AbortLoginURL>" + PORTAL + "/abort</AbortLoginURL><MessageType>100</MessageType><ResponseCode>0</ResponseCode></Redirect>");
            if (path.equals("/wispr")) {
                WisprGateway.reply(ex, 200, redirect);
            } else {
                ex.getResponseHeaders().add("Location", PORTAL + "/wispr");
                WisprGateway.reply(ex, 302, redirect);
            }
        }
    }

}
