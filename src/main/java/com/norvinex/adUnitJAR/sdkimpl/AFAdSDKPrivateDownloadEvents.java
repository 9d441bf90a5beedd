package com.norvinex.adUnitJAR.sdkimpl;

/**
 * A failed download arrives either as an exception or as an error code, so listeners must handle
 * both.
 */
public interface AFAdSDKPrivateDownloadEvents {
	// lib init task success
	public void onLibInitTaskSuccess() ;
	// lib init task fails, sends exception
	public void onLibInitTaskFailure(Exception error);
	// download success, sends downloaded file path
	public void onDownloadSuccess(String filePath);
	// download fails, sends exception
	public void onDownloadException(Exception error);
	// download fails, sends download error code
	public void onDownloadFailure(int errorCode) ;
	// download cancelled, no params
	public void onDownloadCancelled();
	// network state change, sends network state as boolean
	public void onNetworkConnectivityChange(boolean newConnectivityState) ;
}
