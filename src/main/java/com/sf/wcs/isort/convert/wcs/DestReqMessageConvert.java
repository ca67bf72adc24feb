/*
 * Converts a destination request into an outbound request for WMS. As a side effect, it records a
 * Sort for the parcel in a shared local cache keyed by the outbound message's serial number. The
 * scan data is copied both into the Sort, with a scan timestamp, and into the outbound message, so
 * the Sort can later be looked up by that serial.
 */
package com.sf.wcs.isort.convert.wcs;

import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.protocol.inMessage.InDestReqMessage;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.LocalCache;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.outMessage.OutDestReqExMessage;
import com.sf.wcs.isort.cache.key.CacheKey;

/**
 * 发送给WMS的格口申请消息转换类
 *
 */
public class DestReqMessageConvert implements MessageConvert<InDestReqMessage, OutDestReqExMessage> {

    @Override
    public OutDestReqExMessage convert(InDestReqMessage inDestReqMessage) {

        // 获取扫描流水
        int scanNo = inDestReqMessage.getScanNo();

        // 获取WCS包裹id
        long pkgSn = inDestReqMessage.getPkgSn();

        // 获取WCS小车编号
        int carNo = inDestReqMessage.getCarNo();

        // message对象转换
        byte[] qrCodeByte = inDestReqMessage.getQrCodeByte();
        int pkg_height = inDestReqMessage.getPkg_height();
        int pkg_width = inDestReqMessage.getPkg_width();
        int pkg_length = inDestReqMessage.getPkg_length();
        long pkg_weight = inDestReqMessage.getPkg_weight();
        boolean outside = inDestReqMessage.isOutside();

        Sort sort = new Sort();

        sort.setScanNo(scanNo);
        sort.setPkgSn(pkgSn);
        sort.setCarNo(carNo);
        sort.setScanDate(System.currentTimeMillis());
        // new String decodes the bytes with the platform default charset, while the outbound
        // message receives the raw bytes.
        sort.setScanBarCode(new String(qrCodeByte));
        sort.setHeight(pkg_height);
        sort.setWidth(pkg_width);
        sort.setLength(pkg_length);
        sort.setWeight(pkg_weight);
        sort.setOutside(outside);
        // The dimensions go in as length, width, height, while they were read height first.
        OutDestReqExMessage outMessage = new OutDestReqExMessage(qrCodeByte, scanNo, 1, pkgSn, carNo, pkg_length, pkg_width, pkg_height, pkg_weight);
        // The cast assumes the cache under this key holds Long-to-Sort entries. The serial is read
        // after construction, so the key is the one the outgoing message carries.
        LocalCache<Long, Sort> cache = (LocalCache<Long, Sort>) CacheManager.INST.getCache(CacheKey.KEY_SORT_WMS_CACHE);
        cache.put(outMessage.getSn(), sort);
        return outMessage;
    }
}
