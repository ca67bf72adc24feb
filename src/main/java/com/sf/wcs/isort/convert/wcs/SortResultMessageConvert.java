/*
 * Turns a carriage's sort-result report into an unload message for WMS, or returns null when
 * nothing should be sent. It reads the carriage's Sort from BSCache and its LoopWaybill from the
 * shared scan map, then reduces the raw result bit flags to one code. A per-carriage UnloadCache
 * entry then suppresses repeats: a message goes out when a waybill's first report on the carriage
 * is a success, or when its success state changes between reports. A sent message also stamps the
 * Sort and stores it as completed.
 */
package com.sf.wcs.isort.convert.wcs;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.flow.LoopNode;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.isort.cbs.protocol.inMessage.InSortResultMessage;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.outMessage.OutUnloadMessage;
import com.sf.wcs.isort.cache.UnloadCache;
import com.sf.wcs.isort.common.Configuration;

import java.util.List;

/**
 * 发送给WMS的分拣结果消息转换类
 *
 */
public class SortResultMessageConvert implements MessageConvert<InSortResultMessage, OutUnloadMessage> {

    @Override
    public OutUnloadMessage convert(InSortResultMessage sortResultMessage) {

        int result = sortResultMessage.getResult();
        int expBoxNo = sortResultMessage.getExpBoxNo();
        int actBoxNo = sortResultMessage.getActBoxNo();
        long carSeq = sortResultMessage.getPkgSn();
        int carNo = sortResultMessage.getCarNo();
        String wayBillNo = sortResultMessage.getWayBillNo();
        List<Integer> allFlowBoxes = Configuration.getInstance().getAllFlowBoxes();
        Sort sort = BSCache.findSortByCarNo(carNo);
        Integer boxNoOriginal = null;
        if (sort != null) {
            boxNoOriginal = sort.getBoxNoOriginal();
        }

        LoopWaybill loopWaybill = LoopWaybill.getLoopsScanMap().get(carNo);
        // Without a LoopWaybill there is no node or read state to decide with, so the report is
        // logged and dropped.
        if (loopWaybill == null) {
            LogFactory.sortLogger.error(String.format("小车%s上没件", carNo));
            return null;
        }
        LoopNode curNode = loopWaybill.getCurrentNode();

        int convertResult;
        // Checks run in order and the first match wins. Example: result 0x8002 has bits 0x8000 and
        // 0x0002 set and yields 8, not 1.
        if (boxNoOriginal != null && boxNoOriginal > 0xFF00) {
            //原始目的格口超出范围
            convertResult = 0xF0;
        } else if (result == 0) {
            convertResult = 0;
            // For a flow box, every branch of a zero result gives 0xF0 except an excelled waybill,
            // which gives 7.
            if (allFlowBoxes.contains(expBoxNo)) {
                //流利格口分到0，必须为无码，或者为读码失败后异区件
                if ((curNode != null && curNode.getBarcode().equals("EEEEEEEEEEEE")) || loopWaybill.isNoRead()) {
                    convertResult = 0xF0;
                } else if (loopWaybill.isExcelled()) {
                    //流利线异区件
                    convertResult = 7;
                } else {
                    //到流利口0
                    convertResult = 0xF0;
                }
            }
        } else if ((result & 0x8000) == 0x8000) {
            convertResult = 8;
        } else if ((result & 0x0002) == 0x0002) {
            //小车未响应
            convertResult = 1;
        } else if ((result & 0x0100) == 0x0100) {
            //出发点延时
            convertResult = 5;
        } else if ((result & 0x2000) == 0x2000 || (result & 0x4000) == 0x4000) {
            //快取或骑停
            convertResult = 2;
        } else if ((result & 0x0400) == 0x0400 || (result & 0x0200) == 0x0200) {
            //出发点未到位
            convertResult = 3;
        } else if ((result & 0x1000) == 0x1000) {
            //低电量
            if (allFlowBoxes.contains(expBoxNo)) {
                //流利格口分到低电量，统一转为0xF0
                convertResult = 0xF0;
            } else {
                convertResult = 6;
            }

        } else {
            //其他错误也按走叉处理
            convertResult = 6;
        }

        UnloadCache unloadCache = (UnloadCache) CacheManager.INST.getCacheIfNoExist(UnloadCache.class);

        UnloadCache.Result cacheResult = unloadCache.get(carNo);

        boolean isResult = false;
        // isResult decides both the scan-map removal and whether the cache logic below suppresses
        // the message.
        if (checkResult(convertResult)) {
            isResult = true;
        }

        // 读码失败的件分拣生效后，需要移除该小车的缓存
        if (isResult && loopWaybill.isNoRead()) {
            // The removal happens before the duplicate check, so it takes effect even when null is
            // returned for a repeat.
            LoopWaybill.getLoopsScanMap().remove(carNo);
        }

        if (cacheResult != null) {
            // For the same waybill, a repeated state returns null. A changed state is recorded and
            // sent, so a success followed by a failure still produces a message.
            if (wayBillNo.equalsIgnoreCase(cacheResult.getWaybillNo())) {
                if (isResult == cacheResult.isLastResult()) {
                    //同一份单卸集没有发生变化不需要重发
                    return null;
                } else {
                    cacheResult.setLastResult(isResult);
                }
            } else {
                //判定同一件包裹是否发生了变化
                cacheResult.setLastResult(isResult);
                // A new waybill on the same carriage replaces the entry, but only a success is
                // sent.
                cacheResult.setWaybillNo(wayBillNo);
                if (!isResult) {
                    //异常情况后续队列中还有该件数据
                    return null;
                }
            }

        } else {
            //创建该件的缓存信息
            cacheResult = new UnloadCache.Result();
            cacheResult.setWaybillNo(wayBillNo);
            cacheResult.setLastResult(isResult);
            cacheResult.setCarNo(carNo);
            unloadCache.put(carNo, cacheResult);
            if (!isResult) {
                //异常情况后续卸集中还有该件数据
                return null;
            }
        }

        //更新已完成的分拣信息
        Sort destSort = BSCache.findSortByCarNo(carNo);

        if (destSort != null) {
            destSort.setUnloadDate(System.currentTimeMillis());
            destSort.setActBoxNo(actBoxNo);
            destSort.setSortResult(result);
            BSCache.putCompletedSort(destSort);
        }
        // An open door gives 2 in the message.
        boolean doorClosed = BSCache.findDoorStatusByBoxNo(actBoxNo);
        // loopCnt stays 0 when the waybill has no current node.
        int loopCnt = 0;
        if (curNode != null) {
            loopCnt = curNode.getLoopCount();
        }

        // The message carries the reduced code, while the raw result went into the Sort.
        return new OutUnloadMessage(carSeq, actBoxNo, wayBillNo, convertResult, doorClosed ? 1 : 2, loopCnt, carNo);
    }


    /**
     * Codes 0, 1, 0xF0 and 7 count as results. Codes 2, 3, 5, 6 and 8 do not.
     */
    private boolean checkResult(int convertResult) {
        return convertResult == 0 || convertResult == 1 || convertResult == 0xF0 || convertResult == 7;
    }

}
