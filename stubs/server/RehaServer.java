// Stands in for the app's backend server: form POSTs under /reha answering JSON objects with a
// string code and codeMsg, plus GET /reha/files/<key> serving what the Qiniu stand-in uploaded.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RehaServer {
    interface Route { Map<String, Object> handle(Req r); }

    static class Req {
        final Map<String, String> p = new HashMap<>();
        Store.Acct me;
        String p(String k) { String v = p.get(k); return v == null ? "" : v; }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final HttpServer http;
    private final Store store;

    private RehaServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = Store.load("http://127.0.0.1:" + http.getAddress().getPort() + "/reha");
        Accounts.register(this, store);
        Content.register(this, store);
        http.createContext("/reha/", this::serve);
        http.start();
    }

    public static RehaServer start(int port) {
        try {
            return new RehaServer(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() { return store.base; }

    public void stop() { http.stop(0); }

    /** The SMS code last sent to this mobile, as the SMS gateway would deliver it. */
    public String smsCode(String mobile) {
        synchronized (store) { return store.smsCodes.get(mobile); }
    }

    /** The suggestions received so far, each as "acctId: text". */
    public List<String> suggestions() {
        synchronized (store) { return new ArrayList<>(store.suggestions); }
    }

    void on(String path, boolean auth, Route r) {
        routes.put(path, r);
        if (!auth) open.add(path);
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> r = Store.m("code", "00", "codeMsg", "成功");
        r.putAll(Store.m(kv));
        return r;
    }

    static Map<String, Object> err(String code, String msg) { return Store.m("code", code, "codeMsg", msg); }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/reha".length());
            if (path.startsWith("/files/")) {
                Path f = Paths.get(System.getProperty("reha.files", Paths.get(System.getProperty("java.io.tmpdir"), "reha-files").toString()))
                        .resolve(path.substring(7));
                if (!Files.isRegularFile(f)) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                String type = URLConnection.guessContentTypeFromName(f.getFileName().toString());
                send(ex, Files.readAllBytes(f), type == null ? "application/octet-stream" : type);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Req r = new Req();
            parse(ex.getRequestURI().getRawQuery(), r.p);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.p);
            Map<String, Object> reply;
            synchronized (store) {
                if (!open.contains(path)) {
                    r.me = store.byToken(r.p.containsKey("oprToken") ? r.p("oprToken") : r.p("topicCreatorToken"));
                }
                reply = !open.contains(path) && r.me == null ? err("08", "登录已失效，请重新登录") : route.handle(r);
            }
            send(ex, new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        } finally {
            ex.close();
        }
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    public static void main(String[] args) {
        RehaServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }
}
