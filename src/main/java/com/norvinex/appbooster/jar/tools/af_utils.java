/*
 * Answers questions about the device and versions: what kind of device it is, its API level, its
 * time zone offset from GMT, this library's version and the host app's version code. Every method
 * is static and independent of the others, except getDeviceType, which combines the three device
 * checks, and the version-string methods, which build on the integer versions.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class af_utils {


    /**
     * The screen-size bits are compared numerically, so both large and xlarge layouts pass the
     * check.
     */
    public static boolean isTablet(Context appContext)
    {
        // Large and xlarge screens both count as tablets.
        return (appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ;
    }

    public static boolean isPhone(Context appContext){
        return appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ;
    }

    public static boolean isTV(Context appContext) {
        return !appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    /**
     * The checks run in order, so a tablet with telephony reports "phone", and a device without a
     * touchscreen reports "tv" only if it passed neither earlier check.
     */
    public static String getDeviceType(Context appContext) {
        if (isPhone(appContext))
            return "phone";
        if (isTablet(appContext))
            return "tablet";
        if (isTV(appContext))
            return "tv";

        return "other";
    }
    public static int getAPILevel(){
        int i = 0;
        try {
            i = Build.VERSION.SDK_INT;
        } catch (Exception ex) {

            // The older SDK string is only read if reading SDK_INT throws.
            i = Integer.valueOf(Build.VERSION.SDK);
        }
        return i;
    }
    public static int getAppBoosterJARVersionAsInt() {
        // The dots are removed before parsing, so "2.1.7" becomes 217.
        return Integer.parseInt(getAppBoosterJARVersionAsStr().replaceAll("\\.", "")) ;
    }
    public static String getAppBoosterJARVersionAsStr() {
        return "2.1.7";
    }

    public static String getTimeZoneAsGMTOffset() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()) ;
        Date currentLocalTime = calendar.getTime() ;
        // The formatter uses the default time zone, so the "Z" pattern gives the device's own
        // offset, for example "+0530".
        DateFormat date = new SimpleDateFormat("Z") ;
        String localTime = date.format(currentLocalTime) ;

        int itzHour = Integer.parseInt( localTime.substring(1, 3) ) ;
        int itzMin = Integer.parseInt( localTime.substring(3) ) ;

        float ftz = 0 ;
        String result = "" ;

        // Half-hour offsets become decimals without a plus sign: "+0530" gives "5.5" and "-0330"
        // gives "-3.5". Any other minute value keeps only the hours with a sign, so "+0100" gives
        // "+1" and "+0545" gives "+5".
        if (itzMin == 30) {
            if (localTime.charAt(0) == '+') {
                ftz = itzHour + 0.5f ;
            }
            else if (localTime.charAt(0) == '-') ftz = -1 * (itzHour + 0.5f) ;

            result = Float.toString(ftz) ;
        }
        else {
            ftz = itzHour ;
            if (localTime.charAt(0) == '+') result = new StringBuilder().append("+").append(Integer.toString((int) ftz)).toString() ;
            else if (localTime.charAt(0) == '-') result = new StringBuilder().append("-").append(Integer.toString((int) ftz)).toString() ;
        }

        return result ;
    }

    /**
     * Returns the client version code as a String with a dot between each digit.
     * @param appContext - The context the JAR is launched from
     * @return The complete version code a String
     */
    public static String getHostAppVersionAsStr(Context appContext)
    {
        // A version code of 123 becomes "1.2.3" once a dot is placed after every digit and the
        // last dot is dropped. A code of 10 gives "1.0", and a missing package gives "0".
        String appVersion = new StringBuilder().append(af_utils.getHostAppVersionAsInt(appContext)).toString() ;
        appVersion = appVersion.replaceAll("(.)", "$1.") ;

        // We remove the last dot
        appVersion = appVersion.substring(0, appVersion.length() - 1) ;
        return appVersion ;
    }

    /**
     * Returns the client version code as an integer.
     * @param appContext - The context the JAR is launched from
     * @return The complete version code, or 0 if the package is not found
     */
    public static int getHostAppVersionAsInt(Context appContext)
    {
        // If the package name is not found, the method falls back to this 0.
        int appVersion = 0;
        try {
            PackageInfo pkgInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);

            appVersion = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }
}
