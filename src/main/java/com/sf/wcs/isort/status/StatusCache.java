/*
 * Holds the single shared CarLockedCache as a static constant.
 */
package com.sf.wcs.isort.status;

public class StatusCache {
    public static final CarLockedCache carStatusCache = new CarLockedCache();
}
