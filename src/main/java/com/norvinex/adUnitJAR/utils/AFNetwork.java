/*
 * Runs ad server GET requests and image downloads on AsyncTask background threads and reports each
 * result through a callback interface. RequestTask fetches a full URL, ApiCallTask turns a path
 * into a URL under API_URL by overriding url(), and ImageDownloadTask decodes the downloaded bytes
 * into a Bitmap.
 */
package com.norvinex.adUnitJAR.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateAPIEvents;
import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateImageDownloadEvents;
import com.norvinex.appbooster.jar.tools.af_Network;

/**
 * Background requests to the ad server. Results are reported on the UI thread.
 */
public class AFNetwork {

	/** The ad server's API base URL. */
	public static final String API_URL = "http://adunit.example/ws/adunit/api/";

	/**
	 * GETs the URL given to execute(); a 2xx body goes to onAPISuccess, anything else to onAPIFailure.
	 */
	public static class RequestTask extends AsyncTask<String, Void, String> {
		private final AFAdSDKPrivateAPIEvents m_events;

		public RequestTask(AFAdSDKPrivateAPIEvents events) {
			m_events = events;
		}

		/**
		 * Hook for subclasses to build the request URL from execute's argument; here the argument
		 * is used as it is.
		 */
		protected String url(String param) {
			return param;
		}

		@Override
		protected String doInBackground(String... params) {
			return af_Network.getRequest(url(params[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a null result counts as failure, so any non-null body goes to onAPISuccess.
			if (result != null)
				m_events.onAPISuccess(result);
			else
				m_events.onAPIFailure();
		}
	}

	/**
	 * GETs API_URL plus the path given to execute().
	 */
	public static class ApiCallTask extends RequestTask {
		public ApiCallTask(AFAdSDKPrivateAPIEvents events) {
			super(events);
		}

		@Override
		protected String url(String path) {
			return API_URL + path;
		}
	}

	/**
	 * GETs the image at the URL given to execute() and decodes it.
	 */
	public static class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
		private final AFAdSDKPrivateImageDownloadEvents m_events;
		private String m_url;

		public ImageDownloadTask(AFAdSDKPrivateImageDownloadEvents events) {
			m_events = events;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Kept in a field because onPostExecute receives only the bitmap but must tell the
			// callback which download ended.
			m_url = params[0];
			byte[] data = af_Network.getBytes(m_url);
			// Missing bytes and data that BitmapFactory can't decode both give null, which is
			// reported as onDownloadFailure.
			return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null)
				m_events.onDownloadSuccess(m_url, bitmap);
			else
				m_events.onDownloadFailure(m_url);
		}
	}
}
