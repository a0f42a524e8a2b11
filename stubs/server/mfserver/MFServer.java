package mfserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Server stand-in (not the real community server): a small HTTP server on 127.0.0.1 that answers
 * every web service path the app uses, in the formats the app's callers parse, and keeps what is
 * posted in a data folder. Sign-in is a plain stand-in: it accepts the accounts registered on it
 * and answers as an unpaid user.
 *
 * Run: java mfserver.MFServer [PORT [DATADIR]]  (default 8085, mfserver-data; PORT 0 picks a free
 * port; the base URL is printed)
 * The app's base-URL setting points at http://127.0.0.1:PORT/; every path served (paths()) is
 * relative to it.
 */
public class MFServer {

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    /** One request: its path, its GET and POST parameters (first value of each) and its base URL. */
    static class Req {
        String method;
        String path;
        String base;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = "";

        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String s) {
            return new Reply(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    final Data data;
    final Accounts accounts;
    final Community community;
    final Sync sync;
    final Content content;
    final Simulation simulation;
    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<String, Handler> prefix = new LinkedHashMap<>();
    private HttpServer http;

    MFServer(File dataDir) {
        data = new Data(dataDir);
        accounts = new Accounts(data);
        community = new Community(data, accounts);
        sync = new Sync(data, accounts);
        content = new Content(data, accounts);
        simulation = new Simulation(data, accounts);
        accounts.register(this);
        community.register(this);
        sync.register(this);
        content.register(this);
        simulation.register(this);
        new RecordSheet(accounts).register(this);
        new Planets(data).register(this);
        Rulebook.addTo(this);
    }

    void route(String path, Handler h) {
        exact.put(path, h);
    }

    void routePrefix(String path, Handler h) {
        prefix.put(path, h);
    }

    /** The paths served, relative to the base URL (prefix paths end with '/'). */
    public java.util.List<String> paths() {
        java.util.List<String> l = new java.util.ArrayList<>(exact.keySet());
        l.addAll(prefix.keySet());
        return l;
    }

    /** Starts a server on 127.0.0.1:port (0: a free port) keeping its data in dataDir. */
    public static MFServer start(int port, File dataDir) throws IOException {
        MFServer s = new MFServer(dataDir);
        s.listen(port);
        return s;
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            if (ex.getRequestURI().getRawQuery() != null) {
                r.rawQuery = ex.getRequestURI().getRawQuery();
                parseForm(r.rawQuery, r.query);
                r.params.putAll(r.query);
            }
            if ("POST".equals(r.method)) parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.params);
            Handler h = exact.get(r.path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefix.entrySet()) {
                    if (r.path.startsWith(e.getKey())) h = e.getValue();
                }
            }
            if (h == null) {
                reply = Reply.notFound();
            } else {
                synchronized (this) {
                    reply = h.handle(r);
                }
            }
        } catch (Exception e) {
            reply = Reply.text("err:unknown");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            k = URLDecoder.decode(k, StandardCharsets.UTF_8);
            if (!into.containsKey(k)) into.put(k, URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        File dir = new File(args.length > 1 ? args[1] : "mfserver-data");
        MFServer s = start(port, dir);
        System.out.println("MF server stand-in on " + s.getBaseUrl() + " data: " + dir.getAbsolutePath());
    }
}
