/*
 * Tests the af_Lang dictionary singleton: built-in English and French strings picked by the
 * default locale, and a downloaded dictionary that is written to a cache file and then read back.
 * reset runs before and after each test to restore the locale and clear sThis, so each getInstance
 * builds a new dictionary.
 */
package com.norvinex.appbooster.jar.tools;

import static com.norvinex.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.norvinex.TestServer;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class af_LangTest {
	Context context = RuntimeEnvironment.getApplication();
	Locale locale = Locale.getDefault();

	@Before
	@After
	public void reset() throws Exception {
		Locale.setDefault(locale);
		Field instance = af_Lang.class.getDeclaredField("sThis");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void defaultsInEnglishAndFrench() throws Exception {
		Locale.setDefault(Locale.UK);
		assertEquals("Close", af_Lang.getInstance(context).getLocalizedString(af_Lang.S_CLOSE));
		// An unknown key yields an empty string.
		assertEquals("", af_Lang.getInstance(context).getLocalizedString("NOSUCHKEY"));
		reset();
		Locale.setDefault(Locale.CANADA_FRENCH);
		assertEquals("Fermer", af_Lang.getInstance(context).getLocalizedString(af_Lang.S_CLOSE));
	}

	@Test
	public void aCachedDictionaryWinsAndADownloadWritesTheCache() throws Exception {
		Locale.setDefault(Locale.US);
		// The cache file is named after the language tag of the US locale.
		File cache = new File(context.getFilesDir(), "af_lang_en-us.json");
		TestServer server = new TestServer();
		try {
			server.answer("/ws/generic/dictionary.php", "{\"en-us\":{\"CLOSE\":\"Shut\"}}");
			af_Lang.initialize(context);
			// Initializing downloads the dictionary and writes the cache, but the instance already
			// built still gives the built-in "Close".
			waitFor(() -> cache.exists() && cache.length() > 0);
			assertEquals(1, server.count("http://sdk.vendor.example/ws/generic/dictionary.php?sets=COMMON,SDK&lang=en-us"));
			assertEquals("Close", af_Lang.getInstance(context).getLocalizedString(af_Lang.S_CLOSE));

			reset();
			af_Lang.initialize(context);
			// After a reset, initialize reads the cache, so CLOSE takes the cached text, BACK
			// falls back to the built-in one, and no second download is made.
			assertEquals("Shut", af_Lang.getInstance(context).getLocalizedString(af_Lang.S_CLOSE));
			assertEquals("Back", af_Lang.getInstance(context).getLocalizedString(af_Lang.S_BACK));
			assertEquals(1, server.count("dictionary.php"));

			server.answer("/ws/generic/dictionary.php", "{\"en-us\":{\"CLOSE\":\"Done\"}}");
			af_Lang.getInstance(context).forceUpdate("fr");
			af_Lang.getInstance(context).forceUpdate("en");
			// The two forced updates together add one download, and the en-us cache is rewritten
			// with the new text.
			waitFor(() -> server.count("dictionary.php") == 2 && new String(read(cache)).contains("Done"));
		} finally {
			server.stop();
		}
	}

	/**
	 * Returns an empty array on any error, so the waitFor polling goes on while the file is still
	 * missing.
	 */
	static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
