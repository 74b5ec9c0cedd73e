/*
 * Stand-in, for the tests and the launcher, for the servers that the app calls and that can't be
 * reached here: the ETH and ETC pool's API (api.ethermine.org, api-etc.ethermine.org), the ETH and
 * ETC explorers (api.etherscan.io, blockscout.com), the exchange's ticker (poloniex.com) and the
 * USD rates feed (www.floatrates.com). stubs/hosts points those names at 127.0.0.1, where this
 * HTTPS server answers the calls that the app makes from a JSON data file: stubs/pool-data.json,
 * or the file that the system property standin.data names. The file holds one section per host;
 * its times (lastSeen, time, paidOn) are seconds before the request.
 */
package com.quarivik.CMRigMobileETH;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static HttpsServer server;
    private static JSONObject data;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(
                System.getProperty("standin.data", "stubs/pool-data.json"))), StandardCharsets.UTF_8));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/test-tls.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        // Robolectric puts Conscrypt first among the providers: the JDK's own TLS then fails.
        SSLContext tls = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body;
        try {
            body = answer(exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", ""),
                    exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
        } catch (JSONException e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    // the body for one request, or null for a call that the real server doesn't have
    private static String answer(String host, String path, Map<String, String> query) throws JSONException {
        long now = System.currentTimeMillis() / 1000L;
        switch (host) {
            case "poloniex.com":
                return "returnTicker".equals(query.get("command")) ? data.getJSONObject(host).toString() : null;
            case "www.floatrates.com":
                return path.equals("/daily/usd.json") ? data.getJSONObject(host).toString() : null;
            case "api.etherscan.io":
            case "blockscout.com":
                // Only action and address are looked at here, while Etherscan's API also requires
                // module=account; any other parameters, such as an API key, are ignored.
                if (!"balance".equals(query.get("action")) || query.get("address") == null) {
                    return null;
                }
                return new JSONObject().put("status", "1").put("message", "OK").put("result",
                        data.getJSONObject(host).optString(query.get("address").toLowerCase(), "0")).toString();
        }
        JSONObject pool = data.optJSONObject(host);
        if (pool == null) {
            return null;
        }
        if (path.equals("/poolStats")) {
            return ok(new JSONObject().put("price", pool.getJSONObject("price")));
        }
        String[] parts = path.split("/"); // "", "miner", wallet, call
        if (parts.length != 4 || !parts[1].equals("miner") || parts[2].isEmpty()) {
            return null;
        }
        JSONObject miner = pool.getJSONObject("miners").optJSONObject(parts[2].toLowerCase());
        switch (parts[3]) {
            case "workers":
                return ok(miner == null ? new JSONArray() : dated(miner.getJSONArray("workers"), "lastSeen", now));
            case "history":
                return ok(miner == null ? new JSONArray() : dated(miner.getJSONArray("history"), "time", now));
            case "payouts":
                return ok(miner == null ? new JSONArray() : dated(miner.getJSONArray("payouts"), "paidOn", now));
            case "settings":
                return ok(new JSONObject().put("minPayout", (miner != null && miner.has("minPayout") ? miner : pool).getLong("minPayout")));
            case "currentStats":
                return ok(miner == null ? "NO DATA" : currentStats(miner, pool.getJSONObject("price"), now));
            default:
                return null;
        }
    }

    private static String ok(Object payload) throws JSONException {
        return new JSONObject().put("status", "OK").put("data", payload).toString();
    }

    // a copy of the rows with their time field turned from seconds before now into epoch seconds
    private static JSONArray dated(JSONArray rows, String field, long now) throws JSONException {
        JSONArray copy = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
            if (!row.isNull(field)) {
                row.put(field, now + row.getLong(field));
            }
            copy.put(row);
        }
        return copy;
    }

    // the sums over the wallet's workers, the average over its history, earnings at the pool's price
    private static JSONObject currentStats(JSONObject miner, JSONObject price, long now) throws JSONException {
        JSONArray workers = miner.getJSONArray("workers");
        double reported = 0, current = 0;
        long valid = 0, stale = 0, invalid = 0;
        int active = 0;
        for (int i = 0; i < workers.length(); i++) {
            JSONObject worker = workers.getJSONObject(i);
            reported += worker.optDouble("reportedHashrate", 0);
            current += worker.optDouble("currentHashrate", 0);
            valid += worker.optLong("validShares", 0);
            stale += worker.optLong("staleShares", 0);
            invalid += worker.optLong("invalidShares", 0);
            if (!worker.isNull("lastSeen")) {
                active++;
            }
        }
        JSONArray history = miner.getJSONArray("history");
        double average = 0;
        for (int i = 0; i < history.length(); i++) {
            average += history.getJSONObject(i).getDouble("currentHashrate") / history.length();
        }
        double coinsPerMin = miner.getDouble("coinsPerMin");
        return new JSONObject().put("time", now).put("reportedHashrate", reported)
                .put("currentHashrate", current).put("averageHashrate", average)
                .put("validShares", valid).put("staleShares", stale).put("invalidShares", invalid)
                .put("activeWorkers", active).put("unpaid", miner.getLong("unpaid"))
                .put("coinsPerMin", coinsPerMin).put("usdPerMin", coinsPerMin * price.getDouble("usd"))
                .put("btcPerMin", coinsPerMin * price.getDouble("btc"));
    }
}
