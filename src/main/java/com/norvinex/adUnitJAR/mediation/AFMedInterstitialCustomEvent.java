package com.norvinex.adUnitJAR.mediation;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.Map;

/**
 * The AFMedInterstitialCustomEvent interface can be used to implement new ad networks interstitial adapters.
 * 
 * <p>Creation of a new adapter involves having a class implementing this interface, 
 * with a public constructor taking no arguments.</p>
 */
public interface AFMedInterstitialCustomEvent {

    /** Destroys the interstitial custom adapter currently handled. */
	void destroy();
	
	/** Pauses the loading process (usually in relation with a pause of the activity). */
	void pause();
	
	/** Resumes the loading process (usually in relation with a resume of the activity). */
	void resume();
	
    /**
     * Notifies the adapter that an onBackPressed event occurred. 
     * @return true if the adapter method considered processing should not 
     * be continued, false otherwise.
     */
    boolean onBackPressed();
    
    /**
     * Notifies the adapter that an onKeyDown event occurred. 
     */
    void onKeyDown(int keyCode, KeyEvent event);
	
    /**
     * Notifies the adapter that an onKeyUp event occurred. 
     */
    void onKeyUp(int keyCode, KeyEvent event);
	
	/** Sets the interstitial custom adapter listener waiting for custom adapter state notifications. */
	void setListener(AFMedInterstitialCustomEventListener listener);
	
	/**
	 * Requests the custom adapter to initialize its interstitial resources 
	 * and start loading an ad. The result is reported to the listener.
	 * 
	 * @param activity The activity from which the interstitial is to be displayed.
	 * @param serverParameters A map of parameters that can be used to customize the custom adapter.
	 */
	void requestInterstitialWithCustomParameters(Activity activity, Map<String,String> serverParameters);

	/**
	 * Requests the custom adapter to show the ad currently loaded in the 
	 * interstitial. <p>If the following conditions are met:
	 * <ul>
	 * <li>
	 * A valid interstitial has been loaded using {@link AFMedInterstitial#loadAd()} 
	 * and the appropriate listener callback has been received (
	 * {@link AFMedInterstitialListener#interstitialDidLoadAd(AFMedInterstitial)}).
	 * </li>
	 * <li>
	 * The value returned by {@link AFMedInterstitial#isReady()} is <b>true</b>.
	 * </li>
	 * </ul>this method can then be used to have the interstitial displayed on 
	 * screen.</p>
	 */
	void presentInterstitial();
	
}
