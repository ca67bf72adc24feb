/*
 * Checks whether the local map, box-layout and fault-table files are older than what a remote
 * version service offers and, if so, downloads and installs the newer ones. checkConfigFileVersion
 * reads map.json once to get its version and line ids, then runs the map, box-layout and
 * fault-table checks in that order. Each check posts an asynchronous request, and its callback
 * either reports a status or calls the matching download method. Each download method fetches the
 * file, renames the existing file to a timestamped backup, writes the new bytes and, for box
 * layout and fault table, reloads them. All public entry points first consult the shared disable
 * flag.
 */
package com.sf.wcs.isort.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.cbs.common.FaultCodeRepo;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.cbs.protocol.inMessage.InStartMessage;
import com.sf.isort.support.log.LogFactory;
import com.sf.wcs.isort.annotation.Service;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.util.DefaultCallback;
import com.sf.wcs.isort.util.HttpClientPostUtils;
import com.sf.wcs.isort.util.HttpMessageEntity.HttpEntity;
import com.sf.wcs.isort.util.HttpRequestUrl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.scene.paint.Color;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;

@Service
public class ConfigService {

    /**
     * While true, every public method returns at once, so no request is sent, no file is written
     * and nothing is reloaded.
     */
    private boolean disable = true;

    /**
     * 检测配置文件版本
     *
     * @param startMessage
     */
    public void checkConfigFileVersion(InStartMessage startMessage) {
        // Nothing after this runs while disabled, including the map.json read.
        if (disable) return;

        //获取系统当前所有map的版本
        Map map = getLineAndMapVersion();

        //检测地图版本
        checkMapVersion(startMessage.getLineNo(), map);

        //检测格口布局版本
        checkBoxLayout(startMessage.getLineNo(), map);

        //检测故障表版本
        checkFaultTableVersion(startMessage.getManufacturer());
    }

    /**
     * Builds a map holding "mapVersion" (when the JSON has a version) and "lineList" (the distinct
     * non-empty lineId values). Returns null if map.json is absent or has neither object array. On
     * a read error it logs and returns whatever was collected, possibly an empty map.
     */
    private Map getLineAndMapVersion() {
        Map<String, Object> resultMap = new HashMap<>();
        StringBuilder data = new StringBuilder();

        // The same file that readJson reads, under Constant.MAPDATA_PATH.
        File file = new File(Constant.MAPDATA_PATH, "map" + ".json");
        if (!file.exists()) {
            return null;
        }
        Set<String> lineIdSet = new HashSet<>();
        try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
             //使用BufferedReader的read方法将该文件内容读入数据流中
             BufferedReader br = new BufferedReader(isr)) {
            String line = null;
            // Lines are joined with no separator, which is harmless for JSON because line breaks
            // are only whitespace there.
            while ((line = br.readLine()) != null) {
                //通过append()方法将一行行数据封装到StringBuilder中
                data.append(line);
            }

            //解析json文件
            JSONObject mapJson = JSON.parseObject(data.toString());
            if (mapJson.containsKey("version")) {
                resultMap.put("mapVersion", mapJson.getString("version"));
            }
            JSONArray lineArray = null;
            // "newObjects" is preferred. "objects" is read only when "newObjects" is absent.
            if (mapJson.containsKey("newObjects")) {
                lineArray = mapJson.getJSONArray("newObjects");
            } else if (mapJson.containsKey("objects")) {
                lineArray = mapJson.getJSONArray("objects");
            } else {
                // A file with neither array gives null, not a map without "lineList".
                return null;
            }
            if (lineArray != null) {
                for (int i = 0; i < lineArray.size(); i++) {
                    JSONObject lineObject = lineArray.getJSONObject(i);
                    // Entries with a missing or empty lineId are skipped, and the set drops
                    // duplicates: lineIds "A", "A", "B" give a two-element list. Order follows the
                    // HashSet and is not file order.
                    if (!StringUtils.isEmpty(lineObject.getString("lineId"))) {
                        lineIdSet.add(lineObject.getString("lineId"));
                    }
                }
                resultMap.put("lineList", new ArrayList<>(lineIdSet));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogFactory.otherLogger.error("FileNotFound", e);
        } catch (IOException e) {
            e.printStackTrace();
            LogFactory.otherLogger.error("IOException", e);
        }
        // Reached on success and after a caught IOException, so callers can get a map with neither
        // key.
        return resultMap;
    }

