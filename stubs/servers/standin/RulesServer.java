// Stand-in for the server of the app's rules of use (service.example), which WifiConnectAgreement reads:
// it serves the rules document it holds at its path over HTTPS, and nothing at other paths.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class RulesServer {
    public static final String TITLE = "au Wi-Fi接続ツール 利用規約";
    static final String RULES = TITLE + "\n第1条（適用）本規約は本アプリの利用に適用されます。\n第2条（禁止事項）他人のIDを使用してはなりません。\n";

    private RulesServer() {
    }

    static void start() throws Exception {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.70", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(Servers.tls()));
        https.createContext("/", RulesServer::handle);
        https.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        boolean found = ex.getRequestURI().getPath().equals("/connect/rules/");
        byte[] body = (found ? RULES : "not found").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
