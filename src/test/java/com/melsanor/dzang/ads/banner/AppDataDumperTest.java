package com.melsanor.dzang.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppDataDumperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileTreePrintsDepthsUpToTwoAndWalksDeeper() throws Exception {
        File root = tmp.newFolder("root");
        File deep = new File(root, "a/b/c/d");
        assertTrue(deep.mkdirs());
        assertTrue(new File(deep, "e.txt").createNewFile());
        AppDataDumper dumper = AppDataDumper.getInstance(RuntimeEnvironment.getApplication());

        StringBuilder sb = new StringBuilder();
        dumper.appendFileTree(sb, root, 0);
        assertEquals("root\n ├a - 1\n  ├b - 2\n", sb.toString());

        // the depth given is where printing starts: from 1 only one level below is printed
        sb.setLength(0);
        dumper.appendFileTree(sb, new File(root, "a"), 1);
        assertEquals(" ├a - 1\n  ├b - 2\n", sb.toString());

        // a missing file adds nothing
        sb.setLength(0);
        dumper.appendFileTree(sb, new File(root, "missing"), 0);
        assertEquals("", sb.toString());
    }
}
