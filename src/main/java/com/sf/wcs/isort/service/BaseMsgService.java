/*
 * Claims a line id for this device on a server and uploads a description of the sorter and its
 * line. checkOccupid asks the server whether the line id is free; on success it stores the line id
 * and manufacturer in the shared line-map cache and calls sendInfoToScadaCore, otherwise
 * checkOnline asks whether the device holding the line is online and either continues the same way
 * or shows a warning dialog. sendInfoToScadaCore reads line id, manufacturer and web_version from
 * that cache, gathers network, version, map, fault-code and box-layout data, and posts it. Each
 * method returns at once while disable is set, and two public flags let each request go out once.
 */
package com.sf.wcs.isort.service;

import com.alibaba.fastjson.JSONObject;
import com.sf.isort.cbs.common.FaultCodeRepo;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.ICache;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.DeviceUtils;
import com.sf.wcs.isort.annotation.Service;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.control.BaseControl;
import com.sf.wcs.isort.util.DefaultCallback;
import com.sf.wcs.isort.util.HttpClientPostUtils;
import com.sf.wcs.isort.util.HttpMessageEntity.HttpEntity;
import com.sf.wcs.isort.util.HttpRequestUrl;
import com.sf.wcs.isort.util.IpUtil;
import com.sf.wcs.isort.util.XUIUtil;
import com.sf.wcs.isort.version.SortVersion;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import okhttp3.Call;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@Service
public class BaseMsgService {
    /**
     * Checked first by every method; while it is true nothing is sent.
     */
    private boolean disable = true;

    /**
     * Cleared before the uniqueness request is sent, so later calls skip it; this class never sets
     * it back to true.
     */
    public boolean checkUniquess = true;

    /**
     * Cleared before the upload is posted, so a failed upload is not repeated by this class.
     */
    public boolean upLoadMessage = true;

    /**
     * Holds lineId, manufacturer and web_version; the upload needs all three to be non-empty.
     */
    public ICache lineMapCache = CacheManager.INST.getCache(CacheKey.KEY_Line_Map_CACHE);
    /**
     * Formats updateTime as year-month-day hours:minutes:seconds in 24-hour time.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 检查占用情况，并发送消息至上层Scada
     *
     * @param lineId
     * @param manufacturer
     * @param control
     */
    public void checkOccupid(String lineId, String manufacturer, BaseControl control) {
        if (disable) {
            return;
        }
        JSONObject reqJson = new JSONObject();
        reqJson.put("deviceNo", DeviceUtils.getDeviceNo());
        reqJson.put("lineId", lineId);
        if (checkUniquess) {
            checkUniquess = false;
            HttpEntity<JSONObject> httpEntity = new HttpEntity<>();
            httpEntity.setContent(reqJson);
            HttpClientPostUtils.asyncPost(HttpRequestUrl.LINEID_CHECKUNIQUESS, httpEntity, new DefaultCallback() {
                @Override
                public void onResult(Call call, @NotNull JSONObject result, boolean isSuccess) {
                    if (isSuccess) {
                        // The line id is free: cache the two values sendInfoToScadaCore reads
                        // before calling it.
                        lineMapCache.put("lineId", lineId);
                        lineMapCache.put("manufacturer", manufacturer);
                        sendInfoToScadaCore();
                    } else {
                        // On failure the same request body goes to the online check, along with
                        // the control whose stage hosts a possible warning.
                        checkOnline(httpEntity, control, lineId, manufacturer);
                    }
                }
            });
        }
    }

    /**
     * 检查llinePC是否在线
     *
     * @param httpEntity
     * @param control
     */
    public void checkOnline(HttpEntity httpEntity, BaseControl control, String lineId, String manufacturer) {
        if (disable) {
            return;
        }
            HttpClientPostUtils.asyncPost(HttpRequestUrl.DEVICE_CHECKEONLINE, httpEntity, new DefaultCallback() {
                @Override
                public void onResult(Call call, @NotNull JSONObject result, boolean isSuccess) {
                    // data false means the device holding the line is offline, so this device
                    // continues exactly as after a successful uniqueness check.
                    if (!result.getBoolean("data")) { // 不在线
                        lineMapCache.put("lineId", lineId);
                        lineMapCache.put("manufacturer", manufacturer);
                        sendInfoToScadaCore();
                    } else {
                        // runLater moves the dialog onto the JavaFX application thread, where
                        // scene nodes must be built and shown.
                        Platform.runLater(() -> {
                            VBox pane = new VBox(8);
                            pane.setStyle("-fx-padding: 12");
                            HBox warmBox = new HBox(12);
                            Label warmLabel = new Label("该线体:" + lineId + "已经被其他设备占用，且该设备未下线，请修改线体ID。");
                            warmBox.getChildren().addAll(new Node[]{warmLabel});
                            pane.getChildren().addAll(new Node[]{warmBox});
                            XUIUtil.showAlert(control.getCurStage(), false, "警告", pane);
                            LogFactory.otherLogger.info("线体ID:" + lineId + ",的操控设备在线");
                        });
                    }
                }
            });
    }

