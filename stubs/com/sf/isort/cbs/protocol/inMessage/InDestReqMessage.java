// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

import java.nio.charset.StandardCharsets;

/**
 * 格口请求: a package scanned on a car asks for its box. Sizes in mm, weight in g.
 */
public class InDestReqMessage extends InPLCMessage {
    private int scanNo;
    private long pkgSn;
    private int carNo;
    /** The scanned code; "NOREAD…" or "EEEEEEEEEEEE" when the scan failed. */
    private String barcode = "";
    private int length;
    private int width;
    private int height;
    private long weight;
    /** 超边: out of gauge. */
    private boolean outside;

    @Override
    public boolean needRedirect() {
        return true;
    }

    public int getScanNo() {
        return scanNo;
    }

    public long getPkgSn() {
        return pkgSn;
    }

    public int getCarNo() {
        return carNo;
    }

    public String getBarcode() {
        return barcode;
    }

    public byte[] getQrCodeByte() {
        return barcode.getBytes(StandardCharsets.UTF_8);
    }

    public int getPkg_length() {
        return length;
    }

    public int getPkg_width() {
        return width;
    }

    public int getPkg_height() {
        return height;
    }

    public long getPkg_weight() {
        return weight;
    }

    public boolean isOutside() {
        return outside;
    }
}
