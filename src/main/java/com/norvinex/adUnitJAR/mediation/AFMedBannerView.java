package com.norvinex.adUnitJAR.mediation;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;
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
 * This class is used to display a banner ad in
 * its own view. This class is the interface to the Norvinex ad mediation library.
 * It handles the task of managing API calls to the ad server and to
 * various ad networks.
 * An AFMedBannerView instance must be parameterized with a placement id.
 * The list of networks for this placement is obtained by calling the Norvinex API.
 * The networks are requested one after the other; if a network fails or
 * times out, the next one in line is requested. If there are no more, a
 * "no ads" error notification is sent.
 *  Methods to be used:
 *   AFMedBannerView();
 *   setCustomNetworksData();
 *   setRefreshInterval();
 *   loadAd();
 *   resume();
 *   pause();
 *   destroy();
 *
 */
public class AFMedBannerView extends RelativeLayout
									implements AFMedBannerViewCustomEventListener
{
  /** Class name in debug traces */
  private static final String CLASS_TAG = "AFAdSDK.AFMedBannerView";
  
  /** Default mediation layer timeout */
  private static final double AFMedBannerViewDefaultTimeout = 30.0;
  /** Minimum time interval between 2 refresh requests */
  private static final double AFMedBannerViewMinRefreshInterval = 30.0;
  
  /** Application information */
  private AFMedInfo m_information = null;
  
  /** Mediation listener, notified upon ad events */
  private AFMedBannerViewListener m_listener;
  
  /** Current activity which owns the view */
  private Activity m_activity;
  
  /** Ad SDK instance */
  private AFAdSDK m_adSdk;
  
  /** Placement id */
  private String m_placementId;
  
  /** List of ad networks */
  private ArrayList<AFMedNetwork> m_networks;
  
  /** Index of the network to request */
  private int	 m_currentNetworkIndex = 0;
  /** Currently requested network */
  private AFMedNetwork m_currentNetwork = null;
  
  /** Indicates whether the networks list has been started over */
  private boolean m_wrappedAround = false;
  
  /** A custom event is an instance of a class implementing ad server interaction */
  /** Current custom event */
  private AFMedBannerViewCustomEvent m_curAdapter = null;
  /** Previous custom event */
  private AFMedBannerViewCustomEvent m_previousAdapter = null;
  
  /** View currently hosted by the ad view */
  private View m_curHostedAdapterView = null;
  
  /** The mediation layer call itself is limited in time, in seconds */
  private double m_timeout = AFMedBannerViewDefaultTimeout;
  /** The refresh interval, in seconds */
  private double m_refreshInterval = AFMedBannerViewMinRefreshInterval;
  /** flag to enable/disable auto-refresh */
  private boolean m_bIsRefreshingAutomatically = true;
  /**
   * Timeout timer. Set off when a network is requested.
   * Cancelled when the network returns an ad or fails
   */
  private Timer m_timeoutTimer;
  
  /** Refresh timer, started when a network is requested */
  private Timer m_refreshTimer;
  
  /** Flag to the paused state */
  private boolean m_paused;
  /** Flag set when the timeout timer was stopped by a pause
   * and needs to be restarted on resume */
  private boolean m_timeoutPaused;
  
  /** Flag set when the refresh task needs to go back to active mode */
  private boolean m_refreshPaused;
  
  /** Flag set when m_networks was given by setCustomNetworksData */
  private boolean m_bHasCustomNetworks;
  
  /** An activity can contain several AFMedBannerViews.
   * this list allows to pause them all*/
  private static ArrayList<AFMedBannerView> m_bannerViewsList = new ArrayList<AFMedBannerView>();
  
  /** Test mode management */
  private static boolean m_bTestMode = false;
  
  /**
   * Pauses all the ad banner views
   * To call when entering in the background, or when another full-screen ad
   * wants to show
   * BEWARE: it doesn't pause a single AFMedBannerView
   */
  public static void pause() {
    af_Log.d(CLASS_TAG, "pause");
    
    // Locked on the list itself because the constructor and destroy() add and remove entries under
    // the same lock.
    synchronized (m_bannerViewsList)
    {
      for (AFMedBannerView curBannerView : m_bannerViewsList)
      {
        curBannerView.pauseBannerView();
      }
    }
  }
  
  /**
   * Resumes all the ad banner views
   * To call when returning from the background
   */
  public static void resume() {
    af_Log.d(CLASS_TAG, "resume");
    
    synchronized (m_bannerViewsList)
    {
      for (AFMedBannerView curBannerView : m_bannerViewsList)
      {
        curBannerView.resumeBannerView();
      }
    }
  }

  /**
   * Enables the test mode, which allows refresh intervals below the minimum
   */
  public static void enableTestMode()
  {
    m_bTestMode = true;
  }
  /**
   * @brief constructor
   * @param activity the activity containing the AFMedBannerView instance
   * @param placementId the placement unique id
   */
  public AFMedBannerView(Activity activity, String placementId)
  {
    super(activity);
    
    m_activity    = activity;
    m_placementId = placementId;
    
    synchronized (m_bannerViewsList)
    {
      m_bannerViewsList.add(this);
    }
  }
  
  /**
   * @brief gets the current hosted banner view (the child library banner view)
   * @return the hosted banner view
   */
  public View getHostedBannerView()
  {
    synchronized (this) {
      return m_curHostedAdapterView;
    }
  }
  
  /** @return the refresh rate in seconds */
  public double getRefreshInterval() {
    return m_refreshInterval;
  }
  
  /** @brief Sets the refresh rate in seconds
   *
   * @param refreshInterval the refresh interval
   *
   * @warning If less than AFMedBannerViewMinRefreshInterval, it will be automatically set
   * at AFMedBannerViewMinRefreshInterval (unless in test mode)
   */
  public void setRefreshInterval(double refreshInterval) {
    // The minimum applies to every caller, including server-supplied values; for example 10
    // becomes 30 unless test mode was enabled before this call.
    if (refreshInterval < AFMedBannerViewMinRefreshInterval && !m_bTestMode) {
      refreshInterval = AFMedBannerViewMinRefreshInterval;
    }
    
    m_refreshInterval = refreshInterval;
  }
  
  /** @brief Indicates whether the ad banner will refresh automatically.
   * @return a flag indicating whether the ad banner will refresh automatically. */
  public boolean isRefreshingAutomatically() {
    return m_bIsRefreshingAutomatically;
  }
  
  /** @brief Sets whether the ad banner will refresh automatically.
   * @param refreshAutomatically a flag indicating whether you want the ad banner
   * to refresh automatically. */
  public void setRefreshAutomatically(boolean refreshAutomatically) {
    // Returning early keeps an already scheduled refresh timer from being restarted with a fresh
    // full interval.
    if (refreshAutomatically == m_bIsRefreshingAutomatically)
    {
      af_Log.d(CLASS_TAG, "setRefreshAutomatically: no change");
      return;
    }
    
    m_bIsRefreshingAutomatically = refreshAutomatically;
    
    if (m_bIsRefreshingAutomatically)
    {
      af_Log.d(CLASS_TAG, "setRefreshAutomatically: enable refresh timer");
      startRefreshTimer();
    }
    else
    {
      af_Log.d(CLASS_TAG, "setRefreshAutomatically: disable refresh timer");
      stopRefreshTimer();
    }
  }
  
  /**
   * Clean destructor, needs to be called for proper memory handling
   * <br>Must be called by the activity in its onDestroy method !!!!
   */
  public void destroy()
  {
    af_Log.d(CLASS_TAG, "destroy");
    
    // Removing the view here keeps the static pause() and resume() from reaching it, and keeps the
    // static list from holding it.
    synchronized (m_bannerViewsList)
    {
      try {
        if (m_bannerViewsList.contains(this))
        {
          m_bannerViewsList.remove(this);
        }
      }
      catch (Exception e)
      {
      }
    }
    // Cancelling both timers here keeps their tasks from calling popNetwork() or loadAd() on this
    // view later.
    stopTimeoutTimer();
    stopRefreshTimer();
    
    synchronized (this)
    {
      destroyCurrentAdapter();
      if (m_previousAdapter != null)
      {
        m_previousAdapter.destroy();
        m_previousAdapter = null;
      }
    }
    
    m_activity = null;
  }
  
  /**
   * @brief Sets a list of custom ad networks in a Json format string
   * @param json a Json String of custom networks
   */
  public void setCustomNetworksData(String json)
  {
    // The parsed list replaces any previous one and is requested from its first entry. A readable
    // list is walked by loadAd without a placement request.
    m_networks = AFMedNetwork.networksFromJson(json);
    m_currentNetworkIndex = 0;
    m_bHasCustomNetworks = (m_networks != null);
  }
  
  /**
   * @brief Sets the mediation listener for this instance. This is
   * called upon AFMedBannerView events (ad acquired/failed/mediation, ...)
   * @param listener the mediation listener
   */
  public void setListener(AFMedBannerViewListener listener) {
    m_listener = listener;
  }
  
  /** @return the Information object */
  public AFMedInfo getInformation() {
    return m_information;
  }
  
  /** Sets the informations object */
  public void setInformation(AFMedInfo information) {
    m_information = information;
  }
  
  /**
   * @brief ad loading request
   */
  public void loadAd()
  {
    synchronized (this)
    {
      // AFSDKErrorCodeUnknown serves as the "no error" marker for the checks below.
      AFAdSDK.AFAdSDKError error = AFAdSDK.AFAdSDKError.AFSDKErrorCodeUnknown;
      af_Log.d(CLASS_TAG, "loading ad with ad placement id: " + m_placementId);
      
      // The SDK instance is fetched again on every load, including automatic refreshes.
      m_adSdk = AFSDKFactory.getAFAdSDK();
      
      // An empty or null placement id is rejected only when no custom networks were set.
      if ( m_adSdk == null
          ||  m_adSdk.isInitialized() == false)
      {
        error = AFAdSDK.AFAdSDKError.AFSDKErrorCodeLibraryNotInitialized;
      }
      else if ((m_networks == null)
               && (m_placementId == null || m_placementId.length() == 0))
      {
        error = AFAdSDK.AFAdSDKError.AFSDKErrorCodeMediationAdPlacementIdNotValid;
      }
      
      // if any of these conditions has failed, we have to warn the listener
      if (error != AFAdSDK.AFAdSDKError.AFSDKErrorCodeUnknown)
      {
        if (m_listener != null)
        {
          m_listener.bannerViewDidFailToLoadAd(this, error);
        }
        return;
      }
      
      if (m_bHasCustomNetworks)
      {
        m_currentNetworkIndex = 0;
        popNetwork();
        return;
      }
      
      // The placement request completes later; the server's network list replaces any list already
      // held.
      new AFNetwork.ApiCallTask(new AFAdSDKPrivateAPIEvents()
      {
        @Override
        public void onAPISuccess(String response)
        {
          try
          {
            // empty parameters are sent as an array; they are parsed as an object
            String json = response.replace("\"parameters\":[],", "\"parameters\":{},");
            
            JSONObject jsonObjects	= new JSONObject(json);
            // getJSONArray throws when "networks" is missing or is not an array, so that case ends
            // in the catch below with the same NoAds error.
            JSONArray	jsonNetworks = jsonObjects.getJSONArray("networks");
            
            if (jsonNetworks != null)
            {
              af_Log.d(CLASS_TAG, "networks list received for banners placement");
              // we've got a list of networks to use
              m_networks            = AFMedNetwork.networksFromJsonArray(jsonNetworks);
              m_currentNetworkIndex = 0;
              
              // check for a refresh interval
              int nRefreshInterval = -1;
              // "refreshInterval" is optional. If it is absent or unreadable, the value stays -1,
              // and zero or negative values are ignored. Accepted values are still raised to the
              // minimum, e.g. 15 becomes 30.
              try
              {
                nRefreshInterval = jsonObjects.getInt("refreshInterval");
              }
              catch (Exception e_)
              {
              }
              
              if (nRefreshInterval > 0)
              {
                Log.d(CLASS_TAG, "received refresh rate: " + nRefreshInterval);
                setRefreshInterval(nRefreshInterval);
              }
              
              popNetwork();
            }
            else
            {
              af_Log.e(CLASS_TAG, "Error, no network list for banners placement");
              
              if (m_listener != null)
              {
                m_listener.bannerViewDidFailToLoadAd(AFMedBannerView.this, AFAdSDK.AFAdSDKError.AFSDKErrorCodeMediationNoAds);
              }
            }
          }
          catch (Exception e)
          {
            af_Log.e(CLASS_TAG, "Exception parsing network list for banners placement: "
                  + e.toString());
            
            if (m_listener != null)
            {
              m_listener.bannerViewDidFailToLoadAd(AFMedBannerView.this, AFAdSDK.AFAdSDKError.AFSDKErrorCodeMediationNoAds);
            }
          }
        }
        
        @Override
        public void onAPIFailure() {
          af_Log.e(CLASS_TAG, "Error getting the network list for banners placement");
          if (m_listener != null)
          {
            m_listener.bannerViewDidFailToLoadAd(AFMedBannerView.this, AFAdSDK.AFAdSDKError.AFSDKErrorCodeMediationRequestFailed);
          }
          // no network was requested, so the refresh timer is set again here for a later try
          if (m_bIsRefreshingAutomatically && m_activity != null)
          {
            startRefreshTimer();
          }
        }
      }).execute("adPlacements/" + m_placementId);
      
    }
  }
  
  /**
   * Requests a banner from the next network in the list
   */
  private void popNetwork() 
  {
    synchronized (this)
    {
      try
      {
        // The previous network's timeout is cancelled first so it cannot skip the network being
        // requested now.
        stopTimeoutTimer();
        
        m_currentNetwork = null;
        
        // Two adapters are kept alive. The previous one keeps its view on screen until the new ad
        // loads, and the one from two requests back is destroyed here. An adapter that failed or
        // timed out was destroyed already, so the one on screen stays the previous one.
        if (m_curAdapter != null)
        {
          if (m_previousAdapter != null)
          {
            m_previousAdapter.destroy();
          }
          m_previousAdapter = m_curAdapter;
          m_curAdapter = null;
        }
        
        String networkClassName = null;
        
        // When the list is exhausted, NoAds is reported and no timeout is started, so the chain
        // stops here.
        if (m_networks == null || m_networks.size() == 0 || m_currentNetworkIndex >= m_networks.size())
        {
          // no network left to request
          af_Log.d(CLASS_TAG, "popNetwork(): no ad network available");
          
          if (m_listener != null)
          {
            m_listener.bannerViewDidFailToLoadAd(this, AFAdSDK.AFAdSDKError.AFSDKErrorCodeMediationNoAds);
          }
          
          return;
        }
        
        // destroy() drops the activity: a late placement answer requests no network and starts no timer
        if (m_activity == null)
        {
          return;
        }
        
        m_currentNetwork = m_networks.get(m_currentNetworkIndex);
        // The index advances before the adapter is built, so each recursive popNetwork() below
        // moves on to a later network and the recursion ends at the list's end.
        m_currentNetworkIndex++;
        
        AFMedBannerViewCustomEvent adapterInstance = null;
        
        networkClassName = m_currentNetwork.getClassName();
        
        if (networkClassName != null) {
          // A class that can't be found is reported as CustomClassNotFound below and the next
          // network is tried. One with no public no-argument constructor throws and ends in the
          // outer catch, which reports NoAds without trying further networks.
          Class<?> adapterClass = null;
          try {
            adapterClass = Class.forName(networkClassName);
          }
          catch (ClassNotFoundException e_)
          {
            af_Log.d(CLASS_TAG, "adapter class not found: " + networkClassName);
          }
          
          if (adapterClass != null) {
            Constructor<?> ctor = adapterClass.getConstructor();
            
            if (ctor != null) {
              
              try {
                
                // A class that doesn't implement AFMedBannerViewCustomEvent throws
                // ClassCastException here. It is reported and the next network is tried.
                adapterInstance = (AFMedBannerViewCustomEvent) ctor.newInstance();
              }
              catch (Exception e_)
              {
                af_Log.d(CLASS_TAG, "exception creating adapter instance: " + e_.toString());
                
                if (m_listener != null)
                {
                  m_listener.bannerViewDidFailToLoadAd(this, AFAdSDK.AFAdSDKError.AFSDKErrorCodeMediationCustomClassNotConformToInterface);
                }
                
                popNetwork();
                return;
              }
            }
          }
        }
        
        // no adapter could be created for this network
        if (adapterInstance == null)
        {
          af_Log.d(CLASS_TAG, "adapter implementation not found for " + networkClassName);
          if (m_listener != null)
          {
            m_listener.bannerViewDidFailToLoadAd(this, AFAdSDK.AFAdSDKError.AFSDKErrorCodeMediationCustomClassNotFound);
          }
          
          
          popNetwork();
          return;
        }
        
        af_Log.d(CLASS_TAG, "initialize adapter");
        
        m_curAdapter = adapterInstance;
        m_curAdapter.setListener(this);
        
        // If the adapter neither loads nor fails within m_timeout seconds, TimeoutTimerTask moves
        // on to the next network.
        startTimeoutTimer();
        
        if (m_bIsRefreshingAutomatically)
        {
          // The refresh interval counts from each network request, not from when an ad is shown.
          startRefreshTimer();
        }
        
        af_Log.d(CLASS_TAG, "requesting banner ad; (network: " +
            m_currentNetwork.getName() +
            ", class: " + m_currentNetwork.getClassName() + ")");
        
        // The listener and adapter request run on the UI thread. The fields are read when the
        // runnable runs, not when it is posted.
        m_activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            synchronized (AFMedBannerView.this)
            {
              if (m_listener != null)
              {
                m_listener.bannerViewDidChangeNetwork(AFMedBannerView.this, m_currentNetwork.getName());
              }
              
              m_curAdapter.requestBannerViewWithSize(m_activity, m_currentNetwork.getParameters());
            }
          }
        });
        
      }
      catch (Exception e)
      {
        af_Log.d(CLASS_TAG, "exception in popNetwork(): " + e.toString());
        e.printStackTrace();
        
        if (m_listener != null)
        {
          m_listener.bannerViewDidFailToLoadAd(this, AFAdSDK.AFAdSDKError.AFSDKErrorCodeMediationNoAds);
        }
      }
    }
  }
  
  /**
   * Destroys the current adapter once it failed, timed out or its view is destroyed
   */
  private void destroyCurrentAdapter()
  {
    synchronized (this)
    {
      if (m_curAdapter != null)
      {
        m_curAdapter.destroy();
        m_curAdapter = null;
      }
    }
  }
  
  /**
   * Puts the view to the pause state
   */
  private void pauseBannerView()
  {
    synchronized (this)
    {
      // Pausing twice has no effect. The flags record which timers were running so that only those
      // are restarted on resume.
      if (m_paused == false)
      {
        m_paused = true;
        
        if (m_refreshTimer != null)
        {
          af_Log.d(CLASS_TAG, "stop refresh timer");
          stopRefreshTimer();
          // Remaining time is not kept; resume reloads immediately instead.
          m_refreshPaused = true;
        }
        
        if (m_timeoutTimer != null) {
          af_Log.d(CLASS_TAG, "stop timeout timer");
          stopTimeoutTimer();
          m_timeoutPaused = true;
        }
        
        if (m_curAdapter != null)
        {
          m_curAdapter.pause();
        }
      }
    }
  }
  
  /**
   * Puts the view to the resume state
   */
  private void resumeBannerView()
  {
    synchronized (this)
    {
      if (m_paused == true)
      {
        m_paused = false;
        
        if (m_timeoutPaused)
        {
          m_timeoutPaused = false;
          af_Log.d(CLASS_TAG, "restart timer");
          // The timeout restarts with the full m_timeout, not the time that was left.
          startTimeoutTimer();
        }
        
        if (m_curAdapter != null)
        {
          m_curAdapter.resume();
        }
        
        if (m_refreshPaused)
        {
          m_refreshPaused = false;
          
          if (m_bIsRefreshingAutomatically)
          {
            af_Log.d(CLASS_TAG, "resumeBannerView: refresh banner");
            // This reloads at once, and only if automatic refresh is still enabled.
            refreshBanner();
          }
        }
      }
    }
  }
  
  /// timeout management
  class TimeoutTimerTask extends TimerTask 
  {
    /** The timer this task was scheduled on; startTimeoutTimer sets it just before */
    private final Timer m_timer = m_timeoutTimer;
    
    @Override
    public void run() 
    {
      synchronized (AFMedBannerView.this)
      {
        // a load, failure or pause that stopped this timer first wins
        if (m_timer != m_timeoutTimer)
        {
          return;
        }
        // This runs on the Timer's background thread, not the UI thread.
        af_Log.d(CLASS_TAG, "timed out");
        stopTimeoutTimer();
        destroyCurrentAdapter();
        
        // if the last element of the networks primary list didn't return
        // ad, go back to the start
        if (m_networks != null) {
          
          // The list restarts once. For example, with 3 networks that all time out, index 3 resets
          // to 0 for a second pass; after that, popNetwork() reports NoAds. didLoadAd clears
          // m_wrappedAround.
          if (m_currentNetworkIndex >= m_networks.size() && !m_wrappedAround)
          {
            af_Log.d(CLASS_TAG, "start networks list over");
            m_currentNetworkIndex = 0;
            m_wrappedAround = true;
          }
        }
        popNetwork();
      }
    }
  };
  
  /**
   * Starts the timeout security, i.e. the timer which will force the network
   * shift if the current ad network provider takes too long
   * to perform the call
   */
  private void startTimeoutTimer() {
    synchronized (this) {
      stopTimeoutTimer();
      
      m_timeoutTimer = new Timer();
      // Seconds are converted to milliseconds, e.g. 30.0 becomes 30000. The timer fires once.
      m_timeoutTimer.schedule(new TimeoutTimerTask(), (long) (m_timeout * 1000));
    }
  }
  
  /**
   * Stops the timeout security timer
   */
  private void stopTimeoutTimer()
  {
    synchronized (this)
    {
      // pauseBannerView() sets m_timeoutPaused only after calling this, so that order there must
      // be kept.
      m_timeoutPaused = false;
      
      if (m_timeoutTimer != null)
      {
        m_timeoutTimer.cancel();
        m_timeoutTimer = null;
      }
    }
  }
  
  /**
   * Timer task which will refresh the displayed ad when expired
   */
  class RefreshTimerTask extends TimerTask 
  {
    @Override
    public void run() 
    {
      af_Log.d(CLASS_TAG, "refresh timer fired");
      refreshBanner();
    }
  };
  
  /**
   * Starts the refresh timer. Upon time out, the current advertisement
   * will be refreshed
   */
  private void startRefreshTimer()
  {
    synchronized (this)
    {
      stopRefreshTimer();
      af_Log.d(CLASS_TAG, "schedule refresh timer for " + m_refreshInterval + " seconds");
      m_refreshTimer = new Timer();
      // The timer fires once, after e.g. 30.0 s = 30000 ms. m_refreshInterval is read only here,
      // so a new interval applies from the next scheduling.
      m_refreshTimer.schedule(new RefreshTimerTask(), (long) (m_refreshInterval * 1000));
    }
  }
  
  /**
   * Stops the refresh timer
   */
  private void stopRefreshTimer()
  {
    synchronized (this)
    {
      if (m_refreshTimer != null)
      {
        m_refreshTimer.cancel();
        m_refreshTimer = null;
      }
    }
  }
  
  /**
   * Calls the network chain again. This is an update of the current displayed ad
   */
  private void refreshBanner()
  {
    synchronized (this)
    {
      stopRefreshTimer();
      af_Log.d(CLASS_TAG, "refresh banner");
      // A refresh repeats the whole placement request and restarts from the first network.
      loadAd();
    }
  }
  
  // AFMedBannerViewCustomEventListener interface
  @Override
  public AFMedInfo bannerViewCustomEventInformation(	AFMedBannerViewCustomEvent instance)
  {
    return m_information;
  }
  
  @Override
  public boolean bannerViewIsRefreshingAutomatically()
  {
    return m_bIsRefreshingAutomatically;
  }
  
  @Override
  public void didLoadAd(AFMedBannerViewCustomEvent instance,
                        View bannerView)
  {
    af_Log.d(CLASS_TAG, "didLoadAd");
    synchronized (this)
    {
      // Callbacks from any other adapter, such as the previous one still alive, are ignored.
      if (instance == m_curAdapter)
      {
        stopTimeoutTimer();
        // A successful load allows the next exhausted list to restart once again.
        m_wrappedAround = false;
        
        af_Log.d(CLASS_TAG,"banner ad loaded (network: " +
            m_currentNetwork.getName() +
            ", class:" + m_currentNetwork.getClassName() + ")");
        
        m_activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            synchronized (AFMedBannerView.this)
            {
              if (m_curHostedAdapterView != null)
              {
                try
                {
                  // The old view is removed before the previous adapter that produced it is
                  // destroyed.
                  removeView(m_curHostedAdapterView);
                }
                catch (Exception e_)
                {
                  af_Log.d(CLASS_TAG, "exception removing hosted view: " + e_.toString());
                }
                
                m_curHostedAdapterView = null;
              }
              
              if (m_previousAdapter != null)
              {
                m_previousAdapter.destroy();
                m_previousAdapter = null;
              }
              
              try
              {
                // The new view fills the width and sits at the top of this layout.
                LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                
                m_curHostedAdapterView = bannerView;
                
                AFMedBannerView.this.addView(bannerView, params);
                AFMedBannerView.this.invalidate();
                
                if (m_listener != null) {
                  m_listener.bannerViewDidLoadAd(AFMedBannerView.this);
                }
              }
              catch (Exception e)
              {
                af_Log.d(CLASS_TAG, "exception adding hosted view: " + e.toString());
                e.printStackTrace();
                
                if (m_listener != null)
                {
                  m_listener.bannerViewDidFailToLoadAd(AFMedBannerView.this, AFAdSDK.AFAdSDKError.AFSDKErrorCodeInternalError);
                }
              }
            }
          }
        });
      }
    }
  }
  
  @Override
  public void didFailToLoadAdWithError(AFMedBannerViewCustomEvent instance,
                                       AFAdSDK.AFAdSDKError error)
  {
    af_Log.d(CLASS_TAG, "didFailToLoadAdWithError");
    synchronized (this)
    {
      // Failures from adapters other than the current one are ignored.
      if (instance == m_curAdapter)
      {
        stopTimeoutTimer();

        af_Log.d(CLASS_TAG, "banner ad failed to load with error: " + error + " (network: " +
          m_currentNetwork.getName() +
          ", class:" + m_currentNetwork.getClassName() + ")");
        destroyCurrentAdapter();
        
        if (m_networks != null) {
          
          // This uses the same single wrap-around rule as the timeout task.
          if (m_currentNetworkIndex >= m_networks.size() && !m_wrappedAround)
          {
            af_Log.d(CLASS_TAG, "start networks list over");
            m_currentNetworkIndex = 0;
            m_wrappedAround = true;
          }
        }
        
        popNetwork();
      }
    }
  }
  
  @Override
  public void bannerViewCustomEventBeginOverlayPresentation(AFMedBannerViewCustomEvent instance)
  {
    af_Log.d(CLASS_TAG, "bannerViewCustomEventBeginOverlayPresentation");
    synchronized (this)
    {
      if (instance == m_curAdapter)
      {
        if (m_listener != null)
        {
          m_listener.bannerViewBeginOverlayPresentation(this);
        }
        // Refresh is held while the overlay is shown so the ad isn't replaced during it.
        if (m_bIsRefreshingAutomatically)
        {
          af_Log.d(CLASS_TAG, "begin overlay: stop refresh timer");
          stopRefreshTimer();
        }
      }
    }
  }
  
  @Override
  public void bannerViewCustomEventEndOverlayPresentation(AFMedBannerViewCustomEvent instance)
  {
    af_Log.d(CLASS_TAG, "bannerViewCustomEventEndOverlayPresentation");
    synchronized (this)
    {
      if (instance == m_curAdapter)
      {
        if (m_listener != null)
        {
          m_listener.bannerViewEndOverlayPresentation(this);
        }
        if (m_bIsRefreshingAutomatically)
        {
          af_Log.d(CLASS_TAG, "end overlay: refresh banner");
          // After the overlay closes, the ad reloads at once instead of resuming the old interval.
          refreshBanner();
        }
      }
    }
  }
  
  @Override
  public void bannerViewCustomEventWillLeaveApplication(AFMedBannerViewCustomEvent instance)
  {
    af_Log.d(CLASS_TAG, "bannerViewCustomEventWillLeaveApplication");
  }
}
