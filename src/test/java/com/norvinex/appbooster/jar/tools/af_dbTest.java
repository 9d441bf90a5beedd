/*
 * Tests the af_db singleton: storing per-type notification lists with updateBatch, purging expired
 * ones, ordering by release date, marking notifications read through its async tasks, the events
 * that marking records, and leaving out entries whose metadata cannot be parsed. newDatabase
 * clears sThis before each test so every test gets a new database.
 */
package com.norvinex.appbooster.jar.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvinex.TestServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class af_dbTest {
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void newDatabase() throws Exception {
		Field instance = af_db.class.getDeclaredField("sThis");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * The fields and the metadata JSON carry the same values, and priority equals id. An
	 * expiration of 0 keeps a notification, as ids 1 and 2 show.
	 */
	static af_Notification notification(int id, int type, String title, long releaseDate, long expirationDate) {
		af_Notification n = new af_Notification();
		n.id = id;
		n.type = type;
		n.release_date = releaseDate;
		n.expiration_date = expirationDate;
		n.priority = id;
		n.target_appid = "app" + id;
		n.metadata = "{\"id\":" + id + ",\"type\":" + type + ",\"title\":\"" + title + "\",\"release_date\":" + releaseDate
				+ ",\"expiration_date\":" + expirationDate + ",\"target_appid\":\"app" + id + "\",\"sponsored\":true,\"bgcolor\":-1}";
		return n;
	}

	static List<Integer> ids(List<af_Notification> notifications) {
		Integer[] ids = new Integer[notifications.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = notifications.get(i).id;
		return Arrays.asList(ids);
	}

	@Test
	public void storesListsMarksAndRecordsNotifications() throws Exception {
		// Seconds, matching the units of the release and expiration dates and of the recorded
		// event creation date.
		long now = System.currentTimeMillis() / 1000L;
		af_ArrayList batch = new af_ArrayList();
		batch.put(1, new af_List());
		batch.put(2, new af_List());
		batch.get(1).add(notification(1, 1, "One", 100, 0));
		batch.get(1).add(notification(2, 1, "Two", 300, now + 3600));
		batch.get(2).add(notification(3, 2, "Three", 200, now - 10));
		af_db db = af_db.getDBSync(context);
		db.updateBatch(batch);

		// the expired one is purged; newest release first
		assertEquals(Arrays.asList(2, 1), ids(db.getNotifications(context, false)));
		af_Notification two = db.getNotificationById(context, 2);
		assertEquals("Two", two.title);
		assertTrue(two.sponsored);
		assertEquals(Integer.valueOf(-1), two.bgcolor);
		assertNull(db.getNotificationById(context, 3));

		batch.get(2).clear();
		batch.get(1).clear();
		batch.get(1).add(notification(2, 1, "Two again", 300, 0));
		// The second batch holds only id 2, yet id 1 stays and id 3 does not come back, for two
		// notifications in all.
		db.updateBatch(batch);
		assertEquals("Two again", db.getNotificationById(context, 2).title);
		assertEquals(2, db.getNotifications(context, false).size());

		new af_db.SetEventTask().execute(context, two, af_dbTables.EVENTS_TYPE_CLICK, true).get();
		// The click marks id 2 read, so the unread list holds only id 1.
		assertEquals(Arrays.asList(1), ids(db.getNotifications(context, true)));
		new af_db.setEventAllReadAsyncTask().execute(context).get();
		assertTrue(db.getNotifications(context, true).isEmpty());
		assertTrue(db.getNotificationById(context, 1).read);

		List<af_Event> events = db.getEvents();
		assertEquals(2, events.size());
		// The two events can come back in either order, so each is picked by its event value.
		af_Event click = events.get(0).event == 1 ? events.get(0) : events.get(1);
		af_Event allRead = events.get(0).event == 2 ? events.get(0) : events.get(1);
		assertEquals("2", click.afId);
		assertEquals("app2", click.targetApp);
		// creationDate is in seconds and must be within five of the test's start.
		assertTrue(Math.abs(click.creationDate - now) < 5);
		assertEquals(2, allRead.event);
		assertNull(allRead.afId);
		db.clearEvents();
		assertTrue(db.getEvents().isEmpty());
	}

	@Test
	public void unreadableMetadataIsLeftOut() {
		af_ArrayList batch = new af_ArrayList();
		af_Notification broken = notification(7, 1, "Seven", 100, 0);
		// A notification with metadata that cannot be parsed is not returned by either query.
		broken.metadata = "not json";
		batch.put(1, new af_List());
		batch.get(1).add(broken);
		af_db db = af_db.getDBSync(context);
		db.updateBatch(batch);
		assertFalse(db.getNotifications(context, false).contains(broken));
		assertNull(db.getNotificationById(context, 7));
	}
}
