package com.norvinex.adUnitJAR.sdkimpl;

/**
 * Reports the end of a download task only as an integer code.
 */
public interface AFAdSDKDownloadEvents {
	// download task ended, sends error code
	public void onDownloadTaskEnd(int errorCode) ;
}
