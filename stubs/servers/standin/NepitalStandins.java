// Stand-ins for the home router check: the nepital API (api/ and apapi/ endpoints, 127.0.0.50, host
// nepital-api.example), the CUBE home router's web interface (127.0.0.51, found by the app's scan of
// the phone's /24) and the internet behind the router (127.0.0.52, the setting nepital.ipv4Sites).
// The router's faults are settable: Cube's fields, or -Dcube.state=field=value,... at start. Its web
// interface takes only its administrator login (Basic), which it keeps encrypted as the app keeps it.
package standin;

import com.lanretix.android.nepital.api.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs three loopback HTTP servers on port 80 for the home router check, started at most once:
 * serve retries a taken address each second and gives up after 70 retries. The API answers by path
 * with JSON, a timestamp, a firmware zip or HTML, and logs each request in apiLog. The router
 * pages require the Basic administrator login except /status.txt, and read and change Cube's
 * static fields under the Cube class lock. Cube.set applies field=value pairs by reflection and
 * throws IllegalArgumentException for an unknown field. The internet server answers 200 or 504
 * according to Cube.internet(), which needs the WAN link up, a WAN address and no manual DNS set
 * to BAD_DNS. A WAN address comes from correct PPPoE credentials when wanType is 3, and otherwise
 * needs the line not to require PPPoE.
 */
public final class NepitalStandins {
    /** Every request the API received: path and form body. */
    public static final List<String> apiLog = new ArrayList<>();
    private static int tickets;
    /** The firmware the API offers for the CUBE. */
    public static String latestFirmware = "1.1.0";

    /** The router's state; tests set faults here, the runner through -Dcube.state=. */
    public static final class Cube {
        public static String bssid = "44:dc:91:00:00:10";
        public static boolean wanLinkUp = true;
        public static boolean pppoeEnvironment = false;   // the line needs PPPoE
        public static String ispUser = "user@isp", ispPass = "secret";
        public static int wanType = 1;                    // CubeSwSetting.WAN: 1 DHCP, 3 PPPoE
        public static String pppUser = "", pppPass = "";
        public static boolean dnsManual = false;
        public static String dns1 = "", dns2 = "";
        public static final String BAD_DNS = "192.0.2.53";
        public static String firmware = "1.0.0";
        public static byte[] uploaded;
        public static long bootMillis = System.currentTimeMillis();

        public static void reset() {
            wanLinkUp = true; pppoeEnvironment = false; wanType = 1; pppUser = ""; pppPass = "";
            dnsManual = false; dns1 = ""; dns2 = ""; firmware = "1.0.0"; uploaded = null;
        }

        /** Sets the fields named in field=value,... (e.g. wanLinkUp=false,firmware=1.0.0). */
        public static void set(String state) {
            for (String kv : state.split(",")) {
                if (!kv.contains("=")) continue;
                String value = kv.substring(kv.indexOf('=') + 1);
                try {
                    java.lang.reflect.Field f = Cube.class.getField(kv.substring(0, kv.indexOf('=')));
                    f.set(null, f.getType() == boolean.class ? Boolean.valueOf(value) : f.getType() == int.class ? (Object) Integer.valueOf(value) : value);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("cube.state: no field " + kv, e);
                }
            }
        }

