// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.log.impl;

import com.sf.isort.support.Environment;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.net.HttpUtils;
import com.sf.isort.support.utils.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Uploads one day's log folder (logDir/yyyy-MM-dd/) as a zip to the log server (setting
 * "log.url").
 */
public class LogService {

    /**
     * @param day days back: 0 today, 1 yesterday, ...
     * @throws IOException with the reason: no day chosen, no log for that day, server unreachable
     *                     or refusing
     */
    public void upload(String logDir, int day, String category) throws IOException {
        if (day < 0) {
            throw new IOException("未选择日期");
        }
        String date = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - day * 24L * 3600 * 1000);
        File folder = new File(logDir, date);
        send(folder, category, date + ".zip", "没有" + date + "的日志");
    }

    /**
     * Zips every file under folder (paths relative to it) and posts it with category, device number
     * and file name as query parameters.
     */
    static void send(File folder, String category, String name, String noLogReason) throws IOException {
        List<Path> files = Collections.emptyList();
        if (folder.isDirectory()) {
            try (Stream<Path> walk = Files.walk(folder.toPath())) {
                files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            }
        }
        if (files.isEmpty()) {
            throw new IOException(noLogReason);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(folder.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        String url = Environment.getInstance().get("log.url")
                + "?category=" + encode(category)
                + "&deviceNo=" + encode(DeviceUtils.getDeviceNo())
                + "&name=" + encode(name);
        try {
            HttpUtils.post(url, Collections.singletonMap("Content-type", "application/zip"), bytes.toByteArray());
        } catch (IOException e) {
            throw new IOException("日志服务器上传失败: " + e.getMessage(), e);
        }
        LogFactory.otherLogger.info("日志上传完成: " + folder + " -> " + name);
    }

    private static String encode(String value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }
}
