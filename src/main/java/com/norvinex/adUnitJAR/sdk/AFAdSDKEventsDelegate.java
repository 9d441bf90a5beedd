/*
 * Receives every SDK event; with DefaultAFAdSDK, start-up, ad list, image completion and
 * availability arrive in that order, followed by display events when an ad is requested.
 */
package com.norvinex.adUnitJAR.sdk;

/**
 * SDK and ad view events. Called on the UI thread.
 */
public interface AFAdSDKEventsDelegate {

	public void onEngageSDKInitialized();

	public void onAdUnitInitialized();

	public void onAdsLoaded();

	public void onModalAdPreDisplay();

	public void onModalAdDisplayed();

	public void onModalAdPreDismiss();

	public void onModalAdDismissed();

	// called when at least one AFModalAd is available
	public void onModalAdAvailable();

	// called when at least one AFInStreamAd is available
	public void onInStreamAdAvailable();

	public void onModalAdFailedToDisplay(AFAdSDK.AFAdSDKError errCode);

	public void onLeaveApplication();
}
