/*
 * Logs HTTP call failures and parses a successful body as JSON. Subclasses override onResult,
 * which receives the parsed object and a success flag.
 */
package com.sf.wcs.isort.util;

import com.alibaba.fastjson.JSONObject;
import com.sf.isort.support.log.LogFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DefaultCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        LogFactory.otherLogger.error(call.request().url().url().toString(), e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        JSONObject result = JSONObject.parseObject(response.body().string());
        // A body that parses to null is only logged, and onResult is not called.
        if (result == null) {
            LogFactory.otherLogger.error(call.request().url().url().toString().concat(" result is empty"));
        } else {
            int code = result.getIntValue("status");
            // Only status 1000 counts as success; any other value, or a missing one read as 0,
            // gives false.
            onResult(call, result, code == 1000 ? true : false);
        }
    }

    /**
     * This does nothing by default; it is a hook for subclasses.
     */
    public void onResult(Call call,JSONObject result, boolean isSuccess) {

    }
}
