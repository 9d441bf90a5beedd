/*
 * Enumerates the missed-opportunity kinds, each bound to a fixed integer code that value()
 * returns. Codes run from 0 to 14 in declaration order with no gaps, so value() currently equals
 * ordinal() for every constant.
 */
package com.norvinex.adUnitJAR.sdkimpl;

public enum AFAdSDKMissedOpportunity {
	AFAdSDKMissedOpportunityNone(0), // no missed opportunity
	AFAdSDKMissedOpportunityAssetBeingDownloaded(1),
	AFAdSDKMissedOpportunityDeviceNotCompatible(2),
	AFAdSDKMissedOpportunityFormatNotCompatible(3),
	AFAdSDKMissedOpportunityDateExpired(4),
	AFAdSDKMissedOpportunityContextNotForFormat(5),
	AFAdSDKMissedOpportunityFilterAppWasInstalled(6),
	AFAdSDKMissedOpportunityFilterAppWasNotInstalled(7),
	AFAdSDKMissedOpportunityCappingViewsAppidSliding(8),
	AFAdSDKMissedOpportunityCappingViewsAppidGlobal(9),
	AFAdSDKMissedOpportunityCappingViewsCampaignidGlobal(10),
	AFAdSDKMissedOpportunityCappingViewsFormatGlobal(11),
	AFAdSDKMissedOpportunityCappingClicksAppidSliding(12),
	AFAdSDKMissedOpportunityFilterPredicateError(13),
	AFAdSDKMissedOpportunityFilterNetworkStatus(14);
	
	
	/**********************************************************************
	 * Properties
	 **********************************************************************/
	private int value;
	
	/**********************************************************************
	 * Constructor
	 **********************************************************************/
	AFAdSDKMissedOpportunity(int value) {
		// The code is assigned only here, so value() stays stable per constant. Callers that
		// persist or send the number should use value(), because ordinal() would shift if
		// constants were reordered.
		this.value = value;
	}
	
	/**********************************************************************
	 * Value
	 **********************************************************************/
	public int value() { return value; }
}
