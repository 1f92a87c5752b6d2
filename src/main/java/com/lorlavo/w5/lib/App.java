/*
 * Holds process-wide static state and constants shared by the lib classes: the application Context
 * and its package name, the cached Locale, the preferences file name, a DrawInt for drawing
 * geometry, the endpoint and key that HTTP uses, and fixed demo values. setContext must run first.
 * getLocale, setLocale, the string helpers, Params.getPrefs and HTTP.update all read ctx, and none
 * of them checks it for null.
 */
package com.lorlavo.w5.lib;

import android.content.Context;
import android.content.res.Resources;

import java.util.Calendar;
import java.util.Locale;

public class App {
    // System params
    public static final boolean LOG_ON = false;
    public final static String TAG = "Weather App";
    public final static String CAPABILITY_WEAR_APP = "lorlavo_w5_wf_remote_check";

    // app params
    public static final boolean NETWORK_NEED = false;
    public final static Billing.TYPE billingType = Billing.TYPE.SUBS;

    // API params
    public static String API_URL = "https://api.weather.example/api.php?fwkey=YOUR_APP_KEY";
    public final static String API_KEY = "YOUR_API_KEY";

    // Global objects
    private static Context ctx;
    private static Locale locale;

    public static String packageName;
    /**
     * Params.getPrefs reads this name on every call, so setPrefsName switches the file that later
     * restore and save calls use.
     */
    public static String PREFS_NAME = "lorlavo";

    public static DrawInt draw;

    // Demo params
    public final static boolean DEMO_FORCE_ACCESS = false;
    public final static boolean DEMO_ACCESS_ALLOW = false;
    public final static boolean DEMO_INFO = false;
    public final static boolean DEMO_AOD_LOW = false;
    public final static boolean DEMO_IS_DAY = true;
    public final static float DEMO_LAT = (float) 40.77862;
    public final static float DEMO_LON = (float) -73.96950;
    public final static String DEMO_LOCALE = "en";
    public final static String DEMO_COUNTRY_CODE = "US";
    public final static String DEMO_TZ_HOUR = "+09";
    public final static String DEMO_TZ_NAME = "KST";
    public final static String DEMO_TZ_ID = "ASIA/SEOUL";
    public final static String DEMO_STREET = "Central Park, Manhattan";
    public final static String DEMO_POST_CODE = "NY 10024";
    public final static String DEMO_TOWN = "New York";
    public final static String DEMO_WEATHER_TIME = "10:08";
    public final static String DEMO_STEP_COUNT = "3457";
    public final static int DEMO_HEART_RATE = 69;

    public final static int DEMO_TIME_YEAR = 122;
    public final static int DEMO_TIME_MONTH = 11;
    public final static int DEMO_TIME_DATE = 20;
    public final static int DEMO_TIME_HOUR = 10;
    public final static int DEMO_TIME_MINUTE = 8;
    public final static int DEMO_TIME_SECOND = 32;
    public final static boolean DEMO_TIME = false;

    public final static int DEMO_NOTIFICATION = 0;
    public final static String DEMO_EVENT = "11:30: COFFEE BREAK";

    public final static boolean DEMO_FRAME = false;
    public final static boolean DEMO_NAVI_INT = false;

    // ###############################################
    public static void setDraw(DrawInt drawIn) {
        draw = drawIn;
    }
    // ###############################################
    public static Context getContext() {
        return ctx;
    }

    public static void setContext(Context context) {
        ctx = context;
        // The package name is cached once here, and Power.init is handed the same context on every
        // call to setContext.
        packageName = ctx.getPackageName();
        Power.init(ctx);
    }
    // ###############################################
    public static Locale getLocale() {
        return locale;
    }

    public static void setLocale() {
        // Takes the first entry of the configuration's locale list. The result stays cached in
        // locale until setLocale is called again.
        locale = ctx.getResources().getConfiguration().getLocales().get(0);
        Utils.LogD(TAG, TAG + " change locale [" + getLocale().getLanguage() + "]");
    }
    // ###############################################
    public static void setPrefsName(String name) {
        PREFS_NAME = name;
    }
    // ###############################################
    public static String setResString(int stringId) {
        // Despite its name, this only reads the string resource for stringId from ctx. An unknown
        // id makes Resources throw.
        return ctx.getResources().getString(stringId);
    }

   public static String[] setResStringList(int[] stringIds) {
        // The result has one string per id, in input order. An empty id array gives an empty
        // array.
        String[] list = new String[stringIds.length];
        Resources res = ctx.getResources();
        for (int i = 0; i < stringIds.length; i++)
            list[i] = res.getString(stringIds[i]);
        return list;
    }
    // ###############################################
    public static void setDemoTime(Calendar now) {
        // Keeps the current year and replaces the month, day and time of day, leaving milliseconds
        // unchanged. Calendar months are zero-based, so DEMO_TIME_MONTH 11 is December: any date
        // becomes 20 December, 10:08:32, of the same year.
        now.set(now.get(Calendar.YEAR), DEMO_TIME_MONTH, DEMO_TIME_DATE, DEMO_TIME_HOUR, DEMO_TIME_MINUTE, DEMO_TIME_SECOND);
    }
}
