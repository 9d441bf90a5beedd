package com.norvinex.appbooster.jar.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Final URL generation tool class
 * Main purpose of this file is to replace all params and generate request URLs for serving
 * function
 */
public class af_getRequestURL {
    /**
     * ====================================================
     * ====================================================
     * ===================== STATICS ======================
     * ====================================================
     * ====================================================
     */
    public static final String APPBOOSTER_APIKEY = "[APPBOOSTER_API_KEY]";  // AppBooster API key
    public static final String ADUNIT_ISDEBUG = "[ADUNIT_DEBUG]";           // Is SDK in Debug mode
    public static final String ADUNIT_VERSION = "[ADUNIT_VERSION]";         // Current SDK version
    public static final String APP_VERSION = "[APP_VERSION]";               // Current app version
    public static final String DEVICE_DATE = "[DEVICE_DATE]";               // Current device date
    public static final String DEVICE_ID = "[DEVICE_ID]";                   // Device id
    public static final String DEVICE_ID_TYPE = "[DEVICE_ID_TYPE]";         // Device id type
    public static final String DEVICE_LANG = "[DEVICE_LANG]";               // Current device language
    public static final String DEVICE_MODEL = "[DEVICE_ID_MODEL]";          // Current device model names
    public static final String DEVICE_NAME = "[DEVICE_NAME]";               // Current device name
    public static final String DEVICE_SCREEN_SCALE = "[DEVICE_SCREEN_SCALE]"; // Current device screen scale string value

    /**
     * ====================================================
     * ====================================================
     * ============== CLASS-INTERNAL STATICS ==============
     * ====================================================
     * ====================================================
     */
    private static final String DUMMY_STR = "dummy";                        // Pure dummy string used to fill dummy request param values

    private static final String AFADSDK_GENERIC_URL = "http://adunit.example/ws/adunit/";
    private static final String AFADSDK_GENERIC_ANDR_URL = AFADSDK_GENERIC_URL + "android/andr_ads_json.php";

    /**
     * Shared by every caller. replaceParam writes into this map directly, so a replaced value
     * persists until it is replaced again. LinkedHashMap insertion order fixes the order of query
     * parameters.
     */
    private static HashMap<String, NameValuePair> AFADSDK_ANDR_URL_NAMEVALUEPAIR_MAP;
    static
    {
        // Init static structure, to house all url params for later value replacement by generation methods
        AFADSDK_ANDR_URL_NAMEVALUEPAIR_MAP = new LinkedHashMap<String, NameValuePair>()
        {{
            // Keys are the placeholder constants above. Values start as "dummy", so an unreplaced
            // parameter is sent as, for example, sdktoken=dummy.
            put(APPBOOSTER_APIKEY, new BasicNameValuePair("sdktoken", DUMMY_STR));
            put(ADUNIT_ISDEBUG, new BasicNameValuePair("deviceid", DUMMY_STR));
            put(ADUNIT_VERSION, new BasicNameValuePair("adunit_version", DUMMY_STR));
            put(APP_VERSION, new BasicNameValuePair("app_version", DUMMY_STR));
            put(DEVICE_DATE, new BasicNameValuePair("device_date", DUMMY_STR));
            put(DEVICE_ID, new BasicNameValuePair("device_id", DUMMY_STR));
            put(DEVICE_ID_TYPE, new BasicNameValuePair("device_id_type", DUMMY_STR));
            put(DEVICE_LANG, new BasicNameValuePair("device_lang", DUMMY_STR));
            put(DEVICE_MODEL, new BasicNameValuePair("device_model", DUMMY_STR));
            put(DEVICE_NAME, new BasicNameValuePair("device_name", DUMMY_STR));
            put(DEVICE_SCREEN_SCALE, new BasicNameValuePair("device_screen_scale", DUMMY_STR));
        }};
    }

    /**
     * ====================================================
     * ====================================================
     * ================== MEMBER DATA =====================
     * ====================================================
     * ====================================================
     */

    // Singleton instance, with class constructor
    private static af_getRequestURL instance = null;
    private af_getRequestURL() {}
    public static af_getRequestURL getInstance() {
        if(instance == null) {
            instance = new af_getRequestURL();
        }
        return instance;
    }

    // Cached Request URL for repeated fast access and consistency in URL generation
    private String cachedURL;

