/*
 * Callbacks for an API call: success delivers a result string, and failure carries nothing.
 */
package com.norvinex.adUnitJAR.sdkimpl;

public interface AFAdSDKPrivateAPIEvents {

	public void onAPISuccess(String result);
	public void onAPIFailure();
}
