// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.support.Environment;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.DeviceUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the upgrade server (setting "upgrade.url") for the latest application package.
 */
public class Upgrade {
    private Upgrade() {
    }

    /**
     * The server's answer (plgVersion, pluginUrl, upgradeContent, pluginHash), or null when the
     * server has nothing, cannot be reached or answers something else than a JSON object.
     */
    public static JSONObject getUpgradeInfo() {
        String url = Environment.getInstance().get("upgrade.url");
        JSONObject req = new JSONObject();
        req.put("deviceNo", DeviceUtils.getDeviceNo());
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json; charset=utf-8");
        try {
            JSONObject info = JSON.parseObject(HttpUtils.post(url, headers, req.toJSONString().getBytes(StandardCharsets.UTF_8)));
            return info == null || info.isEmpty() ? null : info;
        } catch (Exception e) {
            LogFactory.otherLogger.error("升级检测失败: " + url + " " + e);
            return null;
        }
    }
}
