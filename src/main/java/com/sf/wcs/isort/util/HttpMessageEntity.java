package com.sf.wcs.isort.util;

import com.alibaba.fastjson.JSON;

/**
 * Holder of the request envelope sent to the SCADA server.
 */
public class HttpMessageEntity {

    private HttpMessageEntity() {
    }

    /**
     * Request body: the business object goes under "content", e.g. {"content":{"deviceNo":"..."}}.
     */
    public static class HttpEntity<T> {
        private T content;

        public T getContent() {
            return content;
        }

        public void setContent(T content) {
            this.content = content;
        }

        /**
         * The whole POST body as JSON text.
         */
        public String toJSONString() {
            return JSON.toJSONString(this);
        }
    }
}
