/*
 * Keeps the program settings in a single shared Properties object and turns a stored flow-map
 * string into a map from flow code to box numbers. loadProperties has to run first: it records the
 * file path that save later writes to, loads the file or fills and saves defaults, and then builds
 * the flow map. Getters read text and parse numbers, falling back to a default; setters change
 * memory only until save is called. getDestByFlowCode and getNearBoxNo use the flow map, SortMap
 * and box lock status to choose an unlocked destination box.
 */
package com.sf.wcs.isort.common;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.common.BSConfig;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.support.log.LogFactory;
import com.sf.wcs.isort.util.FlowUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 配置文件处理
 *
 */
public class Configuration implements BSConfig{

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static Configuration configuration = null;

	private static final String KEY_PLC_HOST = "plcHost";

	private static final String KEY_PLC_REQ_PORT = "plcReqPort";

	private static final String KEY_PLC_STATE_PORT = "plcStatePort";

	private static final String KEY_WMS_PORT = "wmsPort";

	private static final String KEY_BOX_COUNT = "boxCount";

	private static final String KEY_MCC_HOST = "mccHost";

	private static final String KEY_MCC_PORT = "mccPort";

	private static final String KEY_START_MODE = "startMode";

	private static final String KEY_MQTT_MODE = "mqtt-mode";

	private static final String KEY_SORT_TYPE = "sortType";

	private static final String KEY_MAX_LOOPS = "maxLoops";

	private static final String KEY_MAX_SCAN = "maxScan";

	private static final String KEY_FLOW_MAP = "flowMap";


	/**
	 * Rebuilt from the flowMap property text by parseFlowMap, so it follows the stored string
	 * after loadProperties or setFlowMap.
	 */
	private Map<Integer, List<Integer>> flowMap = new HashMap<>();

    private Properties properties = new Properties();

    /**
     * Set by loadProperties; save writes to this file.
     */
    private String path;
    private Configuration()
	{
	}

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each creating an instance.
     */
    public static Configuration getInstance() {
    	if(configuration == null)
        {
          synchronized(Configuration.class)
          {
            if(configuration == null)
              configuration = new Configuration();
          }
        }
        return configuration;
    }