        /** Whether a Basic Authorization header holds the administrator login, which the router keeps encrypted as the app does: it encrypts the login given and compares. */
        static boolean admin(String authorization) {
            try {
                String[] login = new String(java.util.Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
                String key = ")hKz@z8I?(il|lB8Etv?U/!Vyg'dk]oB";
                return authorization.startsWith("Basic ") && Crypto.encrypt(key, login[0]).equals("40E15ED1390CF1629022BCE6C545D4AF")
                    && Crypto.encrypt(key, login[1]).equals("CBE385B0009470ADF8E4CF802F766C4E");
            } catch (Exception e) {
                return false;   // no header, or not a login
            }
        }

        static String pppoeResult() {
            if (wanType != 3 || pppUser.isEmpty()) return "";
            return pppUser.equals(ispUser) && pppPass.equals(ispPass) ? "000" : "691";
        }

        static boolean wanAddress() {
            return wanLinkUp && (wanType == 3 ? pppoeResult().equals("000") : !pppoeEnvironment);
        }

        static boolean internet() {
            return wanAddress() && !(dnsManual && dns1.equals(BAD_DNS));
        }

        static String status() {
            return "APInformation\nModel=CUBE\nFirmwareVersion=" + firmware + "\nOperationMode=router\n"
                + "SSID1_BSSID=" + bssid + "\nSSID1_Channel=1\nSSID2_BSSID=" + bssid.substring(0, 15) + "11\nSSID2_Channel=6\n"
                + "WANLinkUp=" + (wanLinkUp ? "up" : "down") + "\nLANLinkUp=up\n"
                + "WANIPaddressGet=" + (wanAddress() ? "success" : "fail") + "\n"
                + "WANIPaddress=" + (wanAddress() ? "198.51.100.7" : "0.0.0.0") + "\nWANSubnetMask=255.255.255.0\n"
                + "WANDefaultGateway=198.51.100.1\nWANIPaddressType=" + wanType + "\n"
                + "PPPoE_Environment=" + (pppoeEnvironment ? "yes" : "no") + "\n"
                + "PPPoE1_UsernameSetting=" + (pppUser.isEmpty() ? "no" : "yes") + "\n"
                + "PPPoE1_PasswordSetting=" + (pppPass.isEmpty() ? "no" : "yes") + "\n"
                + "PPPoE1_Result=" + pppoeResult() + "\n";
        }

        static String config() {
            return "wanType=" + wanType + "\npppUserName=" + pppUser + "\npppPassword=" + pppPass + "\ndnsManual=" + dnsManual
                + "\ndns1=" + dns1 + "\ndns2=" + dns2 + "\n";
        }

        static void setup(Map<String, String> form) {
            String[] types = {"fixedIp", "autoIp", null, "ppp"};
            for (int i = 0; i < types.length; i++) {
                if (types[i] != null && types[i].equals(form.get("wanType"))) wanType = i;
            }
            if (form.containsKey("pppUserName")) pppUser = form.get("pppUserName").equals("null") ? "" : form.get("pppUserName");
            if (form.containsKey("pppPassword")) pppPass = form.get("pppPassword").equals("null") ? "" : form.get("pppPassword");
            if ("dnsManual".equals(form.get("dnsMode"))) {
                dnsManual = true; dns1 = form.get("dns1"); dns2 = form.get("dns2");
            }
        }

        static String command(String cmd) {
            long uptime = System.currentTimeMillis() - bootMillis;
            if (cmd.equals("cat /proc/uptime")) return (uptime / 1000.0) + " " + (uptime / 1000.0);
            if (cmd.startsWith("cat var/run/")) return "42";
            if (cmd.equals("cat proc/42/stat")) {
                StringBuilder stat = new StringBuilder("42 (iwcontrol) S");
                for (int i = 3; i < 21; i++) stat.append(" 0");
                return stat.append(" 100 0").toString();   // field 22: started 1 s after boot
            }
            if (cmd.equals("date")) return new java.util.Date().toString();
            return null;
        }
    }

    private static boolean started;

    public static synchronized void start() throws IOException {
        if (started) return;
        started = true;
        Cube.set(System.getProperty("cube.state", ""));
        serve("127.0.0.50", NepitalStandins::api);
        serve("127.0.0.51", NepitalStandins::cube);
        serve("127.0.0.52", NepitalStandins::internet);
    }

    /** The internet behind the router: it answers only while the router has a WAN address and a working DNS. */
    static void internet(HttpExchange ex) throws IOException {
        reply(ex, Cube.internet() ? 200 : 504, "text/plain", "internet".getBytes());
    }

