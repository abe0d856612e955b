// Stand-in for the hotspot operator's international SSID list server (WifiConnectLoadInternationalSsids):
// serves, over https, the list of roaming SSIDs it holds, one "SSID<TAB>type[<TAB>...]" line each.
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SsidListServer {
    /** The list the operator publishes now: type 2 is a roaming (Ixtetor) hotspot. */
    public static volatile String list = "ixtetor-wispr\t2\nixtetor-airport\t2\n";

    private SsidListServer() {
    }

    static void start() throws Exception {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.22", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/sw/list/alist", ex -> {
            ex.getResponseHeaders().add("Content-Type", "text/tab-separated-values; charset=utf-8");
            WisprGateway.reply(ex, 200, list);
        });
        https.start();
    }
}
