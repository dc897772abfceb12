/*
 * Stand-in for the game's backend server (the fusion /sdk/... paths and the account /v5/...
 * paths), which cannot be had here. HTTPS on localhost:18443 with the key store named by the
 * system property standin.keystore (password changeit). Tests and the start command start it;
 * the app never does. Each area adds its paths in one small class, registered in the static
 * block below. A handler gets the decoded form and returns {ret, msg, data}; the server wraps it
 * as {"data": D, "mode": "0", "sig": md5("data=" + D + "&mode=0&" + appsecret)}, D being its
 * JSON text and appsecret the request's own field. What each path received is kept.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandinServer {
    public static final int PORT = 18443;
    static final String BASE_URL = "https://localhost:" + PORT;

    /** Answers one path: the decoded form in, {ret, msg, data} out; null answers 503 (server down). */
    public interface Handler {
        JsonObject handle(Map<String, String> form);
    }

    private static final Map<String, Handler> PATHS = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, String>>> RECEIVED = new ConcurrentHashMap<>();
    /** access token -> {app id, app key} it was issued for. */
    private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();
    /** What the server's operators have set (published updates, app settings), by name. */
    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();
    private static HttpsServer server;

    static {
        InitPaths.register();
        EventPaths.register();
        AccountPaths.register();
        SignInPaths.register();
        EmailPaths.register();
        FusionPaths.register();
        WebPaths.register();
        PayPaths.register();
        RolePaths.register();
    }

    private StandinServer() {
    }

    /**
     * Starts the one server of this JVM; later calls do nothing. A copy of this class loaded by
     * another class loader (a Robolectric sandbox) hands the call to the system class loader's
     * copy, so every sandbox talks to the same server and reads the same records.
     */
    public static void start() {
        if (system() != null) {
            invoke("start", new Class<?>[0]);
            return;
        }
        synchronized (StandinServer.class) {
            if (server != null) {
                return;
            }
            try {
                String path = System.getProperty("standin.keystore", "target/standin.jks");
                char[] password = "changeit".toCharArray();
                KeyStore keyStore = KeyStore.getInstance("JKS");
                try (InputStream in = new FileInputStream(path)) {
                    keyStore.load(in, password);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                final HttpsServer s = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(ssl));
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.createContext("/", StandinServer::serve);
                // Started from a daemon thread, so that the server's own thread is a daemon too
                // and never keeps the JVM alive.
                Thread starter = new Thread(s::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
    }

    /** Sets a setting, as the server's operators would; null clears it. */
    public static void set(String name, String value) {
        if (system() != null) {
            invoke("set", new Class<?>[]{String.class, String.class}, name, value);
        } else if (value == null) {
            SETTINGS.remove(name);
        } else {
            SETTINGS.put(name, value);
        }
    }

    static String setting(String name) {
        return SETTINGS.get(name);
    }

    /** Adds or replaces the handler of a path; area classes call it from their register(). */
    static void add(String path, Handler handler) {
        PATHS.put(path, handler);
    }

    /** The forms posted to a path so far, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> received(String path) {
        if (system() != null) {
            return (List<Map<String, String>>) invoke("received", new Class<?>[]{String.class}, path);
        }
        List<Map<String, String>> forms = RECEIVED.get(path);
        if (forms == null) {
            return new ArrayList<>();
        }
        synchronized (forms) {
            return new ArrayList<>(forms);
        }
    }

    static JsonObject ok(JsonElement data) {
        JsonObject reply = reply(0, "success");
        reply.add("data", data);
        return reply;
    }

    static JsonObject refuse(int ret, String msg) {
        return reply(ret, msg);
    }

    /** Refuses when one of the named fields is absent or empty, else returns null. */
    static JsonObject require(Map<String, String> form, String... names) {
        for (String name : names) {
            String value = form.get(name);
            if (value == null || value.isEmpty()) {
                return refuse(1, "missing " + name);
            }
        }
        return null;
    }

    /** A new access token for the app that the form names by appid and appsecret. */
    static String issueToken(Map<String, String> form) {
        String token = md5(form.get("appid") + ":" + UUID.randomUUID());
        TOKENS.put(token, new String[]{form.get("appid"), form.get("appsecret")});
        return token;
    }

    /**
     * The app id that the form's access_token was issued for, or null when the token is unknown
     * or the form's appsecret is not the one it was issued with.
     */
    static String appOf(Map<String, String> form) {
        String[] app = form.get("access_token") == null ? null : TOKENS.get(form.get("access_token"));
        if (app == null || (app[1] != null && !app[1].equals(form.get("appsecret")))) {
            return null;
        }
        return app[0];
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject reply(int ret, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", ret);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = PATHS.get(path);
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/pic/")) {
                byte[] png = RolePaths.picture(path);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod()) || handler == null) {
                exchange.sendResponseHeaders(handler == null ? 404 : 405, -1);
                return;
            }
            Map<String, String> form = decode(readAll(exchange.getRequestBody()));
            List<Map<String, String>> forms = RECEIVED.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>()));
            forms.add(Collections.unmodifiableMap(form));
            JsonObject reply = handler.handle(form);
            if (reply == null) {
                exchange.sendResponseHeaders(503, -1);
                return;
            }
            String data = reply.toString();
            String mode = "0";
            String key = form.containsKey("appsecret") ? form.get("appsecret") : "";
            JsonObject envelope = new JsonObject();
            envelope.addProperty("data", data);
            envelope.addProperty("mode", mode);
            envelope.addProperty("sig", md5("data=" + data + "&mode=" + mode + "&" + key));
            byte[] body = envelope.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> decode(String body) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The system class loader's copy of this class, when this copy is another. */
    private static Class<?> system() {
        ClassLoader systemLoader = ClassLoader.getSystemClassLoader();
        if (StandinServer.class.getClassLoader() == systemLoader) {
            return null;
        }
        try {
            return Class.forName(StandinServer.class.getName(), true, systemLoader);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object invoke(String method, Class<?>[] types, Object... args) {
        try {
            return system().getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
