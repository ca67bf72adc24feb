/*
 * Connects the application to a TCP push service and acts on the messages it delivers. initPush
 * builds the SDK configuration from the environment's push app id and hosts and registers this
 * singleton as the listener, so the SDK's callbacks arrive at the overrides below. Alias messages
 * are parsed as JSON, and an op of uploadLog starts a log upload covering the given number of
 * days; tag messages and bind responses are only logged.
 */
package com.sf.wcs.isort.push;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.support.Environment;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.log.impl.LogService;
import com.sf.isort.support.utils.DeviceUtils;
import com.sf.network.SfInitConfig;
import com.sf.network.SfSdkManager;
import com.sf.network.tcp.TcpListenerAdapter;
import com.sf.network.tcp.TcpManager;
import com.sf.network.tcp.entity.PushMessage;
import com.sf.network.tcp.entity.PushResponse;
import com.sf.wcs.isort.common.Constant;

/**
 * tcp推送
 */
public class PushManager extends TcpListenerAdapter {


    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static PushManager pushManager;


    /**
     * Private so that instances come only from getInstance.
     */
    private PushManager() {


    }

    /**
     * Checks the field before taking the class lock and again inside it, so a thread that waited
     * on the lock does not create a second instance.
     */
    public static PushManager getInstance() {
        if (pushManager == null) {
            synchronized (PushManager.class) {
                if (pushManager == null) {
                    pushManager = new PushManager();
                }
            }
        }
        return pushManager;
    }

    public void initPush() {
        LogFactory.otherLogger.info("初始化推送服务");
        SfInitConfig config = new SfInitConfig.Builder()
                .builderAppid(Environment.getInstance().getPushAppID())
                .builderHosts(Environment.getInstance().getPushHost())
                .builderListener(this)
                .build();

        // The SDK is initialised with this configuration before the alias is bound and the
        // connection started.
        SfSdkManager.getInstance().init(config);
        // The device number is the alias, so messages pushed to this device arrive in
        // onAliasPushRecv.
        TcpManager.getInstance().pushBindAlias(DeviceUtils.getDeviceNo());
        TcpManager.getInstance().pushStart();
    }

    @Override
    protected void onTagsPushRecv(PushMessage pushMessage) {
        String content = pushMessage.getContent();
        LogFactory.otherLogger.info("收到标签消息为 content = " + content);
    }


    @Override
    protected void onAliasPushRecv(PushMessage pushMessage) {
        String content = pushMessage.getContent();
        LogFactory.otherLogger.info("收到别名消息为 content = " + content + " ;messageId=" + pushMessage.getMessageId());
        try {
            JSONObject pushJson = JSON.parseObject(content);
            if (pushJson != null) {
                String op = pushJson.getString("op");
                if ("uploadLog".equals(op)) {
                    // fastjson's getIntValue yields 0 when day is absent; for content
                    // {"op":"uploadLog","day":3} the upload is called with day 3.
                    int day = pushJson.getIntValue("day");
                    LogService logService = new LogService();
                    logService.upload(Constant.LOG_FILE_DIRECTORY, day, Constant.UPLOAD_CATEGORY);
                }

            }
        } catch (Exception e) {
            // Parse and upload failures are logged here and not passed on to the SDK.
            LogFactory.otherLogger.error("推送解析异常", e);
        }
    }

    @Override
    public void onBindAliasResponse(PushResponse pushResponse) {
        LogFactory.otherLogger.info("收到绑定别名消息: " + pushResponse.toString());
    }

}
