/*
 * Reads build metadata from the sortversion.properties classpath resource, reopening and parsing
 * it on each call, with a fixed fallback for each absent key; the protocol version is a constant.
 */
package com.sf.wcs.isort.version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SortVersion {

    public static int getVersionCode(){
        try (InputStream fis = SortVersion.class.getResourceAsStream("/sortversion.properties")){
            Properties prop = new Properties();
            prop.load(fis);
            String code = prop.getProperty("Build-VersionCode", "1");
            // A missing key parses the default "1" to 1; a non-numeric value makes parseInt throw,
            // which the broad catch also turns into 1.
            return Integer.parseInt(code);
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    public static String getVersionName(){
        try (InputStream fis = SortVersion.class.getResourceAsStream("/sortversion.properties")){
            Properties prop = new Properties();
            prop.load(fis);
            // An absent key yields "1.0.0", while a read failure yields an empty string.
            return prop.getProperty("Build-Version", "1.0.0");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getBuildTime(){
        try (InputStream fis = SortVersion.class.getResourceAsStream("/sortversion.properties")){
            Properties prop = new Properties();
            prop.load(fis);
            return prop.getProperty("Build-Time", "1906101815");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getProtoVersion(){
        // Hard-coded, not read from the properties resource.
        return "2.9";
    }
}
