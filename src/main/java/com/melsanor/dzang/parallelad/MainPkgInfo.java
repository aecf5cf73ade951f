/*
 * Reports the bitness of the process running this code, using Process.is64Bit.
 */
package com.melsanor.dzang.parallelad;

import android.os.Process;

/** Facts about the main package's process. */
public class MainPkgInfo {

    /** "64" when the main package runs as a 64-bit process, else "32". */
    public static String getMainPkgABI() {
        return Process.is64Bit() ? "64" : "32";
    }
}
