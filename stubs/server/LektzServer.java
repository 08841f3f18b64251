/*
 * Stand-in for the store's SOAP server, written for this project (the real service sits at a
 * placeholder address). A JDK HttpServer on 127.0.0.1 answers every SOAP method that
 * com.minodex.lektz.net.LektzService calls, from the small data files in stubs/server/data/, and
 * serves the covers and book files those answers point at.
 *
 * Start it from a test with LektzServer.start(): that returns the base URL and sets the system
 * property "lektz.server.url" (read by LektzService.URL) to the SOAP endpoint, so it must run
 * before LektzService is first loaded. main() starts it for a manual run.
 *
 * It also stands in for the payment gateway (GATEWAY_PATH, which ebsActivity posts to through the
 * "lektz.payment.url" property): the gateway always sends the buyer back unpaid. Payments are never
 * answered as paid unless test code sets paymentsSucceed to true, and then only by ResponseOrder.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LektzServer {

    /** Path of the SOAP endpoint on this server. */
    public static final String SERVICE_PATH = "/mobile_v4/index.php";
    /** The system property LektzService.URL and AELUtil read. */
    public static final String URL_PROPERTY = "lektz.server.url";
    /** Path of the payment gateway stand-in, and of the result page it sends the buyer back to. */
    public static final String GATEWAY_PATH = "/ccavenue/index.php";
    public static final String GATEWAY_RESULT_PATH = "/ccavenue/mobile_get.php";
    /** The system properties ebsActivity reads for the gateway address and its result page. */
    public static final String PAYMENT_URL_PROPERTY = "lektz.payment.url";
    public static final String PAYMENT_RESULT_URL_PROPERTY = "lektz.payment.result.url";

    /**
     * Test switch: when true, ResponseOrder answers "success" (the order is paid and the book goes
     * to the buyer's library). InitiateOrderNew never answers "finished" and the gateway always
     * answers unpaid. It stays false (unpaid) unless test code sets it.
     */
    public static volatile boolean paymentsSucceed = false;

    private static HttpServer httpServer;
    private static HttpServer imageServer;
    private static String baseUrl;
    private static StoreData data;

    /**
     * Starts the server once per JVM on 127.0.0.1 and a free port and returns its base URL, e.g.
     * "http://127.0.0.1:40123". Later calls return the same URL. Sets "lektz.server.url" to
     * baseUrl + SERVICE_PATH.
     */
    public static synchronized String start() throws IOException {
        if (httpServer == null) {
            data = new StoreData(findDataDir());
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", LektzServer::handle);
            server.start();
            httpServer = server;
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            data.setBaseUrl(baseUrl);
            data.setImageBaseUrl(startImageServer());
        }
        System.setProperty(URL_PROPERTY, serviceUrl());
        System.setProperty(PAYMENT_URL_PROPERTY, baseUrl + GATEWAY_PATH);
        System.setProperty(PAYMENT_RESULT_URL_PROPERTY, baseUrl + GATEWAY_RESULT_PATH);
        return baseUrl;
    }

    /**
     * The app loads every image through AELUtil.encodeURL, which asks https for an http address, so
     * covers, logos and banners are served over HTTPS as well, on a second port, with a
     * certificate for 127.0.0.1 made at start (keytool, into a temporary folder). This process's
     * HTTPS connections trust that certificate, as a test device would trust an installed one.
     * Returns the HTTPS base, e.g. "https://127.0.0.1:40124".
     */
    private static String startImageServer() throws IOException {
        try {
            File dir = Files.createTempDirectory("lektz-standin-tls").toFile();
            File store = new File(dir, "standin.p12");
            String pass = Long.toHexString(new java.security.SecureRandom().nextLong()) + "x";
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", pass, "-keypass", pass)
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.FileInputStream(store)) {
                keys.load(in, pass.toCharArray());
            }
            javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass.toCharArray());
            javax.net.ssl.SSLContext serverTls = javax.net.ssl.SSLContext.getInstance("TLS");
            serverTls.init(kmf.getKeyManagers(), null, null);

            java.security.KeyStore trusted = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("standin", keys.getCertificate("standin"));
            javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(
                    javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            javax.net.ssl.SSLContext clientTls = javax.net.ssl.SSLContext.getInstance("TLS");
            clientTls.init(null, tmf.getTrustManagers(), null);
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());

            com.sun.net.httpserver.HttpsServer images = com.sun.net.httpserver.HttpsServer.create(
                    new InetSocketAddress("127.0.0.1", 0), 0);
            images.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(serverTls));
            images.createContext("/", LektzServer::handle);
            images.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            images.start();
            imageServer = images;
            return "https://127.0.0.1:" + images.getAddress().getPort();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The SOAP endpoint, baseUrl + SERVICE_PATH (null before start). */
    public static synchronized String serviceUrl() {
        return baseUrl == null ? null : baseUrl + SERVICE_PATH;
    }

    public static synchronized void stop() {
        if (imageServer != null) {
            imageServer.stop(0);
            imageServer = null;
        }
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
            baseUrl = null;
        }
    }

    /** Throws away every change made while running (users, orders, devices...) and rereads the files. */
    public static synchronized void reset() throws IOException {
        if (data != null) {
            data.reload();
        }
        paymentsSucceed = false;
    }

    /** What the server recorded (sign-ups, mails, orders, device grants, downloads), oldest first. */
    public static List<String> events() {
        StoreData d = data;
        return d == null ? Collections.<String>emptyList() : d.events();
    }

    /** Test switch: the store refunds the user's book (its library entry gets RefundStatus "true"). */
    public static boolean refund(String userId, String bookId) {
        StoreData d = data;
        return d != null && d.refund(userId, bookId);
    }

    /** Status of an order: "pending", "paid", or null if unknown. */
    public static String orderStatus(String orderNo) {
        StoreData d = data;
        return d == null ? null : d.orderStatus(orderNo);
    }

    public static void main(String[] args) throws Exception {
        String url = start();
        System.out.println("Lektz server stand-in at " + url);
        System.out.println("Run the app with -D" + URL_PROPERTY + "=" + serviceUrl());
        Thread.currentThread().join();
    }

    static File findDataDir() {
        String configured = System.getProperty("lektz.server.data");
        if (configured != null) {
            return new File(configured);
        }
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs/server/data");
            if (new File(candidate, "books.json").isFile()) {
                return candidate;
            }
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dlektz.server.data");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals(SERVICE_PATH) && "POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                handleSoap(exchange);
            } else if (path.equals(GATEWAY_PATH) || path.equals(GATEWAY_RESULT_PATH)) {
                handleGateway(exchange, path);
            } else if (path.startsWith("/files/") || path.startsWith("/covers/")) {
                handleFile(exchange, path);
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * The gateway stand-in. A POST of the app's form (amount, reference_no, ..., return_url) is
     * answered unpaid: a redirect to return_url?encResp=Unpaid&orderNo=reference_no, which
     * ebsActivity watches for. The result page itself is a plain page.
     */
    private static void handleGateway(HttpExchange exchange, String path) throws IOException {
        if (path.equals(GATEWAY_RESULT_PATH) || !"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            send(exchange, 200, "text/html", "<html><body>Returning to the app</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String form;
        try (InputStream in = exchange.getRequestBody()) {
            form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String orderNo = fields.getOrDefault("reference_no", "");
        data.record("gateway " + orderNo + " " + fields.getOrDefault("amount", "") + " "
                + fields.getOrDefault("currency", "") + " unpaid");
        String back = fields.getOrDefault("return_url", "");
        if (back.isEmpty()) {
            send(exchange, 400, "text/plain", "No return_url".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Location", back + "?encResp=Unpaid&orderNo="
                + java.net.URLEncoder.encode(orderNo, "UTF-8"));
        exchange.sendResponseHeaders(302, -1);
    }

    private static void handleFile(HttpExchange exchange, String path) throws IOException {
        File file = data.file(path.substring(1));
        if (file == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".epub") ? "application/epub+zip"
                : path.endsWith(".pdf") ? "application/pdf"
                : path.endsWith(".png") ? "image/png" : "application/octet-stream";
        if (path.startsWith("/files/")) {
            data.record("fetch " + file.getName() + " from " + exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        send(exchange, 200, type, body);
    }

    private static void handleSoap(HttpExchange exchange) throws IOException {
        Document doc;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            sendFault(exchange, "Client", "Malformed SOAP request");
            return;
        }
        Element body = child(doc.getDocumentElement(), "Body");
        Element call = body == null ? null : child(body, null);
        if (call == null) {
            sendFault(exchange, "Client", "No method element in the SOAP body");
            return;
        }
        String method = call.getLocalName();
        Map<String, String> params = new LinkedHashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element p = (Element) n;
            boolean nil = "true".equals(p.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "null"))
                    || "true".equals(p.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
            params.put(p.getLocalName(), nil ? null : p.getTextContent());
        }
        String remote = exchange.getRemoteAddress().getAddress().getHostAddress();
        String json = data.answer(method, params, remote);
        if (json == null) {
            sendFault(exchange, "Client", "Unknown method " + method);
            return;
        }
        String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:ns1=\"" + escape(ns) + "\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<SOAP-ENV:Body><ns1:" + method + "Response>"
                + "<return xsi:type=\"xsd:string\">" + escape(json) + "</return>"
                + "</ns1:" + method + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFault(HttpExchange exchange, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><SOAP-ENV:Fault><faultcode>SOAP-ENV:" + code + "</faultcode>"
                + "<faultstring>" + escape(message) + "</faultstring></SOAP-ENV:Fault>"
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
        send(exchange, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static Element child(Element parent, String localName) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
