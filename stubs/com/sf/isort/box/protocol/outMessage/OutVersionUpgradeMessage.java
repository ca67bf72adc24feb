// Stand-in for the maker's library (com.sf.isort.box): written from this project's calls.
package com.sf.isort.box.protocol.outMessage;

import com.sf.isort.box.protocol.OutBoxMessage;

/**
 * One package of a firmware upgrade; pkgNo 0xFFFF ends it.
 */
public class OutVersionUpgradeMessage extends OutBoxMessage {
    private final int version;
    private final int pkgNo;
    private final byte[] data;

    public OutVersionUpgradeMessage(int version, int pkgNo, byte[] data) {
        this.version = version;
        this.pkgNo = pkgNo;
        this.data = data;
    }
}