    public void loadProperties(String path) {
    	this.path = path;
        File configFile = new File(path);
        // A missing file is created with these defaults. The flowMap key is not among them, so the
        // flow map is then parsed from an empty string.
        if (!configFile.exists()) {
			put(KEY_PLC_HOST,"192.168.3.30");
			put(KEY_PLC_REQ_PORT,"2000");
			put(KEY_PLC_STATE_PORT,"2001");
			put(KEY_WMS_PORT,"59000");
			put(KEY_BOX_COUNT,"80");
			put(KEY_SORT_TYPE,"0");
			put(KEY_MAX_LOOPS,"1");
			put(KEY_MAX_SCAN,"1");
			put(KEY_MCC_HOST,"");
			put(KEY_MCC_PORT,"8090");
			put(KEY_START_MODE,"0");
			put(KEY_MQTT_MODE,"close");
        	save();
        }else {
			// On a read error the stack trace is printed and loading goes on; keys that are still
			// absent then read as empty text, and numeric getters return their defaults.
			try (FileInputStream fis = new FileInputStream(configFile)) {
				properties.load(fis);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        parseFlowMap(getFlowMap());
    }

    private String getString(String key) {
        // An absent key comes back as an empty string, not null.
        return properties.getProperty(key, "");
    }

    /**
     * Empty or non-numeric text gives the default. For example, "2001" gives 2001, while "" or
     * "abc" gives defaultValue.
     */
    private int getInt(String key, int defaultValue) {
		String value = getString(key);
		if (value == null || value.isEmpty()) {
			return defaultValue;
        }else {
			try {
				return Integer.parseInt(value);
			}catch (NumberFormatException e) {
				return defaultValue;
			}
		}
    }

    /**
     * Changes only the in-memory properties; call save to write them to the file.
     */
    private void put(String key, String value) {
    	properties.setProperty(key, value);
    }
    public void setPLCHost(String plcHost) {
    	put(KEY_PLC_HOST, plcHost);
	}
    public void setPLCReqPort(String plcReqPort) {
		put(KEY_PLC_REQ_PORT, plcReqPort);
	}

	public void setPLCStatePort(String plcStatePort) {
		put(KEY_PLC_STATE_PORT, plcStatePort);
	}

    public void setWMSPort(String wmsPort) {
		put(KEY_WMS_PORT, wmsPort);
	}

    public void setBoxCount(String boxCount) {
		put(KEY_BOX_COUNT, boxCount);
	}

    public String getPLCHost() {
		return getString(KEY_PLC_HOST);
	}

    public int getPLCReqPort() {
		return getInt(KEY_PLC_REQ_PORT, 2000);
	}

    public int getPLCStatePort() {
		return getInt(KEY_PLC_STATE_PORT, 2001);
	}

	public int getWMSPort(){
		return getInt(KEY_WMS_PORT, 59000);
	}

    public int getBoxCount() {
		return getInt(KEY_BOX_COUNT, 80);
	}

	public int getSortType() {
		return getInt(KEY_SORT_TYPE, 0);
	}

	public void setSortType(int sortType) {
		put(KEY_SORT_TYPE, String.valueOf(sortType));
	}

	public int getMaxLoops() {
		return getInt(KEY_MAX_LOOPS, 1);
	}

	public void setMaxLoops(String maxLoops) {
    	put(KEY_MAX_LOOPS, maxLoops);
	}

	public int getMaxScan() {
		return getInt(KEY_MAX_SCAN, 0);
	}

	public void setMaxScan(String maxScan) {
    	put(KEY_MAX_SCAN, maxScan);
	}

	public String getKeyMqttMode() {
    	return getString(KEY_MQTT_MODE);
	}

	public void setKeyMqttMode(String mode) {
    	put(KEY_MQTT_MODE, mode);
	}

    /**
     * Rewrites the whole file at path with every property and a timestamp comment; a write error
     * is printed only.
     */
    public void save() {
        try (OutputStream os = new FileOutputStream(path)){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            properties.store(os, "update at " + format.format(new Date()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	/**
	 * The flow map is rebuilt from the new text at once, while the text itself reaches the file
	 * only on save.
	 */
	public void setFlowMap(String flow){
		parseFlowMap(flow);
		put(KEY_FLOW_MAP, flow);
	}

	private void parseFlowMap(String flow){
		// Clearing first drops flow codes that are absent from the new text.
		flowMap.clear();
		flowMap.putAll(FlowUtils.restoreFlowMap(flow));
	}

	public String getFlowMap(){
		return getString(KEY_FLOW_MAP);
	}

	/**
	 * Returns null for a flow code with no entry; otherwise it returns the list held in the map,
	 * not a copy.
	 */
	public List<Integer> getBoxListByFlowCode(int flowCode){
    	return flowMap.get(flowCode);
	}

	public List<Integer> getAllFlowBoxes(){
		List<Integer> allFlowBoxes = new ArrayList<>();
		flowMap.values().forEach(boxes -> {
			// Removing before adding keeps one entry for a box that appears in several flows. With
			// lists [3,4] then [4,5], the result goes from [3,4] to [3] to [3,4,5]; the final
			// order follows HashMap iteration.
			allFlowBoxes.removeAll(boxes);
			allFlowBoxes.addAll(boxes);
		});
		return allFlowBoxes;
	}

	public boolean isRedirectFromBox() {
    	// Returns false in every case.
    	return false;
	}

	@Override
	public int getDestByFlowCode(int scanNo, int flowCode, int defaultCode) {
		// 小于 65280 的值直接是格口号，不是流向码
		if(flowCode < 65280){
			return flowCode;
		}
		// Flow codes of 65280 and above are looked up first; a code with no boxes falls back to
		// the boxes listed under 65280, and then to defaultCode. For example, 65281 with no entry
		// while 65280 maps to [10,12] resolves to the nearest unlocked box out of 10 and 12.
		List<Integer> destList = flowMap.get(flowCode);
		if(destList != null && destList.size() > 0){
			return getNearBoxNo(destList, scanNo,defaultCode);
		}
		List<Integer> allFlowList = flowMap.get(65280);
		if(allFlowList != null && allFlowList.size() > 0){
			return getNearBoxNo(allFlowList, scanNo, defaultCode);
		}
		LogFactory.sortLogger.info("回流格口未设置，使用默认格口:" + defaultCode);
		return defaultCode;
	}

	private Integer getNearBoxNo(List<Integer> boxNoList, int scanNo, int defaultCode) {
		// 离扫描仪最近的格口
		Integer[] boxes = SortMap.getInstance().getMapByScanNo(scanNo);
		// Walks the scanner's box order from SortMap and returns the first box that is also a
		// candidate and is not locked; a locked match only moves on to the next candidate.
		for (Integer boxNo : boxes) {
			for (Integer current : boxNoList) {
				if (boxNo.equals(current)) {
					boolean isClose = BSCache.getBoxStatus(current).isLocked();
					if (isClose) {
						continue;
					} else {
						return current;
					}
				}
			}
		}
		// 非同滚道的最近格口
		scanNo = scanNo == 1 ? 2 : 1;
		boxes = SortMap.getInstance().getMapByScanNo(scanNo);

		for (Integer boxNo : boxes) {
			for (Integer current : boxNoList) {
				if (boxNo.equals(current)) {
					boolean isClose = BSCache.getBoxStatus(current).isLocked();
					if (isClose) {
						continue;
					} else {
						return current;
					}
				}
			}
		}
		LogFactory.sortLogger.info(String.format("可用格口%s全部被锁，使用默认格口:%s",
				Arrays.toString(boxNoList.toArray()), defaultCode));
		// Reached when no unlocked candidate appears in either scanner's box list.
		return defaultCode;
	}


	/**
	 * Reverse lookup: returns the key of the first entry, in HashMap iteration order, whose box
	 * list contains dest, or defaultCode when no entry does. If a box belongs to several flows,
	 * which code is returned depends on that order.
	 */
	public int getFlowCodeByDest(int dest, int defaultCode) {
		Iterator<Map.Entry<Integer, List<Integer>>> iter = flowMap.entrySet().iterator();
		int key = defaultCode;
		List<Integer> value = null;
		while (iter.hasNext()) {
			Map.Entry<Integer, List<Integer>> entry = iter.next();
			 value = entry.getValue();
			if (value.contains(dest)) {
				key = entry.getKey();
				break;
			}
		}
		return key;
	}

	public String getMccHost() {
		return getString(KEY_MCC_HOST);
	}

	public void setMccHost(String mccHost) {
		put(KEY_MCC_HOST, mccHost);
	}

	public int getMccPort() {
		return getInt(KEY_MCC_PORT, 0);
	}

	public void setMccPort(String mccPort) {
		put(KEY_MCC_PORT, mccPort);
	}

	public void setStartMode(int startMode) {
		put(KEY_START_MODE, String.valueOf(startMode));
	}
	public int getStartMode() {
		return getInt(KEY_START_MODE, 0);

	}
}
