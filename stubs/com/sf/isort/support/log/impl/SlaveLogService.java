// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.log.impl;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Uploads the lower-controller logs collected in one folder (all files in it) to the log server.
 */
public class SlaveLogService {

    /**
     * @throws IOException with the reason: folder missing or empty, server unreachable or refusing
     */
    public void upload(String dir, String category) throws IOException {
        String name = "slave_" + new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(System.currentTimeMillis()) + ".zip";
        LogService.send(new File(dir), category, name, "没有下位机日志: " + dir);
    }
}
