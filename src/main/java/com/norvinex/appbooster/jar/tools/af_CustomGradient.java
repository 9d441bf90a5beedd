/*
 * One shared instance holds the colour array: setColors stores it, isUsingCustomGradients reports
 * whether one is set, and getColors hands back the same array reference that was stored.
 */
package com.norvinex.appbooster.jar.tools;

/**
 * The caller's own gradient colours for the notification views. There is no custom gradient until
 * the caller sets one.
 */
public final class af_CustomGradient {

	private static final af_CustomGradient sThis = new af_CustomGradient();

	private int[] mColors = null;

	public static af_CustomGradient getInstance() {
		return sThis;
	}

	/**
	 * At least two colours; null goes back to the built-in gradients.
	 */
	public void setColors(int[] colors) {
		mColors = colors;
	}

	public boolean isUsingCustomGradients() {
		return mColors != null;
	}

	public int[] getColors() {
		return mColors;
	}
}
