// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.net;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP POST helpers on one shared OkHttp client. The headers map may be null; a Content-type in it
 * is sent as given.
 */
public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private HttpUtils() {
    }

    /**
     * Posts the body and returns the response text. Throws IOException when the server cannot be
     * reached or answers with a non-2xx code.
     */
    public static String post(String url, Map<String, String> headers, byte[] body) throws IOException {
        try (Response response = CLIENT.newCall(request(url, headers, RequestBody.create(body, null))).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body().string();
        }
    }

    /**
     * Enqueues the post; the result or the failure reaches only the callback.
     */
    public static void asyncPost(String url, Map<String, String> headers, byte[] body, Callback callback) {
        CLIENT.newCall(request(url, headers, RequestBody.create(body, null))).enqueue(callback);
    }

    /**
     * Posts the parameters form-encoded and returns the open response body; the caller reads and
     * so closes it.
     */
    public static ResponseBody postRaw(String url, Map<String, String> headers, Map<String, String> formParams) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (formParams != null) {
            formParams.forEach((k, v) -> form.add(k, v == null ? "" : v));
        }
        Response response = CLIENT.newCall(request(url, headers, form.build())).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + url);
        }
        return response.body();
    }

    private static Request request(String url, Map<String, String> headers, RequestBody body) {
        Request.Builder builder = new Request.Builder().url(url).post(body);
        if (headers != null) {
            headers.forEach(builder::header);
        }
        return builder.build();
    }
}
