/*
 * Adapts the ad SDK's modal ads to the mediation interstitial contract. A request gets the SDK
 * from the factory, registers this object as an events delegate, reads the ad type from the
 * parameters and checks availability. If ads are not loaded yet, the onAdsLoaded callback reruns
 * that check. The mediator gets at most one load outcome per request, guarded by
 * m_listenerAlreadyNotified, which display failure shares. presentInterstitial needs a prior
 * request to set the SDK and activity, and later SDK display callbacks are passed on to the
 * listener.
 */
package com.norvinex.adUnitJAR.mediation;

import android.app.Activity;
import android.view.KeyEvent;

import com.norvinex.adUnitJAR.exceptions.AFAdAlreadyDisplayedException;
import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKModalType;
import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.appbooster.jar.af_Log;

import java.util.Map;

/**
 * class that implements the CustomEvent protocol to be used on the NorviNex AppBoosterSDK with mediation
 *
 */
public class AFNorvinexInterstitialCustomEvent implements AFMedInterstitialCustomEvent, AFAdSDKEventsDelegate {
    
    /**
     * the class tag
     */
    private final static String CLASS_TAG = "AFAdSDK.AFNorvinexInterstitialCustomEvent";
    
    /**
     * the mediator
     */
    private AFMedInterstitialCustomEventListener m_listener;
    
    /**
     * the AdSDK object that will be used to display the ad
     */
    private AFAdSDK m_adSdk;
    
    /**
     * the type of the advertising format (from the config parameter)
     */
    private AFAdSDKModalType m_adType = AFAdSDKModalType.AFAdSDKModalTypeSushi;
    
    /**
     * the activity to display the ad
     */
    private Activity m_activity;
    
    /**
     * the parameters of the ad request
     */
    private Map<String, String> m_parameters;
    
    /**
     * a boolean to prevent notifying twice the mediator
     */
    private boolean m_listenerAlreadyNotified;
    
    /**
     * Stops SDK callbacks from reaching this object; if no request has run, m_adSdk is still null
     * and nothing happens.
     */
    @Override
    public void destroy() {
        af_Log.d(CLASS_TAG, "destroy");
        
        if (m_adSdk != null) {
            m_adSdk.setEventsDelegate(null);
        }
    }
    
    @Override
    public void pause() {
        af_Log.d(CLASS_TAG, "pause");
        // nothing to do
    }
    
    @Override
    public void resume() {
        af_Log.d(CLASS_TAG, "resume");
        // nothing to do
    }
    