    /**
     * Sends only the line id. The local version and line list are captured by the callback for its
     * comparison.
     */
    private void checkMapVersion(String lineId, Map map) {
        // Null when the file gave no line list. The callback below treats that as "download
        // needed".
        List<String> lineList = map.containsKey("lineList") ? (ArrayList) map.get("lineList") : null;
        String mapVersion = map.containsKey("mapVersion") ? (String) map.get("mapVersion") : "";
        if (lineList != null && lineList.size() > 1) {
            //如果线体是多线体 那么地图文件无法更新不做检测跳过
        } else {
            JSONObject reqJson = new JSONObject();
            reqJson.put("lineId", lineId);
            HttpEntity httpEntity = new HttpEntity();
            httpEntity.setContent(reqJson);

            // Asynchronous: this method returns before the response arrives, and the result is
            // handled on the callback thread.
            HttpClientPostUtils.asyncPost(HttpRequestUrl.VERSION_CHECKMAPVERSION, httpEntity, new DefaultCallback() {
                @Override
                public void onResult(Call call, JSONObject result, boolean isSuccess) {
                    // The parent callback runs first, before any status decision here.
                    super.onResult(call, result, isSuccess);
                    String tips = "";
                    boolean flag = false;
                    if (!isSuccess) {
                        tips = "请求地图更新失败";
                        LogFactory.otherLogger.info("scada err:" + result.get("msg"));
                    } else if (result.containsKey("data")) {
                        JSONObject data = result.getJSONObject("data");
                        if (data.containsKey("fileVersion") && data.containsKey("fileName") && data.containsKey("fileDownloadPath") && data.containsKey("container")) {
                            // Because && binds tighter than ||, a download starts when any one of
                            // these holds: the remote version ranks higher, there is no line list,
                            // the line list is empty, or its single entry differs from lineId.
                            // Versions compare as text, character by character, so "2.1" ranks
                            // above "2.0".
                            if (data.getString("fileVersion").compareTo(mapVersion) > 0 || lineList == null || lineList.isEmpty() || lineList.size() == 1 && !lineId.equals(lineList.get(0))) {//文件版本比当前版本大需要升级
                                LogFactory.otherLogger.info("start download and update map");
                                downLoadAndUpdateMap(data.getString("fileName"), data.getString("fileDownloadPath"), data.getString("container"));
                                // Returns without reporting here, so the download method's own
                                // status is not overwritten.
                                return;
                            } else {
                                tips = "地图为最新版本";
                                flag = true;
                            }
                        } else {
                            tips = "请求地图更新失败";
                            LogFactory.otherLogger.info("response don't contain 'fileName' or 'fileVersion' or 'fileDownloadPath' or 'container'");
                        }
                    } else {
                        tips = "请求地图更新失败";
                        LogFactory.otherLogger.info("response don't contain 'data'");
                    }
                    // Green only when the map is already current; every failure path shows red.
                    updatePlatform("map", tips, flag ? Color.GREEN : Color.RED);
                }
            });
        }
    }

