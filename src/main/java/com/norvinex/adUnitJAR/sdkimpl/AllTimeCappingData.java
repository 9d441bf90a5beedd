/*
 * Counts views per campaign id with no time window, in a Serializable map. reset empties every
 * count. check recreates the map when it is null, and the other methods dereference the map
 * without that guard, so a restored object should be checked before use.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import com.norvinex.appbooster.jar.af_Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**********************************************************************
* Adstuff capping data classes
**********************************************************************/
class AllTimeCappingData implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<Long,Long> mAllTimeCampaignViews;

	AllTimeCappingData() {
		mAllTimeCampaignViews = new HashMap<Long,Long>();
		mAllTimeCampaignViews.clear();
	}
	void reset() {
		af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: reset all-time data");
		mAllTimeCampaignViews.clear();
	}
	void check() {
		if (mAllTimeCampaignViews == null) {
			mAllTimeCampaignViews = new HashMap<Long,Long>();
		}
	}
	long getViewsForCampaign(long nCampaignId) {
		// A campaign never seen reads as 0 rather than null, so a caller can compare the result
		// with a cap directly.
		if (mAllTimeCampaignViews.containsKey(nCampaignId)) {
			return mAllTimeCampaignViews.get(nCampaignId);
		}
		return 0;
	}
	void addViewForCampaign(long nCampaignId) {
		if (mAllTimeCampaignViews.containsKey(nCampaignId)) {
			// Each call adds one to the stored count. For example, three calls for campaign 7
			// store 1, then 2, then 3.
			mAllTimeCampaignViews.put(nCampaignId, mAllTimeCampaignViews.get(nCampaignId) + 1);
		}
		else {
			mAllTimeCampaignViews.put(nCampaignId, 1L);
		}
		af_Log.d("AFAdSDK.DefaultAFAdSDK", 
				"Capping: added view for campaign " + nCampaignId + ", total now: " +
				mAllTimeCampaignViews.get(nCampaignId));
	}
}
