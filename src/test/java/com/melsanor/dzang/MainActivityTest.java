/*
 * Drives the main screen end to end against local ad and backend servers. The splash ad is shown
 * and closed, then the user-centre menu and its earning entry are checked. After a pause and
 * resume, an interstitial over the content is closed too. The settings must be on disk before the
 * lazily created application is first requested, so storeSettings runs before
 * RuntimeEnvironment.getApplication; StartRequestsTest uses storeSettings the same way. The
 * servers answer on other threads, so each wait sleeps on the real clock and idles the main looper
 * in turn.
 */
package com.melsanor.dzang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.content.avds.socket.SocketSettings;
import com.android.app.content.avds.stub.AdServerStub;
import com.melsanor.dzang.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the stand-in servers on loopback and the settings pointing at them stored, the app from the manifest,
 * the main screen launched; writes the view tree and pictures of the screen under target/run/.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void mainScreenShowsUserCentreMenuAndPullsAds() throws Exception {
        // Each server is started on port 0 and its actual port is read back with getPort to build
        // the stored addresses.
        AdServerStub adServer = AdServerStub.start(0, new File(AdServerStub.DEFAULT_DATA));
        BackendServer backend = BackendServer.start(0, new File(BackendServer.DEFAULT_DATA));
        storeSettings("127.0.0.1:" + adServer.getPort(), "http://127.0.0.1:" + backend.getPort());
        // The application is lazy-loaded, so it is created here, after the settings files it reads
        // at start already exist.
        RuntimeEnvironment.getApplication();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Up to 100 rounds of 50 ms, about 5 s, until the ad server has seen two sessions; each
        // round idles the main looper so work posted from the network threads runs.
        for (int i = 0; i < 100 && adServer.getSessionCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further second and a last idle give the splash content time to arrive once the
        // sessions are open.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        File out = new File("target/run");
        out.mkdirs();
        writePng(root, new File(out, "splash.png"));
        ViewGroup splash = activity.findViewById(R.id.splash_container);
        // While the splash shows, its container holds exactly one child, the wrapper whose first
        // child is the ad view.
        assertEquals(1, splash.getChildCount());
        // The API splash's creative, fetched from the ad network's image host, stands above its title and text.
        ViewGroup splashAd = (ViewGroup) ((ViewGroup) splash.getChildAt(0)).getChildAt(0);
        assertNotNull(((ImageView) splashAd.getChildAt(0)).getDrawable());
        ((ViewGroup) splash.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the wrapper's second child and idling closes the splash, leaving the container
        // empty.
        assertEquals(0, splash.getChildCount());
        writePng(root, new File(out, "main.png"));
        StringBuilder tree = new StringBuilder();
        dump(root, "", tree);
        Files.write(new File(out, "views.txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));

        // The earning entry, loaded at the start, stands under the VIP entry and opens the earning SDK at its spot.
        RecyclerView menu = activity.findViewById(R.id.user_center_recycler_list);
        // Five rows: the earning entry plus the four that UserCenterFragmentTest sees without it,
        // and StartRequestsTest sees four for a VIP user.
        assertEquals(5, menu.getAdapter().getItemCount());
        View earning = menu.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(activity.getString(R.string.make_money_per_day), ((TextView) earning.findViewById(R.id.item_name)).getText());
        earning.performClick();
        // The toast starts with spot 1024, the spot id the backend's start-up config supplies, as
        // StartRequestsTest also asserts.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("XiaoMan spot 1024 "));
        assertTrue(adServer.getSessionCount() >= 1);

        // The user returns once the ad settings have arrived: the interstitial lies over the main screen.
        controller.pause().resume();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Waits up to about 5 s for a second child of the content view, the overlay added after
        // the resume.
        for (int i = 0; i < 100 && content.getChildCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        writePng(root, new File(out, "interstitial.png"));
        assertEquals(2, content.getChildCount());
        ((ViewGroup) content.getChildAt(1)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the overlay's second child removes it, leaving only the main layout in the
        // content view.
        assertEquals(1, content.getChildCount());
        adServer.stop();
        backend.stop();
    }

    /** Writes the two settings into the app's data folder before the app is created, as a user's stored ones are. */
    public static void storeSettings(String adServer, String backend) throws Exception {
        // The shared_prefs folder under the package's data directory in Robolectric's temp area,
        // created if it is absent.
        File prefs = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("com.melsanor.dzang-dataDir").toFile(),
                "shared_prefs");
        prefs.mkdirs();
        // The ad server is stored as host and port without a scheme, and the backend as a full
        // http URL, each under its own preferences file and key.
        writePrefs(new File(prefs, SocketSettings.PREFS + ".xml"), SocketSettings.KEY_SERVER_ADDRESS, adServer);
        writePrefs(new File(prefs, "debug.xml"), "debug_server", backend);
    }

    private static void writePrefs(File file, String key, String value) throws Exception {
        // Builds the XML layout that SharedPreferences files use, holding one string entry; the
        // value is inserted as given.
        Files.write(file.toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n    <string name=\""
                + key + "\">" + value + "</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void writePng(View root, File file) throws Exception {
        // Measures and lays the tree out at a fixed 480 by 800 before drawing, so every picture
        // has the same size; native graphics mode makes the canvas hold real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /**
     * Writes one line per view: the class name, the id's entry name when set, quoted text for a
     * TextView, and a hidden mark for GONE or INVISIBLE. It then recurses into the children with
     * two more spaces of indent.
     */
    private static void dump(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof TextView) out.append(" \"").append(((TextView) view).getText()).append('"');
        out.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
        }
    }
}