    /**
     * Runs synchronously on the calling thread, here the callback thread. The red "updating"
     * status stays shown until the final report at the end of the method.
     */
    private void downLoadAndUpdateMap(String fileName, String downloadPath, String container) {
        updatePlatform("map", "地图更新中，请勿关闭软件...", Color.RED);
        String tips = "";
        boolean flag = false;
        List listParam = new ArrayList<>();
        listParam.add(new BasicNameValuePair("fileName", fileName));
        listParam.add(new BasicNameValuePair("filePath", downloadPath));
        listParam.add(new BasicNameValuePair("container", container));
        // Returns the whole file as bytes; null or empty means nothing to install.
        byte[] filebyte = HttpClientPostUtils.postDownLoadFile(HttpRequestUrl.FILE_DOWNLOADCONFIGFILE, listParam);
        if (null == filebyte || filebyte.length == 0) {
            LogFactory.otherLogger.info("mapfile is null");
            tips = "更新地图不存在";
            updatePlatform("map", "更新地图不存在", Color.RED);
        } else {
            //对原文件进行备份，使用system时间作为时间戳
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileBasePath = "mapdata/";
            // The backup name is "backup-", then the current time in yyyyMMddHHmmss, then "-",
            // then the original name, e.g. "backup-<timestamp>-map.json".
            String backupFileName = "backup-" + format.format(new Date()) + "-" + fileName;
            // Relative to the working directory's "mapdata/", not Constant.MAPDATA_PATH.
            File oldFile = new File(fileBasePath + fileName);
            //old file 修改filename 作为备份
            oldFile.renameTo(new File(fileBasePath + backupFileName));
            //写出新文件
            File file = new File(fileBasePath + fileName);
            // The rename has already moved the old file aside, so FileOutputStream creates a fresh
            // file under the original name.
            try (OutputStream outStream = new FileOutputStream(file)) {
                outStream.write(filebyte);
                tips = "地图更新成功";
                flag = true;
                LogFactory.otherLogger.info("mapfile update success!");
                Platform.runLater(() -> {
                });
            } catch (FileNotFoundException e) {
                tips = "地图更新异常";
                LogFactory.otherLogger.error(e.getMessage());
            } catch (IOException e) {
                tips = "地图更新异常";
                LogFactory.otherLogger.error(e.getMessage());
            }
        }
        // tips and flag carry the outcome of whichever branch ran.
        updatePlatform("map", tips, flag ? Color.GREEN : Color.RED);
    }

