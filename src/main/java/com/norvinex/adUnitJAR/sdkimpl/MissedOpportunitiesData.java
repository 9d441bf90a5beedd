package com.norvinex.adUnitJAR.sdkimpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serializable holder for missed-opportunity tracking. The fields are public and are read and
 * written directly by callers.
 */
class MissedOpportunitiesData implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<TrackedEvent> mPendingMissedOpportunities = new ArrayList<TrackedEvent>(); // Missed opportunities to be sent.
	public List<TrackedEvent> mSendingMissedOpportunities = new ArrayList<TrackedEvent>(); // Missed opportunities being sent.
	public boolean mGlobalMissedOpportunity;              // Global missed opportunity flag
	public HashMap<String, AFAdSDKMissedOpportunity> mLastTypeForCampaign = new HashMap<String, AFAdSDKMissedOpportunity>(); // Last missed opportunity type for a campaign
	public long mReenableTime;                            // Re-enable time
	/**
	 * Restores lists and maps that came back null after deserialization. The boolean and
	 * mReenableTime need no fixing, since they default to false and 0.
	 */
	public void check() {
		if (mPendingMissedOpportunities == null) {
			mPendingMissedOpportunities = new ArrayList<TrackedEvent>();
		}
		if (mSendingMissedOpportunities == null) {
			mSendingMissedOpportunities = new ArrayList<TrackedEvent>();
		}
		if (mLastTypeForCampaign == null) {
			mLastTypeForCampaign = new HashMap<String, AFAdSDKMissedOpportunity>();
		}
	}

}