    /**
     * Returning false leaves back-key handling to the caller.
     */
    @Override
    public boolean onBackPressed() {
        af_Log.d(CLASS_TAG, "onBackPressed");
        // by default - we do not override the event
        return false;
    }
    
    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        af_Log.d(CLASS_TAG, "onKeyDown");
        // nothing to do
    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent event) {
        af_Log.d(CLASS_TAG, "onKeyUp");
        // nothing to do
    }
    
    /**
     * If the listener is still null when the availability check runs, that check sends nothing and
     * leaves the notified flag unset.
     */
    @Override
    public void setListener(AFMedInterstitialCustomEventListener listener) {
        this.m_listener = listener;
    }

    @Override
    public void requestInterstitialWithCustomParameters(Activity activity, Map<String, String> parameters) {
        // Locks the same monitor as the SDK callbacks, so a callback cannot interleave with this
        // setup.
        synchronized (this) {
            af_Log.d(CLASS_TAG, "requestInterstitialWithCustomParameters: "+parameters);
            // The factory may return null; every later step that needs the SDK then skips, and the
            // mediator is never told anything.
            m_adSdk = AFSDKFactory.getAFAdSDK();
            if (m_adSdk != null) {
                m_adSdk.addEventsDelegate(this);
            }
            // Reset before the check so each new request can deliver its own single outcome.
            m_listenerAlreadyNotified = false;
            m_activity = activity;
            m_parameters = parameters;
            // Must run before checkAdAvailability, which reads m_adType; parameters must be
            // non-null because parseParameters reads from it directly.
            parseParameters();
            checkAdAvailability();
        }
    }
    
    @Override
    public void presentInterstitial() {
        synchronized (this) {
            af_Log.d(CLASS_TAG, "presentInterstitial");
            if (m_adSdk != null) {
                if (m_activity != null) {
                    // Availability is checked again at display time; if no ad is available,
                    // nothing is shown and the listener is not called.
                    if (m_adSdk.isAModalAdOfTypeAvailable(m_adType)) {
                        try {
                            m_adSdk.requestModalAd(m_adType, m_activity);
                        } catch (AFAdAlreadyDisplayedException e) {
                            af_Log.d(CLASS_TAG, "modal ad already displaying");
                        }
                    }
                }
            }
        }
    }

    /**
     * parse the parameters defined in the configuration
     */
    private void parseParameters() {
        String adType = m_parameters.get("type");
        // Reset first so a previous request's type cannot carry over; a missing key or any value,
        // e.g. "SUSHI" or "banner", ends as Sushi.
        m_adType = AFAdSDKModalType.AFAdSDKModalTypeSushi;
        if (adType != null) {
            if (adType.equalsIgnoreCase("sushi")) {
                m_adType = AFAdSDKModalType.AFAdSDKModalTypeSushi;
            }
        }
    }
    
    /**
     * check if the type of advertising is currently available
     */
    private void checkAdAvailability() {
        synchronized (this) {
            if (m_adSdk != null) {
                // Three outcomes: loaded and available gives didLoadAd, loaded but unavailable
                // gives the no-ad error, and not loaded sends nothing until onAdsLoaded.
                if (m_adSdk.areAdsLoaded()) {
                    if (m_adSdk.isAModalAdOfTypeAvailable(m_adType)) {
                        if ((m_listener != null) && (!this.m_listenerAlreadyNotified)) {
                            af_Log.i(CLASS_TAG, "checkAdAvailability: ads available");
                            // notify the mediator
                            this.m_listenerAlreadyNotified = true;
                            m_listener.didLoadAd(this);
                        }
                    } else {
                        if ((m_listener != null) && (!this.m_listenerAlreadyNotified)) {
                            af_Log.i(CLASS_TAG, "checkAdAvailability: no ads available");
                            // notify the mediator
                            this.m_listenerAlreadyNotified = true;
                            m_listener.didFailToLoadAdWithError(this, AFAdSDKError.AFSDKErrorCodeAdvertisingNoAd);
                        }
                    }
                } else {
                    af_Log.i(CLASS_TAG, "checkAdAvailability: pending");
                    // a callback will be fired - so we wait for the callback
                }
            }
        }
    }
    
    // --------------------------------------------------------------------------------------------
    // AFAdSDKEventsDelegate interface
    // --------------------------------------------------------------------------------------------
    
    @Override
    public void onEngageSDKInitialized() {
        // nothing to do
    }
    
    @Override
    public void onAdUnitInitialized() {
        af_Log.i(CLASS_TAG, "onAdUnitInitialized");
        // nothing to do
    }

    @Override
    public void onAdsLoaded() {
        af_Log.i(CLASS_TAG, "onAdsLoaded");
        // notify the mediator
        this.checkAdAvailability();
    }

    @Override
    public void onModalAdAvailable() {
        af_Log.i(CLASS_TAG, "onModalAdAvailable");
        // nothing to do
    }

    @Override
    public void onInStreamAdAvailable() {
        // nothing to do
    }

    @Override
    public void onModalAdPreDisplay() {
        synchronized (this) {
            af_Log.i(CLASS_TAG, "onModalAdPreDisplay");
            // Display lifecycle events are not guarded by the notified flag, so each one is passed
            // on whenever a listener is set.
            if (m_listener != null) {
                m_listener.interstitialCustomEventWillAppear(this);
            }
        }
    }

    @Override
    public void onModalAdDisplayed() {
        synchronized (this) {
            af_Log.i(CLASS_TAG, "onModalAdDisplayed");
            if (m_listener != null) {
                m_listener.interstitialCustomEventDidAppear(this);
            }
        }
    }

    @Override
    public void onModalAdFailedToDisplay(AFAdSDKError errCode) {
        synchronized (this) {
            af_Log.i(CLASS_TAG, "onModalAdFailedToDisplay");
            // A display failure is reported as a load failure only when no load outcome was sent.
            // After didLoadAd the flag is already true, so this failure is not passed on.
            if ((m_listener != null) && (!this.m_listenerAlreadyNotified)) {
                // notify the mediator
                this.m_listenerAlreadyNotified = true;
                m_listener.didFailToLoadAdWithError(this, errCode);
            }
        }
    }

    @Override
    public void onModalAdPreDismiss() {
        synchronized (this) {
            af_Log.i(CLASS_TAG, "onModalAdPreDismiss");
            // Paired with onModalAdDismissed to give the mediator will-disappear and did-disappear
            // in that order, as the SDK fires them.
            if (m_listener != null) {
                m_listener.interstitialCustomEventWillDisappear(this);
            }
        }
    }

    @Override
    public void onModalAdDismissed() {
        synchronized (this) {
            af_Log.i(CLASS_TAG, "onModalAdDismissed");
            if (m_listener != null) {
                m_listener.interstitialCustomEventDidDisappear(this);
            }
        }
    }
    
    @Override
    public void onLeaveApplication() {
        // Leaving the application is only logged; the mediator gets no callback for it.
        synchronized (this) {
            af_Log.i(CLASS_TAG, "onLeaveApplication");
            // nothing to do
        }
    }
}
