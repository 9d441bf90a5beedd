/*
 * Checks the tools helpers under Robolectric: the order and caching of the request URL builder,
 * device values read from the platform and its shadows, and the ordering and equality rules of
 * small collection classes.
 */
package com.norvinex.appbooster.jar.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void theRequestUrlHasEveryParameterInOrder() {
		// Each placeholder i is replaced with "v" + i, so the expected URL shows where each one
		// lands; for example DEVICE_ID at index 5 becomes device_id=v5.
		String[] ids = { af_getRequestURL.APPBOOSTER_APIKEY, af_getRequestURL.ADUNIT_ISDEBUG, af_getRequestURL.ADUNIT_VERSION,
				af_getRequestURL.APP_VERSION, af_getRequestURL.DEVICE_DATE, af_getRequestURL.DEVICE_ID,
				af_getRequestURL.DEVICE_ID_TYPE, af_getRequestURL.DEVICE_LANG, af_getRequestURL.DEVICE_MODEL,
				af_getRequestURL.DEVICE_NAME, af_getRequestURL.DEVICE_SCREEN_SCALE };
		af_getRequestURL url = af_getRequestURL.getInstance();
		for (int i = 0; i < ids.length; i++)
			url.replaceParam(ids[i], "v" + i);
		String expected = "http://adunit.example/ws/adunit/android/andr_ads_json.php?sdktoken=v0&deviceid=v1&adunit_version=v2"
				+ "&app_version=v3&device_date=v4&device_id=v5&device_id_type=v6&device_lang=v7&device_model=v8&device_name=v9"
				+ "&device_screen_scale=v10";
		assertEquals(expected, url.generateURL());

		// the cached URL stays until the next generation
		url.replaceParam(af_getRequestURL.DEVICE_LANG, "fr");
		// Replacing a parameter leaves the cached URL unchanged until generateURL runs again.
		assertEquals(expected, url.getCachedURL());
		assertTrue(url.generateURL().contains("&device_lang=fr&"));
		try {
			// An unknown placeholder is rejected with a RuntimeException instead of being ignored.
			url.replaceParam("[NO_SUCH_PARAM]", "x");
			fail("an unknown parameter was taken");
		} catch (RuntimeException e) {
		}
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void deviceValuesComeFromThePlatform() throws Exception {
		assertTrue(af_utils.isTablet(context));
		assertEquals(35, af_utils.getAPILevel());
		assertEquals(217, af_utils.getAppBoosterJARVersionAsInt());
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 123;
		// The version code 123 set on the shadow package info comes back as "1.2.3".
		assertEquals("1.2.3", af_utils.getHostAppVersionAsStr(context));

		TimeZone zone = TimeZone.getDefault();
		// The default time zone is JVM-wide, so it is restored in finally to keep it from leaking
		// into other tests.
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			// Kolkata is UTC+5:30, which comes back as "5.5"; Etc/GMT+8 is eight hours behind UTC
			// under the tz naming rule, hence "-8".
			assertEquals("5.5", af_utils.getTimeZoneAsGMTOffset());
			TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+8"));
			assertEquals("-8", af_utils.getTimeZoneAsGMTOffset());
		} finally {
			TimeZone.setDefault(zone);
		}

		Configuration configuration = context.getResources().getConfiguration();
		assertEquals(Configuration.SCREENLAYOUT_SIZE_XLARGE,
				af_Reflect.try_get_screenLayout(configuration) & af_Reflect.SCREENLAYOUT_SIZE_MASK);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		assertEquals(metrics.densityDpi, af_Reflect.try_get_densityDpi(metrics));
		assertEquals(35, af_Reflect.try_get_SDK());

		Field instance = af_NetworkInfo.class.getDeclaredField("ni");
		instance.setAccessible(true);
		// Clears the cached af_NetworkInfo so getInstance builds a new one after the operator name
		// is set.
		instance.set(null, null);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Operator");
		af_NetworkInfo network = af_NetworkInfo.getInstance(context);
		assertEquals("Operator", network.getNetworkProvider());
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertEquals(cm.getActiveNetworkInfo().getTypeName(), network.getNetworkType());
		assertEquals(cm.getActiveNetworkInfo().getSubtypeName(), network.getNetworkSubType());
		assertFalse(network.isRoaming());

		// the device type follows the platform's features: telephony, then a large screen, then no touchscreen
		ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
		packageManager.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		assertEquals("phone", af_utils.getDeviceType(context));
		packageManager.setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		assertEquals("tablet", af_utils.getDeviceType(context));
		RuntimeEnvironment.setQualifiers("normal");
		packageManager.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
		assertEquals("other", af_utils.getDeviceType(context));
		packageManager.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
		assertEquals("tv", af_utils.getDeviceType(context));
	}

	@Test
	public void collectionsKeepTheirRules() {
		af_Printables printables = new af_Printables();
		printables.add(1, "print");
		printables.add(1, "again");
		printables.add(2, "print");
		// Three adds leave two entries, and the first entry keeps the event "print".
		assertEquals(2, printables.size());
		assertEquals("print", printables.get(0).event);

		af_ListTypeLimits limits = new af_ListTypeLimits();
		limits.add(limits.new af_TypeLimits(1, 2, 5));
		limits.add(limits.new af_TypeLimits(1, 0, 9));
		// Both results match the first entry added for type 1; a type with no entry gives -1 for
		// both.
		assertEquals(5, limits.getMaxForType(1));
		assertEquals(2, limits.getMinForType(1));
		assertEquals(-1, limits.getMaxForType(3));
		assertEquals(-1, limits.getMinForType(3));

		List<af_Notification> notifications = new ArrayList<af_Notification>();
		for (int priority : new int[] { 3, 1, 2 }) {
			af_Notification n = new af_Notification();
			n.id = priority * 10;
			n.priority = priority;
			notifications.add(n);
		}
		// Priorities 3, 1, 2 with id = priority * 10 sort to ids 10, 20, 30, so the lowest
		// priority comes first.
		Collections.sort(notifications);
		assertEquals(Arrays.asList(10, 20, 30), Arrays.asList(notifications.get(0).id, notifications.get(1).id, notifications.get(2).id));
		af_Notification same = new af_Notification();
		same.id = 10;
		// Equality goes by id alone: an id-10 notification with a default priority equals the
		// first one, and two default notifications are equal.
		assertEquals(notifications.get(0), same);
		assertNotEquals(notifications.get(1), same);
		assertEquals(new af_Notification(), new af_Notification());
		// equal notifications hash alike, so a set keeps one of them
		assertEquals(1, new HashSet<af_Notification>(Arrays.asList(notifications.get(0), same)).size());
	}
}
