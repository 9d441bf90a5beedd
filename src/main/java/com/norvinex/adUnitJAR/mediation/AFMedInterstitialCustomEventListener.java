package com.norvinex.adUnitJAR.mediation;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

/**
 * The AFMedInterstitialCustomEventListener interface defines adapter notifications.
 * 
 */
public interface AFMedInterstitialCustomEventListener {

	/** The custom adapter calls this to get the targeting information. */
	public AFMedInfo interstitialCustomEventInformation(AFMedInterstitialCustomEvent instance);
	
	/** The custom adapter calls this when an interstitial has been loaded. */
	public void didLoadAd(AFMedInterstitialCustomEvent adapter);

	/** The custom adapter calls this when an interstitial has failed to load. */
	public void didFailToLoadAdWithError(AFMedInterstitialCustomEvent adapter, AFAdSDKError error);

	/** The custom adapter calls this when an interstitial will be presented to the user. */
	public void interstitialCustomEventWillAppear(AFMedInterstitialCustomEvent adapter);

	/** The custom adapter calls this when an interstitial has been presented to the user. */
	public void interstitialCustomEventDidAppear(AFMedInterstitialCustomEvent adapter);

	/** The custom adapter calls this when an interstitial will be dismissed. */
	public void interstitialCustomEventWillDisappear(AFMedInterstitialCustomEvent adapter);
	
	/** The custom adapter calls this when an interstitial has been dismissed. */
	public void interstitialCustomEventDidDisappear(AFMedInterstitialCustomEvent adapter);
	
	/** The custom adapter calls this when an interstitial has expired. */
	public void interstitialCustomEventDidExpire(AFMedInterstitialCustomEvent adapter);
	
	/** The custom adapter calls this when an interstitial has been tapped. */
	public void interstitialCustomEventDidReceiveTapEvent(AFMedInterstitialCustomEvent adapter);
	
	/** The custom adapter calls this when the application is being left. */
	public void interstitialCustomEventWillLeaveApplication(AFMedInterstitialCustomEvent adapter);
	
}
