/*
 * Tests Params and the ParamsType value holders against the prefs file "params-test". Each test
 * starts from units 0 (km, cm) and a stride of 166, so the conversions begin from known values.
 * Covered are the save and restore round trip, switching the unit system, which rewrites units and
 * converts the stride, the range, step and loop rules of Int, restore's fallbacks for missing,
 * out-of-range and wrongly typed values, and the order in which a holder's own apply and the
 * global apply run.
 */
package com.lorlavo.w5.lib;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParamsTest {
    private SharedPreferences prefs;

    @Before
    public void context() {
        App.setContext(RuntimeEnvironment.getApplication());
        App.setPrefsName("params-test");
        prefs = Params.getPrefs();
        Params.units.set(0);
        Params.userStride.set(166);
    }

    @Test
    public void savedSettingsAreRestored() {
        Params.unitDist.set(Units.TYPES.DIST_MILE, false);
        Params.unitTemp.set(Units.TYPES.TEMP_K);
        Params.userStride.set(70);
        Params.stepsGoal.set(8000);
        Params.coordLat.set(40.5f);
        Params.hourLeadZero.set(false);
        Params.showHands.set(false);
        Params.animRate.set(2);
        Params.rateTimer.set(1234L);
        Params.wclockName.set("Asia/Seoul");
        // Every value is then overwritten, so only restore can bring back the saved ones.
        Params.save();

        Params.unitDist.set(Units.TYPES.DIST_KM, false);
        Params.unitTemp.set(Units.TYPES.TEMP_C);
        Params.userStride.set(166);
        Params.stepsGoal.set(6000);
        Params.coordLat.set(0f);
        Params.hourLeadZero.set(true);
        Params.showHands.set(true);
        Params.animRate.set(0);
        Params.rateTimer.set(0L);
        Params.wclockName.set("UTC");
        Params.restore();

        assertEquals(Units.TYPES.DIST_MILE, Params.unitDist.get());
        // Restoring a mile distance also gives units 1 with pounds and feet; unitWeight and
        // unitHeight are plain fields, not holders.
        assertEquals(1, Params.units.get());
        assertEquals(Units.TYPES.WEIGHT_LB, Params.unitWeight);
        assertEquals(Units.TYPES.HEIGHT_FOOT, Params.unitHeight);
        assertEquals(Units.TYPES.TEMP_K, Params.unitTemp.get());
        assertEquals(70, Params.userStride.get());
        assertEquals(8000, Params.stepsGoal.get());
        assertEquals(40.5f, Params.coordLat.get(), 0f);
        assertEquals(false, Params.hourLeadZero.get());
        assertEquals(false, Params.showHands.get());
        assertEquals(2, Params.animRate.get());
        assertEquals(1234L, Params.rateTimer.get());
        assertEquals("Asia/Seoul", Params.wclockName.get());
    }

    @Test
    public void switchingUnitsRewritesTheUnitsAndConvertsTheStride() {
        // Switching to units 1 converts the stride from 166 to 65 (166 / 2.54 = 65.4) and sets the
        // imperial units, while pressure stays hPa.
        Params.units.set(1);
        assertEquals(65, Params.userStride.get());
        assertEquals(Units.TYPES.DIST_MILE, Params.unitDist.get());
        assertEquals(Units.TYPES.SPEED_MPH, Params.unitSpeed.get());
        assertEquals(Units.TYPES.TEMP_F, Params.unitTemp.get());
        assertEquals(Units.TYPES.PRESS_HPA, Params.unitPressure.get());
        assertEquals(Units.TYPES.WEIGHT_LB, Params.unitWeight);
        assertEquals(Units.TYPES.HEIGHT_FOOT, Params.unitHeight);

        Params.units.set(0);
        // Back to units 0 the stride becomes 165 (65 × 2.54 = 165.1), one less than it started.
        assertEquals(165, Params.userStride.get());
        assertEquals(Units.TYPES.DIST_KM, Params.unitDist.get());
        assertEquals(Units.TYPES.HEIGHT_CM, Params.unitHeight);
    }

    @Test
    public void anImperialDistanceSetsImperialUnitsWithoutRewritingTheOthers() {
        Params.unitSpeed.set(Units.TYPES.SPEED_KN);
        // An imperial distance alone moves units to 1 and converts the stride, but the knots
        // chosen for speed are kept.
        Params.unitDist.set(Units.TYPES.DIST_NMI);
        assertEquals(1, Params.units.get());
        assertEquals(Units.TYPES.SPEED_KN, Params.unitSpeed.get());
        assertEquals(65, Params.userStride.get());
    }

    @Test
    public void intKeepsItsRangeStepsAndLoops() {
        // Range 0 to 5, step 2, looping, starting at 4: set(6) lies outside and is ignored, and
        // toggle goes 4 + 2 = 6, which wraps to 0.
        ParamsType.Int loop = new ParamsType.Int("loop", 4, 0, 5, 2, true);
        loop.set(6);
        assertEquals(4, loop.get());
        loop.toggle();
        assertEquals(0, loop.get());
        loop.set(1);
        // toggle(true) steps down: 1 − 2 = −1 wraps to the top, 5.
        loop.toggle(true);
        assertEquals(5, loop.get());

        List<String> calls = new ArrayList<>();
        ParamsType.Int clamp = new ParamsType.Int("clamp", 5, 0, 5, 2, false, () -> calls.add("apply"));
        // Without looping, toggle at the top stays at 5, and apply does not run because the value
        // did not change.
        clamp.toggle();
        assertEquals(5, clamp.get());
        assertEquals(List.of(), calls);
        // Down from 5: 3, 1, then −1 clamps to 0, and apply runs once for each of the three
        // changes.
        clamp.toggle(true);
        clamp.toggle(true);
        clamp.toggle(true);
        assertEquals(0, clamp.get());
        assertEquals(List.of("apply", "apply", "apply"), calls);
    }

    @Test
    public void restoreFallsBackOnMissingOutOfRangeAndWrongValues() {
        // Seeded entries: 9 for an int with range 1 to 5, a string where an int is read, TEMP_F's
        // int value for a unit, and 99, which matches no unit.
        prefs.edit().clear().putInt("outside", 9).putString("wrongType", "x").putInt("unit", Units.TYPES.TEMP_F.intValue)
                .putInt("badUnit", 99).commit();
        ParamsType.Int missing = new ParamsType.Int("missing", 3, 1, 5);
        missing.restore(prefs);
        assertEquals(3, missing.get());
        ParamsType.Int outside = new ParamsType.Int("outside", 3, 1, 5);
        outside.restore(prefs);
        assertEquals(3, outside.get());
        ParamsType.Int wrongType = new ParamsType.Int("wrongType", 3, 1, 5);
        wrongType.restore(prefs);
        // A missing key or an out-of-range 9 gives the default 3, but a string stored under the
        // key gives 1, not the default.
        assertEquals(1, wrongType.get());

        ParamsType.Unit unit = new ParamsType.Unit("unit", Units.TYPES.TEMP_C, Units.TYPES.TEMP_C, Units.TYPES.TEMP_K);
        unit.restore(prefs);
        // TEMP_F is restored although the given values run from TEMP_C to TEMP_K, while 99 gives
        // TEMP_C, not the default TEMP_K.
        assertEquals(Units.TYPES.TEMP_F, unit.get());
        ParamsType.Unit badUnit = new ParamsType.Unit("badUnit", Units.TYPES.TEMP_K, Units.TYPES.TEMP_C, Units.TYPES.TEMP_K);
        badUnit.restore(prefs);
        assertEquals(Units.TYPES.TEMP_C, badUnit.get());

        ParamsType.Str str = new ParamsType.Str("str", "kept");
        // null is ignored and the old value is kept.
        str.set(null);
        assertEquals("kept", str.get());
        ParamsType.Str wrongStr = new ParamsType.Str("outside", "kept");
        // Reading the int 9 as a string gives "", not the default "kept".
        wrongStr.restore(prefs);
        assertEquals("", wrongStr.get());
    }

    @Test
    public void applyRunsBeforeTheGlobalApplyAndOnlyWhenAsked() {
        List<String> calls = new ArrayList<>();
        // globalApplyFunc is static, so the finally block clears it and no other test sees this
        // callback.
        Params.globalApplyFunc = () -> calls.add("global");
        try {
            ParamsType.Bool global = new ParamsType.Bool("global", false, true, () -> calls.add("own"));
            // toggle runs the holder's own apply first, then the global one.
            global.toggle();
            assertEquals(List.of("own", "global"), calls);
            // set with false as its second argument runs neither callback, and this Float's toggle
            // runs only its own, so no further "global" is added.
            global.set(false, false);
            new ParamsType.Float("local", 1f, 0f, 2f, 0.5f, false, false, () -> calls.add("float")).toggle();
            assertEquals(List.of("own", "global", "float"), calls);
        } finally {
            Params.globalApplyFunc = null;
        }
    }
}
