package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Backend stand-in: one in-process server for all of the app's own hosts (the *.news.example names in
 * AppConfig, ApiUrls, UrlConstants, ApiConstants and the url_* strings). The app keeps its host names;
 * {@link #start()} points the JVM's http.proxyHost/https.proxyHost at this server, which answers any Host.
 * Plain requests are served over HTTP; https:// addresses arrive as CONNECT tunnels and are served by an
 * in-process HttpsServer whose self-signed key (data/backend.p12, made once with keytool) the test run
 * trusts through javax.net.ssl.trustStore (set in pom.xml). Routing is by path (see {@link Routes}); state
 * lives in {@link Store}.
 * Seed data is read from the class path (server/data/...) or else from stubs/server/data/ under the
 * working directory. Run alone from the project root: {@code java -cp CLASSES:gson.jar server.BackendServer}.
 */
public class BackendServer {

    static final String KEYSTORE = "backend.p12";
    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private final Store store;
    private final Routes routes;
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket front;
    private ExecutorService pool;
    private volatile boolean running;
    private final Map<String, String> savedProperties = new HashMap<String, String>();

    private BackendServer() {
        store = new Store();
        routes = new Routes(store);
    }

    /**
     * Starts the server on 127.0.0.1 at a free port and points the JVM's proxy settings at it.
     */
    public static BackendServer start() {
        return start(true);
    }

    /**
     * @param installProxy true sets http(s).proxyHost/Port for this JVM
     */
    public static BackendServer start(boolean installProxy) {
        BackendServer server = new BackendServer();
        try {
            server.open();
        } catch (Exception e) {
            server.stop();
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
        if (installProxy) {
            server.installProxy();
        }
        return server;
    }

    /** The port the app's traffic goes to (proxy and direct HTTP). */
    public int getPort() {
        return front.getLocalPort();
    }

    public Store getStore() {
        return store;
    }

    private void open() throws Exception {
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        http.createContext("/", handler);
        http.setExecutor(pool);
        http.start();

        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(serverSslContext()));
        https.createContext("/", handler);
        https.setExecutor(pool);
        https.start();

        front = new ServerSocket(0, 50, loopback);
        running = true;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
    }

    private SSLContext serverSslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = Store.openData(KEYSTORE);
        try {
            keyStore.load(in, KEYSTORE_PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Sets the JVM settings that send the app's hosts here; {@link #stop()} puts the old values back. */
    public void installProxy() {
        String port = String.valueOf(getPort());
        setProperty("http.proxyHost", "127.0.0.1");
        setProperty("http.proxyPort", port);
        setProperty("https.proxyHost", "127.0.0.1");
        setProperty("https.proxyPort", port);
    }

    private void setProperty(String name, String value) {
        if (!savedProperties.containsKey(name)) {
            savedProperties.put(name, System.getProperty(name));
        }
        System.setProperty(name, value);
    }

    public void stop() {
        running = false;
        for (Map.Entry<String, String> e : savedProperties.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        savedProperties.clear();
        try {
            if (front != null) {
                front.close();
            }
        } catch (IOException ignored) {
        }
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    // ---------- proxy front: plain HTTP is passed to the HttpServer, CONNECT is tunnelled to the HttpsServer ----------

    private void acceptLoop() {
        while (running) {
            try {
                final Socket client = front.accept();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        relay(client);
                    }
                });
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            } catch (java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        Socket backend = null;
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            String firstLine = readLine(in, head);
            if (firstLine == null) {
                client.close();
                return;
            }
            if (firstLine.startsWith("CONNECT ")) {
                // skip the CONNECT request's headers, then open the tunnel
                String line;
                do {
                    line = readLine(in, new ByteArrayOutputStream());
                } while (line != null && line.length() > 0);
                backend = new Socket(InetAddress.getByName("127.0.0.1"), https.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
                client.getOutputStream().flush();
            } else {
                backend = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort());
                backend.getOutputStream().write(head.toByteArray());
            }
            final Socket from = backend;
            final Socket to = client;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    pipe(from, to);
                }
            });
            pipe(client, backend);
        } catch (Exception e) {
            closeQuietly(client);
            closeQuietly(backend);
        }
    }

    private static String readLine(InputStream in, ByteArrayOutputStream head) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            if (c == '\n') {
                int len = sb.length();
                return len > 0 && sb.charAt(len - 1) == '\r' ? sb.substring(0, len - 1) : sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static void pipe(Socket from, Socket to) {
        try {
            copy(from.getInputStream(), to.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------- request handling ----------

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(exchange.getRequestBody(), body);
            List<String> hosts = exchange.getRequestHeaders().get("Host");
            String host = hosts == null || hosts.isEmpty() ? "" : hosts.get(0);
            List<String> types = exchange.getRequestHeaders().get("Content-Type");
            Request request = new Request(exchange.getRequestMethod(), host,
                    exchange.getRequestURI(), types == null || types.isEmpty() ? "" : types.get(0),
                    body.toByteArray(), exchange instanceof com.sun.net.httpserver.HttpsExchange);
            response = routes.dispatch(request);
        } catch (Exception e) {
            response = Response.text(500, "server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        byte[] bytes = response.body;
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Runs the stand-in alone: prints the port, then serves until killed.
     * Try it with e.g. {@code curl -x 127.0.0.1:PORT http://newsapi.news.example/pjson/local -d type=toutiao}.
     */
    public static void main(String[] args) throws Exception {
        BackendServer server = start(false);
        System.out.println("backend stand-in listening on 127.0.0.1:" + server.getPort()
                + " (use it as the HTTP/HTTPS proxy; https trust store: stubs/server/data/" + KEYSTORE
                + ", password changeit)");
        System.out.flush();
        Thread.sleep(Long.MAX_VALUE);
    }
}
