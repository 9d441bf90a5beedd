/*
 * Records an event type, its parameter map exactly as passed, and its creation time in whole
 * seconds since the epoch.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import java.io.Serializable;
import java.util.Map;

class TrackedEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mEventType;
	private long mTimestamp;
	private Map<String, String> mParameters;
	
	TrackedEvent(int nEventType, Map<String, String> parameters) {
		mEventType = nEventType;
		// Integer division truncates, so 1500 ms is stored as 1 second.
		mTimestamp = System.currentTimeMillis() / 1000L;
		mParameters = parameters;
	}
	
	int getEventType() {
		return mEventType;
	}
	long getTimestamp() {
		return mTimestamp;
	}
	Map<String, String> getParameters() {
		return mParameters;
	}
}
