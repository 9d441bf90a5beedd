package com.norvinex.adUnitJAR.sdkimpl;

import android.graphics.Bitmap;

/**
 * Every callback carries the image url, so one listener can tell several requests apart.
 */
public interface AFAdSDKPrivateImageDownloadEvents {
	// Download success, sends url and bitmap
	public void onDownloadSuccess(String url,Bitmap bitmap);
	// download fails, sends exception
	public void onDownloadException(String url,Exception error);
	// download fails
	public void onDownloadFailure(String url) ;
	// download cancelled
	public void onDownloadCancelled(String url);
}
