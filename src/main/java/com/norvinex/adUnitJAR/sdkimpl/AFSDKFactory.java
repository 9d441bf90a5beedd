/*
 * Builds one DefaultAFAdSDK when the class initializes and returns that same instance to every
 * getAFAdSDK caller. All callers therefore share its state, such as whether a modal ad is
 * displaying.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;

public class AFSDKFactory {
	
	
	/**********************************************************************
	 * Properties
	 **********************************************************************/
	private static AFAdSDK m_adSdk = new DefaultAFAdSDK();
	
	/**********************************************************************
	 * Public static methods
	 **********************************************************************/
	public static AFAdSDK getAFAdSDK() {
		if (m_adSdk == null) {
			throw new IllegalArgumentException("SDK not initialized");
		}
		return m_adSdk;
	}
}