    public void sendInfoToScadaCore() {
        if (disable) {
            return;
        }
        // web_version is never written by this class; until it is in the cache, the method does
        // nothing.
        String lineId = (String) lineMapCache.get("lineId");
        String manufacturer = (String) lineMapCache.get("manufacturer");
        String webVersion = (String) lineMapCache.get("web_version");
        String mapPath = "./mapdata/map.json";
        // All three values must be non-empty and the upload not yet attempted; the flag is cleared
        // first so that a second call cannot post again.
        if (StringUtils.isNotEmpty(lineId) && StringUtils.isNotEmpty(manufacturer) && StringUtils.isNotEmpty(webVersion) && upLoadMessage) {
            upLoadMessage = false;
            List<String> ipList = IpUtil.getLocalIPList();
            //sorterInfo
            String deviceNo = DeviceUtils.getDeviceNo();
            String sf_ip = "";
            String fjj_ip = "";
            if (ipList.iterator().hasNext()) {
                String ip = ipList.iterator().next();
                if (ip.startsWith("10")) {
                    sf_ip = ip;
                } else {
                    fjj_ip = ip;
                }
            }
            String os = System.getProperty("os.name").toLowerCase();
            String sorter_type = "4";
            int versionCode = SortVersion.getVersionCode();
            String versionName = SortVersion.getVersionName();
            String update_time = format.format(new Date());

            // lineInfo
            String map_Version = null;
            File file = new File(mapPath);
            // If the map file is missing or cannot be read, map_Version stays null and mapVersion
            // is put as null.
            if (file.exists()) {
                try {
                    String input = FileUtils.readFileToString(file);
                    JSONObject map_Json = JSONObject.parseObject(input);
                    map_Version = (String) map_Json.get("version");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String fault_version = FaultCodeRepo.getVersion();
            String reflow_box = Configuration.getInstance().getFlowMap();

            // Each scan head with its box order becomes, e.g. for head 1 with boxes [3, 5],
            // Arrays.toString "[3, 5]" stripped to "3, 5", giving " 扫描头:1,end 顺序3, 5,end".
            Map<Integer, Integer[]> map = SortMap.getInstance().getScanBoxMap();
            StringBuilder sb = new StringBuilder();
            for (int scanNo : map.keySet()) {
                sb.append(" 扫描头:" + scanNo + ",end").append(" 顺序").append(StringUtils.strip(Arrays.toString(map.get(scanNo)), "[]")).append(",end");
            }
            String box_layout = sb.toString();


            JSONObject sorterInfo = new JSONObject();
            JSONObject lineInfo = new JSONObject();
            sorterInfo.put("deviceNo", deviceNo);
            sorterInfo.put("lineId", lineId);
            sorterInfo.put("sfIp", sf_ip);
            sorterInfo.put("fjjIp", fjj_ip);
            sorterInfo.put("os", os);
            sorterInfo.put("sorterType", sorter_type);
            sorterInfo.put("versionCode", versionCode);
            sorterInfo.put("versionName", versionName);
            sorterInfo.put("updateTime", update_time);
            lineInfo.put("lineId", lineId);
            lineInfo.put("sorterType", sorter_type);
            lineInfo.put("supplier", manufacturer);
            lineInfo.put("webVersion", webVersion);
            lineInfo.put("mapVersion", map_Version);
            lineInfo.put("faultVersion", fault_version);
            lineInfo.put("reflowBox", reflow_box);
            lineInfo.put("boxLayout", box_layout);
            lineInfo.put("updateTime", update_time);

            // The body nests sorterInfo and lineInfo; both carry the same lineId, sorterType and
            // updateTime.
            JSONObject reqJson = new JSONObject();
            reqJson.put("sorterInfo", sorterInfo);
            reqJson.put("lineInfo", lineInfo);

            HttpEntity<JSONObject> httpEntity = new HttpEntity<>();
            httpEntity.setContent(reqJson);
            HttpClientPostUtils.asyncPost(HttpRequestUrl.UPLOAD_BASE_MSG, httpEntity, new DefaultCallback(){
                @Override
                public void onResult(Call call, JSONObject result, boolean isSuccess) {
                    // Runs the parent callback's handling first, then logs the server's msg for
                    // success or failure.
                    super.onResult(call, result, isSuccess);
                    if (isSuccess) {
                        LogFactory.otherLogger.info("设备号:" + deviceNo + ",线体ID:" + lineId + ",基本信息上传结果为:" + result.getString("msg"));
                    }else {
                        LogFactory.otherLogger.info("设备号:" + deviceNo + ",线体ID:" + lineId + ",基本信息上传失败:" + result.getString("msg"));
                    }
                }
            });

        }
    }

}
