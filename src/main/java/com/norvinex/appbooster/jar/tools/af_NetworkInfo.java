/*
 * Lazily created singleton that reports carrier name, network type, subtype and roaming state. The
 * active network is captured once in the constructor, so these methods describe the network
 * present at the first getInstance call.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class af_NetworkInfo {
	
	private static af_NetworkInfo ni;
	private Context appContext;
	private NetworkInfo netInfo;
	
	public static af_NetworkInfo getInstance(Context appContext) {
		if (ni == null)
			ni = new af_NetworkInfo(appContext);
		return ni;
	}
	
	private af_NetworkInfo(Context appContext) {
		this.appContext = appContext;
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo can return null when offline; the getters below then return "" or
		// false.
		netInfo = cm.getActiveNetworkInfo();
	}
	
	public String getNetworkProvider() {
		// Unlike the other getters, this queries the telephony service on every call.
		TelephonyManager telephonyManager = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE));
		return telephonyManager.getNetworkOperatorName();
	}
	

	public String getNetworkType() {
		if (netInfo != null) {
			return netInfo.getTypeName();
		}
		return "";
	}
	
	public String getNetworkSubType() {
		if (netInfo != null) {
			return netInfo.getSubtypeName();
		}
		return "";
	}

	public boolean isRoaming() {
		if (netInfo != null) {
			return netInfo.isRoaming();
		}
		return false;
	}
	
}
