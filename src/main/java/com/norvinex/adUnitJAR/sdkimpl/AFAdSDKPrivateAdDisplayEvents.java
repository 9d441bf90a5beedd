/*
 * Display callbacks: trackEvent takes an event code, one of 100, 101, 102, 106 or 107 (not in
 * declaration order), plus string parameters, and onModalAdFinished reports a modal ad ending.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import java.util.Map;

public interface AFAdSDKPrivateAdDisplayEvents {
	
	public static final int AFSDKEventTypeAdUnitDisplay          = 100;
	public static final int AFSDKEventTypeAdUnitClick            = 101;
	public static final int AFSDKEventTypeAdUnitDismissByUser    = 102;    
	public static final int AFSDKEventTypeAdUnitDismissAuto      = 107;
	public static final int AFSDKEventTypeAdUnitCreate           = 106;
	
	
	public void onModalAdFinished(long adType) ;	
	public void trackEvent(int eventType, Map<String, String> parameters);
}
