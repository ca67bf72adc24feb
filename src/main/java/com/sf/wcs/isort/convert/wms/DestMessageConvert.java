/*
 * Turns a destination reply for a parcel into a destination command by joining it with the pending
 * sort record cached under the reply's serial number. The chosen box is found by flow-code
 * re-addressing or by StrategyUtils. The record then gets the box, waybill and receive time and is
 * filed by car number in BSCache.
 */
package com.sf.wcs.isort.convert.wms;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.design.StrategyUtils;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.isort.cbs.protocol.outMessage.OutDestCmdMessage;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.cache.LocalCache;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.inMessage.InDestReqMessage;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.common.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DestMessageConvert implements MessageConvert<InDestReqMessage, OutDestCmdMessage> {

	@SuppressWarnings("unchecked")
	@Override
	public OutDestCmdMessage convert(InDestReqMessage inDestReqMessage) {
		LocalCache<Long, Sort> cache = (LocalCache<Long, Sort>) CacheManager.INST.getCache(CacheKey.KEY_SORT_WMS_CACHE);
		// Removed rather than read, so each cached record is used by one reply only; a second
		// reply with the same serial finds nothing.
		Sort sort = cache.remove((long) inDestReqMessage.getRespSn());
		List<Integer> boxNoList = inDestReqMessage.getBoxNoList();
		String waybillNo = inDestReqMessage.getWaybillNo();
		// These defaults go out unchanged when no record is found: box 0, car sequence 0, scan
		// number 1, car 0.
		int boxNo = 0;
		long carSeq = 0l;
		int scanNo = 1;
		int carNo = 0;
		if (sort != null) {
			carSeq = sort.getPkgSn();
			scanNo = sort.getScanNo();
			carNo = sort.getCarNo();
			if (sort.isOutside()) {
				boxNo = Configuration.getInstance().getDestByFlowCode(scanNo, 65519,0);
				sort.setBoxList(new ArrayList<Integer>(Collections.singletonList(boxNo)));
			} else {
				// 单个特殊格口号（大于0xFF00）按流向重新寻址
				if (boxNoList.size() == 1
						&& boxNoList.get(0) > 65280) {
					// For example, a list of [65300] takes this branch, while [12] or [65300, 12]
					// goes to the strategy branch below.
					boxNo = Configuration.getInstance().getDestByFlowCode(scanNo, boxNoList.get(0),boxNoList.get(0));
					sort.setBoxList(new ArrayList<Integer>(Collections.singletonList(boxNo)));
					sort.setBoxNoOriginal(boxNoList.get(0));
					// In this case the record is still filed by car number, but the caller
					// receives null instead of a command.
					if(!LoopWaybill.isSingleMode() && boxNoList.get(0) == 65521){
						sort.setWayBillNo(waybillNo);
						sort.setBoxNo(boxNo);
						sort.setWmsRcvDate(System.currentTimeMillis());
						BSCache.putCarNoSortMap(carNo, sort);
						return null; // 非单包模式下该格口号只记录分拣单，不下发指令
					}
				} else {
					sort.setBoxList(boxNoList);
					// The whole list is kept on the record, and the strategy picks one box from
					// the list and the record.
					boxNo = StrategyUtils.operSeqBoxNoList(boxNoList, sort);
				}
			}
			sort.setWayBillNo(waybillNo);
			sort.setBoxNo(boxNo); // 回设最终格口
			sort.setWmsRcvDate(System.currentTimeMillis());
			BSCache.putCarNoSortMap(carNo, sort);
		}
		return new OutDestCmdMessage(scanNo, carSeq, carNo, boxNo, waybillNo);
	}

}
