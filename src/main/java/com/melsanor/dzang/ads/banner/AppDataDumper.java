/*
 * Writes a text snapshot of parts of the app's data directory into a new timestamped file under
 * the app's private files directory, and returns that file's path. getInstance keeps one shared
 * instance bound to the application context, or to the given context when it has none. dumpAppData
 * writes an indented tree of one data subdirectory through the recursive appendFileTree, then a
 * flat listing of a config directory through listFileNames. listFileNames calls readFileAsString
 * to include the contents of any entry whose name contains "app_list". I/O errors are logged and
 * never stop the path from being returned.
 */
package com.melsanor.dzang.ads.banner;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppDataDumper {
    private static AppDataDumper instance;
    private Context appContext;

    /**
     * Synchronized, so concurrent first calls still create only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized AppDataDumper getInstance(Context context) {
        if (instance == null) {
            Context cx = context.getApplicationContext();
            if (cx == null) {
                cx = context;
            }
            instance = new AppDataDumper(cx);
        }
        return instance;
    }

    private AppDataDumper(Context context) {
        this.appContext = context;
    }




    /**
     * Only depths 0 to 2 are printed, but the walk recurses into every level below them. Depth 0
     * prints the bare name; depth d in 1..2 prints d spaces, "├", the name and " - d". For
     * example, a file two levels down prints as "  ├name - 2".
     */
    public void appendFileTree(StringBuilder sb, File file, int deep) {
        // A missing path adds nothing, and its children are not visited.
        if (!file.exists()) return;
        if (0 == deep)
            sb.append(file.getName() + "\n");
        else if (deep <= 2) {
            StringBuilder blank = new StringBuilder();
            for (int i = 0; i < deep; i++) {
                blank.append(" ");
            }
            sb.append(blank.toString() + "├" + file.getName() + " - " + deep + "\n");
        }
        if (file.isDirectory()) {
            // listFiles returns null for unreadable directories, so those contribute only their
            // own line.
            File[] files = file.listFiles();
            if (null != files) {
                for (File f : files) {
                    appendFileTree(sb, f, deep + 1);
                }
            }
        }
    }

    public String dumpAppData() {
        // The name has one-second resolution, so two dumps in the same second target the same
        // file, and FileOutputStream truncates it.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        // The dump lists private data, so it stays in the app's own files, out of shared storage.
        String path = appContext.getFilesDir().getAbsolutePath() + "/DualaidDump";
        File dumpPathFile = new File(path);
        if (!dumpPathFile.exists()) {
            dumpPathFile.mkdirs();
        }
        String dataPath = path + "/dump_" + timestamp;
        File dataFile = new File(dataPath);
        // If createNewFile fails, the error is only logged and the writer below still tries to
        // open the path.
        if (!dataFile.exists()) {
            try {

                dataFile.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
                Log.e("DumpDataRepository", "DumpDataRepository/dumpAppData:" + e.toString());
            }
        }


        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dataFile)))) {

            String host_path = appContext.getApplicationInfo().dataDir + "/.dygameres.apps/game_res/3rd/config/";
            String sdk_path = appContext.getApplicationInfo().dataDir + File.separator + "ssdj7dkil" + File.separator;
            File sdkRoot = new File(sdk_path);
            // Each section is written only when its directory exists, so the dump file can be
            // empty.
            if (sdkRoot.exists()) {
                StringBuilder sb = new StringBuilder();
                appendFileTree(sb, sdkRoot, 0);
                sb.append("\n");
                bw.write(sb.toString());
            }

            File hostRoot = new File(host_path);
            if (hostRoot.exists())
                bw.write(listFileNames(hostRoot));

            bw.flush();
            bw.close();

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("DumpDataRepository", "DumpDataRepository/dumpAppData:" + e.toString());
        }

        // The path is returned even when creating or writing the file failed.
        return dataPath;
    }

    /**
     * Lists only the direct children, one name per line with a blank line after each entry, in
     * whatever order listFiles returns.
     */
    private String listFileNames(File file) {
        StringBuilder sb = new StringBuilder();

        File[] files = file.listFiles();
        if (null == files)
            return sb.toString();

        for (File f : files) {
            if (null == f) continue;

            sb.append(f.getName() + "\n");
            if (f.getName().contains("app_list"))
                sb.append(readFileAsString(f) + "\n");
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * readLine strips line terminators, so lines are joined with no separator: the content "a\nb"
     * becomes "ab". On an error, the text read so far is returned, which is "" if reading never
     * started.
     */
    private String readFileAsString(File file) {
        String result = "";
        try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                result += line;
            }
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DumpDataRepository", "DumpDataRepository/getXmlString:" + e.toString());
        }
        return result;
    }
}
