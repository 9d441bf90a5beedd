/*
 * Public-field record of one notification, ordered by priority and identified by id alone, with
 * merge copying every field from another instance.
 */
package com.norvinex.appbooster.jar.tools;

import com.norvinex.appbooster.jar.af_CustomFilterManager;

import java.util.List;

public final class af_Notification implements Comparable<af_Notification> {

	public Integer id;
	public String title;
	public String content;
	public int type;
	public String packageName;
	public String iconurl;
	public String smalliconurl;
	public String url;
	public String action;
	public boolean read = false;
	public Long release_date = null;
	public Long expiration_date = null;
	public int priority;
	public String target_appid;
	public Long appVersion;
	public boolean dropToBottom;
	public int count;
	public Integer bgcolor;
	public boolean sponsored;
	public String sponsoredLabel;
	public boolean goOut;
	public String moreLabel;
	public String moreImage;
	public int maxRepeatCount;
	public long repeatInterval;
	public int printCount;
	public long lastPrinted;
	public boolean test;
	public String inAppActionTrigger;
	public String inAppActionArg;
	public String metadata;
	public List<af_CustomFilterManager.CustomFilterObject> filters;

    /**
     * Orders by ascending priority, e.g. priority 1 sorts before 5. Equal priorities compare as 0,
     * so their relative order is left to the sort; Collections.sort is stable and keeps their
     * input order.
     */
    @Override
	public int compareTo(af_Notification another) {
        if (priority < another.priority)
            return -1;
        if (priority > another.priority)
            return 1;

		if (priority == another.priority)
			return 0;

        // priorities are equal, go on with dates
        if (release_date > another.release_date)
            return -1;

		// if priority higher= more prority
		return 1;
    }

    /**
     * Equality uses only id, matching hashCode, so two notifications with different content but
     * the same id are equal and two with null ids are equal as well.
     */
    @Override
    public boolean equals(Object o) {
    	af_Notification another = (af_Notification) o;
    	if (id == null ? another.id == null : id.equals(another.id))
    		return true;
    	return false;
    }

    /**
     * Follows equals: the id's hash, 0 for a null id.
     */
    @Override
    public int hashCode() {
    	return id == null ? 0 : id.hashCode();
    }

	/**
	 * Overwrites every field, including id, with the other notification's values; the filters list
	 * and boxed values are shared by reference, not copied.
	 */
	void merge(af_Notification notif) {
		id = notif.id;
		title = notif.title;
		content = notif.content;
		type = notif.type;
		packageName = notif.packageName;
		iconurl = notif.iconurl;
		smalliconurl = notif.smalliconurl;
		url = notif.url;
		action = notif.action;
		read = notif.read;
		release_date = notif.release_date;
		expiration_date = notif.expiration_date;
		priority = notif.priority;
		target_appid = notif.target_appid;
		appVersion = notif.appVersion;
		dropToBottom = notif.dropToBottom;
		count = notif.count;
		bgcolor = notif.bgcolor;
		sponsored = notif.sponsored;
		sponsoredLabel = notif.sponsoredLabel;
		goOut = notif.goOut;
		moreLabel = notif.moreLabel;
		moreImage = notif.moreImage;
		maxRepeatCount = notif.maxRepeatCount;
		repeatInterval = notif.repeatInterval;
		printCount = notif.printCount;
		lastPrinted = notif.lastPrinted;
		test = notif.test;
		inAppActionTrigger = notif.inAppActionTrigger;
		inAppActionArg = notif.inAppActionArg;
		metadata = notif.metadata;
		filters = notif.filters;
	}

}
