/*
 * Declares the public ad SDK contract: start-up, state queries, showing modal ads and registering
 * event delegates, with the error codes and modal ad types as nested enums.
 */
package com.norvinex.adUnitJAR.sdk;

import android.app.Activity;
import android.content.Context;

import com.norvinex.adUnitJAR.exceptions.AFAdAlreadyDisplayedException;

/**
 * The ad SDK, as AFSDKFactory.getAFAdSDK() hands it out. Call initialize once, from the UI thread,
 * before anything else.
 */
public interface AFAdSDK {

	/**
	 * Error codes carried by onModalAdFailedToDisplay, for example AFSDKErrorCodeAdvertisingNoAd
	 * when no ad of the requested type passes its checks.
	 */
	public static enum AFAdSDKError {
		AFSDKErrorCodeUnknown,
		AFSDKErrorCodeLibraryNotInitialized,
		AFSDKErrorCodeMediationAdPlacementIdNotValid,
		AFSDKErrorCodeMediationNoAds,
		AFSDKErrorCodeMediationRequestFailed,
		AFSDKErrorCodeMediationCustomClassNotConformToInterface,
		AFSDKErrorCodeMediationCustomClassNotFound,
		AFSDKErrorCodeAdvertisingNoAd,
		AFSDKErrorCodeInternalError
	}

	/**
	 * Each modal type maps to one ad format in DefaultAFAdSDK; AFAdSDKModalTypeSushi maps to
	 * ad_format 9.
	 */
	public static enum AFAdSDKModalType {
		AFAdSDKModalTypeSushi
	}

	/**
	 * Starts the SDK: loads its saved state and fetches the ads. The delegates are told of each step.
	 */
	public void initialize(Context context, String apiKey);

	public boolean isInitialized();

	public boolean areAdsLoaded();

	public boolean isModalAdDisplayingNow();

	/**
	 * In DefaultAFAdSDK this is true only while an ad of that type passes every display check, so
	 * the answer can change as caps fill or images finish.
	 */
	public boolean isAModalAdOfTypeAvailable(AFAdSDKModalType type);

	/**
	 * Shows an available modal ad of that type over the activity; with none, the delegates get
	 * onModalAdFailedToDisplay.
	 */
	public void requestModalAd(AFAdSDKModalType type, Activity activity) throws AFAdAlreadyDisplayedException;

	public AFAdSDKEventsDelegate getEventsDelegate();

	public void setEventsDelegate(AFAdSDKEventsDelegate delegate);

	/** The listed delegates are told every event too. */
	public void addEventsDelegate(AFAdSDKEventsDelegate delegate);
}
