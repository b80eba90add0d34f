/*
 * Stand-in for the SDK's game backend (every endpoint the SDK calls) and for its
 * billing: an order it creates stays unpaid, and only a test's own markPaid call pays it. A small
 * HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 and a free port; its state lives in memory,
 * seeded from stubs/backend/seed.json. Not part of the SDK.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The backend stand-in. Tests: {@code BackendStub backend = new BackendStub(); String base =
 * backend.start();} then point the SDK at {@code base}, read {@link #requests(String)}, pay with
 * {@link #markPaid(String)} and {@link #stop()}. Each start begins again from the seed.
 */
public final class BackendStub {

    static final String SEED_FILE = "stubs/backend/seed.json";
    static final int PAGE_SIZE = 10;
    static final int TOKEN_LIFE = 30 * 86400;

    /** One endpoint: computes the whole reply (envelope) from the call. */
    interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    /** A reply other than 200; its data is the endpoint's blank data (see {@link #route}). */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    /** One request: its parameters and the account behind its token. */
    static final class Call {
        final BackendStub stub;
        final Map<String, String> params;

        Call(BackendStub stub, Map<String, String> params) {
            this.stub = stub;
            this.params = params;
        }

        String p(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        /** The main account of the token parameter; 1001 when it is missing or unknown. */
        JSONObject account() throws Refusal {
            JSONObject account = stub.tokens.get(p("token"));
            if (account == null) {
                throw new Refusal(1001, "登录已失效，请重新登录");
            }
            return account;
        }

        /** The row of the table whose key is the parameter's value and that belongs to the account. */
        JSONObject own(String table, String key, String param, String missing) throws Refusal {
            String user = account().optString("id");
            for (JSONObject row : stub.table(table)) {
                if (row.optString(key).equals(p(param)) && row.optString("user_id").equals(user)) {
                    return row;
                }
            }
            throw new Refusal(400, missing);
        }

        /** Rows of a page (1-based, {@code page} parameter) of the list; past the end it is empty. */
        JSONArray page(List<JSONObject> rows, String... keys) throws JSONException {
            int page = Math.max(1, (int) number(p("page").isEmpty() ? "1" : p("page")));
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
                out.put(keys.length == 0 ? rows.get(i) : pick(rows.get(i), keys));
            }
            return out;
        }
    }

    private final String seedJson;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> blanks = new HashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    final Map<String, JSONObject> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> resetTokens = new HashMap<>();
    final Set<String> reads = new HashSet<>();
    final Random random = new Random();
    JSONObject seed;
    private HttpServer server;
    private String base;
    private int nextId;

    /** A stand-in seeded from stubs/backend/seed.json (read from the working directory). */
    public BackendStub() throws IOException {
        this(defaultSeed());
    }

    /** A stand-in seeded from this JSON text (e.g. {@link #defaultSeed()} with a change). */
    public BackendStub(String seedJson) {
        this.seedJson = seedJson;
        AccountRoutes.register(this);
        StoreRoutes.register(this);
        InfoRoutes.register(this);
    }

