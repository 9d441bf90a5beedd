/*
 * Keeps a static Hashtable from delegate type to one shared DefaultAFAdSDKDelegate and returns
 * that instance from getAFAdSDK. The static block fills the table during class initialization,
 * which always runs before any getAFAdSDK call reaches the map.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;

import java.util.Hashtable;

public class AFAdSDKDelegateFactory {
	
	/**********************************************************************
	 * Enumeration AFAdSDKDelegateType
	 **********************************************************************/
	public static enum AFAdSDKDelegateType {
		DEFAULT
	}
	
	
	/**********************************************************************
	 * Properties
	 **********************************************************************/
	private static Hashtable<AFAdSDKDelegateType, DefaultAFAdSDKDelegate> afAdSDKDelegateMap = new Hashtable<AFAdSDKDelegateType, DefaultAFAdSDKDelegate>();
	
	
	/**********************************************************************
	 * Public static methods
	 **********************************************************************/
	
	public static AFAdSDKEventsDelegate getAFAdSDK(AFAdSDKDelegateType adSDKDelegateType) {
		// A null type makes Hashtable.containsKey throw NullPointerException. DEFAULT, the only
		// enum constant, is stored up front, so every non-null argument returns the same delegate.
		if (afAdSDKDelegateMap.containsKey(adSDKDelegateType  )) {
			return afAdSDKDelegateMap.get(adSDKDelegateType);
		}
		else {
			throw new IllegalArgumentException("Invalid AFAdSDKDelegateType or Map not initialized");
		}
	}
	
	/**********************************************************************
	 * Static block
	 **********************************************************************/
	static {
		// initialize hashtable
		afAdSDKDelegateMap.put(AFAdSDKDelegateType.DEFAULT,new DefaultAFAdSDKDelegate() );
	}
}
