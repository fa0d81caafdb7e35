// Stand-in for the game's servers (gateway, account, config tables and whatever the other areas
// register): one HTTPS server on loopback with a self-signed certificate made at run time. The
// hosts the app calls are routed to it by a JVM-wide proxy selector (CONNECT tunnel) installed
// here, and the certificate is trusted here, where the server starts, never in app code.
// Endpoints live in route classes of this package (classes implementing GameServer.Routes, found
// at start), each answering from the in-memory state its requests change.
package com.welnevia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class GameServer {

    /** A request as the server received it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String host, String path, Map<String, String> query, Map<String, String> form,
                Map<String, String> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.form = form;
            this.headers = headers;
            this.body = body;
        }

        /** A parameter from the form body, else from the query string; "" when absent. */
        public String param(String name) {
            String value = form.get(name);
            if (value == null) {
                value = query.get(name);
            }
            return value == null ? "" : value;
        }

        public String header(String name) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue();
                }
            }
            return "";
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + form;
        }
    }

    /** An answer: HTTP status, content type and body (text is sent as UTF-8). */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** Route classes of this package; each registers its hosts and endpoints. */
    public interface Routes {
        void register(GameServer server);
    }

    private static GameServer instance;

    private final Set<String> hosts = new LinkedHashSet<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixRoutes = new ConcurrentHashMap<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "game-server");
        thread.setDaemon(true);
        return thread;
    });
    private HttpsServer httpsServer;
    private ServerSocket tunnel;

    private GameServer() {
    }

    /** Starts the server once per JVM (route classes, certificate, trust, proxy) and returns it. */
    public static synchronized GameServer start() {
        if (instance == null) {
            GameServer server = new GameServer();
            try {
                server.boot();
            } catch (Exception e) {
                throw new IllegalStateException("game server stand-in failed to start", e);
            }
            instance = server;
        }
        return instance;
    }

    public static synchronized GameServer get() {
        return start();
    }

    /** A host name the app calls; it is put in the certificate and routed here. */
    public void host(String name) {
        hosts.add(name.toLowerCase());
    }

    /** An endpoint: method ("GET", "POST" or "*") and exact path. */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** An endpoint for every path under the prefix. */
    public void routePrefix(String method, String prefix, Handler handler) {
        prefixRoutes.put(method + " " + prefix, handler);
    }

    /** Requests received so far, oldest first. */
    public List<Request> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    /** The last request to the path, or null. */
    public Request lastRequest(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.equals(path)) {
                return received.get(i);
            }
        }
        return null;
    }

    public static Response json(JsonElement element) {
        return new Response(200, "application/json; charset=utf-8", element.toString());
    }

    /** The business envelope the app's HTTP layer reads: code 0 is success. */
    public static Response ok(JsonElement data) {
        return ok("data", data);
    }

    /** The envelope with its payload under key: some answers carry it beside code and message, not under "data". */
    public static Response ok(String key, JsonElement value) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("message", "success");
        if (value != null) {
            body.add(key, value);
        }
        return json(body);
    }

    public static Response fail(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return json(body);
    }

    private void boot() throws Exception {
        registerRoutes();
        File dir = Files.createTempDirectory("game-server").toFile();
        dir.deleteOnExit();
        char[] password = "changeit".toCharArray();
        File keyStoreFile = makeCertificate(dir, new String(password));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        httpsServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        httpsServer.createContext("/", this::serve);
        httpsServer.setExecutor(executor);
        httpsServer.start();

        tunnel = new ServerSocket(0, 50, loopback);
        executor.execute(this::acceptTunnels);

        // Trust: the JVM default context (HttpsURLConnection) and the default trust store
        // (OkHttp's platform trust manager) both hold the server's certificate.
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        ProxySelector previous = ProxySelector.getDefault();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(loopback, tunnel.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri != null && uri.getHost() != null && hosts.contains(uri.getHost().toLowerCase())) {
                    return Collections.singletonList(proxy);
                }
                return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        System.out.println("server> game server stand-in on loopback, hosts " + hosts);
    }

    /**
     * Every class of this package that implements Routes registers its endpoints (the route
     * registry other areas add their own files to).
     */
    private void registerRoutes() throws Exception {
        String packagePath = GameServer.class.getPackage().getName().replace('.', '/');
        URL url = GameServer.class.getClassLoader().getResource(packagePath);
        List<String> names = new ArrayList<>();
        if (url != null && "file".equals(url.getProtocol())) {
            File[] files = new File(url.toURI()).listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    if (name.endsWith(".class") && !name.contains("$")) {
                        names.add(name.substring(0, name.length() - ".class".length()));
                    }
                }
            }
        }
        Collections.sort(names);
        for (String name : names) {
            Class<?> clazz = Class.forName(GameServer.class.getPackage().getName() + "." + name, true, GameServer.class.getClassLoader());
            if (Routes.class.isAssignableFrom(clazz) && !clazz.isInterface()) {
                ((Routes) clazz.getDeclaredConstructor().newInstance()).register(this);
            }
        }
    }

    private File makeCertificate(File dir, String password) throws Exception {
        File keyStoreFile = new File(dir, "server.p12");
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String host : hosts) {
            san.append(",dns:").append(host);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-keystore", keyStoreFile.getAbsolutePath(),
                "-storetype", "PKCS12", "-storepass", password, "-keypass", password, "-alias", "server",
                "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2", "-dname", "CN=localhost",
                "-ext", san.toString())
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool: " + output);
        }
        return keyStoreFile;
    }

    /** Plain HTTP CONNECT tunnels: the client's TLS goes through to the HTTPS server unchanged. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String head = readHead(in);
            if (!head.startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            // The host and port named in the CONNECT line are never used: every tunnel is joined
            // to this loopback HTTPS server, whereas a proxy following the HTTP CONNECT method
            // opens its connection to the host and port the request line names.
            try (Socket upstream = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort())) {
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                c.getOutputStream().flush();
                Thread pump = new Thread(() -> copy(in, outputOf(upstream), upstream), "game-server-tunnel");
                pump.setDaemon(true);
                pump.start();
                copy(upstream.getInputStream(), c.getOutputStream(), c);
                pump.join(1000);
            }
        } catch (Exception ignore) {
            // the client went away
        }
    }

    private static OutputStream outputOf(Socket socket) {
        try {
            return socket.getOutputStream();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out, Socket target) {
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignore) {
            // closed
        } finally {
            try {
                target.shutdownOutput();
            } catch (IOException ignore) {
                // closed
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int state = 0;
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            state = (b == '\r' && (state == 0 || state == 2)) ? state + 1 : (b == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
            if (state == 4) {
                break;
            }
        }
        return head.toString(StandardCharsets.US_ASCII.name());
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, v.isEmpty() ? "" : v.get(0)));
            String host = headers.getOrDefault("Host", "");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase("Host")) {
                    host = entry.getValue();
                }
            }
            int colon = host.indexOf(':');
            if (colon >= 0) {
                host = host.substring(0, colon);
            }
            String contentType = headers.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase("Content-type"))
                    .map(Map.Entry::getValue).findFirst().orElse("");
            Map<String, String> form = contentType.contains("json") || contentType.contains("octet-stream")
                    ? new LinkedHashMap<>() : parseForm(new String(body, StandardCharsets.UTF_8));
            Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
                    parseForm(exchange.getRequestURI().getRawQuery()), form, headers, body);
            received.add(request);
            System.out.println("server> " + request);
            Handler handler = routes.get(request.method + " " + request.path);
            if (handler == null) {
                handler = routes.get("* " + request.path);
            }
            if (handler == null) {
                String best = null;
                for (String key : prefixRoutes.keySet()) {
                    String method = key.substring(0, key.indexOf(' '));
                    String prefix = key.substring(key.indexOf(' ') + 1);
                    if ((method.equals("*") || method.equals(request.method)) && request.path.startsWith(prefix)
                            && (best == null || prefix.length() > best.length() - best.indexOf(' ') - 1)) {
                        best = key;
                    }
                }
                handler = best == null ? null : prefixRoutes.get(best);
            }
            response = handler == null ? new Response(404, "text/plain", "not found") : handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500, "text/plain", String.valueOf(e));
        }
        byte[] bytes = response.body;
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                map.put(key, value);
            }
        }
        return map;
    }
}
