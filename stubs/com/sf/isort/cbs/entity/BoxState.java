// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.entity;

/**
 * Lock flags of one box; the box is locked while any of them is set.
 */
public class BoxState {
    /** Locked, or its label printed, as the box reports. */
    private volatile boolean boxLocked;
    /** Its box group is full. */
    private volatile boolean groupLocked;
    /** The box is full. */
    private volatile boolean fullLocked;
    /** Locked by the WCS or the PLC. */
    private volatile boolean wcsLocked;

    public BoxState() {
    }

    public boolean isLocked() {
        return boxLocked || groupLocked || fullLocked || wcsLocked;
    }

    public void setBoxLocked(boolean boxLocked) {
        this.boxLocked = boxLocked;
    }

    public void setGroupLocked(boolean groupLocked) {
        this.groupLocked = groupLocked;
    }

    public void setFullLocked(boolean fullLocked) {
        this.fullLocked = fullLocked;
    }

    public void setWcsLocked(boolean wcsLocked) {
        this.wcsLocked = wcsLocked;
    }
}
