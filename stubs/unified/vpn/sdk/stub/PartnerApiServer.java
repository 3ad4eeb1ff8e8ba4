/*
 * Stands in for the partner API server (users, locations, traffic, VPN credentials, purchases,
 * remote config, reports, config sections) and its VPN endpoint: an echo TCP listener that counts
 * traffic. State is in memory. JDK HTTP server, Gson for JSON: run it with `main <host> <port>`, or
 * start(host, 0) in tests.
 */
package unified.vpn.sdk.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class PartnerApiServer {
    private static final long HOUR_MS = 3600_000L;
    private static final Gson GSON = new Gson();

    /** One subscriber: found by carrier and device id on anonymous login. */
    private static class Subscriber {
        final long id;
        final String carrierId;
        final AtomicLong used = new AtomicLong();
        volatile String vpnUser;
        volatile String vpnPassword;

        Subscriber(long id, String carrierId) {
            this.id = id;
            this.carrierId = carrierId;
        }
    }

    private final String host;
    private final HttpServer http;
    private final ServerSocket vpn;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "partner-api-server");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, Subscriber> byDevice = new ConcurrentHashMap<>();
    private final Map<String, Subscriber> byToken = new ConcurrentHashMap<>();
    private final Map<String, Long> configTokens = new ConcurrentHashMap<>();
    private final Map<String, String[]> sections = new ConcurrentHashMap<>();
    private final Map<String, String> versionData = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong();
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final Set<Socket> vpnConnections = ConcurrentHashMap.newKeySet();
    // location, description, protocols
    private final List<String[]> locations = Arrays.asList(
            new String[]{"us", "United States", "hydra_tcp openvpn_tcp"},
            new String[]{"de", "Germany", "hydra_tcp openvpn_tcp"},
            new String[]{"jp", "Japan", "hydra_tcp"});
    private volatile long trafficLimit = 100L * 1024 * 1024;

    private PartnerApiServer(String host, int port) throws IOException {
        this.host = host;
        InetAddress address = InetAddress.getByName(host);
        http = HttpServer.create(new InetSocketAddress(address, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(threads);
        vpn = new ServerSocket(0, 50, address);
        putSection("general", "{\"mode\":\"balanced\"}");
        putSection("features", "{\"split_tunnel\":false}");
    }

    public static PartnerApiServer start(String host, int port) throws IOException {
        PartnerApiServer server = new PartnerApiServer(host, port);
        server.http.start();
        server.threads.execute(server::acceptVpn);
        return server;
    }

    public static void main(String[] args) throws IOException {
        PartnerApiServer server = start(args.length > 0 ? args[0] : "localhost",
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Partner API server at " + server.getUrl() + ", VPN endpoint " + server.vpnEndpoint());
    }

    public void stop() {
        http.stop(0);
        try {
            vpn.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        dropConnections();
        threads.shutdownNow();
    }

    public String getUrl() {
        return "http://" + host + ":" + http.getAddress().getPort();
    }

    /** Reports received on /user/perf and /user/report-error, as "path body". */
    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /** Sets a config section's data; a new version of it exists from now on. */
    public void putSection(String name, String data) {
        String version = String.valueOf(counter.incrementAndGet());
        versionData.put(version, data);
        sections.put(name, new String[]{version, data});
    }

    /** Every config token issued so far is expired from now on. */
    public void expireConfigTokens() {
        configTokens.replaceAll((token, expire) -> 0L);
    }

    /** 0 means unlimited. */
    public void setTrafficLimit(long bytes) {
        trafficLimit = bytes;
    }

    /** Closes every live VPN connection. */
    public void dropConnections() {
        for (Socket socket : vpnConnections) {
            close(socket);
        }
    }

    private String vpnEndpoint() {
        return host + ":" + vpn.getLocalPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(form(body));
            }
            Subscriber subscriber = byToken.get(String.valueOf(params.get("access_token")));
            String key = method + " " + path;
            if (key.equals("POST /user/login")) {
                login(exchange, params);
            } else if (path.startsWith("/config/")) {
                config(exchange, key, body);
            } else if (!path.startsWith("/user/")) {
                reply(exchange, 404, error("NOT_FOUND", "no such path " + path));
            } else if (subscriber == null) {
                reply(exchange, 401, error("NOT_AUTHORIZED", "unknown or missing access token"));
            } else {
                user(exchange, key, params, body, subscriber);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error("INVALID", String.valueOf(e.getMessage())));
        }
    }

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        String carrierId = params.get("carrier_id");
        Subscriber subscriber = byDevice.computeIfAbsent(carrierId + "/" + params.get("device_id"),
                k -> new Subscriber(counter.incrementAndGet(), carrierId));
        String token = UUID.randomUUID().toString();
        byToken.put(token, subscriber);
        reply(exchange, 200, obj("result", "OK", "access_token", token, "subscriber", subscriber(subscriber)));
    }

    private void user(HttpExchange exchange, String key, Map<String, String> params, String body,
                      Subscriber subscriber) throws IOException {
        switch (key) {
            case "GET /user/current":
                reply(exchange, 200, obj("result", "OK", "subscriber", subscriber(subscriber)));
                break;
            case "GET /user/countries":
                List<Object> list = new ArrayList<>();
                for (String[] location : locations) {
                    if (Arrays.asList(location[2].split(" ")).contains(params.get("type"))) {
                        list.add(obj("name", location[0], "labels", obj("description", location[1])));
                    }
                }
                reply(exchange, 200, obj("result", "OK", "locations", list));
                break;
            case "GET /user/remaining-traffic":
                long used = subscriber.used.get();
                long limit = trafficLimit;
                if (limit <= 0) {
                    reply(exchange, 200, obj("result", "UNLIMITED", "is_unlimited", true, "traffic_used", used));
                } else {
                    reply(exchange, 200, obj("result", "OK", "is_unlimited", false, "traffic_limit", limit,
                            "traffic_used", used, "traffic_remaining", Math.max(0, limit - used)));
                }
                break;
            case "POST /user/provide":
                provide(exchange, params, subscriber);
                break;
            case "POST /user/purchase":
                reply(exchange, 402, error("PURCHASE_REFUSED", "billing answers unpaid"));
                break;
            case "DELETE /user/purchase":
                reply(exchange, 404, error("NOT_FOUND", "no purchase " + params.get("purchase_id")));
                break;
            case "GET /user/remote-config":
                reply(exchange, 200, obj("result", "OK", "application", obj("analytics", obj(
                        "country", "", "report_name", "partner",
                        "domains", obj("primary", Collections.singletonList(getUrl()), "backup", new ArrayList<>())))));
                break;
            case "POST /user/perf":
            case "POST /user/report-error":
                reports.add(exchange.getRequestURI().getPath() + " " + body);
                reply(exchange, 200, obj("result", "OK"));
                break;
            default:
                reply(exchange, 404, error("NOT_FOUND", "no such path " + key));
        }
    }

    private void provide(HttpExchange exchange, Map<String, String> params, Subscriber subscriber)
            throws IOException {
        String country = params.get("country");
        String[] location = country == null ? locations.get(0) : null;
        for (String[] candidate : locations) {
            if (candidate[0].equals(country)) {
                location = candidate;
            }
        }
        if (location == null) {
            reply(exchange, 400, error("INVALID_COUNTRY", "unknown location " + country));
            return;
        }
        subscriber.vpnUser = "u" + subscriber.id;
        subscriber.vpnPassword = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        reply(exchange, 200, obj("result", "OK", "protocol", "tcp",
                "username", subscriber.vpnUser, "password", subscriber.vpnPassword,
                "ip", vpnEndpoint(), "client_ip", exchange.getRemoteAddress().getAddress().getHostAddress(),
                "create_time", now, "expire_time", now + HOUR_MS,
                "servers", Collections.singletonList(obj("ip", host, "country", location[0]))));
    }

    private void config(HttpExchange exchange, String key, String body) throws IOException {
        if (key.equals("POST /config/token")) {
            Object token = GSON.fromJson(body, Map.class).get("auth_token");
            if (token == null || !byToken.containsKey(String.valueOf(token))) {
                reply(exchange, 401, error("NOT_AUTHORIZED", "unknown auth_token"));
                return;
            }
            String configToken = UUID.randomUUID().toString();
            long now = System.currentTimeMillis();
            configTokens.put(configToken, now + HOUR_MS);
            reply(exchange, 200, obj("result", "OK", "token", configToken, "create_time", now,
                    "expire_time", now + HOUR_MS));
        } else if (key.equals("POST /config/check")) {
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            Long expire = configTokens.get(auth.replaceFirst("^Bearer ", ""));
            if (expire == null || expire <= System.currentTimeMillis()) {
                reply(exchange, 401, error("NOT_AUTHORIZED", "unknown or expired config token"));
                return;
            }
            Map<?, ?> asked = (Map<?, ?>) GSON.fromJson(body, Map.class).get("configs");
            Map<String, Object> configs = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : asked.entrySet()) {
                String name = String.valueOf(entry.getKey());
                String[] section = sections.get(name);
                if (section == null) {
                    configs.put(name, obj("error", "NOT_FOUND"));
                } else if (section[0].equals(entry.getValue())) {
                    configs.put(name, obj("version", section[0], "ids", Collections.singletonList(name)));
                } else {
                    configs.put(name, obj("version", section[0], "ids", Collections.singletonList(name),
                            "config", obj("data", section[1])));
                }
            }
            reply(exchange, 200, obj("result", "OK", "ttl", 3600, "revision", String.valueOf(counter.get()),
                    "configs", configs));
        } else if (key.startsWith("GET /config/get/") && versionData.containsKey(key.substring(16))) {
            reply(exchange, 200, obj("result", "OK", "data", versionData.get(key.substring(16))));
        } else {
            reply(exchange, 404, error("NOT_FOUND", "no such path or version " + key));
        }
    }

    private void acceptVpn() {
        while (!vpn.isClosed()) {
            try {
                Socket socket = vpn.accept();
                vpnConnections.add(socket);
                threads.execute(() -> serveVpn(socket));
            } catch (IOException | RuntimeException e) {
                // closed on stop
            }
        }
    }

    /** Handshake line "user password", answered "OK"; then echoes bytes and counts both ways. */
    private void serveVpn(Socket socket) {
        try (InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != '\n'; b = in.read()) {
                if (b < 0 || line.size() > 512) {
                    return;
                }
                line.write(b);
            }
            String[] auth = line.toString("UTF-8").trim().split(" ");
            Subscriber subscriber = null;
            for (Subscriber candidate : byDevice.values()) {
                if (auth.length == 2 && auth[0].equals(candidate.vpnUser) && auth[1].equals(candidate.vpnPassword)) {
                    subscriber = candidate;
                }
            }
            if (subscriber == null) {
                return;
            }
            out.write("OK\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                out.flush();
                subscriber.used.addAndGet(2L * n);
            }
        } catch (IOException e) {
            // connection dropped
        } finally {
            close(socket);
        }
    }

    private void close(Socket socket) {
        vpnConnections.remove(socket);
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static Map<String, Object> subscriber(Subscriber subscriber) {
        return obj("id", subscriber.id, "carrier_id", subscriber.carrierId, "license", "free");
    }

    private static Map<String, Object> error(String result, String message) {
        return obj("result", result, "error", message);
    }

    private static void reply(HttpExchange exchange, int code, Map<String, Object> body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> result = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return result;
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            result.put((String) keyValues[i], keyValues[i + 1]);
        }
        return result;
    }
}