    /**
     * ====================================================
     * ====================================================
     * ================= HELPER METHODS ===================
     * ====================================================
     * ====================================================
     */
    /**
     * Method to replace a param value inside an URL-generating param map. Replaced param is identified by its given param ID and its param value
     * @param urlParamMap param map to perform replacement operation on
     * @param paramID param ID
     * @param paramValue param value
     * @return URL-generating param map with replaced param value
     */
    private HashMap<String, NameValuePair> replaceParamValueInURLParamMap(HashMap<String, NameValuePair> urlParamMap,
                                                                          String paramID, String paramValue) {
        // Argument asserts
        if(urlParamMap == null || urlParamMap.isEmpty()) {
            throw new RuntimeException("generateURLWithValues cannot work with null or empty URL param map. Ensure this is not null.");
        }
        if(paramID == null || paramID.length() == 0) {
            throw new RuntimeException("generateURLWithValues cannot work with a null parameter ID to replace. Ensure this is not null.");
        }

        // Get initial param map corresponding to given param ID
        NameValuePair paramNameValuePair = AFADSDK_ANDR_URL_NAMEVALUEPAIR_MAP.get(paramID);
        // Only IDs present in the static map are accepted. The pair keeps its original parameter
        // name; only the value changes.
        if(paramNameValuePair == null) {
            throw new RuntimeException("Invalid parameter ID supplied. Check its ID properly");
        }

        // Replace given parameter value inside the URL-generating param map, and return it to the caller
        urlParamMap.put(paramID, new BasicNameValuePair(paramNameValuePair.getName(), paramValue));
        return urlParamMap;
    }

    /**
     * Method to generate URL in Android-specific SDK JSON format from input URL param map
     * @param urlParamMap param map to take in order to generate URL
     * @return URL in Android-specific SDK JSON format
     */
    private String generateURL(HashMap<String, NameValuePair> urlParamMap) {
        // With nothing replaced, the result is AFADSDK_GENERIC_ANDR_URL +
        // "?sdktoken=dummy&deviceid=dummy&adunit_version=dummy&...", in map order.
        List<NameValuePair> urlParamList = new ArrayList<NameValuePair>(urlParamMap.values());

        // Generate URL out of maps, converting them into param list
        StringBuffer sbURL = new StringBuffer(AFADSDK_GENERIC_ANDR_URL);

        // Iterate through all entries and add them in the string buffer one by one
        int count = 0;
        for(NameValuePair nameValuePair : urlParamList) {
            // A pair's toString is name=value exactly as stored, with no encoding, so values must
            // already be URL-safe. A null value yields only the name.
            sbURL.append((count == 0) ? "?" : "&")
                    .append(nameValuePair.toString());
            count ++;
        }
        return new String(sbURL);
    }

    /**
     * ====================================================
     * ====================================================
     * ============== MAIN GENERATION METHODS =============
     * ====================================================
     * ====================================================
     */
    /**
     * Method to replace a param by a given value inside the URL generation context/mechanism.
     * LinkedHashMap is used as class-static data structure in order to keep param entries ordered.
     * @param paramID Static param ID to define param to replace and perform operation on, corresponding to a static constant inside this class
     * @param paramValue Param value to replace original dummy param value.
     * @return Self pointer for chained method call when multiple param replacements are to be performed
     */
    public af_getRequestURL replaceParam(String paramID, String paramValue) {
        // Replace parameter in main static param map
        replaceParamValueInURLParamMap(AFADSDK_ANDR_URL_NAMEVALUEPAIR_MAP, paramID, paramValue);
        return this;
    }

    /**
     * Method to generate an existing URL for serving function
     * @return Generated destination URL for serving function consumption
     */
    public String generateURL() {
        // Regenerating also refreshes the value returned by getCachedURL.
        cachedURL = generateURL(AFADSDK_ANDR_URL_NAMEVALUEPAIR_MAP);
        return cachedURL;
    }

    /**
     * Method for URL caching, generating it on-the-fly if no URL has been pre-cached with previous URL generation calls.
     * @return Generated destination URL from cached URL if it exists, or by generating it on the fly
     */
    public String getCachedURL() {
        // replaceParam does not clear the cache, so after a replacement this still returns the old
        // URL until generateURL is called. An empty string counts as not cached.
        return (cachedURL != null && cachedURL.length() != 0) ? cachedURL : generateURL();
    }
}
