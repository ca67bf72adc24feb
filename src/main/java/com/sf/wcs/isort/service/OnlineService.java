/*
 * Reports the device's online state and sends heartbeats to the remote device service. Both
 * methods make an asynchronous POST and add deviceNo only when the device number is non-empty.
 * Both do nothing while the disable flag is set.
 */
package com.sf.wcs.isort.service;

import com.alibaba.fastjson.JSONObject;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.DeviceUtils;
import com.sf.wcs.isort.annotation.Service;
import com.sf.wcs.isort.util.DefaultCallback;
import com.sf.wcs.isort.util.HttpClientPostUtils;
import com.sf.wcs.isort.util.HttpMessageEntity.HttpEntity;
import com.sf.wcs.isort.util.HttpRequestUrl;

import org.apache.commons.lang3.StringUtils;

@Service
public class OnlineService {

    /**
     * While true, both online and heart return without sending anything.
     */
    private boolean disable = true;

    //上报设备在线状态
    public void online(boolean isOnline) {
        if (disable) return;
        HttpEntity<JSONObject> httpEntity = new HttpEntity<>();

        JSONObject reqJson = new JSONObject();
        // If the device number is empty, the key is omitted rather than sent blank.
        if (!StringUtils.isEmpty(DeviceUtils.getDeviceNo())) {
            reqJson.put("deviceNo", DeviceUtils.getDeviceNo());
        }
        reqJson.put("isOnLine", isOnline);
        httpEntity.setContent(reqJson);
        // Exceptions thrown while starting the request are logged and not propagated to the
        // caller.
        try {
            HttpClientPostUtils.asyncPost(HttpRequestUrl.DEVICE_ONLINE, httpEntity, new DefaultCallback());
        } catch (Exception e) {
            LogFactory.otherLogger.error(e.getMessage());
        }
    }

    //心跳
    public void heart() {
        if (disable) return;
        try {
            HttpEntity<JSONObject> httpEntity = new HttpEntity<>();
            JSONObject reqJson = new JSONObject();
            // Without a device number, the heartbeat body is an empty JSON object.
            if (!StringUtils.isEmpty(DeviceUtils.getDeviceNo())) {
                reqJson.put("deviceNo", DeviceUtils.getDeviceNo());
            }
            httpEntity.setContent(reqJson);
            HttpClientPostUtils.asyncPost(HttpRequestUrl.DEVICE_HEART, httpEntity, new DefaultCallback());
        } catch (Exception e) {
            LogFactory.otherLogger.error(e.getMessage());
        }
    }


}
