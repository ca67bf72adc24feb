// Stand-in for the maker's library (com.sf.isort.box): written from this project's calls.
package com.sf.isort.box.protocol.inMessage;

import com.sf.isort.box.protocol.InBoxMessage;

/**
 * A box's answer to an upgrade package; needDownloadPkg is the next package it wants, 0xFFFF when done.
 */
public class InVersionUpgradeMessage extends InBoxMessage {
    private int runningVer;
    private int downloadVer;
    private int needDownloadPkg;

    public int getRunningVer() {
        return runningVer;
    }

    public int getDownloadVer() {
        return downloadVer;
    }

    public int getNeedDownloadPkg() {
        return needDownloadPkg;
    }
}
