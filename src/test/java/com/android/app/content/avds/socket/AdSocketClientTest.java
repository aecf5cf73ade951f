package com.android.app.content.avds.socket;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.app.content.avds.stub.AdServerStub;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdSocketClientTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what the client hands its listener. */
    static class Recorder implements AdSocketClient.AdSocketListener {
        /**
         * Counts down once per list, so a successful await means both the SDK and the API lists
         * have arrived, in either order.
         */
        final CountDownLatch lists = new CountDownLatch(2);
        final CountDownLatch timedOut = new CountDownLatch(1);
        /**
         * Counts every timeout, unlike the latch, so a second firing shows up in the final
         * assertion of silentServerTimesOutOnce.
         */
        final AtomicInteger timeouts = new AtomicInteger();
        /**
         * Volatile because the client's threads write these fields while the test thread reads
         * them after the latch.
         */
        volatile List<ParallelAdBean> sdk, api;

        public void onConnectSuccess() { }
        public void onSessionParsed() { }
        public void onDisconnected() { }
        public void onPullTimeOut() { timeouts.incrementAndGet(); timedOut.countDown(); }
        public void onSdkAdList(List<ParallelAdBean> list) { sdk = list; lists.countDown(); }
        public void onApiAdList(List<ParallelAdBean> list) { api = list; lists.countDown(); }
    }

    private AdSocketClient client(String adType, int port, Recorder recorder) {
        // commit writes synchronously, so the address is already stored before the returned client
        // connects.
        context.getSharedPreferences(SocketSettings.PREFS, 0).edit()
                .putString(SocketSettings.KEY_SERVER_ADDRESS, "127.0.0.1:" + port).commit();
        AdSocketClient client = new AdSocketClient();
        client.setAdType(adType);
        client.setAdPosition("main");
        client.setListener(recorder);
        return client;
    }

    private static List<String> ids(List<ParallelAdBean> beans) {
        List<String> ids = new ArrayList<>();
        // Joins adId and codeId as "id:code", the form the expected lists below use.
        for (ParallelAdBean bean : beans) ids.add(bean.getAdId() + ":" + bean.getCodeId());
        return ids;
    }

    /** The client's handler threads (ad-manager, ad-read, ad-write, ad-timer) started since before was taken. */
    private static List<Thread> handlerThreads(Set<Thread> before) {
        List<Thread> threads = new ArrayList<>();
        // Comparing against the snapshot leaves out threads from earlier tests and from
        // Robolectric; only names of the form ad-<word>-handler count.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().matches("ad-\\w+-handler")) threads.add(thread);
        }
        return threads;
    }

    @Test
    public void sessionWithStandInServerYieldsTheDataFilesAds() throws Exception {
        AdServerStub server = AdServerStub.start(0, new File(AdServerStub.DEFAULT_DATA));
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Recorder recorder = new Recorder();
        AdSocketClient client = client("splash", server.getPort(), recorder);
        assertTrue(client.connect2(context));
        assertTrue(recorder.lists.await(10, SECONDS));
        server.stop();

        assertEquals("stub_splash", client.getAdTag());
        assertEquals("max", client.getPullType());
        // The SDK list keeps the data file's order, and groupByArrayIndex puts these two beans
        // into two separate groups.
        assertEquals(Arrays.asList("plain_splash_1:0", "plain_splash_2:0"), ids(recorder.sdk));
        assertEquals(2, client.groupByArrayIndex(recorder.sdk).size());
        // no creative (900) and no fill (800) stay in the list but are not valid
        assertEquals(Arrays.asList("zm_splash_1:1", "api_splash_1:1", "api_splash_no_creative:0",
                "api_splash_no_fill:0"), ids(recorder.api));
        ParallelAdBean best = client.getApiHighestPriceParallelAdBean(context);
        assertEquals("zm_splash_1", best.getAdId());
        assertEquals(450, best.getPrice()); // bid inside the creative (price -1)
        assertTrue(best.isCompeteAd());

        // destroy ends the client's four handler threads
        List<Thread> threads = handlerThreads(before);
        assertEquals(4, threads.size());
        client.destroy();
        for (Thread thread : threads) {
            // The join is bounded, so a thread that outlives destroy fails the assertion instead
            // of hanging the test.
            thread.join(2000);
            assertFalse(thread.getName(), thread.isAlive());
        }
    }

    /**
     * A first session with the server up seeds the cache for insert. With the server stopped, a
     * new insert client still connects and replays the cached SDK list with an empty API list.
     * banner, which was never cached, fails to connect and receives nothing.
     */
    @Test
    public void serverDownGivesTheCachedListsOrNothing() throws Exception {
        AdServerStub server = AdServerStub.start(0, new File(AdServerStub.DEFAULT_DATA));
        int port = server.getPort();
        Recorder first = new Recorder();
        client("insert", port, first).connect2(context);
        assertTrue(first.lists.await(10, SECONDS));
        server.stop();

        Recorder recorder = new Recorder();
        AdSocketClient client = client("insert", port, recorder);
        assertTrue(client.connect2(context));
        assertTrue(client.isUseCacheConfig());
        assertEquals("stub_insert", client.getAdTag());
        assertEquals(ids(first.sdk), ids(recorder.sdk));
        assertEquals(2, recorder.sdk.size());
        assertTrue(recorder.api.isEmpty());

        Recorder uncached = new Recorder();
        // With neither a server nor a cache for the ad type, connect2 returns false and no list is
        // delivered.
        assertFalse(client("banner", port, uncached).connect2(context));
        assertEquals(null, uncached.sdk);
    }

    @Test
    public void silentServerTimesOutOnce() throws Exception {
        // Sets the pull timeout to 500 ms; the shadow clock is later advanced 600 ms, just past
        // it.
        context.getSharedPreferences(SocketSettings.PREFS, 0).edit().putInt(SocketSettings.KEY_PULL_TIMEOUT, 500).commit();
        // This server never writes, so the client's read of the greeting never completes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Recorder recorder = new Recorder();
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            assertTrue(client("splash", silent.getLocalPort(), recorder).connect2(context));
            try (Socket ignored = silent.accept()) {
                // waiting for the greeting blocks the reader; it does not spin
                Thread.sleep(1000);
                for (Thread thread : handlerThreads(before)) {
                    // CPU time is in nanoseconds. Under 0.25 s across the 1 s sleep means the
                    // handler threads were blocked rather than polling.
                    long cpu = ManagementFactory.getThreadMXBean().getThreadCpuTime(thread.getId());
                    assertTrue(thread.getName() + " " + cpu, cpu < 250_000_000L);
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(600));
                assertTrue(recorder.timedOut.await(10, SECONDS));
                // Ten more clock seconds plus a real pause give any repeated timeout time to fire
                // before the count is checked.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
                Thread.sleep(300);
            }
            assertEquals(1, recorder.timeouts.get());
            assertTrue(recorder.sdk.isEmpty() && recorder.api.isEmpty());
        }
    }

    /**
     * Builds one frame: an 8-byte total of header plus body, an 8-byte header length, the JSON
     * header, then the body. For example, op "ad" with body "{}" gives a header of 11 bytes, a
     * total of 13 and a frame of 29 bytes.
     */
    private static byte[] frame(String op, String body) {
        byte[] header = ("{\"op\":\"" + op + "\"}").getBytes(UTF_8), data = body.getBytes(UTF_8);
        return ByteBuffer.allocate(16 + header.length + data.length).putLong(header.length + data.length)
                .putLong(header.length).put(header).put(data).array();
    }

    /**
     * Builds an API ad frame with ad_id "a" plus the platform and a fill of code 1. The given
     * members form its data object, so the creative and any inner price come from data.
     */
    private static byte[] apiAd(int plat, int price, int priceType, String data) {
        return frame("ad", "{\"ty\":\"api\",\"ad_plat\":" + plat + ",\"ad_id\":\"a" + plat + "\",\"price\":" + price
                + ",\"price_type\":" + priceType + ",\"ad_api_fill\":{\"code\":1,\"data\":{" + data + "}}}");
    }

    @Test
    public void framingBothWaysAndTheApiAdRules() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Recorder recorder = new Recorder();
            AdSocketClient client = client("insert", server.getLocalPort(), recorder);
            assertTrue(client.connect2(context));
            try (Socket socket = server.accept()) {
                OutputStream out = socket.getOutputStream();
                // Greets with "ok", then reads the client's request in the same layout that frame
                // writes: total length, header length, header, body.
                out.write("ok".getBytes(UTF_8));
                DataInputStream in = new DataInputStream(socket.getInputStream());
                long total = in.readLong();
                byte[] header = new byte[(int) in.readLong()];
                byte[] body = new byte[(int) (total - header.length)];
                in.readFully(header);
                in.readFully(body);
                assertEquals("new_session", new JSONObject(new String(header, UTF_8)).getString("op"));
                JSONObject request = new JSONObject(new String(body, UTF_8));
                assertEquals("insert", request.getString("ad_ty"));
                assertEquals("main", request.getString("ad_pos"));

                ByteArrayOutputStream all = new ByteArrayOutputStream();
                // The reply holds the session id and tag, an ad that cannot be parsed, five API
                // ads, and then the two done markers that release both lists.
                all.write(frame("new_session", "{\"session_id\":\"s1\",\"tag\":\"t1\"}"));
                all.write(frame("ad", "{not json"));
                all.write(apiAd(1040, -1, 2, "\"factoryData\":{\"image\":\"i\",\"price\":0}")); // bid 0
                all.write(apiAd(1001, -1, 2, "\"video\":\"v\",\"price\":600"));                   // bid 600
                all.write(apiAd(1031, 700, 1, "\"factoryData\":{\"title\":\"x\"}"));              // no creative
                all.write(apiAd(999, 900, 1, "\"image\":\"i\""));                                   // not an API plat
                all.write(apiAd(1002, 500, 1, "\"image\":\"i\""));
                all.write(frame("ad_sdk_done", ""));
                all.write(frame("ad_api_done", ""));
                for (byte b : all.toByteArray()) {
                    out.write(b); // a byte at a time: frames arrive in pieces
                    out.flush();
                }
                assertTrue(recorder.lists.await(10, SECONDS));
            }
            assertEquals("s1", client.getSessionId());
            assertEquals("t1", client.getAdTag());
            // Arrival order is kept, and the unparsable frame and platform 999 are dropped. a1001
            // and a1002 get code 1, while a1040, whose bid is 0, and a1031, which has no creative,
            // stay at 0.
            assertEquals(Arrays.asList("a1040:0", "a1001:1", "a1031:0", "a1002:1"), ids(recorder.api));
            ParallelAdBean best = client.getApiHighestPriceParallelAdBean(context);
            // a1001's bid of 600 inside its data beats a1002's listed 500.
            assertEquals(1001, best.getAdPlat());
            assertEquals(600, best.getPrice());
        }
    }
}
