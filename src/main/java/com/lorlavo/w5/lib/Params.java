/*
 * Keeps the user's settings as static ParamsType holders, each named by its preference key, and
 * moves them to and from the SharedPreferences file named by App.PREFS_NAME. restore reads a
 * subset of them, while save writes a longer list that adds the first-permit, first-billing and
 * four bill fields. The measurement system is linked across holders: units is built with
 * switchUnits, which converts the stride and sets every unit holder, and unitDist is built with
 * detectImperial, which derives units from the distance unit. findIntByKey and findUnitByKey map a
 * key string to one of four int holders or one of four unit holders.
 */
package com.lorlavo.w5.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Params
{
    public static final String TAG = "Params";
    /**
     * These two are plain enum fields and are not persisted. They start as kilograms and
     * centimetres and change only in switchUnits and detectImperial.
     */
    public static Units.TYPES unitWeight = Units.TYPES.WEIGHT_KG;
    public static Units.TYPES unitHeight = Units.TYPES.HEIGHT_CM;

    public static ParamsApplyFunc globalApplyFunc = null;

    // *******************************************************
    public static final int []  ANIM_RATE_NAME = new int[] {
            R.string.anim_rate_0,
            R.string.anim_rate_1,
            R.string.anim_rate_2,
            R.string.anim_rate_3,
            R.string.anim_rate_4
    };

    /**
     * The array is sized from ANIM_RATE_NAME, so each name index has a value slot. A name added
     * without a matching assignment below leaves 0 in its slot. Index 0 is one second, 1000 in
     * milliseconds.
     */
    public static final long [] ANIM_RATE_VALUES = new long[ANIM_RATE_NAME.length];
    static
    {
        ANIM_RATE_VALUES[0] = TimeUnit.SECONDS.toMillis(1);
        ANIM_RATE_VALUES[1] = 100;
        ANIM_RATE_VALUES[2] = 65;
        ANIM_RATE_VALUES[3] = 50;
        ANIM_RATE_VALUES[4] = 40;
    }

    // *******************************************************
    public static final int []  DAY_NIGHT_NAME = new int[] {
            R.string.daynight_mode_0,
            R.string.daynight_mode_1,
            R.string.daynight_mode_2,
            R.string.daynight_mode_3
    };

    // *******************************************************
    public static ParamsType.Bool   firstStart      = new ParamsType.Bool   ("firstStart",        true);
    public static ParamsType.Bool   firstPermit     = new ParamsType.Bool   ("firstPermit",       true);
    public static ParamsType.Bool   firstBilling    = new ParamsType.Bool   ("firstBilling",      true);
    /**
     * The default comes from App.DEMO_ACCESS_ALLOW, so it follows the demo switch.
     */
    public static ParamsType.Bool   billAccessAllow = new ParamsType.Bool   ("billAccessAllow",   App.DEMO_ACCESS_ALLOW);
    public static ParamsType.Str    billProductName = new ParamsType.Str    ("billProductName",   "");
    public static ParamsType.Int    billDenyDelay   = new ParamsType.Int    ("billDenyDelay",     0,0,5);
    public static ParamsType.Str    billPurchaseToken = new ParamsType.Str  ("billPurchaseToken", "UNKNOWN");

    public static ParamsType.Bool   rateDisabled    = new ParamsType.Bool   ("rateDisabled",      false);
    public static ParamsType.Long   rateTimer       = new ParamsType.Long   ("rateTimer",         0L);

    public static ParamsType.Bool   hourLeadZero    = new ParamsType.Bool   ("hourLeadZero",      true);
    public static ParamsType.Bool   showHands       = new ParamsType.Bool   ("showHands",         true);

    public static ParamsType.Int    timeFormat      = new ParamsType.Int    ("timeFormat",        0,0,2,true);
    public static ParamsType.Int    units           = new ParamsType.Int    ("units",             0,0,1,true, Params::switchUnits);

    public static ParamsType.Unit   unitDist        = new ParamsType.Unit   ("unitDist",          Units.TYPES.DIST_KM,      Units.TYPES.DIST_KM,       Units.TYPES.DIST_NMI,      Params::detectImperial);
    public static ParamsType.Unit   unitSpeed       = new ParamsType.Unit   ("unitSpeed",         Units.TYPES.SPEED_KPH,    Units.TYPES.SPEED_MS,      Units.TYPES.SPEED_KN);
    public static ParamsType.Unit   unitTemp        = new ParamsType.Unit   ("unitTemp",          Units.TYPES.TEMP_C ,      Units.TYPES.TEMP_C ,       Units.TYPES.TEMP_K       );
    public static ParamsType.Unit   unitPressure    = new ParamsType.Unit   ("unitPressure",      Units.TYPES.PRESS_HPA,    Units.TYPES.PRESS_HPA,     Units.TYPES.PRESS_PSI    );

    public static ParamsType.Int    bgNum           = new ParamsType.Int    ("bgNum",             0,0,0, true, true);
    public static ParamsType.Int    themeNum        = new ParamsType.Int    ("themeNum",          0,0,7, true, true);
    public static ParamsType.Int    stepsGoal       = new ParamsType.Int    ("stepsGoal",         6000,1000,50000, 100,true);
    
    public static ParamsType.Int    heartInterval   = new ParamsType.Int    ("heartInterval",     3,0,5,true);
    public static ParamsType.Int    naviInterval    = new ParamsType.Int    ("naviInterval",      1,0,4,true);
    public static ParamsType.Int    naviPriority    = new ParamsType.Int    ("naviPriority",      0,0,2,true);
    public static ParamsType.Int    userStride      = new ParamsType.Int    ("userStride",        166,48,220, 1,true);

    public static ParamsType.Int    animRate        = new ParamsType.Int    ("animRate",          0,0,4, 1,true);

    public static ParamsType.Int    dataNum1        = new ParamsType.Int    ("dataNum1",          0,0,5,true);

    public static ParamsType.Float  coordLat        = new ParamsType.Float  ("coordLat",          0,-200,200);
    public static ParamsType.Float  coordLon        = new ParamsType.Float  ("coordLon",          0,-200,200);

    /**
     * The default is the device's time zone id when the class loads, for example Europe/Paris.
     */
    public static ParamsType.Str    wclockName   = new ParamsType.Str      ("wclockName",        TimeZone.getDefault().toZoneId().toString());
    
    // *******************************************************
    public static ParamsType.Int findIntByKey(String key)
    {
        // Only these four keys resolve, and any other key returns null. A null key throws, because
        // equals is called on it.
        if (key.equals("units"))
            return units;
        else if (key.equals("bgNum"))
            return bgNum;
        else if (key.equals("themeNum"))
            return themeNum;
        else if (key.equals("dataNum1"))
            return dataNum1;
        return null;
    }

    public static ParamsType.Unit findUnitByKey(String key)
    {
        if (key.equals("unitDist"))
            return unitDist;
        else if (key.equals("unitSpeed"))
            return unitSpeed;
        else if (key.equals("unitTemp"))
            return unitTemp;
        else if (key.equals("unitPressure"))
            return unitPressure;
        return null;
    }

    // *******************************************************
    public static SharedPreferences getPrefs()
    {
        // The file is opened in MODE_PRIVATE and looked up on every call, so App.setContext must
        // already have run.
        return App.getContext().getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
    }

    // *******************************************************
    public static boolean getAccessAllow()
    {
        // Reads the value held in memory; nothing is read from preferences here.
        return billAccessAllow.get();
    }

    // *******************************************************
    public static void restore()
    {
        // Every listed holder is read from the same SharedPreferences instance. units itself is
        // neither restored nor saved in this class; detectImperial below is what derives it from
        // unitDist.
        SharedPreferences prefs = getPrefs();
        firstStart.restore      (prefs);
        rateDisabled.restore    (prefs);
        rateTimer.restore       (prefs);
        unitDist.restore        (prefs);
        unitSpeed.restore       (prefs);
        unitTemp.restore        (prefs);
        unitPressure.restore    (prefs);
        hourLeadZero.restore    (prefs);
        showHands.restore       (prefs);
        timeFormat.restore      (prefs);
        bgNum.restore           (prefs);
        themeNum.restore        (prefs);
        stepsGoal.restore       (prefs);
        heartInterval.restore   (prefs);
        naviInterval.restore    (prefs);
        naviPriority.restore    (prefs);
        userStride.restore      (prefs);
        animRate.restore        (prefs);
        dataNum1.restore        (prefs);
        coordLat.restore        (prefs);
        coordLon.restore        (prefs);
        wclockName.restore      (prefs);
    }

    // *******************************************************
    public static void save()
    {
        // Writes every holder that restore reads, plus firstPermit, firstBilling and the four bill
        // fields.
        SharedPreferences prefs = getPrefs();
        firstStart.save         (prefs);
        firstPermit.save        (prefs);
        firstBilling.save       (prefs);

        billAccessAllow.save    (prefs);
        billProductName.save    (prefs);
        billDenyDelay.save      (prefs);
        billPurchaseToken.save  (prefs);

        rateDisabled.save       (prefs);
        rateTimer.save          (prefs);
        unitDist.save           (prefs);
        unitSpeed.save          (prefs);
        unitTemp.save           (prefs);
        unitPressure.save       (prefs);
        hourLeadZero.save       (prefs);
        showHands.save          (prefs);
        timeFormat.save         (prefs);
        bgNum.save              (prefs);
        themeNum.save           (prefs);
        stepsGoal.save          (prefs);
        heartInterval.save      (prefs);
        naviInterval.save       (prefs);
        naviPriority.save       (prefs);
        userStride.save         (prefs);
        animRate.save           (prefs);
        dataNum1.save           (prefs);
        coordLat.save           (prefs);
        coordLon.save           (prefs);
        wclockName.save         (prefs);
    }

    // *******************************************************
    public static void switchUserStride()
    {
        // Converts the stored stride to match the current units value, using toHeightInch when
        // units is 1 and toHeightInch2Cm otherwise, then rounds the result. Each call converts
        // again, so it must run exactly once per change of units, after units already holds the
        // new value.
        userStride.set(Math.round(units.get() == 1 ? Units.toHeightInch  (userStride.get()) :
                                                     Units.toHeightInch2Cm(userStride.get())));
    }

    // *******************************************************
    public static void switchUnits()
    {
        // The stride is converted first, reading the units value that has already been switched.
        switchUserStride();

        // A units value of 1 selects imperial, as the log lines show. Pressure stays in hPa in
        // both branches.
        if (units.get() == 1)
        {
            unitDist.set    (Units.TYPES.DIST_MILE);
            unitSpeed.set   (Units.TYPES.SPEED_MPH);
            unitTemp.set    (Units.TYPES.TEMP_F);
            unitPressure.set(Units.TYPES.PRESS_HPA);
            unitWeight = Units.TYPES.WEIGHT_LB;
            unitHeight = Units.TYPES.HEIGHT_FOOT;
            Utils.LogD(TAG, "SET units = Imperial");
        }
        else
        {
            unitDist.set    (Units.TYPES.DIST_KM);
            unitSpeed.set   (Units.TYPES.SPEED_KPH);
            unitTemp.set    (Units.TYPES.TEMP_C);
            unitPressure.set(Units.TYPES.PRESS_HPA);
            unitWeight = Units.TYPES.WEIGHT_KG;
            unitHeight = Units.TYPES.HEIGHT_CM;
            Utils.LogD(TAG, "SET units = Metric");
        }
    }

    // *******************************************************
    public static void detectImperial()
    {
        // Only these five distance units count as imperial; any other unitDist value gives 0.
        int u = (unitDist.get() == Units.TYPES.DIST_YARD   ||
                 unitDist.get() == Units.TYPES.DIST_MILE   ||
                 unitDist.get() == Units.TYPES.DIST_NMI    ||
                 unitDist.get() == Units.TYPES.DIST_INCH   ||
                 unitDist.get() == Units.TYPES.DIST_FOOT    ) ? 1 : 0;
        units.set(u, false);
        // Weight and height follow the same derived u, so they stay consistent with units.
        unitWeight = u == 1 ? Units.TYPES.WEIGHT_LB   : Units.TYPES.WEIGHT_KG;
        unitHeight = u == 1 ? Units.TYPES.HEIGHT_FOOT : Units.TYPES.HEIGHT_CM;
        // This runs after units is set, so the stride conversion uses the derived system.
        switchUserStride();
    }
}
