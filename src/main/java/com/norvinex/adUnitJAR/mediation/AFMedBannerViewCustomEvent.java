package com.norvinex.adUnitJAR.mediation;

import android.app.Activity;

import java.util.Map;

/**
 * This interface must be implemented by
 * each custom adapter used for NorviNex Ad banner mediation
 */
public interface AFMedBannerViewCustomEvent
{
  /**
   * Requests a banner view from the ad network
   * @param activity the activity which requests the banner view
   * @param parameters parameters for view creation
   */
  public void requestBannerViewWithSize(Activity activity, Map<String, String> parameters);
  
  /**
   * @brief Sets the listener associated to the adapter
   * This will be the AFMedBannerViewCustomEventListener instance
   * @param listener the listener for all events
   */
  void    setListener(AFMedBannerViewCustomEventListener listener);
  
  /**
   * @brief Pause the current ad view
   */
  void    pause();
  /**
   * @brief Resume the current ad view
   */
  void    resume();
  
  /**
   * @brief Destroy the current ad view
   */
  void    destroy();
}
