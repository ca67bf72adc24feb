// Stand-in for the maker's library (com.sf.isort.box): written from this project's calls.
package com.sf.isort.box.protocol.inMessage;

import com.sf.isort.box.protocol.InBoxMessage;

/**
 * Firmware versions of a box; needDownloadPkg is the next package it wants, 0xFFFF when done.
 */
public class InVersionQueryMessage extends InBoxMessage {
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

    @Override
    public String toString() {
        return String.format("运行版本:%d 下载版本:%d 待下载包:%d", runningVer, downloadVer, needDownloadPkg);
    }
}
