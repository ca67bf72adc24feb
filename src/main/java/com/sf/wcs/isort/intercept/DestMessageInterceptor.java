/*
 * Decides, per car number, how a PLC destination request is answered, tracking repeated scans of
 * the same car in the static LoopWaybill scan map. On the first scan it records a LoopNode and
 * returns at once. On later scans it picks a chute from configured flow codes, the cached Sort, or
 * the scanner's SortMap, and sends an OutDestCmdMessage on the PLC_REQ session itself.
 */
package com.sf.wcs.isort.intercept;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.common.BSConfigManager;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.flow.LoopNode;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.cbs.protocol.inMessage.InDestReqMessage;
import com.sf.isort.cbs.protocol.outMessage.OutDestCmdMessage;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.support.log.LogFactory;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DestMessageInterceptor implements IInterceptor<InDestReqMessage> {
    /**
     * Returns false in each branch that marks the current node as requested, and when a later
     * normal scan finds no cached Sort; every other path returns true.
     */
    @Override
    public boolean intercept(InDestReqMessage inMessage) {

        String barcode = inMessage.getBarcode();
        int scanNo = inMessage.getScanNo();
        int carNo = inMessage.getCarNo();
        long pkgSn = inMessage.getPkgSn();

        // 拦截
        // 是否环流
        LoopWaybill loopWaybill = LoopWaybill.getLoopsScanMap().get(carNo);

        // 首次扫描
        if (loopWaybill == null) {
            LoopNode curNode = new LoopNode();
            curNode.setBarcode(barcode);
            curNode.setCarNo(carNo);
            curNode.setScanNo(scanNo);
            curNode.setPkgSN(pkgSn);

            loopWaybill = new LoopWaybill(carNo, curNode);
            // Registering the waybill before any return means the next scan of this car number
            // takes the update path below.
            LoopWaybill.getLoopsScanMap().put(carNo, loopWaybill);
            // Clears any sort map cached under this car number, so lookups for the new waybill
            // start empty.
            BSCache.removeSortMapByCarNo(carNo);

            if (inMessage.isOutside()) {
                // 外形剔除
                curNode.setRequested(true);
                return false;
            } else if (loopWaybill.isNoRead()) {
                // 扫描条码为no read
                if (LoopWaybill.isSingleMode()) { // 单扫模式
                    curNode.setRequested(true);
                    return false;
                } else {
                    // In multi-scan mode a first-scan noread returns true without marking the node
                    // requested.
                    return true;
                }
            } else {
                // 正常分拣不环流
                curNode.setRequested(true);
                return false;
            }
        }

        // update records this scan on the existing waybill and returns the node whose scan and
        // loop counts drive the branches below.
        LoopNode currentNode = loopWaybill.update(barcode, scanNo, carNo, pkgSn);

        int scanCount = currentNode.getScanCount();

        // A count of 1 is handled like a first scan: a readable barcode, or a noread that is
        // outside or in single mode, clears the car's sort map, marks the node requested and
        // returns false; other noreads return true.
        if (scanCount == 1) {
            if (currentNode.isNoRead()) {
                if (inMessage.isOutside() || LoopWaybill.isSingleMode()) {
                    BSCache.removeSortMapByCarNo(carNo);
                    currentNode.setRequested(true);
                    return false;
                }
                LogFactory.sortLogger.info(String.format("noread scanNo:%s carNo:%s", scanNo, carNo));
                return true;
            } else {
                BSCache.removeSortMapByCarNo(carNo);
                currentNode.setRequested(true);
                return false;
            }
        }

        // scanCount > 1;
        Sort sort = BSCache.findSortByCarNo(loopWaybill.getCarNo());

        // 0 means no chute has been found yet; each fallback below runs only while boxNo is still
        // 0.
        int boxNo = 0;

        // Over the limit, chutes are tried in order: 65521 (noread only), then 65518, then 65280,
        // each with default 0; e.g. a readable barcode whose 65518 lookup gives 0 ends on the
        // 65280 chute.
        if (currentNode.isExcelled()) {
            // 循位达到超限时

            if (currentNode.isNoRead()) {
                // noread格口
                boxNo = getFlowBox(scanNo, 65521, 0);
            }


            if (boxNo == 0) {
                // 超限格口
                boxNo = getFlowBox(scanNo, 65518, 0);
            }

            if (boxNo == 0) {
                // 兜底格口
                boxNo = getFlowBox(scanNo, 65280, 0);
            }


            if (currentNode.isNoRead()) {
                // 循位达到超限，扫描失败
                sendDestMessage(currentNode, boxNo);

                // The node is marked requested only once; a repeated over-limit noread still sends
                // the destination but falls through to return true.
                if (!currentNode.isRequested()) {
                    BSCache.removeSortMapByCarNo(carNo);
                    currentNode.setRequested(true);
                    return false;
                }
            } else {

                // With a cached Sort, the chosen chute overwrites its boxNo so the command carries
                // the Sort's waybill; without one, the node's barcode is sent.
                if(sort != null) {
                    sort.setBoxNo(boxNo);

                    sendDestMessage(sort);
                } else {
                    sendDestMessage(currentNode, boxNo);
                }
            }

        } else {

            // Outside parcels on later scans go to the chute for flow code 65519 and are sent in
            // the same way as in the over-limit case.
            if (inMessage.isOutside()) {
                boxNo = getFlowBox(scanNo, 65519, 0);

                if(sort != null) {
                    sort.setBoxNo(boxNo);
                    sendDestMessage(sort);
                } else {
                    sendDestMessage(currentNode, boxNo);
                }

            } else if (!currentNode.isNoRead()) {
                // 正常分拣
                if(sort == null) {
                    LogFactory.sortLogger.info(String.format("sort is null, waybill：%s, request WMS", barcode));
                    return false;
                }

                // The Sort's current boxNo serves as both the flow code and the default value.
                boxNo = getFlowBox(scanNo, sort.getBoxNo(), sort.getBoxNo());
                // 原格口不可用或被锁时重新分配格口
                if (boxNo == 0 || BSCache.getBoxStatus(boxNo).isLocked()) {
                    // Falls back to the first unlocked chute from the Sort's box list, searching
                    // this scanner's map first; gives 0 if every chute is locked.
                    boxNo = getNearBoxNo(sort.getBoxList(), scanNo, 0);
                }

                // The chosen chute is written back to the cached Sort before sending.
                sort.setBoxNo(boxNo);

                sendDestMessage(sort);
            } else {
                // Nothing is sent for this noread; the method still returns true.
                LogFactory.sortLogger.info(String.format("1noread scanNo:%s carNo:%s", scanNo, carNo));
            }
        }

        LogFactory.sortLogger.info(String.format("%s scanCount:%s loopCount:%s",barcode, currentNode.getScanCount(), currentNode.getLoopCount()));
        return true;
    }

    /**
     * Every destination command leaves on the PLC_REQ session as an OutDestCmdMessage.
     */
    private void sendDestMessage(int scanNo, long pkgSN, int carNo, int boxNo, String waybill) {
        OutDestCmdMessage outMessage = new OutDestCmdMessage(scanNo, pkgSN, carNo, boxNo, waybill);
        PLCSessionManager.getInstance().sendMessage("PLC_REQ", outMessage);
    }

    private void sendDestMessage(Sort sort) {
        if(sort == null) {
            return;
        }
        String waybill = sort.getWayBillNo();
        // An empty waybill is replaced with a fixed placeholder string, so the command always
        // carries one.
        if(StringUtils.isEmpty(waybill)) {
            waybill = "EEEEEEEEEEEE";
        }
        sendDestMessage(sort.getScanNo(), sort.getPkgSn(), sort.getCarNo(), sort.getBoxNo(), waybill);
    }

    private void sendDestMessage(LoopNode node, int boxNo) {
        if(node == null) {
            return;
        }

        sendDestMessage(node.getScanNo(), node.getPkgSN(), node.getCarNo(), boxNo, node.getBarcode());
    }

    /**
     * Delegates to the shared config's getDestByFlowCode for this scanner.
     */
    private int getFlowBox(int scanNo, int flowCode, int defaultCode) {
        return BSConfigManager.getInstance().getConfig().getDestByFlowCode(scanNo, flowCode, defaultCode);
    }

    /**
     * Walks the scanner's SortMap order and returns the first chute that is also in boxNoList and
     * not locked, so map order rather than list order sets priority; e.g. map [5,3,8] with list
     * [8,3] and 3 locked gives 8.
     */
    private Integer getNearBoxNo(List<Integer> boxNoList, int scanNo, int defaultCode) {
        Integer[] boxes = SortMap.getInstance().getMapByScanNo(scanNo);
        for(Integer boxNo : boxes) {
            for(Integer current : boxNoList) {
                if(boxNo.equals(current)){
                    boolean isClose = BSCache.getBoxStatus(current).isLocked();
                    if(isClose){
                        continue;
                    }
                    return current;
                }
            }
        }

        // Then tries the other scanner: scanNo 1 becomes 2, and any other value becomes 1.
        scanNo = scanNo == 1 ? 2 : 1;
        boxes = SortMap.getInstance().getMapByScanNo(scanNo);
        for(Integer boxNo : boxes) {
            for(Integer current : boxNoList) {
                if(boxNo.equals(current)){
                    boolean isClose = BSCache.getBoxStatus(current).isLocked();
                    if(isClose){
                        continue;
                    }
                    return current;
                }
            }
        }
        // Reached when no listed chute on either scanner's map is unlocked.
        LogFactory.sortLogger.info(String.format("可用格口%s全部被锁，使用默认格口:%s", Arrays.toString(boxNoList.toArray()), defaultCode));
        return defaultCode;
    }
}
