// Stand-in servers: starts every server that stands in for one the app calls (see README, "Stand-ins").
package standin;

import java.io.FileInputStream;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {
    private static boolean started;

    private Servers() {
    }

    /** The server's TLS context, from the key that the build makes (the app trusts it). */
    static SSLContext tls() throws Exception {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Starts each stand-in once; the host names in stubs/hosts point the app at them. */
    public static synchronized void startAll() throws Exception {
        if (started) {
            return;
        }
        started = true;
        NottyServer.start();
        FamilyProfileServer.start();
        HomeAccessPoint.start();
        WisprGateway.start();
        HotspotPortal.start();
        UpdateServer.start();
        SsidListServer.start();
        NepitalStandins.start();
        SpotApiServer.start();
        RulesServer.start();
        CheckerServer.start();
        CneServers.start();
        SignupServer.start();
    }
}
