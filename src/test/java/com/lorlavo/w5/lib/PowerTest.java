/*
 * Tests Power's wake locks under Robolectric's PowerManager shadow. acquire(true) takes the full
 * lock once however often it is called, acquireIfSleep takes the partial lock only when isSleep
 * holds, and release drops whichever lock is held. isSleep holds when the device is not
 * interactive or is in device idle mode. The device is made interactive before each test.
 */
package com.lorlavo.w5.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PowerTest {
    private PowerManager manager;
    private PowerManager.WakeLock partial;

    @Before
    public void context() {
        App.setContext(RuntimeEnvironment.getApplication());
        // The most recent wake lock created before the test runs is taken as Power's partial lock,
        // whose tag is checked below.
        partial = ShadowPowerManager.getLatestWakeLock();
        manager = (PowerManager) App.getContext().getSystemService(Context.POWER_SERVICE);
        // Interactive, so the first acquireIfSleep below has nothing to do.
        shadowOf(manager).setIsInteractive(true);
    }

    @Test
    public void wakeLocksAreTakenOnceAndReleased() throws Exception {
        Field field = Power.class.getDeclaredField("wakeFull");
        field.setAccessible(true);
        // wakeFull is a private static field, so it is read by reflection with a null instance.
        PowerManager.WakeLock full = (PowerManager.WakeLock) field.get(null);
        Power.acquire(true);
        Power.acquire(true);
        assertEquals("com.lorlavo.w5:WakeFull", shadowOf(full).getTag());
        assertTrue(full.isHeld());
        // Two acquire(true) calls hold the lock only once, and the partial lock stays free.
        assertEquals(1, shadowOf(full).getTimesHeld());
        assertFalse(partial.isHeld());
        Power.release();
        assertFalse(full.isHeld());
    }

    @Test
    public void aSleepingDeviceGetsThePartialLock() {
        Power.acquireIfSleep(false);
        assertFalse(partial.isHeld());

        shadowOf(manager).setIsInteractive(false);
        assertTrue(Power.isSleep());
        // Once the device is not interactive, isSleep holds and the partial lock is taken with its
        // package-prefixed tag.
        Power.acquireIfSleep(false);
        assertEquals("com.lorlavo.w5:WakePartial", shadowOf(partial).getTag());
        assertTrue(partial.isHeld());
        Power.release();
        assertFalse(partial.isHeld());

        shadowOf(manager).setIsInteractive(true);
        // Device idle mode counts as sleep even while the device is interactive.
        shadowOf(manager).setIsDeviceIdleMode(true);
        assertTrue(Power.isSleep());
    }
}
