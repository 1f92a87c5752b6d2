/*
 * Checks the Units converters: fixed-unit functions that take a value and a decimal count and
 * return text with the unit name, string helpers that follow the unit settings in Params, and
 * coordinate formatting in degrees, minutes and seconds. The context is set before each test
 * because the unit names are read through it.
 */
package com.lorlavo.w5.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest {
    @Before
    public void context() {
        App.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void conversionsCarryTheUnitNames() {
        // Worked values: 20 °C is 68 °F and 293.15 K, shown as 293; 10 m/s × 3.6 = 36 km/h; 1013
        // hPa × 0.750 = 759.8, shown as 760 mmHg; 1609.344 m is 1.0 mi; 250000 cm is 2.5 km; 70 in
        // is 5 ft 10.0 in.
        assertEquals("68°F", Units.toTempFStr(20f, 0));
        assertEquals("293K", Units.toTempKStr(20f, 0));
        assertEquals("36 km/h", Units.toSpeedKpHStr(10f, 0));
        assertEquals("760 mmHg", Units.toPressMmHGStr(1013f, 0));
        assertEquals("1.0 mi", Units.toDistMileStr(1609.344f, 1));
        assertEquals("2.5 km", Units.toDistCm2KmStr(250000f, 1));
        assertEquals("5 ft 10.0 in", Units.toHeightImperialStr(70f, 1));
        // Text that does not parse as a number gives the fallback, here −1.
        assertEquals(-1, Units.strToInt("x1", -1));
    }

    @Test
    public void theStringHelpersFollowTheSettings() {
        // The helpers read these settings on each call, so changing them below changes the next
        // result.
        Params.unitTemp.set(Units.TYPES.TEMP_F);
        Params.unitSpeed.set(Units.TYPES.SPEED_KPH);
        Params.unitPressure.set(Units.TYPES.PRESS_INHG);
        Params.unitDist.set(Units.TYPES.DIST_NMI, false);
        Params.unitHeight = Units.TYPES.HEIGHT_INCH;
        assertEquals("68°F", Units.temp2Str(20f));
        assertEquals("36 km/h", Units.wind2Str(10f));
        assertEquals("29.9 inHg", Units.pressure2Str(1013f, 3));
        // With nautical miles, 1852 m shows as 1.0 nmi.
        assertEquals("1.0 nmi", Units.dist2Str(1852f, 1));
        assertEquals("5 ft 9.0 in", Units.height2Str(175f));

        Params.unitSpeed.set(Units.TYPES.SPEED_KN);
        Params.unitPressure.set(Units.TYPES.PRESS_BAR);
        Params.unitHeight = Units.TYPES.HEIGHT_CM;
        // 10 m/s is 19.44 kn, shown as 19.4, and 1013 hPa is 1.013 bar, shown as 1.01.
        assertEquals("19.4 kn", Units.wind2Str(10f));
        assertEquals("1.01", Units.pressure2Value(1013f));
        assertEquals("170 cm", Units.height2Str(170f));
    }

    @Test
    public void coordinatesInDegreesMinutesAndSeconds() {
        // 12.5125° is 12° and 0.5125 × 60 = 30.75', which is 30' 45"; a negative longitude gets W
        // and three-digit degrees, so −7.5 gives 007º30'00"W.
        assertEquals("12º30'45\"N", Units.LattoDMS(12.5125f, 2));
        assertEquals("007º30'00\"W", Units.LontoDMS(-7.5f, 0));
        // Minutes with two decimals: 0.77862 × 60 = 46.72' and 0.9695 × 60 = 58.17'.
        assertEquals("40º46.72'N, 073º58.17'W", Units.LLtoDM(40.77862f, -73.9695f, 2));
    }
}
