/*
 * Starts a local HttpServer on a free loopback port and points the JVM's http proxy at it, so
 * plain-http requests for any host reach this server. Proxied requests carry the absolute URL, so
 * requests records full URLs while answers are looked up by path alone. Tests register bodies with
 * answer, check traffic with count and drive the Robolectric main looper with waitFor; the static
 * helpers build PNG bytes and reach private fields by reflection.
 */
package com.norvinex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The ad server for tests: answers paths with the given bodies (404 otherwise) and records every
 * request's full URL. The JVM's http proxy points the library's URLs at it.
 */
public class TestServer {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
	private final HttpServer server;

	public TestServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = answers.get(exchange.getRequestURI().getPath());
			if (body == null) {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// Set after start so HttpURLConnection routes plain-http URLs through this server; nothing
		// here clears these properties, so they stay set for the rest of the JVM.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	public TestServer answer(String path, String body) {
		return answer(path, body.getBytes());
	}

	public TestServer answer(String path, byte[] body) {
		// A null body removes the path, so later requests for it get 404.
		if (body == null)
			answers.remove(path);
		else
			answers.put(path, body);
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** How many requests hold every part. */
	public int count(String... parts) {
		int n = 0;
		for (String request : requests) {
			boolean all = true;
			for (String part : parts)
				all &= request.contains(part);
			if (all)
				n++;
		}
		return n;
	}

	public static byte[] png(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		// 400 rounds of 25 ms make up the 10 s limit; the looper is idled before each check so
		// work posted to the main thread runs first.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}

	/** A new SDK in AFSDKFactory, as at the app's start. */
	public static DefaultAFAdSDK freshSdk() throws Exception {
		// Replaces the factory's static SDK instance so each test starts from a new SDK.
		Field field = AFSDKFactory.class.getDeclaredField("m_adSdk");
		field.setAccessible(true);
		DefaultAFAdSDK sdk = new DefaultAFAdSDK();
		field.set(null, sdk);
		return sdk;
	}

	public static void setField(Object target, String name, Object value) throws Exception {
		// Only fields declared on the object's own class are found, not inherited ones.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	public static Object getField(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
