package com.norvinex.adUnitJAR.mediation;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

/**
 * The AFMedInterstitialListener interface defines managed AFMedInterstitial notifications.
 * 
 * <p>Instances of an object implementing this interface can be attached to 
 * interstitial interfaces to receive the related notifications. See
 * {@link AFMedInterstitial} class documentation for details.</p>
 * 
 */
public interface AFMedInterstitialListener {

    /**
     * Called when the interstitial changes network.
     */
	public void interstitialDidChangeNetwork(AFMedInterstitial interstitial, String networkName);

	/**
	 * Called when the interstitial has been downloaded. The interstitial is 
	 * presented right after this call.
	 * @param interstitial The target interstitial object that was successfully loaded from the network.
	 */
	public void interstitialDidLoadAd(AFMedInterstitial interstitial);
	
    /**
     * Called when the interstitial is about to be displayed.
     */
	public void interstitialWillAppear(AFMedInterstitial interstitial);

    /**
     * Called after the interstitial has been displayed.
     */
	public void interstitialDidAppear(AFMedInterstitial interstitial);
	
    /**
     * Called when no ad is to be loaded. Use the error code provided to know why 
     * the ad failed, and take the necessary measures.
     * @param interstitial The target interstitial object that failed to be downloaded from the network.
     * @param error The error code for the failure.  
     * @see AFAdSDKError
     */
	public void interstitialDidFailToLoadAd(AFMedInterstitial interstitial, AFAdSDKError error);
	
    /**
     * Called when the interstitial is about to disappear from screen.
     */
	public void interstitialWillDisappear(AFMedInterstitial interstitial);
	
    /**
     * Called when the interstitial has disappeared from screen.
     */
	public void interstitialDidDisappear(AFMedInterstitial interstitial);
	
	/** Called if the interstitial has expired. */
	public void interstitialDidExpire(AFMedInterstitial interstitial);
		
}
