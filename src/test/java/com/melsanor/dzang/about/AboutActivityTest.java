/*
 * Exercises the About screen. Quick runs of taps toggle the ad debug log, clear the cache or open
 * an AB-group dialog, and the dialog writes or deletes a group file in external storage. The
 * version and group labels, the privacy link and a long press that exports app data are checked as
 * well. setUp marks external storage mounted and turns the static debug flag off before each
 * launch, because the flag outlives a test. Tap timing follows the real clock, so the waits are
 * real sleeps.
 */
package com.melsanor.dzang.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.melsanor.dzang.R;
import com.melsanor.dzang.common.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AboutActivity about;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommonData.DEBUG_AD_LOG = false;
        about = Robolectric.buildActivity(AboutActivity.class, new Intent("show_about")).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final check fails the test if the condition never became true within about 5 s of
        // polling.
        assertTrue(done.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    private void tap(int id, int times) {
        for (int i = 0; i < times; i++) about.findViewById(id).performClick();
    }

    private static void pause() throws InterruptedException {
        Thread.sleep(1100); // the app reads the real clock
    }

    @Test
    public void threeTapsWithinASecondShareOneWindow() throws Exception {
        // Two taps leave the flag off; the third, within the window, turns it on.
        tap(R.id.tv_version, 2);
        assertFalse(CommonData.DEBUG_AD_LOG);
        tap(R.id.tv_version, 1);
        assertTrue(CommonData.DEBUG_AD_LOG);

        // one window for all views; the top bar clears it
        File junk = new File(about.getCacheDir(), "junk");
        assertTrue(junk.createNewFile());
        tap(R.id.top, 1);
        assertFalse(junk.exists());
        assertTrue(junk.createNewFile());
        // Two more quick taps on the top bar do not clear the cache again, so the file made after
        // the first clear survives.
        tap(R.id.top, 2);
        assertTrue(junk.exists());
        // a third quick tap on the name: AB dialog
        tap(R.id.tv_app_name, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // slow taps: nothing
        pause();
        // Reset by hand so the slow taps start from off; each pause is 1.1 s, longer than the
        // one-second window, so neither group reaches three taps together.
        CommonData.DEBUG_AD_LOG = false;
        tap(R.id.tv_version, 1);
        pause();
        tap(R.id.tv_version, 2);
        assertFalse(CommonData.DEBUG_AD_LOG);
    }

    private void submitAbGroup(String input) throws InterruptedException {
        // Three quick taps on the app name open the dialog, whose et_nickname field takes the
        // group.
        tap(R.id.tv_app_name, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_nickname)).setText(input);
        dialog.findViewById(R.id.tv_ok).performClick();
        // Waits until the OK click has dismissed the dialog before the file and toast are checked.
        await(() -> !dialog.isShowing());
    }

    @Test
    public void abDialogWritesTypedGroupAndEmptyInputDeletesIt() throws Exception {
        // The group file is .test.cfg inside a dot-folder named after the package, at the root of
        // external storage that setUp marked mounted.
        File cfg = new File(Environment.getExternalStorageDirectory(), "." + about.getPackageName() + "/.test.cfg");
        submitAbGroup(" B ");
        // The typed group is stored trimmed, so " B " becomes B.
        assertEquals("B", new String(Files.readAllBytes(cfg.toPath()), "UTF-8"));
        assertEquals("已更新AB测试分组数据，请清除数据后查看", ShadowToast.getTextOfLatestToast());
        submitAbGroup("  ");
        // Input of only spaces trims to empty, and empty input deletes the file instead of writing
        // it.
        assertFalse(cfg.exists());
        assertEquals("已清空AB测试分组数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsVersionAndBundledQqGroupAndOpensPrivacyPage() {
        // The version label is the version name after a V and a space.
        assertEquals("V 1.0.0", text(R.id.tv_version));
        assertEquals(about.getString(R.string.qq_group), text(R.id.qq_group_num));
        about.findViewById(R.id.tv_privacy).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The privacy page gets its URL in the click_url extra and its origin in the from extra.
        assertEquals(CommonData.PRIVACY_25_URL, page.getStringExtra("click_url"));
        assertEquals("privacy", page.getStringExtra("from"));
    }

    @Test
    public void longPressOnGradeLineLeavesDumpFile() throws Exception {
        View grade = about.findViewById(R.id.textView_grade);
        // The grade line is made visible first; performLongClick returns true only when a listener
        // consumed the press.
        grade.setVisibility(View.VISIBLE);
        assertTrue(grade.performLongClick());
        assertEquals(about.getString(R.string.app_data_dumping), ShadowToast.getTextOfLatestToast());
        // in the app's own files, not in shared storage
        File dir = new File(about.getFilesDir(), "DualaidDump");
        // The export finishes after the long press returns, and its completion toast replaces the
        // dumping one.
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("数据已导出"));
        File[] dumps = dir.listFiles();
        // Exactly one file in the folder, and its absolute path ends the completion toast.
        assertEquals(1, dumps.length);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(dumps[0].getAbsolutePath()));
    }
}
