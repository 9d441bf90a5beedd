/*
 * Pairs an app id with a package name. Both are set only by the constructor and read through
 * package-private getters, with no setters, so an instance keeps its values once built.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import java.io.Serializable;

/**********************************************************************
* Internal tracking
**********************************************************************/
class TrackedAppInstall implements Serializable {
	private static final long serialVersionUID = 1L;
	private long mAppId;
	private String mAppPackageName;

	TrackedAppInstall(long nAppId, String appPackageName) {
		mAppId = nAppId;
		mAppPackageName = appPackageName;
	}

	long getAppId() {
		return mAppId;
	}
	String getAppPackageName() {
		return mAppPackageName;
	}
}
