/*
 * List of printable events that admits at most one record per id through add(Integer, String),
 * with accepted ids kept in a side list for the duplicate check.
 */
package com.norvinex.appbooster.jar.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class af_Printables extends ArrayList<af_Printables.af_Printable> {

	private static final long serialVersionUID = -396002737061816784L;
	
	public static class af_Printable {
		public Integer id;
		public String event;
		public Long timestamp;

		public af_Printable(Integer id, String event) {
			this.id = id;
			this.event = event;
			// Stored in Unix seconds, e.g. 1700000000123 ms becomes 1700000000.
			this.timestamp = System.currentTimeMillis() / 1000L;
		}
	}
	
	private List<Integer> ids = new ArrayList<Integer>();
	
	/**
	 * The first event recorded for an id wins; later calls with the same id are dropped whatever
	 * their event.
	 */
	public void add(Integer id, String event) {
		boolean contains = false;
		
		// Search for id in ids list
		for (Iterator<Integer> it = ids.iterator(); it.hasNext();) {
			Integer n = it.next();
			if (n.equals(id)) {
				contains = true;
				break;
			}
		}
		
		// If not found
		if (contains == false) {
			// We add it in printables
			super.add(new af_Printable(id, event));
			// And to ids list
			ids.add(id);
		}
	}
}
