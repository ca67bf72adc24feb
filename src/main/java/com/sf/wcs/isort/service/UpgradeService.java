/*
 * Reports the running application version to a remote endpoint and records the outcome in a
 * one-line JSON file under the upgrade directory. initFile creates the directory and, when the
 * file is missing, sends the current version. uploadUpgradeInfo reads the file and sends again
 * when the stored versionCode differs from the running one or the last upload failed. sendAppInfo
 * posts asynchronously, and its callback overwrites the file with the version, upgrade time and
 * success flag. While disable is true, both sending paths return before any request is made.
 */
package com.sf.wcs.isort.service;

import com.alibaba.fastjson.JSONObject;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.DeviceUtils;
import com.sf.wcs.isort.annotation.Service;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.util.DefaultCallback;
import com.sf.wcs.isort.util.HttpClientPostUtils;
import com.sf.wcs.isort.util.HttpMessageEntity.HttpEntity;
import com.sf.wcs.isort.util.HttpRequestUrl;
import com.sf.wcs.isort.version.SortVersion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

@Service
public class UpgradeService {
    /***
     * true 禁用上传升级
     * false 启用上传升级
     */
    private boolean disable = true;

    /**
     * The record file read by uploadUpgradeInfo and rewritten by the upload callback; toFilePath
     * is only its parent directory.
     */
    String path = Constant.UPGRADE_PATH.concat(File.separator).concat(Constant.DATA_CONFIG_FILE);
    String toFilePath = Constant.UPGRADE_PATH.concat(File.separator);

    /**
     * Shared by every timestamp put into the upload payload and the stored record.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public void uploadUpgradeInfo() {
        if (disable) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            try (FileReader fr = new FileReader(file);
                    BufferedReader br = new BufferedReader(fr)) {

                // Only the first line is parsed, which matches writeFile storing the whole record
                // on one line; a file with no first line ends in the catch below.
                JSONObject versionOld = JSONObject.parseObject(br.readLine());
                int versionCodeOld = versionOld.getIntValue("versionCode");
                int versionCodeNew = SortVersion.getVersionCode();

                JSONObject jsonNew = getUploadJsonObj();
                // Same version: resend only when the stored upload failed, and keep the stored
                // upgrade_time rather than the retry time. A different version is treated as a
                // fresh upgrade stamped with the current time.
                if (versionCodeOld == versionCodeNew) {
                    if (!versionOld.getBoolean("upLoadResult")) {
                        jsonNew.put("upgrade_time", versionOld.getString("upgrade_time"));
                        sendAppInfo(jsonNew, file);
                    }
                } else {
                    jsonNew.put("upgrade_time", format.format(new Date()));
                    sendAppInfo(jsonNew, file);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogFactory.otherLogger.error("uploadUpgradeInfo Method error: " + e);
            }
        }
    }


    public void initFile() {
        File myPath = new File(toFilePath);
        if (!myPath.exists()) {
            myPath.mkdir();
        }

        File file = new File(path);
        if (!file.exists()) {
            JSONObject uploadJsonObj = getUploadJsonObj();
            uploadJsonObj.put("upgrade_time", format.format(new Date()));
            sendAppInfo(uploadJsonObj, file);
        }
    }


    private void sendAppInfo(JSONObject versionJson, File file) {
        if (disable) {
            return;
        }
        // The callback runs after this method returns and rewrites the file on both outcomes, with
        // upLoadResult recording which one occurred, so the next uploadUpgradeInfo knows whether
        // to retry.
        HttpEntity<JSONObject> httpEntity = new HttpEntity<>();
        httpEntity.setContent(versionJson);
        HttpClientPostUtils.asyncPost(HttpRequestUrl.UPLOAD_UPGRADE_MSG,
                httpEntity, new DefaultCallback() {
                    @Override
                    public void onResult(Call call, JSONObject result, boolean isSuccess) {
                        super.onResult(call, result, isSuccess);
                        if (isSuccess) {
                            UpgradeService.this.writeFile(file, UpgradeService.this.getWriteJsonObj(true, versionJson.getString("upgrade_time")));
                            LogFactory.otherLogger.info(String.format("上传版本%s(%s)成功", versionJson.getIntValue("versionCode"),
                                    versionJson.getString("versionName")));
                        } else {
                            UpgradeService.this.writeFile(file, UpgradeService.this.getWriteJsonObj(false, versionJson.getString("upgrade_time")));
                            LogFactory.otherLogger.error(String.format("上传版本%s(%s)失败", versionJson.getIntValue("versionCode"),
                                    versionJson.getString("versionName")));
                        }
                    }
                });
    }

    /**
     * Payload sent to the server: device number, a fixed sorter_type of 4, version code and name,
     * and update_time as the current time; callers add upgrade_time themselves.
     */
    private JSONObject getUploadJsonObj() {
        JSONObject jsonNew = new JSONObject();
        jsonNew.put("deviceNo", DeviceUtils.getDeviceNo());
        jsonNew.put("sorter_type", 4);
        jsonNew.put("versionCode", SortVersion.getVersionCode());
        jsonNew.put("versionName", SortVersion.getVersionName());
        jsonNew.put("update_time", format.format(new Date()));
        return jsonNew;
    }

    /**
     * The stored record always takes the running versionCode, so the next uploadUpgradeInfo
     * compares against the version that was just sent.
     */
    private JSONObject getWriteJsonObj(boolean uploadResult, String upgrade_time) {
        JSONObject jsonNew = new JSONObject();
        jsonNew.put("versionCode", SortVersion.getVersionCode());
        jsonNew.put("upgrade_time", upgrade_time);
        jsonNew.put("upLoadResult", uploadResult);
        return jsonNew;
    }

    /**
     * FileWriter without append overwrites the file, so it only ever holds the latest record;
     * write errors are printed and not rethrown.
     */
    private void writeFile(File file, JSONObject jsonObject) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            bw.write(jsonObject.toJSONString() + "\n");
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
