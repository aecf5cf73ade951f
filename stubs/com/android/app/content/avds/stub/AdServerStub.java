// Stand-in for the ad server (not available): a small TCP server on a loopback port speaking AdSocketClient's
// framing. It sends "ok", reads the client's framed new_session request (8-byte total length, 8-byte header
// length, header JSON with "op", body JSON), and answers from a data file (stubs/data/ads.json): a new_session
// message with a fresh session id and the session settings of the requested ad type, one "ad" message per ad of
// that type (SDK ads only of the platforms the request says it supports), "ad_sdk_done" after the SDK ads and
// "ad_api_done" after the API ads. Beside it, as the ad network's image host, a loopback HTTP server on a free port
// answers GET /creative/<name>.png for each PNG creative the data file names with a plain solid PNG (one colour per
// name) and 404 for any other name; the ad messages carry those creative URLs pointed at its port.
package com.android.app.content.avds.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AdServerStub {
    public static final String DEFAULT_DATA = "stubs/data/ads.json";
    private static final Pattern CREATIVE = Pattern.compile("http://127\\.0\\.0\\.1/creative/(\\w+\\.png)");
    private final ServerSocket server;
    private final HttpServer creatives;
    private final Set<String> creativeNames = new HashSet<>();
    private final JsonObject data;
    private final AtomicInteger sessions = new AtomicInteger();
    private final Thread acceptThread;

    private AdServerStub(int port, File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        creatives = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        creatives.createContext("/creative/", this::serveCreative);
        creatives.start();
        for (Matcher m = CREATIVE.matcher(text); m.find(); ) creativeNames.add(m.group(1));
        text = CREATIVE.matcher(text).replaceAll("http://127.0.0.1:" + creatives.getAddress().getPort() + "/creative/$1");
        data = JsonParser.parseString(text).getAsJsonObject();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::acceptLoop, "ad-server-stub");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Starts the server on the port (0: any free port) with the data file. */
    public static AdServerStub start(int port, File dataFile) throws IOException {
        return new AdServerStub(port, dataFile);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Sessions answered so far. */
    public int getSessionCount() {
        return sessions.get();
    }

    /** Closes the port; it refuses connections once this returns. */
    public void stop() throws IOException, InterruptedException {
        server.close();
        acceptThread.join();
        creatives.stop(0);
    }

    private void serveCreative(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/creative/".length());
        if (!creativeNames.contains(name)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream body = exchange.getResponseBody()) {
            png.writeTo(body);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "ad-server-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            out.write("ok".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            while (true) {
                long total = in.readLong();
                long headerLength = in.readLong();
                byte[] header = new byte[(int) headerLength];
                byte[] body = new byte[(int) (total - headerLength)];
                in.readFully(header);
                in.readFully(body);
                JsonObject head = JsonParser.parseString(new String(header, StandardCharsets.UTF_8)).getAsJsonObject();
                if ("new_session".equals(head.get("op").getAsString())) {
                    answerSession(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(), out);
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client closed the connection or sent something else
        }
    }

    private void answerSession(JsonObject request, OutputStream out) throws IOException {
        String adType = request.get("ad_ty").getAsString();
        JsonObject session = data.getAsJsonObject("sessions").getAsJsonObject(adType);
        session = session == null ? new JsonObject() : session.deepCopy();
        session.addProperty("session_id", adType + "-" + request.get("ad_pos").getAsString() + "-" + sessions.incrementAndGet());
        send(out, "new_session", session);

        Set<Integer> supported = null;
        if (request.has("support_ad_plat")) {
            supported = new HashSet<>();
            for (JsonElement plat : request.getAsJsonArray("support_ad_plat")) supported.add(plat.getAsInt());
        }
        JsonArray ads = data.getAsJsonObject("ads").getAsJsonArray(adType);
        for (String ty : new String[]{"sdk", "api"}) {
            for (int i = 0; ads != null && i < ads.size(); i++) {
                JsonObject ad = ads.get(i).getAsJsonObject();
                boolean sdkUnsupported = "sdk".equals(ty) && supported != null
                        && !supported.contains(ad.get("ad_plat").getAsInt());
                if (ty.equals(ad.get("ty").getAsString()) && !sdkUnsupported) send(out, "ad", ad);
            }
            send(out, "ad_" + ty + "_done", null);
        }
        out.flush();
    }

    private static void send(OutputStream out, String op, JsonObject body) throws IOException {
        JsonObject head = new JsonObject();
        head.addProperty("version", 1);
        head.addProperty("op", op);
        byte[] header = head.toString().getBytes(StandardCharsets.UTF_8);
        byte[] bodyBytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        out.write(ByteBuffer.allocate(16 + header.length + bodyBytes.length)
                .putLong(header.length + bodyBytes.length).putLong(header.length)
                .put(header).put(bodyBytes).array());
    }
}
