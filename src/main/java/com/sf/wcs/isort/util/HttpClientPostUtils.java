/*
 * Static helpers that post a JSON entity to a URL, synchronously or with a callback, and post form
 * parameters to download raw bytes. Every request is logged first, and the JSON posts send a UTF-8
 * JSON content-type header.
 */
package com.sf.wcs.isort.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.net.HttpUtils;
import com.sf.wcs.isort.util.HttpMessageEntity.HttpEntity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.ResponseBody;

import org.apache.http.message.BasicNameValuePair;

/**
 * 客户端 发送请求
 */
public class HttpClientPostUtils {
    /**
     * The private constructor blocks instantiation, since all members are static.
     */
    private HttpClientPostUtils() {
    }


    public static JSONObject post(String url, HttpEntity httpEntity) {
        return post(url, httpEntity.toJSONString());
    }


    private static JSONObject post(String url, String parameters) {
        LogFactory.otherLogger.info("post url:" + url + "  --> parameters:" + parameters);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json; charset=utf-8");
        try {
            String result = HttpUtils.post(url, headers, parameters.getBytes(StandardCharsets.UTF_8));
            return JSON.parseObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void asyncPost(String url, HttpEntity httpEntity, Callback callback) {
        asyncPost(url, httpEntity.toJSONString(), callback);
    }


    private static void asyncPost(String url, String parameters, Callback callback) {
        LogFactory.otherLogger.info("asyncPost url:" + url + "  --> parameters:" + parameters);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json; charset=utf-8");
        // The response or failure reaches the caller's Callback, for example a DefaultCallback
        // subclass.
        HttpUtils.asyncPost(url, headers, parameters.getBytes(StandardCharsets.UTF_8), callback);
    }

    public static byte[] postDownLoadFile(String url, List<BasicNameValuePair> params) {
        LogFactory.otherLogger.info("download url:" + url + " --> params:" + params.toString());
        Map<String, String> parameters = new HashMap<>();
        // Parameters go into a HashMap, so a repeated name keeps only its last value.
        params.forEach(basicNameValuePair -> {
            parameters.put(basicNameValuePair.getName(), basicNameValuePair.getValue());
        });
        try {
            // No headers are passed, only the form parameters.
            ResponseBody responseBody = HttpUtils.postRaw(url, null, parameters);
            return responseBody.bytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null is returned on an IOException after the stack trace is printed.
        return null;
    }


}
