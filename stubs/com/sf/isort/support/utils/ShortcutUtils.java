// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.utils;

import java.io.File;
import java.io.IOException;

/**
 * Desktop shortcut to a program in the working directory. Only on Windows, and only when the
 * program file exists; elsewhere it does nothing.
 */
public class ShortcutUtils {

    public static void createDesktop(String name, String exeName) throws IOException {
        File exe = new File(exeName).getAbsoluteFile();
        if (!System.getProperty("os.name", "").toLowerCase().startsWith("windows") || !exe.isFile()) {
            return;
        }
        File link = new File(System.getProperty("user.home"), "Desktop" + File.separator + name + ".lnk");
        if (link.exists()) {
            return;
        }
        String script = String.format("$s=(New-Object -ComObject WScript.Shell).CreateShortcut('%s');"
                        + "$s.TargetPath='%s';$s.WorkingDirectory='%s';$s.Save()",
                quote(link.getPath()), quote(exe.getPath()), quote(exe.getParent()));
        Process process = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive", "-Command", script)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
        try {
            int code = process.waitFor();
            if (code != 0) {
                throw new IOException("powershell exit code " + code);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
    }

    /** Escapes a value for a single-quoted PowerShell string. */
    private static String quote(String s) {
        return s.replace("'", "''");
    }
}
