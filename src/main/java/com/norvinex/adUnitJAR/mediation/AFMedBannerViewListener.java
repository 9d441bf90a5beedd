package com.norvinex.adUnitJAR.mediation;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;

/**
 * Interface for the mediation banner view owner (activity)
 * It gives details regarding the banner events and
 * the network that is currently mediated
 */
public interface AFMedBannerViewListener
{
  /** Sent when the mediation shifts to another network */
  public void bannerViewDidChangeNetwork(AFMedBannerView bannerView,
                                         String networkName);
  
  /**
   * Callbacks when a banner ad has loaded successfully or failed to load.
   */
  public void bannerViewDidLoadAd(AFMedBannerView bannerView);
  /**
   * This may be called several times per load: once per unusable adapter, then NoAds when the list
   * runs out. It is not always on the UI thread, since a timeout can end the list.
   */
  public void bannerViewDidFailToLoadAd(AFMedBannerView bannerView,
                                        AFAdSDK.AFAdSDKError error);
  
  /**
   * Callbacks when a banner ad was tapped, presented a modal view, or
   * was dismissed.
   */
  public void bannerViewBeginOverlayPresentation(AFMedBannerView bannerView);
  /**
   * This is followed by an immediate reload when automatic refresh is enabled.
   */
  public void bannerViewEndOverlayPresentation(AFMedBannerView bannerView);
}
