/*
 * Checks AppDataDumper.appendFileTree on a five-level directory under the Robolectric cache: the
 * output stops after depth 2, and a path that does not exist adds nothing to the builder.
 */
package com.melsanor.dzang.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppDataDumperTest {

    @Test
    public void fileTreePrintsDepthsUpToTwo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getCacheDir(), "root");
        File deep = new File(root, "a/b/c/d");
        assertTrue(deep.mkdirs());
        assertTrue(new File(deep, "e.txt").createNewFile());
        AppDataDumper dumper = AppDataDumper.getInstance(app);

        StringBuilder sb = new StringBuilder();
        dumper.appendFileTree(sb, root, 0);
        // Each child line has one leading space per depth and ends with " - depth". Directories c
        // and d and the file e.txt lie deeper than 2, so they never appear.
        assertEquals("root\n ├a - 1\n  ├b - 2\n", sb.toString());

        // The builder is emptied so that the second call's output is checked on its own.
        sb.setLength(0);
        dumper.appendFileTree(sb, new File(root, "missing"), 0);
        assertEquals("", sb.toString());
    }
}
