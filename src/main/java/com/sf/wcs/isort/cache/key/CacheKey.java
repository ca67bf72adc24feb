/*
 * Holds the string keys under which shared caches are registered.
 */
package com.sf.wcs.isort.cache.key;

public class CacheKey {
	/**
	 * 分拣机sortNo与运单wms的映射
	 */
	public static final String KEY_SORT_WMS_CACHE = "sort_wms_cache";

	/**
	 * 线路映射
	 */
	public static final String KEY_Line_Map_CACHE = "line_map_cache";

}