    /**
     * 读取地图json文件内容
     */
    private String readJson() {
        // Returns the file text with line breaks removed, or "" if map.json does not exist. A read
        // error returns whatever was read before it.
        StringBuilder data = new StringBuilder();

        File file = new File(Constant.MAPDATA_PATH, "map" + ".json");
        if (!file.exists()) {
            return "";
        }
        try (
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
                //使用BufferedReader的read方法将该文件内容读入数据流中
                BufferedReader br = new BufferedReader(isr)) {
            String line = null;
            while ((line = br.readLine()) != null) {
                //通过append()方法将一行行数据封装到StringBuilder中
                data.append(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogFactory.otherLogger.error("FileNotFound", e);
        } catch (IOException e) {
            e.printStackTrace();
            LogFactory.otherLogger.error("IOException", e);
        }

        return data.toString();
    }

    /**
     * 更新格口布局
     */
    public void checkBoxLayout(String lineId, Map map) {
        // Also called from checkConfigFileVersion, which has already checked the flag, but this
        // public entry point checks again for direct callers.
        if (disable) return;
        // A missing key gives an empty list here, unlike checkMapVersion's null.
        List<String> lineList = map.containsKey("lineList") ? (List) map.get("lineList") : new ArrayList<>();
        if (lineList != null && lineList.size() > 1) {
            updatePlatform("box", "多线体格口布局无法更新", Color.RED);
        } else if (!lineId.equals(lineList.get(0))) {
            JSONObject reqJson = new JSONObject();
            reqJson.put("lineId", lineId);
            HttpEntity<JSONObject> httpEntity = new HttpEntity<>();
            httpEntity.setContent(reqJson);
            HttpClientPostUtils.asyncPost(HttpRequestUrl.VERSION_CHECKBOXLAYOUT, httpEntity, new DefaultCallback() {

                @Override
                public void onResult(Call call, JSONObject result, boolean isSuccess) {
                    super.onResult(call, result, isSuccess);
                    String tips = "";
                    boolean flag = false;
                    if (!isSuccess) {
                        tips = "请求格口布局更新失败";
                        LogFactory.otherLogger.info("request err:" + result.get("msg"));
                    } else if (result.containsKey("data")) {
                        JSONObject data = result.getJSONObject("data");
                        // Unlike the map and fault checks, there is no version comparison: any
                        // complete response triggers a download.
                        if (data.containsKey("fileName") && data.containsKey("fileDownloadPath") && data.containsKey("container")) {
                            LogFactory.otherLogger.info("start download and update boxLayout");
                            downLoadAndUpdateBoxLayout(data.getString("fileName"), data.getString("fileDownloadPath"), data.getString("container"));
                            // Returns so the download method's status is the one that stays shown.
                            return;
                        } else {
                            tips = "请求格口布局更新失败";
                            LogFactory.otherLogger.info("response don't contain 'fileName' or 'fileDownloadPath' or 'container'");
                        }
                    } else {
                        tips = "请求格口布局更新失败";
                        LogFactory.otherLogger.info("response don't contain 'data'");
                    }
                    updatePlatform("box", tips, flag ? Color.GREEN : Color.RED);
                }
            });
        } else {
            // The local layout already belongs to this line.
            updatePlatform("box", "格口布局无需更新", Color.GREEN);
        }
    }

    /**
     * Same fetch, backup and write sequence as the map download, followed by a reload of the sort
     * map.
     */
    public void downLoadAndUpdateBoxLayout(String fileName, String downloadPath, String container) {
        if (disable) return;
        updatePlatform("box", "格口布局更新中，请勿关闭软件...", Color.RED);
        String tips = "";
        boolean flag = false;
        List listParam = new ArrayList<>();
        listParam.add(new BasicNameValuePair("fileName", fileName));
        listParam.add(new BasicNameValuePair("filePath", downloadPath));
        listParam.add(new BasicNameValuePair("container", container));
        // Uses the same download endpoint as the map and fault table. The fileName, filePath and
        // container parameters select the file.
        byte[] filebyte = HttpClientPostUtils.postDownLoadFile(HttpRequestUrl.FILE_DOWNLOADCONFIGFILE, listParam);

        if (null == filebyte || filebyte.length == 0) {
            tips = "更新格口布局不存在";
            LogFactory.otherLogger.info("boxLayout is null");
        } else {
            //对原文件进行备份，使用system时间作为时间戳
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileBasePath = "mapdata/";
            String backupFileName = "backup-" + format.format(new Date()) + "-" + fileName;
            // Resolved under "mapdata/", so the backup and the new file sit beside the layout they
            // replace.
            File oldFile = new File(fileBasePath + fileName);
            //old file 修改filename 作为备份
            oldFile.renameTo(new File(fileBasePath + backupFileName));
            //写出新文件
            File file = new File(fileBasePath + fileName);
            try (OutputStream outStream = new FileOutputStream(file)) {
                outStream.write(filebyte);
                tips = "格口布局更新成功";
                flag = true;
                LogFactory.otherLogger.info("mapfile update success!");
                // Inside the try, so the reload runs only after the write succeeds. It reads the
                // newly written file, which requires the write to come first.
                SortMap.getInstance().load(fileBasePath + fileName);
            } catch (FileNotFoundException e) {
                tips = "格口布局更新异常";
                LogFactory.otherLogger.error(e.getMessage());
            } catch (IOException e) {
                tips = "格口布局更新异常";
                LogFactory.otherLogger.error(e.getMessage());
            }
        }
        // Red for a missing download or a write failure, green only after the write and reload
        // both succeeded.
        updatePlatform("box", tips, flag ? Color.GREEN : Color.RED);
    }

    /**
     * 更新故障表
     */
    public void checkFaultTableVersion(String manufacturer) {
        // No request is made and no status is reported while disabled.
        if (disable) return;

        // Without a loaded version there is nothing to compare against, so no request is sent.
        if (StringUtils.isEmpty(FaultCodeRepo.getVersion())) {
            updatePlatform("fault", "故障表版本不存在", Color.RED);
        } else {
            JSONObject reqJson = new JSONObject();
            // The sorter type is sent as a fixed value, and the supplier comes from the start
            // message's manufacturer.
            reqJson.put("sorterType", 4);
            reqJson.put("supplier", manufacturer);
            HttpEntity<JSONObject> httpEntity = new HttpEntity<>();
            httpEntity.setContent(reqJson);
            HttpClientPostUtils.asyncPost(HttpRequestUrl.VERSION_CHECKFAULTTABLEVERSION, httpEntity, new DefaultCallback() {
                @Override
                public void onResult(Call call, JSONObject result, boolean isSuccess) {
                    super.onResult(call, result, isSuccess);
                    String tips = "";
                    boolean flag = false;
                    if (!isSuccess) {
                        tips = "请求故障表更新失败";
                        LogFactory.otherLogger.info("request err:" + result.get("msg"));
                    } else if (result.containsKey("data")) {
                        JSONObject data = result.getJSONObject("data");
                        if (data.containsKey("fileVersion") && data.containsKey("fileName") && data.containsKey("fileDownloadPath") && data.containsKey("container")) {
                            // A text comparison against the loaded fault-table version; only a
                            // strictly higher remote value downloads.
                            if (data.getString("fileVersion").compareTo(FaultCodeRepo.getVersion()) > 0) {
                                LogFactory.otherLogger.info("start download and update faultTable");
                                // Returns so this download's own status report is the final one.
                                downLoadAndUpdateFaultTable(data.getString("fileName"), data.getString("fileDownloadPath"), data.getString("container"));
                                return;
                            } else {
                                tips = "故障表为最新版本";
                                flag = true;
                            }
                        } else {
                            tips = "请求故障表更新失败";
                            LogFactory.otherLogger.info("response don't contain  'fileVersion' or 'container' or 'fileDownloadPath'");
                        }
                    } else {
                        tips = "请求故障表更新失败";
                        LogFactory.otherLogger.info("response don't contain 'data'");
                    }
                    updatePlatform("fault", tips, flag ? Color.GREEN : Color.RED);
                }
            });
        }
    }

    /**
     * Mirrors the box-layout download, but files go under "conf/" and the fault table is reloaded
     * afterwards.
     */
    public void downLoadAndUpdateFaultTable(String fileName, String downloadPath, String container) {
        if (disable) return;
        updatePlatform("fault", "故障表更新中，请勿关闭软件...", Color.RED);
        String tips = "";
        boolean flag = false;
        List listParam = new ArrayList<>();
        listParam.add(new BasicNameValuePair("fileName", fileName));
        listParam.add(new BasicNameValuePair("filePath", downloadPath));
        listParam.add(new BasicNameValuePair("container", container));
        byte[] filebyte = HttpClientPostUtils.postDownLoadFile(HttpRequestUrl.FILE_DOWNLOADCONFIGFILE, listParam);

        if (null == filebyte || filebyte.length == 0) {
            tips = "更新故障表不存在";
            LogFactory.otherLogger.info("faultTable is null");
        } else {
            //对原文件进行备份，使用system时间作为时间戳
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            // The backup and the replacement both live under "conf/".
            String fileBasePath = "conf/";
            String backupFileName = "backup-" + format.format(new Date()) + "-" + fileName;
            File oldFile = new File(fileBasePath + fileName);
            //old file 修改filename 作为备份
            oldFile.renameTo(new File(fileBasePath + backupFileName));
            //写出新文件
            File file = new File(fileBasePath + fileName);
            try (OutputStream outStream = new FileOutputStream(file)) {
                outStream.write(filebyte);
                tips = "故障表更新成功";
                flag = true;
                LogFactory.otherLogger.info("faultTable update success!");
                // Runs after the bytes are written, so the reload picks up the new table.
                FaultCodeRepo.loadFaultTable();//加载故障表
            } catch (FileNotFoundException e) {
                tips = "故障表更新异常";
                LogFactory.otherLogger.error(e.getMessage());
            } catch (IOException e) {
                tips = "故障表更新异常";
                LogFactory.otherLogger.error(e.getMessage());
            }
        }
        updatePlatform("fault", tips, flag ? Color.GREEN : Color.RED);
    }

    /**
     * Receives the category ("map", "box" or "fault"), a status text and a color. Callers pass
     * green for success and red for failure or in-progress.
     */
    private void updatePlatform(String type, String tips, Color color) {
    }
}