    /** Whether the phone is on the router's LAN (its Wi-Fi address in 127.0.0.0/24, beside the CUBE), where every name is reached through the router. */
    static boolean phoneAtHome() {
        int ip = ((android.net.wifi.WifiManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
        return (ip & 0xffffff) == 127;   // the first three bytes, lowest first: 127.0.0
    }

    /** Binds port 80, waiting out connections of an earlier run that still hold the address (TIME_WAIT). */
    private static void serve(String host, com.sun.net.httpserver.HttpHandler handler) throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(host, 80), 0);
                server.createContext("/", handler);
                server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r);
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                return;
            } catch (java.net.BindException e) {
                if (tries == 70) throw e;
                try { Thread.sleep(1000); } catch (InterruptedException ie) { throw e; }
            }
        }
    }

    private static void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (apiLog) {
            apiLog.add(path + "?" + body);
        }
        ex.getResponseHeaders().add("Set-Cookie", "nepital=s" + Math.abs(body.hashCode()) + "; Path=/");
        String[] parts = path.split("/");
        String json = null;
        if (path.equals("api/status") || path.equals("api/logging") || path.equals("apapi/status") || path.equals("apapi/logging")) {
            json = "{\"accepted\":" + !body.isEmpty() + "}";
        } else if (parts.length > 2 && parts[1].equals("ticket") && parts.length == (parts[0].equals("api") ? 3 : 4) && !body.isEmpty()) {
            synchronized (apiLog) {
                json = "{\"tracking_id\":\"" + String.join("-", java.util.Arrays.copyOfRange(parts, 2, parts.length)).toUpperCase() + "-" + (++tickets) + "\"}";
            }
        } else if (path.equals("api/config")) {
            json = "{\"wifi_channel_ok\":true,\"t_wifi_off\":3000,\"t_wifi_cube\":3000,\"t_sp_ip_address\":3000,"
                + "\"t_cube_webui\":3000,\"t_wan_linkup\":50000,\"t_ap_wan_ip_address\":3000,\"t_dhcp_wan_ip_address\":3000,"
                + "\"t_pppoe_n_wan_ip_address\":3000,\"t_pppoe_y_wan_ip_address\":3000,\"t_temporary_halt\":3000}";
        } else if (path.equals("api/timestamp")) {
            reply(ex, 200, "text/plain", String.valueOf(System.currentTimeMillis() / 1000).getBytes());
            return;
        } else if (path.equals("api/cube_version")) {
            json = "{\"firmware_update_ok\":true,\"version\":\"" + latestFirmware + "\"}";
        } else if (path.equals("api/cube_firmware")) {
            reply(ex, 200, "application/zip", firmwareZip());
            return;
        } else if (path.equals("firmware")) {
            reply(ex, "nepital".equals(ex.getRequestHeaders().getFirst("User-Agent")) ? 200 : 403, "text/plain", new byte[0]);
            return;
        } else if (path.equals("api/finish") || path.equals("apapi/finish") || path.startsWith("api/message")) {
            reply(ex, 200, "text/html", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (json == null) {
            reply(ex, 404, "text/plain", new byte[0]);
        } else {
            reply(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void cube(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] raw = ex.getRequestBody().readAllBytes();
        if (!path.equals("/status.txt") && !Cube.admin(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"CUBE\"");
            reply(ex, 401, "text/plain", new byte[0]);
            return;
        }
        boolean isForm = "application/x-www-form-urlencoded".equals(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = isForm ? form(new String(raw, StandardCharsets.UTF_8)) : Map.of();
        String text;
        synchronized (Cube.class) {
            switch (path) {
                case "/status.txt": text = Cube.status(); break;
                case "/mode.txt": text = "1\n"; break;
                case "/ifconfig.txt": text = "br0 Link encap:Ethernet\n inet addr:127.0.0.51 Mask:255.255.255.0\n"; break;
                case "/goform/formSysCmd": text = Cube.command(form.getOrDefault("sysCmd", "")); break;
                case "/tcpipwan.asp":
                    text = "<script>\n// \u767b\u9332\u60c5\u5831\u53d6\u5f97\nwanType_val = " + Cube.wanType + ";\nwanDNS_val = " + (Cube.dnsManual ? 1 : 0)
                        + ";\npppUserName_val = \"" + Cube.pppUser + "\";\npppPassword_val = \"" + Cube.pppPass + "\";\nwan_dns1_val = \""
                        + Cube.dns1 + "\";\nwan_dns2_val = \"" + Cube.dns2 + "\";\nfunction disableDNSinput() {}\n</script>\n";
                    break;
                case "/goform/formWanTcpipSetup": Cube.setup(form); text = "OK"; break;
                case "/goform/formRebootCheck": Cube.bootMillis = System.currentTimeMillis(); text = "OK"; break;
                case "/config.dat": text = Cube.config(); break;
                case "/goform/formSaveConfig":
                    String all = new String(raw, StandardCharsets.ISO_8859_1);
                    int start = all.indexOf("wanType=");
                    Map<String, String> saved = new LinkedHashMap<>();
                    for (String line : all.substring(Math.max(start, 0), all.indexOf("\r\n--", Math.max(start, 0))).split("\n")) {
                        String[] kv = line.split("=", 2);
                        if (kv.length == 2) saved.put(kv[0], kv[1]);
                    }
                    Cube.wanType = Integer.parseInt(saved.get("wanType"));
                    Cube.pppUser = saved.get("pppUserName"); Cube.pppPass = saved.get("pppPassword");
                    Cube.dnsManual = Boolean.parseBoolean(saved.get("dnsManual")); Cube.dns1 = saved.get("dns1"); Cube.dns2 = saved.get("dns2");
                    text = "OK";
                    break;
                case "/goform/formUpload":
                    String head = new String(raw, 0, Math.min(raw.length, 64), StandardCharsets.ISO_8859_1);
                    if (!head.startsWith("CUBEFW ")) { text = null; break; }
                    Cube.uploaded = raw;
                    Cube.firmware = head.substring(7, head.indexOf('\n'));
                    text = "OK";
                    break;
                default: text = null;
            }
        }
        reply(ex, text == null ? 404 : 200, "text/plain", text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    /** A zip holding a firmware image: a "CUBEFW <version>" line and image bytes, 1.2 MB. */
    private static byte[] firmwareZip() throws IOException {
        byte[] image = new byte[1200000];
        new java.util.Random(1).nextBytes(image);
        byte[] head = ("CUBEFW " + latestFirmware + "\n").getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, image, 0, head.length);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("cube.bin"));
            zip.write(image);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String kv : body.split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2) map.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
