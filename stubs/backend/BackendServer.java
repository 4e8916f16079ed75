/*
 * Replacement of the app's own backend server ("onTheWay"), which can't be had: a small working
 * server written from the client code (../shared/analysis/server_api.md). JDK httpserver + gson.
 * It listens on 127.0.0.1:8088 under /onTheWay/ (every backend host name of the code is mapped
 * to this machine by stubs/hosts), answers each action with HTTP 200 and JSON, keeps its state in
 * memory (Store), and also listens on 127.0.0.1:80 for the Google geocode requests (Geocode).
 * Tests call BackendServer.ensureStarted(); the README starts it with main().
 * Actions by area: Accounts, Social, Journeys, Logs, Board, Discovery, Files (uploads, images,
 * Qiniu stand-in), Geocode; Chat creates the users' accounts on the prosody chat server.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {
    public static final int PORT = 8088;
    public static final int GEOCODE_PORT = 80;

    /** One action: returns a JsonObject (sent as JSON) or a Reply. */
    interface Action {
        Object run(Req r) throws Exception;
    }

    /** A non-JSON answer (pages, images). */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply html(String html) {
            return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Map<String, Action> ACTIONS = new HashMap<String, Action>();
    private static final ThreadLocal<List<Runnable>> AFTER = ThreadLocal.withInitial(ArrayList::new);
    private static volatile boolean started;
    private static HttpServer server;
    private static HttpServer geocodeServer;

    private BackendServer() {
    }

    static void on(String name, Action a) {
        ACTIONS.put(name, a);
    }

    /** Work to run once the action has released the store's lock (e.g. the chat account of a new user). */
    static void later(Runnable r) {
        AFTER.get().add(r);
    }

    /**
     * Starts the server once per JVM; later calls return at once. When the port is already taken
     * (a server of another class loader of the same JVM, or one started by the README command),
     * that server is used.
     */
    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        Accounts.register();
        Social.register();
        Journeys.register();
        Logs.register();
        Board.register();
        Discovery.register();
        Files.register();
        InetAddress lo = InetAddress.getLoopbackAddress();
        try {
            server = HttpServer.create(new InetSocketAddress(lo, PORT), 64);
        } catch (BindException e) {
            System.err.println("backend: port " + PORT + " is in use; using the server already there");
            started = true;
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Chat.wipeStaleAccounts();
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        try {
            geocodeServer = HttpServer.create(new InetSocketAddress(lo, GEOCODE_PORT), 64);
            geocodeServer.createContext("/", BackendServer::handle);
            geocodeServer.setExecutor(server.getExecutor());
            geocodeServer.start();
        } catch (IOException e) {
            System.err.println("backend: geocoding not served on port " + GEOCODE_PORT + ": " + e);
        }
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("backend replacement listening on 127.0.0.1:" + PORT + " (/onTheWay/) and 127.0.0.1:" + GEOCODE_PORT + " (geocode)");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] content = Req.readAll(ex.getRequestBody());
            if (path.startsWith("/maps/api/geocode/")) {
                Req r = new Req("geocode", ex.getRequestMethod(), ex.getRequestHeaders(), ex.getRequestURI().getRawQuery(), content);
                out = Geocode.answer(r);
            } else if (path.startsWith("/onTheWay/img/")) {
                out = Files.image(Req.decode(path.substring("/onTheWay/img/".length())));
            } else if (path.startsWith("/onTheWay/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (name.endsWith(".action")) {
                    name = name.substring(0, name.length() - ".action".length());
                }
                Req r = new Req(name, ex.getRequestMethod(), ex.getRequestHeaders(), ex.getRequestURI().getRawQuery(), content);
                out = dispatch(r);
            } else {
                out = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = Json.err(1, "server error: " + e);
        }
        Reply reply = out instanceof Reply ? (Reply) out
                : new Reply(200, "application/json;charset=UTF-8", Json.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    static Object dispatch(Req r) throws Exception {
        Action a = ACTIONS.get(r.action);
        if (a == null) {
            return Json.err(1, "unknown action " + r.action);
        }
        Object out;
        List<Runnable> after = AFTER.get();
        after.clear();
        try {
            synchronized (Store.LOCK) {
                out = a.run(r);
            }
        } finally {
            List<Runnable> todo = new ArrayList<Runnable>(after);
            after.clear();
            for (Runnable t : todo) {
                t.run();
            }
        }
        if (out instanceof JsonObject || out instanceof Reply) {
            return out;
        }
        return Json.err(1, "no reply");
    }
}
