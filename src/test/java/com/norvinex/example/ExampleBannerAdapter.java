/*
 * Answers every banner request at once with a centred white-on-blue text view 120 px high that
 * shows the "text" parameter. pause, resume and destroy hold nothing to release.
 */
package com.norvinex.example;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.norvinex.adUnitJAR.mediation.AFMedBannerViewCustomEvent;
import com.norvinex.adUnitJAR.mediation.AFMedBannerViewCustomEventListener;

import java.util.Map;

/**
 * The example app's banner adapter: a plain view showing the text its parameters give.
 */
public class ExampleBannerAdapter implements AFMedBannerViewCustomEvent {
	private AFMedBannerViewCustomEventListener m_listener;

	/**
	 * setListener must come first: while m_listener is still null, the didLoadAd call throws
	 * NullPointerException.
	 */
	public void requestBannerViewWithSize(Activity activity, Map<String, String> parameters) {
		TextView view = new TextView(activity);
		view.setText(parameters.get("text"));
		view.setTextSize(24);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(0xFF1565C0);
		view.setGravity(Gravity.CENTER);
		view.setHeight(120);
		m_listener.didLoadAd(this, view);
	}

	public void setListener(AFMedBannerViewCustomEventListener listener) { m_listener = listener; }
	public void pause() {}
	public void resume() {}
	public void destroy() {}
}
