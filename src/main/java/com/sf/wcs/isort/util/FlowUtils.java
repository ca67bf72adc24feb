/*
 * Converts a map of sort-port number to box list into a string and back. Keys are written in
 * hexadecimal, each entry as key=[boxes], and entries are separated by ';'. For example,
 * {32773=[121, 22]} becomes "8005=[121, 22];", and restoreFlowMap turns that string back into the
 * same map.
 */
package com.sf.wcs.isort.util;

import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class FlowUtils {
    /**
     * 合并后格式：8005=[121, 22, 21, 34];8006=[121, 22, 11, 12];
     */
    public static String mergeFlowMap(Map<Integer, List<Integer>> flowMap) {
        // Null or empty input gives "", which restoreFlowMap turns back into an empty map.
        if (null == flowMap || flowMap.size() == 0) return "";

        StringBuffer buffer = new StringBuffer();
        for (Map.Entry<Integer, List<Integer>> entry : flowMap.entrySet()) {
            int key = entry.getKey();
            List<Integer> list = entry.getValue();
            // Keys with null or empty lists are dropped, so they do not survive a round trip.
            if (null == list || list.size() == 0) continue;

            //分拣口需要是十六进制形式
            buffer.append(Integer.toHexString(key).toUpperCase())
                    .append("=")
                    .append(Arrays.toString(list.toArray()))
                    .append(";");
        }

        return buffer.toString();
    }

    /**
     * 转换后格式 {32773=[121, 22, 21, 34], 32774=[121, 22, 11, 12]}
     */
    public static Map<Integer, List<Integer>> restoreFlowMap(String flow) {
        Map<Integer, List<Integer>> flowMap = new HashMap<>();
        if (!StringUtils.isEmpty(flow)) {
            flow = flow.trim();
            // String.split drops the trailing empty segment left by the final ';'.
            String[] seagments = flow.split(";");
            for (int i = 0; i < seagments.length; i++) {
                String seagment = seagments[i];

                String[] map = seagment.split("=");
                // Segments that do not split into exactly one key and one value are skipped
                // without logging.
                if (map.length != 2) continue;//格式表述错误
                //解析分拣号 ,十六进制转为整数
                int key = 0;
                try {
                    // The key is read as hexadecimal, so "8005" becomes 32773. A non-hex key is
                    // logged and the whole segment is skipped.
                    key = Integer.parseInt(map[0], 16);
                } catch (NumberFormatException e) {
                    LogFactory.otherLogger.error("map[0] parse error:" + map[0]);
                    continue;
                }

                String values = map[1];
                // The brackets are removed so only the comma list is left, for example "121, 22".
                values = values.replace("[", "");
                values = values.replace("]", "");
                //解析格口序列
                List<Integer> boxList = getFlowList(values);
                // A key whose boxes all fail to parse is left out of the map.
                if (boxList.size() > 0) {
                    flowMap.put(key, boxList);
                }
            }
        }
        return flowMap;
    }


    @NotNull
    public static List<Integer> getFlowList(String values) {
        String[] box = values.split(",");
        List<Integer> boxList = new ArrayList<>();
        for (int i = 0; i < box.length; i++) {
            try {
                // Trimming handles the spaces that Arrays.toString puts after each comma. Each
                // unparsable value is logged and skipped, and the rest are kept.
                int value = Integer.parseInt(box[i].trim());
                boxList.add(value);
            } catch (NumberFormatException e) {
                LogFactory.otherLogger.error("boxs parse error " + values);
            }
        }
        return boxList;
    }


}
