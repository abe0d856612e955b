// Stand-in for the roaming SDK's SOAP update server (ACNUpdateManager): answers checkVersion with the
// modules it holds in a newer version than the phone reports, each with its MD5, and serves them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * start publishes both raw modules at version 1.1 before serving. check answers only when the
 * SOAPAction matches and the CID is not empty. For each asked module held in a newer version, it
 * lists the module with the /download/ URL that the second context serves from MODULES. With none
 * listed the reply says 50:No update, and any parse or check failure gives a SOAP fault with
 * status 500.
 */
public final class UpdateServer {
    /** A module the server offers: its version, bytes and the MD5 it announces. */
    public static final class Module {
        public final String version;
        public byte[] bytes;
        public String checksum;

        Module(String version, byte[] bytes) throws Exception {
            this.version = version;
            this.bytes = bytes;
            this.checksum = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        }
    }

    /** Modules by name (PHONEBOOK, SDK). */
    public static final Map<String, Module> MODULES = new ConcurrentHashMap<>();

    private UpdateServer() {
    }

    /** Offers bytes as version of module name, with their MD5. */
    public static void publish(String name, String version, byte[] bytes) throws Exception {
        MODULES.put(name, new Module(version, bytes));
    }

    static void start() throws Exception {
        publish("PHONEBOOK", "1.1", Files.readAllBytes(Paths.get("src/main/res/raw/roamingpb")));
        publish("SDK", "1.1", Files.readAllBytes(Paths.get("src/main/res/raw/roamingimpl")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.21", 80), 0);
        server.createContext("/ACNUpdateService", UpdateServer::check);
        server.createContext("/download/", ex -> {
            Module m = MODULES.get(ex.getRequestURI().getPath().substring("/download/".length()));
            if (m == null) {
                WisprGateway.reply(ex, 404, "no such module");
                return;
            }
            ex.sendResponseHeaders(200, m.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(m.bytes);
            }
        });
        server.start();
    }

    private static void check(HttpExchange ex) throws IOException {
        StringBuilder modules = new StringBuilder();
        try {
            if (!"http://wifi.ixtetor.com/ACNUpdateRequest".equals(ex.getRequestHeaders().getFirst("SOAPAction"))) {
                throw new IllegalArgumentException("not an update request");
            }
            Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
            if (request.getElementsByTagName("CID").item(0).getTextContent().isEmpty()) {
                throw new IllegalArgumentException("no customer");
            }
            NodeList asked = request.getElementsByTagName("module");
            for (int i = 0; i < asked.getLength(); i++) {
                Element e = (Element) asked.item(i);
                String name = e.getElementsByTagName("name").item(0).getTextContent();
                Module m = MODULES.get(name);
                if (m != null && newer(m.version, e.getElementsByTagName("version").item(0).getTextContent())) {
                    modules.append("<module><name>").append(name).append("</name><version>").append(m.version)
                            .append("</version><checksum>").append(m.checksum).append("</checksum><restart>false</restart>")
                            .append("<url>/download/").append(name).append("</url><way>REPLACE</way></module>");
                }
            }
        } catch (Exception e) {
            WisprGateway.reply(ex, 500, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<soap:Fault><faultstring>" + e.getMessage() + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
            return;
        }
        String reply = modules.length() == 0 ? "50:No update" : "51:Update found";
        ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        WisprGateway.reply(ex, 200, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<checkVersionResponse xmlns=\"http://serviceportal.wifi.ixtetor.com/\"><ACNUpdateResponse xmlns=\"\">"
                + "<replyMessage>" + reply + "</replyMessage><modules>" + modules + "</modules></ACNUpdateResponse>"
                + "</checkVersionResponse></soap:Body></soap:Envelope>");
    }

    /** Whether version a is above b, part by part ("1.10" above "1.9"). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }
}
