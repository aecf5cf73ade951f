package com.melsanor.dzang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app from the manifest with the stand-in servers on loopback, the main screen launched; writes the
 * view tree and a picture of the screen under target/run/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void mainScreenShowsUserCentreMenuAndPullsAds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AdServerStub adServer = AdServerStub.start(0, new File(AdServerStub.DEFAULT_DATA));
        BackendServer backend = BackendServer.start(0, new File(BackendServer.DEFAULT_DATA));
        app.getSharedPreferences(SocketSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(SocketSettings.KEY_SERVER_ADDRESS, "127.0.0.1:" + adServer.getPort()).commit();
        app.getSharedPreferences("debug", Context.MODE_PRIVATE).edit()
                .putString("debug_server", "http://127.0.0.1:" + backend.getPort()).commit();
        GUB.checkDebugSever();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100 && adServer.getSessionCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        File out = new File("target/run");
        out.mkdirs();
        writePng(root, new File(out, "splash.png"));
        ViewGroup splash = activity.findViewById(R.id.splash_container);
        assertEquals(1, splash.getChildCount());
        ((ViewGroup) splash.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, splash.getChildCount());
        writePng(root, new File(out, "main.png"));
        StringBuilder tree = new StringBuilder();
        dump(root, "", tree);
        Files.write(new File(out, "views.txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));

        RecyclerView menu = activity.findViewById(R.id.user_center_recycler_list);
        assertEquals(4, menu.getAdapter().getItemCount());
        assertTrue(adServer.getSessionCount() >= 1);
        adServer.stop();
        backend.stop();
    }

    private static void writePng(View root, File file) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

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
