package com.norvinex.adUnitJAR.mediation;

import android.app.Activity;
import android.view.KeyEvent;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;
import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateAPIEvents;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.adUnitJAR.utils.AFNetwork;
import com.norvinex.appbooster.jar.af_Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>The AFMedInterstitial class is used for interstitial placement
 * managing. It is to be used in conjunction with an AFMedInterstitialListener
 * object which receives all the notifications (load, display, failure).
 * 
 * <p>In order to make an interstitial request, you need the name or id of the 
 * placement, that has been created inside your dashboard and for which you enabled 
 * mediation. An sample usage of interstitial mediation:</p>
 *  
 * <pre><code>
 * // The following example uses 2 interstitial placements but you can use as many as you wish.
 * // ("id001" and "id002", that have been created in the Norvinex spot platform.
 * private AFMedInterstitial m_interstitial1;
 * private AFMedInterstitial m_interstitial2;
 * 
 * private AFMedInterstitialListener m_interstitialListener = new AFMedInterstitialListener() {
 *   public void interstitialDidFailToLoadAd(AFMedInterstitial interstitial, AFAdSDKError error) {
 *     [... failed to load interstitial, do something ...];
 *   }
 *   
 *   public void interstitialDidLoadAd(AFMedInterstitial interstitial) {
 *     [... interstitial is loaded and is presented right after this call ...];
 *   }
 *   
 *   // ... other listener methods ...
 * };
 * 
 * // ... in startup code (onCreate or whatever):
 * m_interstitial1 = new AFMedInterstitial(this, "id001");
 * m_interstitial2 = new AFMedInterstitial(this, "id002");
 * m_interstitial1.setListener(m_interstitialListener);
 * m_interstitial2.setListener(m_interstitialListener);
 * 
 * // ... when an interstitial must be shown, for instance at the end of a game
 * if ([a test value set somewhere else is true]) {
 *   m_interstitial1.loadAd();
 * } else {
 *   m_interstitial2.loadAd();
 * }
 * </code></pre>
 * 
 * <p>If you wish to set up user-related info (gender, age,...), an AFMedInfo object 
 * can be set with {@link #setInformation(AFMedInfo)}. Look at the AFMedInfo class docs 
 * for more information.</p>
 */
public class AFMedInterstitial implements AFMedInterstitialCustomEventListener {

    /**
     * A class tag for debug messages. 
     */
    private static final String CLASS_TAG = "AFAdSDK.AFMedInterstitial";
    
    /** The default network timeout delay, in seconds. */
    private static final double AFMedInterstitialDefaultTimeout = 30;

    /** Handle on the listener interface. @see #setListener(AFMedInterstitialListener) */
    private AFMedInterstitialListener m_listener;
    /** Handle on the AFMedInfo object. @see #setInformation(AFMedInfo) */
    private AFMedInfo m_information = null;
    
    /** The SDK instance, checked for initialization before loading. */
    private AFAdSDK m_adSdk;
    
    /** The current activity. */
    private Activity m_activity;
    /** Placement identifier on the dashboard. Used to get the networks loading list. */
    private String m_placementId;
    /** Current networks loading list. @see #setCustomNetworksData(String) */
    private ArrayList<AFMedNetwork> m_networks;
    /** Current position in the networks list. @see #m_networks */
    private int m_currentNetworkIndex = 0;
    /** Marks that the list has been looped over. @see #m_networks */
    private boolean m_wrappedAround = false;
    /** Current network structure. @see #popNetwork() */
    private AFMedNetwork m_currentNetwork = null;
    /** Instance of the current ad network adapter. Set to null once the interstitial has disappeared. */
    private AFMedInterstitialCustomEvent m_curAdapter = null;
    /** Timeout timer. @see #startTimeoutTimer() */
    private Timer m_timeoutTimer;
    /** Timeout in seconds. @see #AFMedInterstitialDefaultTimeout. */
    private double m_timeout = AFMedInterstitialDefaultTimeout;
    /** Whether the timer was paused when a background event occurred. @see #m_timeoutTimer */
    private boolean m_timeoutPaused;
    
    /** Class instances list. Used for the background event handling of all instances of these. */
    private static ArrayList<AFMedInterstitial> m_interstitialsList = new ArrayList<AFMedInterstitial>();
    /** Interstitial ready status. @see #isReady() */
    private boolean m_ready;
    /** Whether m_networks was given by setCustomNetworksData. */
    private boolean m_hasCustomNetworks;
    /** Paused status. @see pauseInterstitial */
    private boolean m_paused;
    
    /**
     * Pauses all the current interstitials.
     * Call this method in your Activity.onPause() method.
     */
    static public void pause() {
        af_Log.d(CLASS_TAG, "pause");
        // The lock guards against the constructor or destroy() changing the list while it is being
        // walked.
        synchronized (m_interstitialsList) {
            for (AFMedInterstitial curInterstitial: m_interstitialsList) {
                curInterstitial.pauseInterstitial();
            }
        }
    }
    
    /**
     * Resumes all the current interstitials. Call this method in your Activity.onResume()
     * method.
     */
    static public void resume() {
        af_Log.d(CLASS_TAG, "resume");
        synchronized (m_interstitialsList) {
            for (AFMedInterstitial curInterstitial: m_interstitialsList) {
                curInterstitial.resumeInterstitial();
            }
        }
    }

    /**
     * Creates an interstitial for the given activity and placement ID. Note that 
     * once created, you <b>cannot</b> change the placement ID or activity. You must 
     * create as many class instances as you have placements.
     * <p>Don't forget to use {@link #destroy()} when your interstitial reference 
     * goes out of scope.</p>
     */
    public AFMedInterstitial(Activity activity, String placementID) {
        m_activity = activity;
        m_placementId = placementID;
        
        synchronized (m_interstitialsList) {
            // This static list holds a strong reference to the instance and its activity until
            // destroy() is called.
            m_interstitialsList.add(this);
        }
    }

    /**
     * Releases the instance: removes it from the list of paused and resumed 
     * interstitials, stops the timeout timer and drops the activity.
     */
    public void destroy() {
        af_Log.d(CLASS_TAG, "destroy");
        synchronized (m_interstitialsList) {
            try {
                // remove(Object) matches by equals, which here is identity, so only this exact
                // instance is removed.
                if (m_interstitialsList.contains(this)) {
                    m_interstitialsList.remove(this);
                }
            }
            catch (Exception ex) {
            }
        }
        
        // Stopping the timer keeps a pending timeout from popping a network after destroy.
        stopTimeoutTimer();
        m_activity = null;
    }
    
    /**
     * Defers to the current adapter an onBackPressed event. Listen 
     * to this from your parent activity onBackPressed method. 
     * @return the underlying adapter answer, or false if there is no current adapter.
     */
    synchronized public boolean onBackPressed() {
        // Returning false with no adapter lets the host activity carry on with its normal back
        // handling.
        if (m_curAdapter != null) {
            return m_curAdapter.onBackPressed();
        }
        return false;
    }
    
    /**
     * Defers to the current adapter an onKeyDown event. Listen 
     * to this from your parent activity onKeyDown method. 
     */
    synchronized public void onKeyDown(int keyCode, KeyEvent event) {
        if (m_curAdapter != null) {
            m_curAdapter.onKeyDown(keyCode, event);
        }
    }

    /**
     * Defers to the current adapter an onKeyUp event. Listen 
     * to this from your parent activity onKeyUp method. 
     */
    synchronized public void onKeyUp(int keyCode, KeyEvent event) {
        if (m_curAdapter != null) {
            m_curAdapter.onKeyUp(keyCode, event);
        }
    }

    /**
     * Sets custom networks loading parameters for this placement. Here 
     * is an example of the JSON structure of such:</p>
     * <pre>{"networks": [
     *     { "name":"ironSource interstitial", "class":"com.norvinex.adUnitJAR.mediation.AFMedInterstitialIrsSourceAdapter","parameters":{"applicationKey":"YOUR_APPLICATION_KEY"} },
     * ]}</pre>
     * <p>When used, this method must be called before {@link #loadAd()}.</p>
     */
    public void setCustomNetworksData(String jsonNetworksData) {
        // Rewinds to the first entry. A readable list is walked by loadAd without a placement
        // request.
        m_networks = AFMedNetwork.networksFromJson(jsonNetworksData);
        m_currentNetworkIndex = 0;
        m_hasCustomNetworks = (m_networks != null);
    }

    /**
     * Sets the listener receiving the interstitial notifications.
     * @param listener The listener instance.
     * @see AFMedInterstitialListener
     */
    public void setListener(final AFMedInterstitialListener listener) {
        m_listener = listener;
    }


    /**
     * Returns the additional information that allows mediation to target ads. 
     * See the AFMedInfo class for documentation.
     * @return The currently set information object.
     * @see AFMedInfo
     */
    public AFMedInfo getInformation() {
        return  m_information;
    }
    
    /**
     * Sets additional information that allows mediation to target ads. 
     * This information will be passed to all ad networks requiring it. 
     * See the AFMedInfo class for documentation.
     * @param information The information object to set. If <i>null</i>, unsets
     * the currently set information object.
     * @see AFMedInfo
     */
    public void setInformation(AFMedInfo information) {
        m_information = information;
    }
    
    /**
     * Launches the ad loading sequence, and calls interstitialDidLoadAd on the listener
     * as soon as an interstitial is loaded. The interstitial is then presented.
     * @see AFMedInterstitialListener#interstitialDidLoadAd(AFMedInterstitial)
     */
    synchronized public void loadAd() {
        
        // AFSDKErrorCodeUnknown is used here to mean "no error found yet". Any other value after
        // the checks aborts the load.
        AFAdSDKError error = AFAdSDKError.AFSDKErrorCodeUnknown;
        af_Log.d(CLASS_TAG, "loading ad with ad placement id: " + m_placementId);
        
        //  checks for errors
        m_adSdk = AFSDKFactory.getAFAdSDK();
        // Initialization is checked first, so an uninitialized SDK reports LibraryNotInitialized
        // even when the placement ID is also invalid.
        if ((m_adSdk == null) || !m_adSdk.isInitialized()) {
            error = AFAdSDKError.AFSDKErrorCodeLibraryNotInitialized;
        }
        else if (m_networks == null && (m_placementId == null || m_placementId.length() == 0)) {
            error = AFAdSDKError.AFSDKErrorCodeMediationAdPlacementIdNotValid;
        }
        
        // if there are any issues stop here
        if (error != AFAdSDKError.AFSDKErrorCodeUnknown) {
            
            // With no listener set, a failed precondition is silent.
            if (m_listener != null) {
                m_listener.interstitialDidFailToLoadAd(this, error);
            }
            return;
        }
        
        // request network list for the placement
        m_wrappedAround = false;
        m_ready = false;
        
        if (m_hasCustomNetworks) {
            m_currentNetworkIndex = 0;
            popNetwork();
            return;
        }
        
        // The request runs asynchronously, so these callbacks arrive after loadAd has returned.
        // popNetwork takes the instance lock itself.
        new AFNetwork.ApiCallTask(new AFAdSDKPrivateAPIEvents() {
            public void onAPISuccess(String response) {
                try {
                    // The server can send an empty JSON array for a network with no parameters.
                    // Rewriting it as an empty object lets it parse the same way as a filled
                    // parameter object. Only the exact text without spaces is matched.
                    response = response.replace("\"parameters\":[]", "\"parameters\":{}");
                    JSONObject responseObject = new JSONObject(response);
                    // org.json's getJSONArray throws when the key is missing or is not an array,
                    // so that case ends in the catch below and reports the same NoAds error.
                    JSONArray networksArray = responseObject.getJSONArray("networks");
                    if (networksArray != null) {
                        af_Log.d(CLASS_TAG, "networks list received for interstitials placement");
                        // On success the server list replaces the one held.
                        m_networks = AFMedNetwork.networksFromJsonArray(networksArray);
                        // Each new list starts from its first network. m_wrappedAround was reset
                        // above, so this load may make one extra pass over the list.
                        m_currentNetworkIndex = 0;
                        // pop first network
                        popNetwork();
                    }
                    else {
                        af_Log.e(CLASS_TAG, "Error, no network list for interstitials placement");
                        if (m_listener != null) {
                            m_listener.interstitialDidFailToLoadAd(AFMedInterstitial.this, AFAdSDKError.AFSDKErrorCodeMediationNoAds);
                        }
                    }
                }
                catch (Exception ex) {
                    af_Log.e(CLASS_TAG, "Exception parsing network list for interstitials placement: " + ex.toString());
                    if (m_listener != null) {
                        m_listener.interstitialDidFailToLoadAd(AFMedInterstitial.this, AFAdSDKError.AFSDKErrorCodeMediationNoAds);
                    }
                }
            }
            
            public void onAPIFailure() {
                af_Log.e(CLASS_TAG, "Error getting the network list for interstitials placement");
                if (m_listener != null) {
                    // A failed request reports RequestFailed, which is kept separate from NoAds,
                    // the code used when the list is empty or cannot be parsed.
                    m_listener.interstitialDidFailToLoadAd(AFMedInterstitial.this, AFAdSDKError.AFSDKErrorCodeMediationRequestFailed);
                }
            }
        }).execute("adPlacements/" + m_placementId);
    }

    /**
     * Returns whether the interstitial is ready for presentation.
     */
    public boolean isReady() {
        return m_ready;
    }
    
    /**
     * Tries to present an already loaded interstitial. If the load 
     * is still being processed, this does nothing.
     */
    private void presentInterstitial() {
        
        synchronized (this) {
            
            try {
                
                // Presenting needs both a completed load and a live adapter. After the
                // interstitial disappears the adapter is null, so a second present does nothing.
                if (!isReady() || m_curAdapter == null) {
                    af_Log.d(CLASS_TAG, "interstitial not ready");
                    return;
                }
                
                // present the interstitial in the UI thread
                m_activity.runOnUiThread(new Runnable() {
                    public void run() {
                        synchronized (AFMedInterstitial.this) {
                            // The adapter is checked again on the UI thread because popNetwork or
                            // a disappear callback may have cleared it before this runs.
                            if (m_curAdapter != null) {
                                m_curAdapter.presentInterstitial();
                            }
                        }
                    }
                });
            }
            catch (Exception ex) {
                af_Log.d(CLASS_TAG, "exception in presentInterstitial(): " + ex.toString());
            }
        }
    }
    
    /**
     * Pops the next network information from the list. If no more are available, 
     * notifies the listener of the failure.
     */
    private void popNetwork() {
        
        synchronized (this) {
            try {
                // The old timer must be stopped before switching networks, or it could fire and
                // pop another network while the new one is loading.
                stopTimeoutTimer();
                
                // Clearing the current adapter first makes late callbacks from the previous
                // adapter fail the identity checks in the listener methods.
                m_currentNetwork = null;
                m_curAdapter = null;
                
                // get next network from list
                if (m_networks == null || m_networks.size() == 0 || m_currentNetworkIndex >= m_networks.size()) {
                    af_Log.d(CLASS_TAG, "popNetwork(): no ad network available");
                    
                    if (m_listener != null) {
                        m_listener.interstitialDidFailToLoadAd(this, AFAdSDKError.AFSDKErrorCodeMediationNoAds);
                    }
                    return;
                }
                
                // destroy() drops the activity: a late placement answer requests no network
                if (m_activity == null) {
                    return;
                }
                
                m_currentNetwork = m_networks.get(m_currentNetworkIndex);
                // The index advances before the adapter is built, so a network that fails to
                // instantiate is skipped on the next pop rather than retried.
                ++m_currentNetworkIndex;
                
                // create network adapter object and call back delegate
                AFMedInterstitialCustomEvent adapterInstance = null;
        
    
                String className = m_currentNetwork.getClassName();
                if (className != null) {
                    
                    // A class that does not exist is reported as CustomClassNotFound below and
                    // the next network is tried.
                    @SuppressWarnings("rawtypes")
                    Class adapterClass = null;
                    try {
                        adapterClass = Class.forName(className);
                    }
                    catch (ClassNotFoundException ex) {
                        af_Log.d(CLASS_TAG, "adapter class not found: " + className);
                    }
                    if (adapterClass != null) {
                        
                        @SuppressWarnings("unchecked")
                        Constructor<?> constructor = adapterClass.getConstructor();
                        if (constructor != null) {
                            try {
                                // A class that does not implement AFMedInterstitialCustomEvent
                                // fails this cast. It is reported as
                                // CustomClassNotConformToInterface and the next network is tried.
                                adapterInstance = (AFMedInterstitialCustomEvent)constructor.newInstance();
                            }
                            catch (Exception ex) {
                                af_Log.d(CLASS_TAG, "exception creating adapter instance: " + ex.toString());
                                
                                if (m_listener != null) {
                                    m_listener.interstitialDidFailToLoadAd(this, AFAdSDKError.AFSDKErrorCodeMediationCustomClassNotConformToInterface);
                                }
                                
                                // Pop the next network
                                popNetwork();
                                return;
                            }
                        }
                    }
                }
                
                // do ad network loading
                if (adapterInstance != null) {
                    af_Log.d(CLASS_TAG, "initialize adapter");
    
                    // set up adapter
                    m_curAdapter = adapterInstance;
                    // The listener must be attached before the request is posted, or the adapter's
                    // callbacks would have no receiver.
                    m_curAdapter.setListener(this);
    
                    // start timeout timer
                    startTimeoutTimer();
                   
                    af_Log.d(CLASS_TAG, "requesting interstitial; (network: " + m_currentNetwork.getName() + ", class: " + m_currentNetwork.getClassName());
                    
                    // request the interstitial in the UI thread
                    m_activity.runOnUiThread(new Runnable() {
                        public void run() {
                            synchronized (AFMedInterstitial.this) {
                                // call delegate method
                                if (m_listener != null) {
                                    // Fields are read when the runnable runs under the lock,
                                    // so they reflect the network current at that moment.
                                    m_listener.interstitialDidChangeNetwork(AFMedInterstitial.this, m_currentNetwork.getName());
                                }
                                m_curAdapter.requestInterstitialWithCustomParameters(m_activity, m_currentNetwork.getParameters());
                            }
                        }
                    });
                }
                else {
                    if (m_listener != null) {
                        m_listener.interstitialDidFailToLoadAd(this, AFAdSDKError.AFSDKErrorCodeMediationCustomClassNotFound);
                    }
                    
                    // pop the next network
                    popNetwork();
                }
            }
            catch (Exception ex) {
                // Any unexpected exception ends the whole sequence with NoAds. No further network
                // is tried.
                af_Log.d(CLASS_TAG, "exception in popNetwork(): " + ex.toString());
                ex.printStackTrace();
                if (m_listener != null) {
                    m_listener.interstitialDidFailToLoadAd(this, AFAdSDKError.AFSDKErrorCodeMediationNoAds);
                }
            }
        }
    }
    
    
    /**
     * Listens to the activity pause notification. 
     */
    private void pauseInterstitial() {
        
        synchronized (this) {
            // Repeated pause calls have no further effect until a resume clears the flag.
            if (!m_paused) {
                
                m_paused = true;
                
                // pause timer
                if (m_timeoutTimer != null) {
                    af_Log.d(CLASS_TAG, "stop timer");
                    // stopTimeoutTimer clears m_timeoutPaused, so the flag must be set after this
                    // call or the timer would not restart on resume.
                    stopTimeoutTimer();
                    m_timeoutPaused = true;
                }
    
                // pause any network loading
                if (m_curAdapter != null) {
                    m_curAdapter.pause();
                }
            }
        }
    }
    
    
    /**
     * Listens to the activity resume notification. 
     */
    private void resumeInterstitial() {
        
        synchronized (this) {
            if (m_paused) {
                
                m_paused = false;
                
                // restart timer
                if (m_timeoutPaused) {
                    // The restarted timer gets the full m_timeout, not the time left. Paused 25 s
                    // into a 30 s wait, the adapter gets another 30 s.
                    m_timeoutPaused = false;
                    af_Log.d(CLASS_TAG, "restart timer");
                    startTimeoutTimer();
                }
                
                // resume any network loading
                if (m_curAdapter != null) {
                    m_curAdapter.resume();
                }
            }
        }
    }
    
    /**
     * Starts the timeout timer when a network is requested 
     * or when a paused timer is resumed.
     * @see #popNetwork() 
     * @see #m_timeoutTimer
     */
    private void startTimeoutTimer() {
        synchronized (this) {
            stopTimeoutTimer();
            
            m_timeoutTimer = new Timer();
            // The timeout is in seconds. The default of 30 becomes 30000 ms. A new Timer, with its
            // own thread, is created for every start.
            m_timeoutTimer.schedule(new TimeoutTimerTask(), (long)(m_timeout * 1000));
        }
    }
    
    /**
     * Stops the timeout timer. It is called when:
     * <ul><li>a downloading network responds in 
     * any way (onLoad, onFailedToLoad)</li>
     * <li>the timer times out</li>
     * <li>a popNetwork is started</li>
     * <li>the interstitials are paused</li>
     * <li>the instance is destroyed</li>
     * </ul> 
     * @see #m_timeoutTimer
     * @see #popNetwork()
     */
    private void stopTimeoutTimer() {
        synchronized (this) {
            // Any explicit stop, such as a network answering or a new pop, also discards a restart
            // still pending from a pause.
            m_timeoutPaused = false;
            if (m_timeoutTimer != null) {
                m_timeoutTimer.cancel();
                m_timeoutTimer = null;
            }
        }
    }
    
    
    
    /**
     * Timeout task. Called when the network 
     * timeouts. It will force the advertising to initiate a load of the next network 
     * if any (or loop over the current list once) or call 
     * {@link AFMedInterstitialListener#interstitialDidFailToLoadAd(AFMedInterstitial, AFAdSDKError)}
     * if there is no more list to load.
     */
    class TimeoutTimerTask extends TimerTask {
        /** The timer this task was scheduled on; startTimeoutTimer sets it just before. */
        private final Timer m_timer = m_timeoutTimer;
        
        /**
         * Runs on the Timer thread, not the UI thread.
         */
        public void run() {
            synchronized (AFMedInterstitial.this) {
                // a load, failure or pause that stopped this timer first wins
                if (m_timer != m_timeoutTimer) {
                    return;
                }
                af_Log.d(CLASS_TAG, "timed out");
                
                // Cancelling from inside the task is allowed and stops this timer's thread once the
                // task returns.
                stopTimeoutTimer();

                // loop over the list once more if its end was reached
                if (m_networks != null && m_currentNetworkIndex >= m_networks.size() && !m_wrappedAround) {
                     af_Log.d(CLASS_TAG, "start networks list over");
                    m_currentNetworkIndex = 0;
                    m_wrappedAround = true;
                }
                // The timed-out adapter is simply replaced. Its later callbacks are ignored by the
                // identity checks.
                popNetwork();
            }
        }
    };
    
    
    /* MARK: AFMedInterstitialCustomEventListener methods */
    /** Called by an adapter to get information. */
    public AFMedInfo interstitialCustomEventInformation(AFMedInterstitialCustomEvent adapter) {
        // Hands adapters the caller's object itself, or null when no information was set.
        return  m_information;
    }
    
    /** Called by an adapter when an interstitial has been loaded. */
    public void didLoadAd(final AFMedInterstitialCustomEvent adapter) {
        
        af_Log.d(CLASS_TAG, "didLoadAd");
        
        synchronized (this) {
            // only handle this if called by the current adapter
            if (adapter != m_curAdapter) {
                return;
            }
            
            // stop the timer
            stopTimeoutTimer();
            
            af_Log.d(CLASS_TAG, "interstitial loaded (network: " + m_currentNetwork.getName() + ", class:" + m_currentNetwork.getClassName());
    
            // Resetting the flag lets a later sequence on this instance make its own extra pass
            // after a rewind.
            m_wrappedAround = false;
            m_ready = true;
            
            if (m_listener != null)
            {
                // The listener hears about the load before presentation is posted, as
                // interstitialDidLoadAd documents.
                m_listener.interstitialDidLoadAd(this);
            }
            
            // present it (in UI thread)
            presentInterstitial();
        }
    }
    
    /** Called by an adapter when an ad has failed to load. */
    public void didFailToLoadAdWithError(AFMedInterstitialCustomEvent adapter, AFAdSDKError error) {
        
        af_Log.d(CLASS_TAG, "didFailToLoadAdWithError");
        
        synchronized (this) {
            // only handle this if called by the current adapter
            if (adapter != m_curAdapter) {
                return;
            }
            
            // stop the timer
            stopTimeoutTimer();
            
            af_Log.d(CLASS_TAG, "interstitial failed to load with error: " + error + " (network: " + m_currentNetwork.getName() + ", class:" + m_currentNetwork.getClassName());
    
            // The ready flag is cleared on failure, on a new load and on disappear.
            m_ready = false;
            
            // loop over the list once more if its end was reached
            if (m_networks != null && m_currentNetworkIndex >= m_networks.size() && !m_wrappedAround) {
                 af_Log.d(CLASS_TAG, "start networks list over");
                m_currentNetworkIndex = 0;
                m_wrappedAround = true;
            }
            
           // pop the next network
            popNetwork();
        }
    }

    /** Called by an adapter when an interstitial will be displayed. */
    public void interstitialCustomEventWillAppear(AFMedInterstitialCustomEvent adapter) {
        
        af_Log.d(CLASS_TAG, "interstitialCustomEventWillAppear");
        
        synchronized (this) {
            // only handle this if called by the current adapter
            if (adapter != m_curAdapter) {
                return;
            }
            
            if (m_listener != null) {
                m_listener.interstitialWillAppear(this);
            }
        }
    }

    /** Called by an adapter when an interstitial has been displayed. */
    public void interstitialCustomEventDidAppear(AFMedInterstitialCustomEvent adapter) {
        
        af_Log.d(CLASS_TAG, "interstitialCustomEventDidAppear");
        
        synchronized (this) {
            // only handle this if called by the current adapter
            if (adapter != m_curAdapter) {
                return;
            }
            
            if (m_listener != null) {
                m_listener.interstitialDidAppear(this);
            }
        }
    }

    /** Called by an adapter when an interstitial will be hidden. */
    public void interstitialCustomEventWillDisappear(AFMedInterstitialCustomEvent adapter) {
        
        af_Log.d(CLASS_TAG, "interstitialCustomEventWillDisappear");
        
        synchronized (this) {
            // only handle this if called by the current adapter
            if (adapter != m_curAdapter) {
                return;
            }
            
            if (m_listener != null) {
                m_listener.interstitialWillDisappear(this);
            }
        }
    }

    /** Called by an adapter when an interstitial has been hidden. */
    public void interstitialCustomEventDidDisappear(AFMedInterstitialCustomEvent adapter) {
        
        af_Log.d(CLASS_TAG, "interstitialCustomEventDidDisappear");
        
        synchronized (this) {
            // only handle this if called by the current adapter
            if (adapter != m_curAdapter) {
                return;
            }
            
            // drop the current adapter now that the interstitial is closed
            m_curAdapter = null;
            m_ready = false;
            
            if (m_listener != null) {
                m_listener.interstitialDidDisappear(this);
            }
        }
    }
    
    /** Called by an adapter when an interstitial has expired. */
    public void interstitialCustomEventDidExpire(AFMedInterstitialCustomEvent adapter) {
        
        af_Log.d(CLASS_TAG, "interstitialCustomEventDidExpire");
        
        synchronized (this) {
            // only handle this if called by the current adapter
            if (adapter != m_curAdapter) {
                return;
            }
            
            if (m_listener != null) {
                m_listener.interstitialDidExpire(this);
            }
        }
    }
    
    /** Called by an adapter when an interstitial has been tapped. */
    public void interstitialCustomEventDidReceiveTapEvent(AFMedInterstitialCustomEvent adapter) {
        // Taps are only logged and are not forwarded to the listener.
        af_Log.d(CLASS_TAG, "interstitialCustomEventDidReceiveTapEvent");
    }

    /** Called by an adapter when the application is being left. */
    public void interstitialCustomEventWillLeaveApplication(AFMedInterstitialCustomEvent adapter) {
        // Leaving the application is only logged and is not forwarded to the listener.
        af_Log.d(CLASS_TAG, "interstitialCustomEventWillLeaveApplication");
    }

}
