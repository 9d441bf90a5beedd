/*
 * Builds a vertical layout with a 120 px banner above a text view, registers SDK delegates,
 * initialises the SDK and loads the banner. The first onAdsLoaded callback creates and loads the
 * interstitial. The lifecycle methods forward pause and resume to both ad classes and destroy
 * whatever ads were created.
 */
package com.norvinex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinex.adUnitJAR.mediation.AFMedBannerView;
import com.norvinex.adUnitJAR.mediation.AFMedBannerViewListener;
import com.norvinex.adUnitJAR.mediation.AFMedInterstitial;
import com.norvinex.adUnitJAR.mediation.AFMedInterstitialListener;
import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;
import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKDelegateFactory;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDKDelegate;

/**
 * The README's example: an app that starts the SDK, shows a mediated banner and, once the ads are
 * loaded, a mediated interstitial.
 */
public class ExampleActivity extends Activity {
	private AFMedBannerView m_banner;
	/**
	 * Stays null until the first onAdsLoaded, and that null check is what keeps later callbacks
	 * from building a second interstitial.
	 */
	private AFMedInterstitial m_interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		m_banner = new AFMedBannerView(this, "banner1");
		layout.addView(m_banner, LinearLayout.LayoutParams.MATCH_PARENT, 120);
		TextView content = new TextView(this);
		content.setText("Example app");
		content.setTextSize(32);
		layout.addView(content);
		setContentView(layout);

		AFAdSDK sdk = AFSDKFactory.getAFAdSDK();
		sdk.addEventsDelegate(AFAdSDKDelegateFactory.getAFAdSDK(AFAdSDKDelegateFactory.AFAdSDKDelegateType.DEFAULT));
		// Only onAdsLoaded is overridden, so every other delegate event keeps the behaviour
		// inherited from DefaultAFAdSDKDelegate.
		sdk.setEventsDelegate(new DefaultAFAdSDKDelegate() {
			@Override
			public void onAdsLoaded() {
				if (m_interstitial == null)
					showInterstitial();
			}
		});
		// Both delegates are registered before initialize, so they are already in place when it
		// runs.
		sdk.initialize(this, "example-api-key");

		// The listener is set before loadAd, so the callbacks of that load reach it.
		m_banner.setListener(new AFMedBannerViewListener() {
			public void bannerViewDidChangeNetwork(AFMedBannerView b, String networkName) { System.out.println("banner: network " + networkName); }
			public void bannerViewDidLoadAd(AFMedBannerView b) { System.out.println("banner: loaded"); }
			public void bannerViewDidFailToLoadAd(AFMedBannerView b, AFAdSDKError error) { System.out.println("banner: failed " + error); }
			public void bannerViewBeginOverlayPresentation(AFMedBannerView b) { System.out.println("banner: overlay begins"); }
			public void bannerViewEndOverlayPresentation(AFMedBannerView b) { System.out.println("banner: overlay ends"); }
		});
		m_banner.loadAd();
	}

	private void showInterstitial() {
		m_interstitial = new AFMedInterstitial(this, "interstitial1");
		m_interstitial.setListener(new AFMedInterstitialListener() {
			public void interstitialDidChangeNetwork(AFMedInterstitial i, String networkName) { System.out.println("interstitial: network " + networkName); }
			public void interstitialDidLoadAd(AFMedInterstitial i) { System.out.println("interstitial: loaded"); }
			public void interstitialWillAppear(AFMedInterstitial i) { System.out.println("interstitial: will appear"); }
			public void interstitialDidAppear(AFMedInterstitial i) { System.out.println("interstitial: appeared"); }
			public void interstitialDidFailToLoadAd(AFMedInterstitial i, AFAdSDKError error) { System.out.println("interstitial: failed " + error); }
			public void interstitialWillDisappear(AFMedInterstitial i) { System.out.println("interstitial: will disappear"); }
			public void interstitialDidDisappear(AFMedInterstitial i) { System.out.println("interstitial: disappeared"); }
			public void interstitialDidExpire(AFMedInterstitial i) { System.out.println("interstitial: expired"); }
		});
		m_interstitial.loadAd();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pause and resume are static, so they act on the ad classes as a whole rather than on
		// m_banner or m_interstitial alone.
		AFMedBannerView.pause();
		AFMedInterstitial.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AFMedBannerView.resume();
		AFMedInterstitial.resume();
	}

	@Override
	protected void onDestroy() {
		// onCreate always sets m_banner, but the interstitial exists only once ads have loaded,
		// hence the null check. super.onDestroy runs after the ads are released.
		m_banner.destroy();
		if (m_interstitial != null)
			m_interstitial.destroy();
		super.onDestroy();
	}
}
