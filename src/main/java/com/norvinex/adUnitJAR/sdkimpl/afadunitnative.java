package com.norvinex.adUnitJAR.sdkimpl;

/**
 * onSdkEvent has no Java body, so it throws UnsatisfiedLinkError unless its native library is
 * loaded.
 */
class afadunitnative {
	// invoked from java on sdk events
    public static native void onSdkEvent(int sdkevent);
}
