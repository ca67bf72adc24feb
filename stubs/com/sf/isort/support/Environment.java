// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings that depend on the environment, read from /env.properties on the classpath.
 * env 0 = test ("sit", the default), 1 = production ("prd").
 */
public class Environment {
    private static final Environment INSTANCE = new Environment();

    private final Properties props = new Properties();
    private volatile int env = 0;

    private Environment() {
        try (InputStream in = Environment.class.getResourceAsStream("/env.properties")) {
            if (in != null) {
                props.load(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Environment getInstance() {
        return INSTANCE;
    }

    public int getEnv() {
        return env;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    /** "sit" or "prd". */
    public String getEnvName() {
        return env == 1 ? "prd" : "sit";
    }

    /** Reads "<env>.<key>", falling back to "<key>"; null when neither exists. */
    public String get(String key) {
        String value = props.getProperty(getEnvName() + "." + key);
        return value != null ? value : props.getProperty(key);
    }

    public String getPushAppID() {
        return get("push.appid");
    }

    public String getPushHost() {
        return get("push.host");
    }
}