    public static String defaultSeed() throws IOException {
        return new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8);
    }

    /** Starts on 127.0.0.1 and a free port, from the seed; returns the base URL (http://127.0.0.1:PORT). */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            load(new JSONObject(seedJson.replace("{base}", base)));
        } catch (JSONException e) {
            throw new IOException("bad seed: " + e.getMessage(), e);
        }
        server.createContext("/", this::exchange);
        server.start();
        return base;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return base;
    }

    /** The parameters of every request received at this endpoint (last path segment), oldest first. */
    public synchronized List<Map<String, String>> requests(String endpoint) {
        return new ArrayList<>(requests.getOrDefault(endpoint, Collections.emptyList()));
    }

    /** The parameters of the last request received at this endpoint, or null. */
    public synchronized Map<String, String> lastRequest(String endpoint) {
        List<Map<String, String>> list = requests(endpoint);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The SMS code last sent to this mobile (what the phone would show), or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** A copy of the order made last (ordernumber, status 0 unpaid / 1 paid / 4 cancelled, amounts...), or null. */
    public synchronized JSONObject lastOrder() {
        List<JSONObject> orders = table("orders");
        try {
            return orders.isEmpty() ? null : new JSONObject(orders.get(orders.size() - 1).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Billing stand-in, for a test's own use only: pays an unpaid order. False if none is unpaid. */
    public synchronized boolean markPaid(String orderNumber) {
        JSONObject order = find("orders", "ordernumber", orderNumber);
        if (order == null || order.optInt("status") != 0) {
            return false;
        }
        try {
            StoreRoutes.settle(this, order);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Runs the stand-in until the process ends, for manual tries. */
    public static void main(String[] args) throws IOException {
        System.out.println(new BackendStub().start());
    }

    // ------------------------------------------------------------------ routing

    void route(String name, Handler handler) {
        routes.put(name.toLowerCase(Locale.ROOT), handler);
    }

    /** An endpoint whose callers read data on every reply: a refusal carries {@code blank} as data. */
    void route(String name, String blank, Handler handler) {
        route(name, handler);
        blanks.put(name.toLowerCase(Locale.ROOT), blank);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] body;
        synchronized (this) {
            try {
                Map<String, String> params = new LinkedHashMap<>();
                form(exchange.getRequestURI().getRawQuery(), params);
                form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
                requests.computeIfAbsent(name, k -> new ArrayList<>()).add(params);
                Handler handler = routes.get(name.toLowerCase(Locale.ROOT));
                JSONObject files = seed.getJSONObject("downloads");
                if (path.startsWith("/download/")) {
                    status = files.has(name) ? 200 : 404;
                    type = name.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream";
                    body = files.optString(name).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/pay/")) {
                    type = "text/html;charset=utf-8";
                    body = StoreRoutes.cashierPage(this, name).getBytes(StandardCharsets.UTF_8);
                } else if (handler == null) {
                    status = 404;
                    body = reply(404, "接口不存在：" + name, null).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    JSONObject reply;
                    try {
                        reply = handler.handle(new Call(this, params));
                    } catch (Refusal refusal) {
                        String blank = blanks.get(name.toLowerCase(Locale.ROOT));
                        reply = reply(refusal.code, refusal.getMessage(), blank == null ? null : new JSONObject(blank));
                    }
                    body = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                status = 500;
                body = ("{\"code\":500,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------ state

    private void load(JSONObject seed) throws JSONException {
        this.seed = seed;
        tables.clear();
        tokens.clear();
        smsCodes.clear();
        resetTokens.clear();
        reads.clear();
        requests.clear();
        nextId = 1000;
        for (Iterator<String> names = seed.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray rows = seed.optJSONArray(name);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                table(name).add(rows.getJSONObject(i));
            }
        }
    }

    /** A table of rows (seeded from the top-level array of that name). */
    List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    JSONObject find(String table, String key, String value) {
        for (JSONObject row : table(table)) {
            if (row.optString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    List<JSONObject> rows(String table, Predicate<JSONObject> filter) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (filter.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The account's rows, newest first. */
    List<JSONObject> mine(String table, JSONObject account, Predicate<JSONObject> filter) {
        List<JSONObject> out = rows(table, r -> r.optString("user_id").equals(account.optString("id")) && filter.test(r));
        Collections.reverse(out);
        return out;
    }

    int nextId() {
        return ++nextId;
    }

    String issueToken(JSONObject account) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, account);
        return token;
    }

    String digits(int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(random.nextInt(10));
        }
        return out.toString();
    }

    // ------------------------------------------------------------------ replies and values

    static JSONObject reply(int code, String msg, Object data) throws JSONException {
        JSONObject out = new JSONObject().put("code", code).put("msg", msg).put("time", System.currentTimeMillis() / 1000);
        return data == null ? out : out.put("data", data);
    }

    static JSONObject ok(String msg, Object data) throws JSONException {
        return reply(200, msg, data);
    }

    static JSONObject ok(Object data) throws JSONException {
        return reply(200, "ok", data);
    }

    static JSONObject ok() throws JSONException {
        return reply(200, "ok", null);
    }

    /** A copy of the row with just these keys ("" for a missing one). */
    static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, row.has(key) ? row.get(key) : "");
        }
        return out;
    }

    static double number(String text) {
        try {
            return text.isEmpty() ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(System.currentTimeMillis());
    }

    /** Milliseconds of a "yyyy-MM-dd[ HH:mm:ss]" seed date; 0 when it is no date. */
    static long millis(String date) {
        try {
            String pattern = date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            return new SimpleDateFormat(pattern, Locale.ROOT).parse(date.trim()).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    /** True once a seed date (a whole day) is over; "永久…" or no date never ends. */
    static boolean over(String date) {
        long end = millis(date);
        return end != 0 && end + 86400_000L <= System.currentTimeMillis();
    }
}
