/*
 * Stands in for the SDK's event callbacks. Each callback appends a short fixed name to one shared
 * list, and the failure callback appends "failed:" followed by the error's string form. Tests
 * compare the tail of this list with the order of events they expect.
 */
package com.norvinex;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the name of each event it is told. */
public class RecordingDelegate implements AFAdSDKEventsDelegate {
	/**
	 * Copy-on-write, so callbacks can add to it from any thread while a test reads it.
	 */
	public final List<String> events = new CopyOnWriteArrayList<String>();

	public void onEngageSDKInitialized() { events.add("initialized"); }
	public void onAdUnitInitialized() { events.add("adUnitInitialized"); }
	public void onAdsLoaded() { events.add("adsLoaded"); }
	public void onModalAdPreDisplay() { events.add("preDisplay"); }
	public void onModalAdDisplayed() { events.add("displayed"); }
	public void onModalAdPreDismiss() { events.add("preDismiss"); }
	public void onModalAdDismissed() { events.add("dismissed"); }
	public void onModalAdAvailable() { events.add("available"); }
	public void onInStreamAdAvailable() { events.add("inStreamAvailable"); }
	public void onModalAdFailedToDisplay(AFAdSDK.AFAdSDKError errCode) { events.add("failed:" + errCode); }
	public void onLeaveApplication() { events.add("leave"); }
}
