// Stand-in for the app's backend, which is not to be had: a small local server that the JVM reaches as its HTTP(S) proxy.
package com.jalvavel.llniu.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The app's URLs name several hosts (app.example, api.example, ...: all one backend), over http
 * and https. The server listens on 127.0.0.1 and the JVM's proxy settings point at it, so every
 * request lands here; it routes by path alone.
 * <ul>
 * <li>The public port is a small front of its own: a plain request (absolute form,
 * "POST http://app.example/UserAPP33/... HTTP/1.1") is piped to an internal HttpServer;
 * "CONNECT host:443" is answered 200 and the tunnel is piped to an internal HttpsServer whose
 * certificate (made with keytool at start) the JVM is set to trust.</li>
 * <li>Paths: the areas' routes (list in {@link #registerAreas}), then files: uploads under
 * target/stand-in-server/files/, seed media under stubs/server/files/; else 404.</li>
 * </ul>
 * Paths are relative to the working directory (the project root).
 */
public final class StandInServer {

    /** Each area registers its paths here: one line each. */
    static void registerAreas(Routes r) {
        AccountApi.register(r);
        CourseApi.register(r);
        OrderApi.register(r);
        EventApi.register(r);
        AskApi.register(r);
        MyCourseApi.register(r);
        MineApi.register(r);
    }

    static final Path SEED = Paths.get("stubs/server/seed.json");
    static final Path SEED_FILES = Paths.get("stubs/server/files");
    static final Path WORK = Paths.get(System.getProperty("standin.work", "target/stand-in-server"));
    static final Path UPLOAD_FILES = WORK.resolve("files");
    private static final String STORE_PASSWORD = "changeit";

    private static StandInServer instance;

    private final Data data;
    private final Routes routes = new Routes();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private ServerSocket front;
    private HttpServer plain;
    private HttpsServer tls;
    private PrintWriter log;
    private final AtomicInteger requests = new AtomicInteger();
    /** Parts of request URIs set to fail: true when only the next such request fails. */
    private final Map<String, Boolean> failing = new ConcurrentHashMap<>();

    private StandInServer() throws IOException {
        data = new Data(SEED);
        registerAreas(routes);
    }

