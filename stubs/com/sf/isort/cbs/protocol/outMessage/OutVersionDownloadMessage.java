// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

/**
 * 版本下载: one firmware package for a board (boardType 1 main board, 2 car, 3 box); package 0xFFFF ends.
 */
public class OutVersionDownloadMessage extends OutPLCMessage {
    private final int boardType;
    private final int boxOrCarNo;
    private final int version;
    private final int pkgNo;
    private final byte[] data;

    public OutVersionDownloadMessage(int boardType, int boxOrCarNo, int version, int pkgNo, byte[] data) {
        this.boardType = boardType;
        this.boxOrCarNo = boxOrCarNo;
        this.version = version;
        this.pkgNo = pkgNo;
        this.data = data;
    }
}
