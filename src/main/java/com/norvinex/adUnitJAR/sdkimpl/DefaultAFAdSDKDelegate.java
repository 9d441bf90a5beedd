/*
 * Implements the events delegate by logging most callbacks, while the pre-display, pre-dismiss and
 * failed-to-display callbacks do nothing. The displayed and dismissed callbacks fetch the shared
 * instance from AFSDKFactory and log its isModalAdDisplayingNow value. What they print is whatever
 * that flag holds when the callback runs.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.norvinex.appbooster.jar.af_Log;

public class DefaultAFAdSDKDelegate implements AFAdSDKEventsDelegate {
	
	private static String CLASS_TAG = "AFAdSDK.DefaultAFAdSDKDelegate";
	
	@Override
	public void onEngageSDKInitialized() {
		af_Log.d(CLASS_TAG,"SDK initialized");

	}

	@Override
	public void onAdUnitInitialized() {
		af_Log.d(CLASS_TAG,"ad unit initialized");
	}

	@Override
	public void onAdsLoaded() {
		af_Log.d(CLASS_TAG,"ads loaded");
		
	}

	@Override
	public void onModalAdPreDisplay() {
	}

	@Override
	public void onModalAdDisplayed() {
		// getAFAdSDK is called on each event, so the log reflects the current state of the single
		// shared instance, not a value captured earlier.
		af_Log.d(CLASS_TAG,"adSdk.isModalAdDisplayingNowset to "+ AFSDKFactory.getAFAdSDK().isModalAdDisplayingNow());
    }

	@Override
	public void onModalAdPreDismiss() {
		
	}
	
	@Override
	public void onModalAdDismissed() {
		// Logs the flag after dismissal, so comparing this line with the displayed log shows
		// whether the instance cleared it.
		af_Log.d(CLASS_TAG,"adSdk.isModalAdDisplayingNowset to "+ AFSDKFactory.getAFAdSDK().isModalAdDisplayingNow());
	}

	// called when at least one AFModalAd is available
	@Override
	public void onModalAdAvailable() {
		af_Log.i(CLASS_TAG,"At least one modal ad is available following your request");
		
	}

	// called when at least one AFInStreamAd is available
	@Override
	public void onInStreamAdAvailable() {
		af_Log.i(CLASS_TAG,"At least one in-stream ad is available following your request");
		
	}

	@Override
	public void onModalAdFailedToDisplay(AFAdSDK.AFAdSDKError errCode) {
		
	}

	@Override
	public void onLeaveApplication() {
		af_Log.d(CLASS_TAG,"leaving application");
		
	}

}
