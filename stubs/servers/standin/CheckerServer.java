// Stand-in for the quality log collector's server (checker.standin, as asset checker.dat names it): serves the
// per-model catalogue XML (GET /checker/setting/<MODEL>_<SDK>.xml from stubs/servers/standin/checker/, Basic auth,
// 304 when unchanged since If-Modified-Since) and keeps uploaded log packages (POST /checker/upload/<name>), which it
// opens: the outer zip holds the gene card and <name>.zip.ksf, both in the KSL file format (stubs/native/ksl.c).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.net.ssl.SSLContext;

public final class CheckerServer {
    /** An opened upload: its name, the IMSI of its gene card and the CSV inside its encrypted zip. */
    public static final class Upload {
        public final String name;
        public final String imsi;
        public final String csv;

        Upload(String name, String imsi, String csv) {
            this.name = name;
            this.imsi = imsi;
            this.csv = csv;
        }
    }

    public static final List<Upload> UPLOADS = new CopyOnWriteArrayList<>();
    /** False while the server's log store refuses uploads (answers 507). */
    public static volatile boolean accepting = true;

    private static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("checker:standin-pass".getBytes());
    private static final File CATALOGUES = new File("stubs/servers/standin/checker");
    private static final int HEADER = 128;

    private CheckerServer() {
    }

    static void start() throws Exception {
        SSLContext tls = Servers.tls();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.30", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/checker/setting/", CheckerServer::catalogue);
        server.createContext("/checker/upload/", CheckerServer::upload);
        server.start();
    }

    private static boolean authorized(HttpExchange ex) throws IOException {
        if (AUTH.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            return true;
        }
        WisprGateway.reply(ex, 401, "unauthorized");
        return false;
    }

    private static void catalogue(HttpExchange ex) throws IOException {
        if (!authorized(ex)) {
            return;
        }
        File f = new File(CATALOGUES, ex.getRequestURI().getPath().substring("/checker/setting/".length()));
        if (!f.isFile()) {
            WisprGateway.reply(ex, 404, "no catalogue for this model");
            return;
        }
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null && f.lastModified() / 1000 <= ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond()) {
            System.out.println("[checker.standin] catalogue " + f.getName() + " unchanged");
            ex.sendResponseHeaders(304, -1);
            ex.close();
            return;
        }
        System.out.println("[checker.standin] catalogue " + f.getName() + " sent");
        byte[] body = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void upload(HttpExchange ex) throws IOException {
        if (!authorized(ex)) {
            return;
        }
        if (!accepting) {
            WisprGateway.reply(ex, 507, "log store full");
            return;
        }
        String name = ex.getRequestURI().getPath().substring("/checker/upload/".length());
        String base = name.replaceAll("\\.zip$", "");
        String imsi = null;
        String csv = null;
        try (ZipInputStream zip = new ZipInputStream(ex.getRequestBody())) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                byte[] plain = open(zip.readAllBytes());
                if (e.getName().equals(base)) {
                    imsi = new String(plain, StandardCharsets.UTF_8);
                } else if (e.getName().equals(base + ".zip.ksf")) {
                    try (ZipInputStream inner = new ZipInputStream(new ByteArrayInputStream(plain))) {
                        csv = inner.getNextEntry() == null ? null : new String(inner.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            csv = null;
        }
        if (imsi == null || csv == null) {
            WisprGateway.reply(ex, 400, "package cannot be opened");
            return;
        }
        UPLOADS.add(new Upload(name, imsi, csv));
        System.out.println("[checker.standin] upload " + name + " opened: gene card " + imsi + ", " + csv.split("\n").length + " CSV lines");
        WisprGateway.reply(ex, 200, "stored " + name);
    }

    /** Decrypts data in the KSL file format: a "KSF" header, then the data XORed with the position-keyed stream. */
    static byte[] open(byte[] ksf) {
        if (ksf.length < HEADER || ksf[0] != 'K' || ksf[1] != 'S' || ksf[2] != 'F') {
            throw new IllegalArgumentException("not a KSF file");
        }
        byte[] out = new byte[ksf.length - HEADER];
        for (int i = 0; i < out.length; i++) {
            long z = (0x4B534C2D53544E44L ^ (i >>> 3)) + 0x9E3779B97F4A7C15L;
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            z ^= z >>> 31;
            out[i] = (byte) (ksf[HEADER + i] ^ (z >>> ((i & 7) * 8)));
        }
        return out;
    }
}
