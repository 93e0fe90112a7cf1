// Stand-in for the game's server (not part of this project): a plain HTTP server on loopback that
// answers the calls of network.ApiClient.Service from the requests (accounts kept in memory, the ad
// config read from ad_config.json next to this class), takes log posts (/logstores/...), serves
// registered files with Range support (on a raw socket port: Aria reads header names
// case-sensitively, which HttpServer rewrites), and records every request it gets.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

    public static class Request {
        public final String method, path, body;
        public final Map<String, String> params, headers;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    public static class User {
        public String token, uuid, cid = "0", account, create_time;
        public int vip, visitor;
        transient String password;
    }

    private final Gson gson = new Gson();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private String adConfig;
    private HttpServer server;
    private ServerSocket fileSocket;

    public GameServer start() throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream("ad_config.json")) {
            adConfig = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "game-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        try {
            if (fileSocket != null) fileSocket.close();
        } catch (IOException ignored) {
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) if (request.path.equals(path)) found.add(request);
        return found;
    }

    public Request last(String path) {
        List<Request> found = requests(path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public User addAccount(String account, String password) {
        return newUser(account, password);
    }

    public User user(String account) {
        return users.get(account);
    }

    public void setAdConfig(String json) {
        adConfig = json;
    }

    public synchronized String serveFile(String path, byte[] bytes) throws IOException {
        files.put(path, bytes);
        if (fileSocket == null) {
            fileSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(this::serveFiles, "game-server-files");
            thread.setDaemon(true);
            thread.start();
        }
        return "http://127.0.0.1:" + fileSocket.getLocalPort() + path;
    }

    private void serveFiles() {
        while (true) try (Socket socket = fileSocket.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] line = in.readLine().split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            URI uri = URI.create(line[1]);
            requests.add(new Request(line[0], uri.getPath(), parse(uri.getRawQuery()), headers, ""));
            sendFile(socket.getOutputStream(), line[0], files.get(uri.getPath()), headers.get("range"));
        } catch (Exception e) {
            if (fileSocket.isClosed()) return;
        }
    }

    private synchronized User newUser(String account, String password) {
        User user = new User();
        user.account = account;
        user.password = password;
        user.token = UUID.randomUUID().toString();
        user.uuid = UUID.randomUUID().toString();
        user.create_time = String.valueOf(System.currentTimeMillis() / 1000);
        users.put(account, user);
        return user;
    }

    private User byToken(String token) {
        for (User user : users.values()) if (user.token.equals(token)) return user;
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) params.putAll(parse(body));
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        requests.add(new Request(exchange.getRequestMethod(), path, params, headers, body));
        try {
            if (path.startsWith("/logstores/")) {
                send(exchange, 200, "{}");
            } else {
                Object answer = answer(path, params, headers.get("token"));
                if (answer == null) send(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
                else send(exchange, 200, answer instanceof String ? (String) answer : gson.toJson(answer));
            }
        } finally {
            exchange.close();
        }
    }

    private Object answer(String path, Map<String, String> p, String token) {
        switch (path) {
            case "/api/user/login":
                if ("3".equals(p.get("type"))) {
                    User user = users.get(String.valueOf(p.get("account")));
                    if (user == null || user.password == null) return error(1002, "账号不存在");
                    if (!user.password.equals(p.get("password"))) return error(1001, "密码错误");
                    return ok(user);
                }
                if ("4".equals(p.get("type"))) {
                    String code = p.get("code");
                    if (code == null || code.isEmpty()) return error(1003, "微信授权失败");
                    User user = users.get("wx:" + code);
                    if (user == null) {
                        user = newUser("wx:" + code, null);
                        user.account = null;
                    }
                    return ok(user);
                }
                return error(1000, "参数错误");
            case "/api/user/register": {
                String account = p.get("account"), password = p.get("password");
                if (account == null || account.isEmpty() || password == null || password.isEmpty()) return error(1000, "参数错误");
                synchronized (this) {
                    if (users.containsKey(account)) return error(1004, "账号已存在");
                    return ok(newUser(account, password));
                }
            }
            case "/api/user/logoff": {
                User user = token == null ? null : byToken(token);
                if (user == null) return error(1005, "请先登录");
                users.values().remove(user);
                return ok(null);
            }
            case "/api/ad/config":
                return "{\"code\":1,\"msg\":\"ok\",\"data\":" + JsonParser.parseString(adConfig) + "}";
            default:
                return null;
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("code", 1);
        response.put("msg", "ok");
        response.put("data", data);
        return response;
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("code", code);
        response.put("msg", msg);
        return response;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendFile(OutputStream out, String method, byte[] bytes, String range) throws IOException {
        if (bytes == null) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        int start = 0, end = bytes.length - 1;
        String status = "200 OK", extra = "";
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            start = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) end = Math.min(end, Integer.parseInt(m.group(2)));
            if (start > end) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + bytes.length + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            status = "206 Partial Content";
            extra = "Content-Range: bytes " + start + "-" + end + "/" + bytes.length + "\r\n";
        }
        out.write(("HTTP/1.1 " + status + "\r\n" + extra + "Accept-Ranges: bytes\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                + (end - start + 1) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(method)) out.write(bytes, start, end - start + 1);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
