// Stand-in for the home access point (the au home spot router): its setup page (HTTPS with digest
// authentication, 127.0.0.111:443, where the pom's system property au_home_spot.setup_host points
// the app's fixed setup address) and its LAN pages (127.0.110.1:80, alone in its /24, as the app
// scans the phone's /24 for it): the MAC address search page, the status page and the smartphone
// and PPPoE pages a browser opens. What the status page reports is settable: STATE, or
// -Dhomeap.state=key=value,... at start; SETUP_MODE says whether the setup page answers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.SSLContext;

public final class HomeAccessPoint {
    public static final String LAN_HOST = "127.0.110.1";
    public static final String SETUP_HOST = "127.0.0.111";
    /** The access point's networks: SSID, key, security, band, BSSID for 2.4 GHz and 5 GHz. */
    public static final String[][] NETWORKS = {
        {"HOME-SPOT-G", "home-key-24", "WPA2-PSK", "2.4GHz", "02:00:00:00:01:24"},
        {"HOME-SPOT-A", "home-key-50", "WPA2-PSK", "5GHz", "02:00:00:00:01:50"}};
    public static final String ADMIN = "admin";
    public static final String ADMIN_PASSWORD = "YOUR_DIGEST_AUTH_PASSWORD";
    private static final String REALM = "HOME-SPOT";
    /** Status page values (WANLinkUp, WANIPaddressGet, PPPoE_Environment, PPPoE1_*). */
    public static final Map<String, String> STATE = new ConcurrentHashMap<>();
    /** Whether the setup button was pressed: only then does the setup page answer. */
    public static volatile boolean SETUP_MODE = true;
    private static final Set<String> NONCES = ConcurrentHashMap.newKeySet();

    private HomeAccessPoint() {
    }

    static void start() throws Exception {
        reset();
        for (String kv : System.getProperty("homeap.state", "").split(",")) {
            if (kv.contains("=")) {
                STATE.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
        }
        HttpServer lan = HttpServer.create(new InetSocketAddress(LAN_HOST, 80), 0);
        lan.createContext("/", HomeAccessPoint::lan);
        lan.start();
        HttpsServer setup = HttpsServer.create(new InetSocketAddress(SETUP_HOST, 443), 0);
        SSLContext tls = Servers.tls();
        setup.setHttpsConfigurator(new HttpsConfigurator(tls));
        setup.createContext("/setup", HomeAccessPoint::setup);
        setup.start();
    }

    /** A working line: WAN up, an address fetched, no PPPoE. */
    public static void reset() {
        STATE.clear();
        STATE.put("WANLinkUp", "up");
        STATE.put("WANIPaddressGet", "success");
        STATE.put("PPPoE_Environment", "no");
    }

    private static void lan(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        StringBuilder body = new StringBuilder();
        if (path.equals("/api/mac")) {
            body.append("2.4GHz_MACaddress=").append(NETWORKS[0][4]).append("\n5GHz_MACaddress=").append(NETWORKS[1][4]);
        } else if (path.equals("/api/status")) {
            body.append("APInformation\nModel=HOME-SPOT\nFirmware=1.0\nLAN=").append(LAN_HOST);
            STATE.forEach((k, v) -> body.append('\n').append(k).append('=').append(v));
        } else if (path.equals("/sp/") || path.equals("/pppoe/")) {
            body.append("<html><body><h1>").append(path.equals("/sp/") ? "HOME-SPOT" : "PPPoE").append("</h1>");
            STATE.forEach((k, v) -> body.append("<p>").append(k).append(": ").append(v).append("</p>"));
            body.append("</body></html>");
        } else {
            send(ex, 404, "not found");
            return;
        }
        send(ex, 200, body.toString());
    }

    private static void setup(HttpExchange ex) throws java.io.IOException {
        if (!SETUP_MODE) {
            send(ex, 404, "not in setup mode");
            return;
        }
        if (!authorized(ex)) {
            String nonce = new BigInteger(64, new SecureRandom()).toString(16);
            NONCES.add(nonce);
            ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\"");
            ex.getResponseHeaders().add("Connection", "close");
            send(ex, 401, "unauthorized");
            return;
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < NETWORKS.length; i++) {
            String n = String.valueOf(i + 1);
            body.append("SSID").append(n).append('=').append(NETWORKS[i][0]).append("\nPASS").append(n).append('=').append(NETWORKS[i][1])
                .append("\nSecurity").append(n).append('=').append(NETWORKS[i][2]).append("\nFrequency").append(n).append('=').append(NETWORKS[i][3])
                .append("\nMACaddress").append(n).append('=').append(NETWORKS[i][4]).append('\n');
        }
        body.append("SearchURL=api/mac\nStatusURL=api/status\nPPPoEURL=pppoe/\nSmartPhoneURL=sp/\n");
        send(ex, 200, body.toString());
    }

    /** Checks an RFC 2617 digest answer against the admin account and a nonce this server gave. */
    private static boolean authorized(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(h.substring(7));
        while (m.find()) {
            p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String ha1 = md5(ADMIN + ":" + REALM + ":" + ADMIN_PASSWORD);
        String ha2 = md5(ex.getRequestMethod() + ":" + p.get("uri"));
        String expect = p.containsKey("qop")
            ? md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2)
            : md5(ha1 + ":" + p.get("nonce") + ":" + ha2);
        return ADMIN.equals(p.get("username")) && NONCES.contains(p.get("nonce")) && expect.equals(p.get("response"));
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
