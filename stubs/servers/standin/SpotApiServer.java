// Stand-in for the Wi-Fi spot API server (APDataDownloader.BASE_URL, host api.wifi-area.example): holds a small table
// of spots and answers each call from its request: categories, sub-categories, counts and pages of spots by category
// and keyword, one spot's details, and the markers inside a bounding box or of one spot. Requests carry
// param=<urlencoded JSON>; replies are JSON.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the spot table once, in the static block, from SMALL_CATEGORIES: 120+6+8+4 gives 138
 * spots, AP0001 to AP0138, laid on a grid 12 spots tall in steps of 0.0002 degrees. handle decodes
 * the param JSON and passes the call name from the path to answer. Where answer returns null it
 * replies 404 with {}, and a JSON or runtime error gives 400 with the message. A BindException in
 * start is swallowed, so a second start reuses the server already bound.
 */
final class SpotApiServer {
    static final String[][] CATEGORIES = {{"1", "カフェ"}, {"2", "駅"}, {"3", "ホテル"}};
    /** category, sub-category id, name, number of spots */
    static final String[][] SMALL_CATEGORIES = {{"1", "11", "チェーン店", "120"}, {"1", "12", "個人店", "6"},
            {"2", "21", "JR", "8"}, {"3", "31", "ビジネスホテル", "4"}};
    static final String[] CITIES = {"千代田区", "千代田区", "中央区"};
    static final String[] STREETS = {"丸の内", "有楽町", "八重洲"};
    static final String[] STATIONS = {"東京駅", "有楽町駅", "京橋駅"};
    static final List<Spot> SPOTS = new ArrayList<>();

    static final class Spot {
        String id;
        String name;
        String city;
        String address;
        int category;
        int smallCategory;
        double lat;
        double lon;
    }

    static {
        for (String[] s : SMALL_CATEGORIES) {
            for (int i = 1; i <= Integer.parseInt(s[3]); i++) {
                Spot p = new Spot();
                int n = SPOTS.size();
                p.id = String.format("AP%04d", n + 1);
                p.category = Integer.parseInt(s[0]);
                p.smallCategory = Integer.parseInt(s[1]);
                p.name = s[2] + " " + i + "号店";
                p.city = CITIES[n % CITIES.length];
                p.address = STREETS[n % 3] + "1-" + (i % 20 + 1) + "-1";
                p.lat = 35.68 + (n % 12) * 0.0002;
                p.lon = 139.766 + (n / 12) * 0.0002;
                SPOTS.add(p);
            }
        }
    }

    private SpotApiServer() {
    }

    static void start() throws IOException {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.90"), 80), 0);
            server.createContext("/area/API/", SpotApiServer::handle);
            server.start();
        } catch (BindException alreadyStartedByAnotherSandbox) {
            // the same server of an earlier Robolectric sandbox answers
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject q = body.startsWith("param=")
                    ? new JSONObject(URLDecoder.decode(body.substring(6), StandardCharsets.UTF_8)) : new JSONObject();
            String call = ex.getRequestURI().getPath().substring("/area/API/".length()).replace("/", "");
            JSONObject r = answer(call, q);
            status = r == null ? 404 : 200;
            out = (r == null ? "{}" : r.toString()).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            status = 400;
            out = ("{\"error\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static JSONObject answer(String call, JSONObject q) throws JSONException {
        JSONObject r = new JSONObject();
        JSONArray list = new JSONArray();
        switch (call) {
            case "getCategoryList":
                for (String[] c : CATEGORIES) {
                    list.put(new JSONObject().put("category", Integer.parseInt(c[0])).put("categoryName", c[1]));
                }
                return r.put("categoryList", list);
            case "getSmallCategoryList":
                for (String[] s : SMALL_CATEGORIES) {
                    if (Integer.parseInt(s[0]) == q.getInt("category")) {
                        list.put(new JSONObject().put("smallCategory", Integer.parseInt(s[1])).put("smallCategoryName", s[2]));
                    }
                }
                return r.put("smallCategoryList", list);
            case "getSpotListCnt":
                return r.put("spotCnt", matching(q).size());
            case "getSpotList":
                List<Spot> found = matching(q);
                for (int i = q.getInt("start") - 1; i < Math.min(q.getInt("end"), found.size()); i++) {
                    list.put(new JSONObject().put("apID", found.get(i).id).put("areaName", found.get(i).name));
                }
                return r.put("spotList", list);
            case "getSpotInfo":
            case "getInfoWindow":
                Spot s = byId(q.getString("apID"));
                if (s == null) {
                    return null;
                }
                r.put("areaName", s.name).put("prefecture", "東京都").put("city", s.city).put("address", s.address);
                return call.equals("getInfoWindow") ? r : r.put("nearStation", STATIONS[SPOTS.indexOf(s) % 3])
                        .put("wirelessStandard", "IEEE802.11b/g/n").put("areaUrl", "http://spot.example/" + s.id);
            case "getMarkerListById":
                if (q.has("apID")) {
                    Spot one = byId(q.getString("apID"));
                    return one == null ? null : marker(one);
                }
                for (Spot p : SPOTS) {
                    if (p.lat >= q.getDouble("swlat") && p.lat <= q.getDouble("nelat")
                            && p.lon >= q.getDouble("swlon") && p.lon <= q.getDouble("nelon")) {
                        list.put(marker(p));
                    }
                }
                r.put("resultCnt", String.valueOf(list.length()));
                while (list.length() > q.getInt("limitCnt")) {
                    list.remove(list.length() - 1);
                }
                return r.put("markerList", list);
            default:
                return null;
        }
    }

    private static JSONObject marker(Spot p) throws JSONException {
        return new JSONObject().put("apID", p.id).put("latitude", p.lat).put("longitude", p.lon);
    }

    private static Spot byId(String id) {
        for (Spot p : SPOTS) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Spots of the asked category and sub-category whose name or address holds every word of the keyword. */
    private static List<Spot> matching(JSONObject q) {
        List<Spot> found = new ArrayList<>();
        for (Spot p : SPOTS) {
            boolean ok = p.category == q.optInt("category", p.category)
                    && p.smallCategory == q.optInt("smallCategory", p.smallCategory);
            // An empty or missing keyword splits to one empty word, which every text contains, so
            // it filters nothing.
            for (String word : q.optString("keyword", "").trim().split("\\s+")) {
                ok &= (p.name + "東京都" + p.city + p.address).contains(word);
            }
            if (ok) {
                found.add(p);
            }
        }
        return found;
    }
}
