/*
 * Hex colour codes, one per box state, shared as constants so every view paints a state the same
 * way.
 */
package com.sf.wcs.isort.util;

/** jsf格口颜色源库
 */
public class ColorRepo {
    /**
     * 正常
     */
    public static final String NORMAL ="#31DB23";
    public static final String LOCKED  ="#FFA500";
    public static final String FAULT  ="#FFFF00";
    /**
     * 急停
     */
    public static final String ESTOP  ="#FF0000";
    /**
     * 停用
     */
    public static final String STOP  ="#E8E8E8";


}
