// Stand-in for the maker's library (com.sf.network push SDK): written from this project's calls.
package com.sf.network;

import com.sf.network.tcp.TcpListenerAdapter;

/**
 * Push SDK settings: app id, push hosts ("host:port", several separated by commas) and the
 * listener that receives the pushes.
 */
public class SfInitConfig {
    private final String appid;
    private final String hosts;
    private final TcpListenerAdapter listener;

    private SfInitConfig(Builder builder) {
        this.appid = builder.appid;
        this.hosts = builder.hosts;
        this.listener = builder.listener;
    }

    public String getAppid() {
        return appid;
    }

    public String getHosts() {
        return hosts;
    }

    public TcpListenerAdapter getListener() {
        return listener;
    }

    public static class Builder {
        private String appid;
        private String hosts;
        private TcpListenerAdapter listener;

        public Builder builderAppid(String appid) {
            this.appid = appid;
            return this;
        }

        public Builder builderHosts(String hosts) {
            this.hosts = hosts;
            return this;
        }

        public Builder builderListener(TcpListenerAdapter listener) {
            this.listener = listener;
            return this;
        }

        public SfInitConfig build() {
            return new SfInitConfig(this);
        }
    }
}
