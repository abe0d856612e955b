// Stand-in for the au Wi-Fi sign-up server (https://auwifi-signup.auone.jp/su2/, WifiConnectInit): takes the app's
// JSON request, knows the user by the au ONE token that AuOneAuthenticatorStandIn issued (or, without one, by the
// login cookie its login page sets after a redirect), registers the user's devices up to MAX_DEVICES and answers the
// codes the app handles: N20/N21 with the Wi-Fi user_id/passwd (an account of HotspotPortal), E40 at the limit, N26
// with the device list, N27 after removing the listed devices, S30 for a user REFUSED names.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SignupServer {
    public static volatile int MAX_DEVICES = 2;
    /** au ONE IDs that may not use the service (answered S30). */
    public static final Set<String> REFUSED = ConcurrentHashMap.newKeySet();
    /** Each user's registered devices: MAC address to the device's JSON entry. */
    public static final Map<String, Map<String, JSONObject>> DEVICES = new ConcurrentHashMap<>();
    static final Map<String, String> PENDING = new ConcurrentHashMap<>();
    static final String BASE = "https://auwifi-signup.auone.jp";

    private SignupServer() {
    }

    static void start() throws Exception {
        SSLContext ssl = Servers.tls();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.80", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/su2/", SignupServer::signUp);
        https.createContext("/login", ex -> { // the au ONE login page: asks for the ID, signs it in and goes on
            String q = ex.getRequestURI().getQuery();
            if (param(q, "id") == null || param(q, "id").isEmpty()) {
                ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
                WisprGateway.reply(ex, 200, "<html><body><form action=\"/login\" method=\"get\">au ONE ID <input name=\"id\">"
                        + "<input type=\"hidden\" name=\"req\" value=\"" + param(q, "req") + "\"><input type=\"hidden\" name=\"targeturl\" value=\""
                        + param(q, "targeturl") + "\"><input type=\"submit\" value=\"ログイン\"></form></body></html>");
                return;
            }
            ex.getResponseHeaders().add("Set-Cookie", "auone_id=" + param(q, "id") + "; Path=/");
            ex.getResponseHeaders().add("Location", param(q, "targeturl") + "?req=" + param(q, "req"));
            WisprGateway.reply(ex, 302, "");
        });
        https.start();
    }

    static String param(String query, String name) {
        for (String p : query == null ? new String[0] : query.split("&")) {
            if (p.startsWith(name + "=")) {
                return java.net.URLDecoder.decode(p.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static void signUp(HttpExchange ex) throws java.io.IOException {
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        String user = cookie.contains("auone_id=") ? cookie.replaceAll(".*auone_id=([^;]*).*", "$1") : null;
        String body = "GET".equals(ex.getRequestMethod()) ? PENDING.remove(String.valueOf(param(ex.getRequestURI().getQuery(), "req")))
                : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JSONObject req = new JSONObject(body);
            if (req.has("token")) {
                user = AuOneAuthenticatorStandIn.TOKENS.get(req.getString("token"));
            }
            if (user == null) { // not signed in: send the app to the login page, which comes back here
                String id = String.valueOf(PENDING.size() + 1);
                PENDING.put(id, body);
                ex.getResponseHeaders().add("Location", BASE + "/login?req=" + id + "&targeturl="
                        + URLEncoder.encode(BASE + "/su2/done", StandardCharsets.UTF_8));
                WisprGateway.reply(ex, 302, "");
                return;
            }
            ex.getResponseHeaders().add("Content-Type", "application/json");
            WisprGateway.reply(ex, 200, answer(user, req).toString());
        } catch (Exception e) {
            WisprGateway.reply(ex, 400, String.valueOf(e));
        }
    }

    static JSONObject answer(String user, JSONObject req) throws Exception {
        JSONObject answer = new JSONObject();
        Map<String, JSONObject> devices = DEVICES.computeIfAbsent(user, u -> new LinkedHashMap<>());
        JSONArray macs = req.getJSONArray("mac_addrs");
        String type = req.getString("request_type");
        if (REFUSED.contains(user)) {
            return answer.put("code", "S30");
        } else if (type.equals("3")) {
            return answer.put("code", "N26").put("reg_devices", new JSONArray(devices.values())).put("max_device_num", MAX_DEVICES);
        } else if (type.equals("4")) {
            for (int i = 0; i < macs.length(); i++) {
                devices.remove(macs.getString(i));
            }
            return answer.put("code", "N27");
        } else if (!devices.containsKey(macs.getString(0)) && devices.size() >= MAX_DEVICES) {
            return answer.put("code", "E40");
        }
        devices.put(macs.getString(0), new JSONObject().put("mac_addr", macs.getString(0))
                .put("manufacturer", req.getString("manufacturer")).put("model", req.getString("model"))
                .put("reg_time", new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
        String id = user + "-wifi";
        String password = Integer.toHexString((user + "wifi").hashCode());
        HotspotPortal.ACCOUNTS.put(id + "@au", password); // the hotspots accept the account, with the realm the app adds
        return answer.put("code", type.equals("1") ? "N21" : "N20").put("user_id", id).put("passwd", password);
    }
}
