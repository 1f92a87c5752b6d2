/*
 * Tests App's static helpers on the Robolectric application: package name, locale under the French
 * qualifier, the prefs file chosen by setPrefsName, resource string lookups, and demo time. The
 * context is set before each test because every helper reads it.
 */
package com.lorlavo.w5.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lorlavo.w5.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Before
    public void context() {
        App.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    @Config(qualifiers = "fr")
    public void localePrefsAndStrings() {
        assertEquals("com.lorlavo.w5", App.packageName);
        App.setLocale();
        assertEquals("fr", App.getLocale().getLanguage());

        // Params.save writes into the file named here, so reading that file directly shows the
        // saved value.
        App.setPrefsName("app-test");
        Params.billProductName.set("$1/month");
        Params.billProductName.save();
        assertEquals("$1/month", App.getContext().getSharedPreferences("app-test", Context.MODE_PRIVATE)
                .getString("billProductName", null));

        // Each id is looked up in turn, so the returned array keeps the order of the ids.
        assertArrayEquals(new String[] {"°F", "°C"}, App.setResStringList(new int[] {R.string.units_temp_f, R.string.units_temp_c}));
        // An empty id array gives an empty array.
        assertEquals(0, App.setResStringList(new int[0]).length);
        assertEquals("kn", App.setResString(R.string.units_speed_kn));
    }

    @Test
    public void demoTimeKeepsTheYear() {
        Calendar now = new GregorianCalendar(2030, Calendar.MAY, 1, 7, 0, 0);
        // The calendar is changed in place: 1 May 2030 07:00:00 becomes 20 December 2030 10:08:32,
        // with the year kept.
        App.setDemoTime(now);
        assertEquals(new GregorianCalendar(2030, Calendar.DECEMBER, 20, 10, 8, 32).getTime(), now.getTime());
    }
}