    /** Starts the server once per JVM (class loader) and points the JVM's proxy and trust at it. */
    public static synchronized StandInServer startOnce() {
        if (instance == null) {
            try {
                StandInServer s = new StandInServer();
                s.start();
                instance = s;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    /** How many requests it has answered. */
    public int requestCount() {
        return requests.get();
    }

    /** The live data (tests read and change it). */
    public Data data() {
        return data;
    }

    /** The last SMS code made for this phone (null if none). */
    public String lastSmsCode(String phone) {
        synchronized (data) {
            return data.smsCodes.get(phone);
        }
    }

    /**
     * For tests: until the next reset, each request whose URI, as it arrives, contains one of these parts
     * fails with 503. A plain request's URI is absolute ("http://app.example/UserAPP33/Ask/addAsk"), one
     * over TLS only the path, so "Ask/addAsk" fails both and a whole http URL only the plain one.
     */
    public void fail(String... parts) {
        for (String part : parts) {
            failing.put(part, false);
        }
    }

    /** For tests: as {@link #fail}, for the next such request only. */
    public void failNext(String part) {
        failing.put(part, true);
    }

    /** Loads the seed again: every change (and every part set to fail) is dropped. */
    public void reset() {
        failing.clear();
        try {
            data.reload();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes a line to server.log in the work folder (target/stand-in-server unless standin.work says). */
    synchronized void log(String line) {
        log.println(LocalDateTime.now() + " " + line);
    }

    // ---- start ----

    private void start() throws Exception {
        Files.createDirectories(UPLOAD_FILES);
        log = new PrintWriter(Files.newBufferedWriter(WORK.resolve("server.log"), StandardCharsets.UTF_8), true);

        SSLContext serverSsl = makeTls();

        // The JDK server's dispatcher threads take the daemon flag of the thread that starts them.
        Exception[] failed = new Exception[1];
        Thread starter = new Thread(() -> {
            try {
                plain = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
                plain.createContext("/", this::handle);
                plain.setExecutor(pool);
                plain.start();
                tls = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
                tls.setHttpsConfigurator(new HttpsConfigurator(serverSsl));
                tls.createContext("/", this::handle);
                tls.setExecutor(pool);
                tls.start();
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failed[0] != null) {
            throw failed[0];
        }

        warmUpTls();

        front = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::acceptLoop, "stand-in-server-front");
        acceptor.setDaemon(true);
        acceptor.start();

        String port = String.valueOf(front.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        log("stand-in server on 127.0.0.1:" + port);
    }

    /** The app's hosts one level further down (app.tutoring.example, ...): a wildcard covers one level only. */
    private static final String SUBDOMAINS = "dns:*.tutor.example,dns:*.tutoring.example,dns:*.qaservice.example,"
            + "dns:*.coursehub.example,dns:*.edu-platform.example,dns:*.ask.example,dns:*.service.example,"
            + "dns:*.example-school.example,dns:*.tutorapp.example,dns:*.server.example,";

    /**
     * Makes a key pair and certificate for the app's hosts with the JDK's keytool, a trust store
     * holding that certificate, and makes the JVM trust it (properties, default SSLContext and
     * HttpsURLConnection's default factory). Returns the server side's SSLContext.
     */
    private SSLContext makeTls() throws Exception {
        File keyStore = WORK.resolve("server.p12").toFile();
        File trustStore = WORK.resolve("truststore.p12").toFile();
        Files.deleteIfExists(keyStore.toPath());
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=app.example",
                "-ext", "SAN=dns:app.example,dns:*.example," + SUBDOMAINS + "dns:localhost,ip:127.0.0.1",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        Certificate cert = keys.getCertificate("stand-in");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stand-in", cert);
        try (OutputStream o = new FileOutputStream(trustStore)) {
            trust.store(o, STORE_PASSWORD.toCharArray());
        }

        // SunJSSE by name: a test host may put another provider (Conscrypt) first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(kmf.getKeyManagers(), null, null);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);

        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return server;
    }

    /**
     * Robolectric puts Conscrypt ahead of the JDK's security providers; the JDK's TLS code then
     * fails to initialise (its table of named groups asks the first "EC" provider about binary
     * curves, which Conscrypt refuses). One handshake with the JDK's providers in front
     * initialises it; the providers are then put back as they were.
     */
    private void warmUpTls() throws Exception {
        Provider[] before = Security.getProviders();
        List<Provider> ahead = new ArrayList<>();
        for (Provider p : before) {
            if (p.getName().equals("SUN")) {
                break;
            }
            ahead.add(p);
        }
        for (Provider p : ahead) {
            Security.removeProvider(p.getName());
        }
        try (SSLSocket s = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory()
                .createSocket(loopback, tls.getAddress().getPort())) {
            s.startHandshake();
        } finally {
            for (int i = 0; i < ahead.size(); i++) {
                Security.insertProviderAt(ahead.get(i), i + 1);
            }
        }
    }

    // ---- the front on the public port ----

    private void acceptLoop() {
        while (true) {
            try {
                Socket s = front.accept();
                pool.execute(() -> serveFront(s));
            } catch (IOException e) {
                log("front accept failed: " + e);
                return;
            }
        }
    }

    private void serveFront(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String first = readLine(in);
            if (first == null) {
                client.close();
                return;
            }
            Socket back;
            if (first.regionMatches(true, 0, "CONNECT ", 0, 8)) {
                String line;
                do {
                    line = readLine(in);
                } while (line != null && !line.isEmpty());
                client.getOutputStream().write(
                        "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
                back = new Socket(loopback, tls.getAddress().getPort());
            } else {
                back = new Socket(loopback, plain.getAddress().getPort());
                back.getOutputStream().write((first + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            pool.execute(() -> pipe(in, back, client));
            pipe(back.getInputStream(), client, back);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    /** Copies from one side to the other until either ends; then closes both. */
    private static void pipe(InputStream from, Socket to, Socket fromSocket) {
        byte[] buf = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = from.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        }
        closeQuietly(to);
        closeQuietly(fromSocket);
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** One line, without its CR LF; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                int len = sb.length();
                return len > 0 && sb.charAt(len - 1) == '\r' ? sb.substring(0, len - 1) : sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    // ---- the internal handler (both the plain and the TLS server) ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Reply reply;
        String params = "";
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Routes.Match m = routes.match(path);
            String uri = ex.getRequestURI().toString();
            String part = failing.keySet().stream().filter(uri::contains).findFirst().orElse(null);
            if (part != null) {
                if (Boolean.TRUE.equals(failing.get(part))) {
                    failing.remove(part);
                }
                reply = new Reply(503, "text/plain; charset=utf-8", new byte[0]);
            } else if (m != null) {
                Request req = new Request(path, data, this);
                req.addSegments(m.rest);
                req.addUrlEncoded(ex.getRequestURI().getRawQuery());
                req.addBody(ex.getRequestHeaders().getFirst("Content-Type"), body, UPLOAD_FILES);
                params = " " + req.params + (req.files.isEmpty() ? "" : " files=" + fileNames(req));
                synchronized (data) {
                    reply = m.handler.handle(req);
                }
            } else {
                reply = file(path);
            }
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            log("error in " + method + " " + path + ": " + trace);
            reply = new Reply(500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        requests.incrementAndGet();
        log(method + " " + ex.getRequestURI() + params + " -> " + reply.status + " " + preview(reply));
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(reply.body);
        }
    }

    private static List<String> fileNames(Request req) {
        List<String> out = new ArrayList<>();
        for (Request.Upload u : req.files) {
            out.add(u.field + "=" + u.path + " (" + u.size + " bytes)");
        }
        return out;
    }

    private static String preview(Reply r) {
        if (!r.contentType.startsWith("application/json") && !r.contentType.startsWith("text/plain")) {
            return r.contentType + " " + r.body.length + " bytes";
        }
        String s = new String(r.body, StandardCharsets.UTF_8);
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    /** An uploaded file or a seed media file at this path, else 404. */
    private static Reply file(String path) throws IOException {
        for (Path root : new Path[]{UPLOAD_FILES, SEED_FILES}) {
            Path f = root.resolve(path.substring(1));
            if (Files.isRegularFile(f)) {
                return new Reply(200, Reply.type(path), Files.readAllBytes(f));
            }
        }
        return Reply.notFound();
    }
}
