/*
 * getBytes opens an HttpURLConnection, checks the status and reads the whole body into memory;
 * getRequest decodes those bytes as UTF-8. Every failure is logged and comes back as null.
 */
package com.norvinex.appbooster.jar.tools;

import com.norvinex.appbooster.jar.af_Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET. Must not run on the UI thread.
 */
public final class af_Network {

	private static final String TAG = "af_Network";
	/**
	 * Applied separately to connecting and to each read, so a server that stalls is given up on
	 * after 15 s.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * The body of a 2xx answer, or null on any failure.
	 */
	public static byte[] getBytes(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Sends the request and waits for the status line.
			int code = connection.getResponseCode();
			// Any status outside 200 to 299 is logged and treated as a failure.
			if (code < 200 || code > 299) {
				af_Log.e(TAG, "GET " + url + ": HTTP " + code);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Reads 8 KB at a time until read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			af_Log.e(TAG, "GET " + url + ": " + e);
			return null;
		} finally {
			// The disconnect runs on every path, whether the request succeeds or fails.
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * The body of a 2xx answer as UTF-8 text, or null on any failure.
	 */
	public static String getRequest(String url) {
		byte[] body = getBytes(url);
		return body != null ? new String(body, StandardCharsets.UTF_8) : null;
	}
}
