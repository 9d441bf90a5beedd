package com.norvinex.adUnitJAR.mediation;

import android.view.View;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;

/**
 * This interface is implemented by AFMedBannerView. It is set as
 * the listener in the custom adapters to receive
 * the event notifications sent by the latter
 */
public interface AFMedBannerViewCustomEventListener
{
  /**
   * Returns the AFMedInfo set on the banner view, or null if none was set.
   */
  public AFMedInfo bannerViewCustomEventInformation(AFMedBannerViewCustomEvent instance);
  /** Indicates that the entity that listens to the custom event
   * is going to refresh it (used if automatic refresh is enabled) */
  public boolean bannerViewIsRefreshingAutomatically();
  /**
   * Callbacks when a banner ad has loaded successfully or failed to load.
   */
  public void    didLoadAd(AFMedBannerViewCustomEvent instance, View bannerView);
  /**
   * Adapters must pass their own instance. AFMedBannerView ignores callbacks from any adapter
   * other than the current one.
   */
  public void    didFailToLoadAdWithError(AFMedBannerViewCustomEvent instance,
                                          AFAdSDK.AFAdSDKError error);
  
  /**
   * Callbacks when a banner ad was tapped, presented a modal view, or
   * was dismissed.
   */
  public void    bannerViewCustomEventBeginOverlayPresentation(	AFMedBannerViewCustomEvent instance);
  /**
   * With automatic refresh on, this triggers an immediate reload.
   */
  public void    bannerViewCustomEventEndOverlayPresentation(	AFMedBannerViewCustomEvent instance);
  /**
   * Used if for some reason the ad switches the activity
   */
  public void    bannerViewCustomEventWillLeaveApplication(	AFMedBannerViewCustomEvent instance);
}
