/*
 * Supplies localized UI strings for the device locale, which is read once when the singleton is
 * built. A built-in dictionary (French when the language is "fr", English otherwise) is always
 * parsed as the fallback. initialize first tries a dictionary cached in the app files directory
 * under the lang-country tag, and starts a background download to that file when none loads. The
 * download only writes the file; mLang is filled from it by a later buildDictionaryData call.
 * getLocalizedString reads the downloaded dictionary first and falls back to the built-in one.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norvinex.appbooster.jar.af_Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class af_Lang {

	private static final String TAG = "af_Lang";

	/**
	 * The %s receives the lowercase lang-country tag, for example "fr-fr", the same tag that names
	 * the cached file.
	 */
	private static final String DICT_DATA_URL = "http://sdk.vendor.example/ws/generic/dictionary.php?sets=COMMON,SDK&lang=%s";
	/**
	 * Formatted with the files directory and the lang-country tag, e.g.
	 * "<filesDir>/af_lang_en-us.json".
	 */
	private static final String LOCAL_DICT_DATA_PATH = "%s/af_lang_%s.json";

	private static volatile af_Lang sThis = null;

	/**
	 * Only the first caller's context and the locale current at that moment are used; later calls
	 * return the same instance whatever context they pass.
	 */
	public static af_Lang getInstance(Context c) {
		if( sThis == null )
			sThis = new af_Lang(c);

		return sThis;
	}

	/**
	 * Safe to call again later: a file written by an earlier download is picked up here, because
	 * buildDictionaryData re-reads it on each call.
	 */
	public static void initialize(Context c) {
		// Get lang instance
		af_Lang lang = af_Lang.getInstance( c );

		// Try to build a dictionary for current language
		if( ! lang.buildDictionaryData() ) {
			// No dictionary has been found, get one from our servers
			lang.new DictionaryDataDownloaderAsync().execute();
		}
	}

	/**
	 * Stays null when there is no context or files directory, which turns off both reading and
	 * writing the cached dictionary.
	 */
	private String mLocalPath = null;
	private final String mIsoLang;
	private final String mIsoCountry;
	/**
	 * With an empty country this becomes e.g. "en-", so the file name and download tag follow that
	 * value.
	 */
	private final String mIsoLangDashCountry;

	/**
	 * mLang holds the downloaded dictionary and is null until one loads; mDefaultLang holds the
	 * built-in fallback.
	 */
	private JSONObject mLang = null;
	private JSONObject mDefaultLang = null;

	/*
	 * Strings keys in dictionaries
	 */
	public static final String S_NOTIFICATION = "NOTIFICATION";                             // notif || notification
	public static final String S_NOTIFICATIONS = "NOTIFICATIONS";							// notifs || notifications
	public static final String S_HAVE_NOTIF = "YOUHAVENOTIFICATIONS";						// You have new notifications
	public static final String S_HAVE_X_NOTIF = "YOUHAVEXNOTIFICATIONS";					// You have %d new notifications
	public static final String S_NO_NOTIF = "YOUDONOTHAVENOTIFICATIONS";					// You do not have new notifs
	public static final String S_SEND_FEEDBACK = "SENDFEEDBACK";							// Send feedback
	public static final String S_POWERED_BY = "POWEREDBY";									// powered by
	public static final String S_CLOSE = "CLOSE";											// Cancel Notif Button
	public static final String S_BACK = "BACK";												// Back Button
	public static final String S_VIEW = "VIEW";												// View Notif Button
	public static final String S_MORE = "MORE";												// More Button
	public static final String S_ALL_READ = "ALLREAD";										// All Read
	public static final String S_LOADING = "LOADING";										// Loading ...
	public static final String S_VISIT_AF = "PROMPT_GO_TO_NORVINEX";						// Visit website prompt
	public static final String S_PROMOTED = "SPONSORED";									// Promoted

	/**
	 * Concatenated into one JSON object keyed by the S_ constants; every entry but the last ends
	 * with a comma so the text parses. The S_HAVE_X_NOTIF value keeps a %d for the caller to
	 * format.
	 */
	private static final String DEFAULT_LANG_EN = "{" +
		"\"" + S_NOTIFICATION                                                   + "\": " + "\"" + "Notification"                                    + "\"," +
		"\"" + S_NOTIFICATIONS                                                  + "\": " + "\"" + "Notifications"                                   + "\"," +
		"\"" + S_HAVE_NOTIF						                                + "\": " + "\"" + "You have new notifications"                      + "\"," +
		"\"" + S_HAVE_X_NOTIF                                                   + "\": " + "\"" + "You have %d new notifications"                   + "\"," +
		"\"" + S_NO_NOTIF                                                       + "\": " + "\"" + "You do not have new notifications"               + "\"," +
		"\"" + S_SEND_FEEDBACK                                                  + "\": " + "\"" + "Send feedback"                                   + "\"," +
		"\"" + S_POWERED_BY                                                     + "\": " + "\"" + "powered by"                                      + "\"," +
		"\"" + S_CLOSE                                                          + "\": " + "\"" + "Close"                                           + "\"," +
		"\"" + S_BACK                                                           + "\": " + "\"" + "Back"                                            + "\"," +
		"\"" + S_VIEW                                                           + "\": " + "\"" + "View"                                            + "\"," +
		"\"" + S_MORE                                                           + "\": " + "\"" + "More"                                            + "\"," +
		"\"" + S_ALL_READ                      	                                + "\": " + "\"" + "Mark as Read"                                     + "\"," +
		"\"" + S_LOADING                                                        + "\": " + "\"" + "Loading..."                                      + "\"," +
		"\"" + S_VISIT_AF                                                       + "\": " + "\"" + "Visit vendor.example?"                           + "\"," +
		"\"" + S_PROMOTED                                                       + "\": " + "\"" + "Promoted"                                        + "\"" +
	"}";

	/**
	 * Chosen for any "fr" language regardless of country, so "fr-ca" and "fr-fr" both get it.
	 */
	private static final String DEFAULT_LANG_FR = "{" +
		"\"" + S_NOTIFICATION                                                   + "\": " + "\"" + "Notification"                                    + "\"," +
		"\"" + S_NOTIFICATIONS                                                  + "\": " + "\"" + "Notifications"                                   + "\"," +
		"\"" + S_HAVE_NOTIF						                                + "\": " + "\"" + "Vous avez des notifications"                     + "\"," +
		"\"" + S_HAVE_X_NOTIF                                                   + "\": " + "\"" + "Vous avez %d nouvelles notifications"            + "\"," +
		"\"" + S_NO_NOTIF                                                       + "\": " + "\"" + "Vous n'avez pas de notifications"                + "\"," +
		"\"" + S_SEND_FEEDBACK                                                  + "\": " + "\"" + "Envoyer un Avis"                                 + "\"," +
		"\"" + S_POWERED_BY                                                     + "\": " + "\"" + "propulsé par "                                   + "\"," +
		"\"" + S_CLOSE                                                          + "\": " + "\"" + "Fermer"                                          + "\"," +
		"\"" + S_BACK                                                           + "\": " + "\"" + "Retour"                                          + "\"," +
		"\"" + S_VIEW                                                           + "\": " + "\"" + "Voir"                                            + "\"," +
		"\"" + S_MORE                                                           + "\": " + "\"" + "Plus"                                            + "\"," +
		"\"" + S_ALL_READ                      	                                + "\": " + "\"" + "Tout lu"                                         + "\"," +
		"\"" + S_LOADING                                                        + "\": " + "\"" + "Chargement..."                                   + "\"," +
		"\"" + S_VISIT_AF                                                       + "\": " + "\"" + "Ceci vous enverra vers vendor.example. Continuer ?" + "\"," +
		"\"" + S_PROMOTED                                                       + "\": " + "\"" + "Sponsorisé"                                      + "\"" +
	"}";

	private af_Lang(Context c) {
		if( c != null ) {
			File localDir = c.getFilesDir();
			if( localDir != null )
				mLocalPath = localDir.getAbsolutePath();
		}

		Locale defaultLocale = Locale.getDefault();

		// Lowercasing with Locale.US keeps case mapping independent of the device locale, so the
		// "fr" comparison and the file names stay stable.
		mIsoLang = defaultLocale.getLanguage().toLowerCase( Locale.US );
		mIsoCountry = defaultLocale.getCountry().toLowerCase( Locale.US );
		mIsoLangDashCountry = String.format( Locale.US, "%s-%s", mIsoLang, mIsoCountry );

		// Build default dictionary
		buildDefaultDictionaryData();
	}

	private void buildDefaultDictionaryData() {
		try {
			if( mIsoLang.equals("fr") )
				mDefaultLang = new JSONObject( DEFAULT_LANG_FR );
			else
				mDefaultLang = new JSONObject( DEFAULT_LANG_EN );

		} catch (JSONException e) {
			af_Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Returns true only when the cached file exists and yields a non-null inner dictionary; any
	 * failure leaves mLang unchanged and returns false.
	 */
	private boolean buildDictionaryData() {

		// We don't have a path to check for dictionaries
		if( mLocalPath == null )
			return false;

		try {

			// Make sure the file exists
			File localDictionary = new File( String.format( Locale.US, LOCAL_DICT_DATA_PATH, mLocalPath, mIsoLangDashCountry ) );
			if( ! localDictionary.exists() )
				return false;

			// Try to retrieve the dictionary downloaded from network
			mLang = createDictionaryDataFromStream(  new FileInputStream( localDictionary ) );
			return( mLang != null );

		} catch (FileNotFoundException e) {
			af_Log.e(TAG, e.getMessage());
		} catch(SecurityException e) {
			af_Log.e(TAG, e.getMessage());
		}

		return false;
	}

	/**
	 * Reads the whole stream as UTF-8 in 1024-char chunks and expects a root object whose first
	 * key maps to the dictionary, e.g. {"fr-fr":{"CLOSE":"Fermer"}} yields the inner object.
	 * Returns null on read or parse errors or when the root object is empty.
	 */
	private JSONObject createDictionaryDataFromStream(InputStream stream) {

		JSONObject data = null;

		try {
			InputStreamReader inputStreamReader = new InputStreamReader( stream, "UTF-8" );
			BufferedReader bufferedReader = new BufferedReader( inputStreamReader );

			StringBuilder responseString = new StringBuilder();
			char[] tmp = new char[1024];
			int l;
			// read returns -1 at end of stream, which ends the loop.
			while( ( l = bufferedReader.read( tmp ) ) > 0 )
				responseString.append( String.copyValueOf(tmp, 0, l) );

			bufferedReader.close();
			inputStreamReader.close();

			// The dictionary is the first entry of the root object
			JSONObject root = new JSONObject( responseString.toString() );
			Iterator<String> keys = root.keys();
			if (keys.hasNext())
				data = root.getJSONObject( keys.next() );

		} catch (IOException e) {
			af_Log.e(TAG, e.getMessage());
		} catch (JSONException e) {
			af_Log.e(TAG, e.getMessage());
		}

		return data;
	}

	/**
	 * Compares lang with the language code only, not with lang-country, so "fr" triggers a
	 * download on a French device but "fr-fr" does not. The downloaded file is not loaded into
	 * mLang here.
	 */
	public void forceUpdate(String lang) {

		if( mIsoLang.equals(lang) ) {
			// Get a new dictionary from our servers
			new DictionaryDataDownloaderAsync().execute();
		}
	}

	/**
	 * An inner, non-static class so the task can reach mLocalPath and mIsoLangDashCountry of the
	 * enclosing singleton.
	 */
	private final class DictionaryDataDownloaderAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if( mLocalPath != null ) {

				String data = af_Network.getRequest( String.format(Locale.US, DICT_DATA_URL, mIsoLangDashCountry) );
				// An empty or null response leaves any previously cached file untouched.
				if( TextUtils.isEmpty( data ) )
					return null;

				FileWriter writer = null;
				File localDictionary = new File( String.format( Locale.US, LOCAL_DICT_DATA_PATH, mLocalPath, mIsoLangDashCountry ) );
				try {
					// FileWriter replaces any existing file, so each download overwrites the
					// previous dictionary with the response text as received.
					writer = new FileWriter(localDictionary);
					writer.write( data );
					writer.flush();

				} catch (IOException e) {
					af_Log.e(TAG, e.getMessage() );

				} finally {

					// Closing in finally frees the file handle even when write fails; errors from
					// close are ignored.
					if( writer != null ) {
						try {
							writer.close();

						} catch (IOException e) {}
					}
				}
			}

			return null;
		}
	}

	/**
	 * optString returns "" for a missing key, so the chain goes downloaded value, then built-in
	 * value, then "". E.g. if the download lacks "MORE", a French device gets "Plus".
	 */
	public String getLocalizedString(String key) {
		if( mLang == null )
			return mDefaultLang.optString( key );

		return mLang.optString( key, mDefaultLang.optString(key) );
	}

}
