// Stand-in for the hotspot operator's international SSID list server (WifiConnectLoadInternationalSsids):
// serves, over https, the list of roaming SSIDs it holds, one "SSID<TAB>type[<TAB>...]" line each.
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.net.InetSocketAddress;
import javax.net.ssl.SSLContext;

public final class SsidListServer {
    /** The list the operator publishes now: type 2 is a roaming (Ixtetor) hotspot. */
    public static volatile String list = "ixtetor-wispr\t2\nixtetor-airport\t2\n";

    private SsidListServer() {
    }

    static void start() throws Exception {
        SSLContext ssl = Servers.tls();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.22", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/sw/list/alist", ex -> {
            ex.getResponseHeaders().add("Content-Type", "text/tab-separated-values; charset=utf-8");
            WisprGateway.reply(ex, 200, list);
        });
        https.start();
    }
}
