// Stand-in for the app's backend (not available): a small HTTP server on a loopback port for the
// endpoints the VIP page and the user centre call. It reads the AES-encrypted request parameters,
// answers from a data file (stubs/data/backend.json) and its own order list: the VIP price list
// (encrypted with CommonData.AESKey), the VIP status (as the data file has it: not VIP), the
// newest version, the customer service info, the ad settings, the earning config, order creation
// (unpaid), the free trial, which it refuses, and the device's UUID (name-based, from the channel
// ids and the android id). It never reports a payment.
package com.melsanor.dzang.stub;

import com.galtenor.kxqp.util.CommonData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    public static final String DEFAULT_DATA = "stubs/data/backend.json";
    private final HttpServer server;
    private final JsonObject data;
    /** Orders created, each {out_trade_no, id, price, uid, status}. */
    public final List<JsonObject> orders = new ArrayList<>();

    private BackendServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port (0: any free port) with the data file. */
    public static BackendServer start(int port, File dataFile) throws IOException {
        return new BackendServer(port, dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(CommonData.AESKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static JsonObject params(String body) throws Exception {
        String plain = new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8);
        return JsonParser.parseString(plain).getAsJsonObject();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            JsonObject params = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(path.substring(path.lastIndexOf('/') + 1), params);
            if (answer == null) {
                code = 404;
                answer = "{}";
            }
        } catch (Exception e) {
            code = 400;
            answer = "{\"msg\":\"bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String endpoint, JsonObject params) throws Exception {
        String uid = params.has("uid") ? params.get("uid").getAsString() : "";
        switch (endpoint) {
            case "commodity_price.php": {
                JsonElement list = data.getAsJsonObject("prices").get(params.get("type").getAsString());
                // "YWc=" is the backend's empty answer
                return list == null ? "YWc=" : encrypt(list.toString());
            }
            case "difflogin.php":
            case "difflogin_uid.php": {
                JsonObject users = data.getAsJsonObject("users");
                JsonObject user = users.has(uid) ? users.getAsJsonObject(uid) : new JsonObject();
                JsonObject status = new JsonObject();
                status.addProperty("flag", 1);
                status.addProperty("vip", user.has("vip") ? user.get("vip").getAsInt() : 0);
                status.addProperty("endtime", user.has("endtime") ? user.get("endtime").getAsString() : "");
                status.addProperty("current", String.valueOf(System.currentTimeMillis() / 1000));
                return status.toString();
            }
            case "chkversion.php":
                return data.get("version").toString();
            case "sdkswitchinfo.php":
                return data.get("adSettings").toString();
            case "profit.php":
                return data.get("earning").toString();
            case "customer.php":
                return data.get("customerService").toString();
            case "orderinfo.php":
                return createOrder(params, uid).toString();
            case "dagenuser.php": {
                JsonObject user = new JsonObject();
                String device = params.get("mch") + ":" + params.get("ch") + ":" + params.get("androidid").getAsString();
                user.addProperty("uuid", UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString());
                return user.toString();
            }
            case "userTrial.php": {
                JsonObject refused = new JsonObject();
                refused.addProperty("code", 0);
                refused.addProperty("msg", data.getAsJsonObject("trial").get("refusal").getAsString());
                return refused.toString();
            }
            default:
                return null;
        }
    }

    /** Creates an unpaid order of a listed VIP order; answers the order string for the pay SDK. */
    private JsonObject createOrder(JsonObject params, String uid) {
        JsonObject result = new JsonObject();
        String id = params.get("id").getAsString();
        JsonObject listed = null;
        for (Map.Entry<String, JsonElement> list : data.getAsJsonObject("prices").entrySet()) {
            for (JsonElement order : list.getValue().getAsJsonObject().getAsJsonArray("data")) {
                if (id.equals(order.getAsJsonObject().get("id").getAsString())) {
                    listed = order.getAsJsonObject();
                }
            }
        }
        if (listed == null) {
            result.addProperty("code", 0);
            result.addProperty("msg", "no such order");
            return result;
        }
        JsonObject order = new JsonObject();
        String tradeNo = "T" + System.currentTimeMillis() + orders.size();
        order.addProperty("out_trade_no", tradeNo);
        order.addProperty("id", id);
        order.addProperty("price", params.get("price").getAsString());
        order.addProperty("uid", uid);
        order.addProperty("status", "unpaid");
        orders.add(order);
        result.addProperty("code", 1);
        result.addProperty("orderStr", "out_trade_no=" + tradeNo + "&total_amount=" + params.get("price").getAsString()
                + "&subject=" + listed.get("title").getAsString());
        return result;
    }
}
