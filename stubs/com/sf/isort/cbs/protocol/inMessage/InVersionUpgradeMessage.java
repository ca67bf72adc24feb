// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

/**
 * 版本: a board's versions, the reply to a version query and to each download package.
 * needDownloadPkg is the next package it wants, 0xFFFF when it has all.
 */
public class InVersionUpgradeMessage extends InPLCMessage {
    /** 1 main board, 2 car, 3 box. */
    private int boardType;
    private int boxOrCarNo;
    private int runningVer;
    private int downloadVer;
    private int needDownloadPkg;

    public int getBoxOrCarNo() {
        return boxOrCarNo;
    }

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
        String kind = boardType == 1 ? "主控" : boardType == 2 ? "小车" : "格口";
        return String.format("%s%d 运行版本:%d 下载版本:%d 待下载包:%d", kind, boxOrCarNo, runningVer, downloadVer, needDownloadPkg);
    }
}
