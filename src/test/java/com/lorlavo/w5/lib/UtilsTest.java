/*
 * Checks the Utils helpers under Robolectric with native graphics, so drawn text is really
 * rasterized and its pixels can be counted. Before each test, context() installs the application
 * context, the locale and a proxy DrawInt. The proxy reads the fields aod and aodLow on every
 * call, so a test changes the display mode by assigning them between draws. Most tests only
 * compare returned values. datesAndTimes changes the static Params.timeFormat and puts 0 back in a
 * finally block, so a failed assertion does not leave the other format for later tests.
 */
package com.lorlavo.w5.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import com.lorlavo.w5.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {
    /**
     * JUnit makes a new instance for each test method, so both flags start false in every test.
     */
    private boolean aod, aodLow;

    @Before
    public void context() {
        App.setContext(RuntimeEnvironment.getApplication());
        App.setLocale();
        // The watch face hands in its renderer; this one is a 200 x 200 screen with unscaled positions.
        App.setDraw((DrawInt) Proxy.newProxyInstance(DrawInt.class.getClassLoader(), new Class<?>[] {DrawInt.class},
                (proxy, method, args) -> {
                    // Any other DrawInt method throws, so a Utils path that starts calling one
                    // fails at once instead of getting a default answer.
                    switch (method.getName()) {
                        case "getAod": return aod;
                        case "getAodLow": return aodLow;
                        case "getWidth": case "getHeight": return 200;
                        case "scaledPos": return args[0];
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                }));
    }

    @Test
    public void monthNames() {
        // Index 0 is January and index 8 is September, so the arrays are zero-based like
        // Calendar.MONTH.
        assertEquals("January", Utils.getMonthNames(Utils.NAME_LONG.FULL)[0]);
        assertEquals("Sep", Utils.getMonthNames(Utils.NAME_LONG.SHORT)[8]);
    }

    @Test
    public void datesAndTimes() {
        // 1 January 2021 was a Friday, so it belongs to ISO week 53 of 2020; ISO week 1 of 2021
        // starts on Monday 4 January.
        assertEquals(53, Utils.getISOweek(new GregorianCalendar(2021, Calendar.JANUARY, 1)));
        assertEquals(1, Utils.getISOweek(new GregorianCalendar(2021, Calendar.JANUARY, 4)));
        assertEquals("UTC", Utils.getTimeZoneAbbr(ZoneId.of("UTC")));
        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, that is one day, one hour, one minute
        // and one second, so this fixes the zero-padded two-digit layout.
        assertEquals("01 days 01:01:01", Utils.diffDateStr(new Date(90061000), new Date(0)));

        Calendar halfPastMidnight = new GregorianCalendar(2024, Calendar.MAY, 1, 0, 30);
        Calendar evening = new GregorianCalendar(2024, Calendar.MAY, 1, 18, 5);
        try {
            // Format 1 is the 12-hour form: 00:30 gives hour 12, and 18:05 becomes 6:05 with a
            // single-letter P.
            Params.timeFormat.set(1);
            assertEquals("12", Utils.getHourString(halfPastMidnight, "%d"));
            assertEquals("6:05 P", Utils.getTimeShort(evening.getTime()));
            // Format 2 is the 24-hour form, so the same half past midnight gives hour 0.
            Params.timeFormat.set(2);
            assertEquals("0", Utils.getHourString(halfPastMidnight, "%d"));
            assertEquals("18:05", Utils.getTimeShort(evening.getTime()));
        } finally {
            Params.timeFormat.set(0);
        }
    }

    @Test
    public void sunTimesAndTheHorizon() {
        Calendar rise = Calendar.getInstance();
        // Both the AM/PM form and the 24-hour form are accepted, and the day-of-year check shows
        // that the parsed time lands on today's date.
        rise.setTime(Utils.parseSunTime("6:45AM"));
        assertEquals(6, rise.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, rise.get(Calendar.MINUTE));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), rise.get(Calendar.DAY_OF_YEAR));
        Date set = Utils.parseSunTime("18:45");
        assertEquals(18, set.getHours());
        // Text that is not a time gives null rather than an exception.
        assertNull(Utils.parseSunTime("soon"));

        // With a sunrise of 6:45 and a sunset of 18:45, noon is above the horizon and 19:00 is
        // below it.
        assertTrue(Utils.isOverHorizon(Utils.parseSunTime("12:00"), rise.getTime(), set));
        assertFalse(Utils.isOverHorizon(Utils.parseSunTime("19:00"), rise.getTime(), set));
        // Sunset before sunrise: the day runs across midnight.
        Date lateRise = Utils.parseSunTime("20:00"), earlySet = Utils.parseSunTime("4:00");
        // With a rise at 20:00 and a set at 4:00, 23:00 and 2:00 count as above the horizon, while
        // noon, which falls between the set and the rise, does not.
        assertTrue(Utils.isOverHorizon(Utils.parseSunTime("23:00"), lateRise, earlySet));
        assertTrue(Utils.isOverHorizon(Utils.parseSunTime("2:00"), lateRise, earlySet));
        assertFalse(Utils.isOverHorizon(Utils.parseSunTime("12:00"), lateRise, earlySet));
    }

    @Test
    public void stepsHashAndBase64() {
        // The expected values show that "3,5" counts as 3500 and that words after the number are
        // ignored, while a string with two dots or an empty string gives -1.
        assertEquals(3500, Utils.parseSteps("3,5"));
        assertEquals(1234, Utils.parseSteps("1234 steps"));
        assertEquals(-1, Utils.parseSteps("1.2.3"));
        assertEquals(-1, Utils.parseSteps(""));
        // The expected value is the standard SHA-256 test vector for "abc", written in upper-case
        // hex.
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", Utils.hash256("abc"));
        // The trailing newline is part of the expected result.
        assertEquals("aGk=\n", Utils.toBase64("hi"));
    }

    /**
     * A new ARGB_8888 bitmap starts fully transparent, so the only coloured pixels come from this
     * one "88" drawn at the centre.
     */
    private static Bitmap draw(Utils.DrawText text) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap), "88", 100f, 100f);
        return bitmap;
    }

    /**
     * Only exact ARGB matches count, alpha included, so blended anti-aliased edge pixels are left
     * out.
     */
    private static int pixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                if (bitmap.getPixel(x, y) == color) count++;
        return count;
    }

    @Test
    public void drawTextPaintsEachModeAndOneShotOverrides() {
        // The assertions below show that colorAccent2 fills the text in normal mode, colorAccent4
        // fills it in AOD, white is used in low-bit AOD, and black is the stroke.
        Utils.DrawText text = new Utils.DrawText(Typeface.DEFAULT, Paint.Align.CENTER, true, android.R.dimen.app_icon_size,
                R.color.colorAccent2, R.color.colorAccent4, android.R.color.white, android.R.color.black, android.R.dimen.app_icon_size);
        int fill = RuntimeEnvironment.getApplication().getColor(R.color.colorAccent2);
        int fillAod = RuntimeEnvironment.getApplication().getColor(R.color.colorAccent4);
        Bitmap normal = draw(text);
        assertTrue(pixels(normal, fill) > 0);
        assertTrue(pixels(normal, Color.BLACK) > 0);

        aod = true;
        Bitmap ambient = draw(text);
        assertTrue(pixels(ambient, fillAod) > 0);
        // By default AOD drops the black stroke; setting isAodStroke on the same object brings it
        // back.
        assertEquals(0, pixels(ambient, Color.BLACK));
        text.isAodStroke = true;
        assertTrue(pixels(draw(text), Color.BLACK) > 0);

        // Low-bit AOD draws in white only, so neither the black stroke nor the blue override
        // shows.
        aodLow = true;
        text.overrideColor(Color.BLUE);
        Bitmap lowBit = draw(text);
        assertTrue(pixels(lowBit, Color.WHITE) > 0);
        assertEquals(0, pixels(lowBit, Color.BLACK));
        assertEquals(0, pixels(lowBit, Color.BLUE));

        aod = aodLow = false;
        // The override is set again here because the test only checks it in normal mode.
        text.overrideColor(Color.BLUE);
        Bitmap overridden = draw(text);
        assertTrue(pixels(overridden, Color.BLUE) > 0);
        assertEquals(0, pixels(overridden, fill));
        // This second draw is back in colorAccent2, so an override lasts for one draw only.
        assertTrue(pixels(draw(text), fill) > 0);
    }

    @Test
    public void bitmapsAreResizedWithinTheScreenAndGrayed() {
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // 100 × 0.51 is 51, yet 52 pixels are expected, so the width is not a plain truncation of
        // the product.
        assertEquals(52, Utils.resizeBitmap(red, 0.51f).getWidth());
        // At 3× the side would be 300, which is more than the proxy's 200-pixel screen, so it is
        // held at 200.
        assertEquals(200, Utils.resizeBitmap(red, 3f).getHeight());
        // Passing 64, 64 changes the result: 2.5 × 100 would be 250, but 192 is expected.
        assertEquals(192, Utils.resizeBitmap(red, 2.5f, 64, 64).getWidth());
        // A gray pixel has equal red, green and blue, which the next two assertions check at the
        // centre.
        int gray = Utils.grayBitmap(red).getPixel(50, 50);
        assertEquals(Color.red(gray), Color.green(gray));
        assertEquals(Color.green(gray), Color.blue(gray));
    }

    @Test
    public void viewTextsAndToastsFromAnyThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        // An id of 0 is ignored, so the text set earlier stays in place.
        Utils.setViewText(view, R.string.units_temp_c);
        assertEquals("°C", view.getText().toString());
        Utils.setViewText(view, 0);
        assertEquals("°C", view.getText().toString());

        // The toast is asked for from a background thread; join() makes sure the request has been
        // made, and idle() then runs the main looper so that the toast is shown before it is
        // checked.
        Thread worker = new Thread(() -> Utils.showToastUI(activity, activity, "from a worker"));
        worker.start();
        worker.join();
        shadowOf(getMainLooper()).idle();
        assertEquals("from a worker", ShadowToast.getTextOfLatestToast());
    }
}
