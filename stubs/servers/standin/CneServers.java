// Stand-ins for the CNE policy update server (wifi-update.example: GET cne_param_check.tsv, listing the check
// interval, the distribution duration and the policy files it holds (from stubs/servers/standin/cne/), then GET of each file) and the usage upload
// server (upload.example: HTTPS PUT of one CSV line to /AplData/Upload/mieruka/SP_<mac>_<yyyyMMddHHmmss>, kept when
// it parses). Both use the fixed key pair in stubs/servers/tls/cne-server.p12, whose certificate the app's string
// resources hold encrypted, and require the client certificate the app presents (res/raw/certificate, res/raw/cah).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class CneServers {
    /** Policy files the update server offers, by name (<MODEL>_...). */
    public static final Map<String, byte[]> POLICIES = new ConcurrentHashMap<>();
    public static volatile int checkInterval = 30 * 24 * 60 * 60;
    public static volatile int distDuration = 24 * 60 * 60;
    /** Paths the update server was asked for, in order. */
    public static final List<String> FETCHED = new CopyOnWriteArrayList<>();
    /** Usage lines kept by the upload server: file name, then the CSV line. */
    public static final Map<String, String> UPLOADS = new ConcurrentHashMap<>();

    private static final Pattern UPLOAD_NAME = Pattern.compile("/AplData/Upload/mieruka/SP_([0-9a-f]{12})_(\\d{14})");
    // date,model,mac,AP pattern,IMSI,version,omakase,Wi-Fi on,Wi-Fi on count,auto login,auto login count
    private static final Pattern USAGE_LINE = Pattern.compile("\\d{8},[^,]{1,20},([0-9a-f]{12}),\\d{2},\\d{15},\\d{8},[01],[01],\\d{1,4},[01],\\d{1,4}");

    private CneServers() {
    }

    static void start() throws Exception {
        for (File f : new File("stubs/servers/standin/cne").listFiles()) {
            POLICIES.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
        HttpsServer update = server("127.0.0.100", "certificate", "dSF/+0GFTNKt+GbcovwfwKUidIDy");
        update.createContext("/", CneServers::update);
        update.start();
        HttpsServer upload = server("127.0.0.101", "cah", "ojF/+rquhhHn0=bawFwfwKUidIDy");
        upload.createContext("/AplData/Upload/mieruka/", CneServers::upload);
        upload.start();
    }

    /** An HTTPS server on host:443 that trusts only the client certificate in res/raw/<client>. */
    private static HttpsServer server(String host, String client, String clientPass) throws Exception {
        KeyStore own = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/servers/tls/cne-server.p12")) {
            own.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(own, "changeit".toCharArray());
        KeyStore clientStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("src/main/res/raw/" + client)) {
            clientStore.load(in, clientPass.toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry(client, clientStore.getCertificate(client));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(host, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls) {
            @Override
            public void configure(HttpsParameters params) {
                params.setNeedClientAuth(true);
            }
        });
        return server;
    }

    private static void update(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        FETCHED.add(name);
        byte[] body;
        if (name.equals("cne_param_check.tsv")) {
            StringBuilder tsv = new StringBuilder("check_interval\t" + checkInterval + "\ndist_duration\t" + distDuration);
            POLICIES.keySet().forEach(f -> tsv.append('\n').append(f));
            body = tsv.toString().getBytes(StandardCharsets.UTF_8);
        } else if ((body = POLICIES.get(name)) == null) {
            WisprGateway.reply(ex, 404, "no such file");
            return;
        }
        System.out.println("[wifi-update.example] sent " + name);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void upload(HttpExchange ex) throws IOException {
        String line = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher name = UPLOAD_NAME.matcher(ex.getRequestURI().getPath());
        Matcher csv = USAGE_LINE.matcher(line);
        if (!ex.getRequestMethod().equals("PUT") || !name.matches() || !csv.matches() || !csv.group(1).equals(name.group(1))) {
            WisprGateway.reply(ex, 400, "not a usage line");
            return;
        }
        UPLOADS.put("SP_" + name.group(1) + "_" + name.group(2), line);
        System.out.println("[upload.example] kept " + line);
        WisprGateway.reply(ex, 201, "");
    }
}
