// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The fault-code table: a UTF-8 properties file, {@code version=<version>} plus one line
 * {@code <deviceType>-<faultIndex>=<description>} per fault. A table downloaded to
 * conf/faultcode.properties wins over the one shipped in the program.
 */
public class FaultCodeRepo {
    private static final String TABLE_FILE = "conf/faultcode.properties";

    private static volatile Properties table = new Properties();

    static {
        try {
            loadFaultTable();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private FaultCodeRepo() {
    }

    /**
     * (Re)loads the table; without any table file the table stays empty.
     */
    public static void loadFaultTable() throws IOException {
        File file = new File(TABLE_FILE);
        try (InputStream in = file.exists() ? new FileInputStream(file)
                : FaultCodeRepo.class.getResourceAsStream("/faultcode.properties")) {
            Properties loaded = new Properties();
            if (in != null) {
                loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            table = loaded;
        }
    }

    /**
     * The table's version, "" when no table is loaded.
     */
    public static String getVersion() {
        return table.getProperty("version", "");
    }

    /**
     * The description of the fault, or {@code 未知故障 <type>-<index>} when the table lacks it.
     */
    public static String getDesc(int deviceType, int faultIndex) {
        String key = deviceType + "-" + faultIndex;
        return table.getProperty(key, "未知故障 " + key);
    }
}
