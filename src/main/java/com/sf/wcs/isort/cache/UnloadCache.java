/*
 * Local cache keyed by Integer whose values are Result holders, each holding a car number, a
 * waybill number and a last-result flag with plain getters and setters.
 */
package com.sf.wcs.isort.cache;

import com.sf.isort.support.cache.LocalCache;

public class UnloadCache extends LocalCache<Integer, UnloadCache.Result>{

	public static class Result {
		private int carNo;
		private String waybillNo;
		private boolean lastResult;

		public int getCarNo() {
			return carNo;
		}

		public void setCarNo(int carNo) {
			this.carNo = carNo;
		}

		public String getWaybillNo() {
			return waybillNo;
		}

		public void setWaybillNo(String waybillNo) {
			this.waybillNo = waybillNo;
		}

		public boolean isLastResult() {
			return lastResult;
		}

		public void setLastResult(boolean lastResult) {
			this.lastResult = lastResult;
		}
	}
}
