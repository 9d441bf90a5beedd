/*
 * A checked exception with a fixed message and no cause, so callers of requestModalAd must catch
 * or declare it.
 */
package com.norvinex.adUnitJAR.exceptions;

/**
 * Thrown when a modal ad is requested while another one is on screen.
 */
public class AFAdAlreadyDisplayedException extends Exception {

	private static final long serialVersionUID = 1L;

	public AFAdAlreadyDisplayedException() {
		super("a modal ad is already displayed");
	}
}
