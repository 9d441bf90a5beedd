/*
 * An immutable value holder: its four public final fields are set once in the constructor and
 * never change.
 */
package com.norvinex.appbooster.jar.tools;

/**
 * One recorded event, as af_db.getEvents() reads it back.
 */
public final class af_Event {

	public final String afId;
	public final int event;
	public final long creationDate;
	public final String targetApp;

	public af_Event(String afId, int event, long creationDate, String targetApp) {
		this.afId = afId;
		this.event = event;
		this.creationDate = creationDate;
		this.targetApp = targetApp;
	}
}
