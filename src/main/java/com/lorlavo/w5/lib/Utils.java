/*
 * Collects static helpers for a drawing-heavy UI: connectivity and hashing checks, locale-aware
 * day, month, time-zone and time formatting, bitmap filters and resizing, text placement on a
 * Canvas, view helpers, and sunrise/sunset time logic. Most helpers read the application context
 * and locale through App, and the resize and DrawText code also read canvas size, display mode and
 * position scaling from App.draw. DrawText bundles three fill paints, one for the normal mode and
 * one each for the modes reported by App.draw.getAod and getAodLow, plus an optional stroke paint.
 * Each DrawText draw applies pending one-shot overrides to copies of the chosen paints and then
 * clears them. The static time-format fields keep their defaults until updateDateTimeFormat runs,
 * and is24HourTime, with every time formatter built on it, reads the cached system flag.
 */
package com.lorlavo.w5.lib;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class Utils {
    public static final String TAG = "Utils";
public static final String DATA_ERR = "?";
    /**
     * Null until updateDateTimeFormat runs; it then holds the system time format for the app
     * context.
     */
    public static DateFormat defaultTimeFormat = null;
    /**
     * Null until updateDateTimeFormat runs; it then holds the system medium date format.
     */
    public static DateFormat defaultDateFormat = null;
    /**
     * Cached system 24-hour setting, true until updateDateTimeFormat reads the real value;
     * is24HourTime falls back to it when Params.timeFormat is 0.
     */
    private static boolean sys24HourTime = true;
/**
 * Chooses the pattern length for getDowNames and getMonthNames: FULL uses the four-letter
 * stand-alone pattern, SHORT three letters and ABC one letter.
 */
@SuppressWarnings("SpellCheckingInspection")
public enum NAME_LONG {
    FULL, SHORT, ABC
}

    /**
     * Returns true only when an active network exists and reports itself connected;
     * getActiveNetworkInfo gives null when there is no active network, which yields false.
     */
    public static boolean getIsConnect(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns the SHA-256 digest of the string's bytes as uppercase hex; getBytes uses the
     * platform default charset.
     */
    public static String hash256(String base) {
        try{
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();

            final byte[] hash = digest.digest(base.getBytes());
            // BigInteger(1, hash) reads the digest as a positive number, and the width
            // hash.length*2, which is 64 for SHA-256, pads with leading zeros so a digest starting
            // with a zero byte still gives 64 characters.
            return String.format("%0" + (hash.length*2) +"X", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when SHA-256 is unavailable; callers then get the literal NoAlg instead of
        // a hash.
        return "NoAlg";
    }

    public static String toBase64(String base) {
        try {
            // Base64.DEFAULT sets no flags, so the output wraps lines every 76 characters and ends
            // with a newline; any exception leads to the literal error below.
            return Base64.encodeToString(base.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
    }

    public static boolean isSundayFirst() {
        final WeekFields weekFields = WeekFields.of(App.getLocale());
        // WeekFields.getFirstDayOfWeek returns an ISO DayOfWeek, where 7 is Sunday, so this is
        // true for locales such as en-US whose weeks start on Sunday.
        return weekFields.getFirstDayOfWeek().getValue() == 7;
    }

    /**
     * Returns the ISO 8601 week number: Monday as the first day and at least four days in week one
     * are that standard's rules, applied whatever the default locale's week rules are. A Friday 1
     * January therefore falls in the last week of the previous year and gives 52 or 53. The
     * calendar uses the default time zone.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static int getISOweek(Calendar date) {
        final GregorianCalendar gc = new GregorianCalendar();
        gc.setFirstDayOfWeek(Calendar.MONDAY);
        gc.setMinimalDaysInFirstWeek(4);
        gc.setTime(date.getTime());
        return gc.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Builds an abbreviation from the first character of each whitespace-separated word,
     * uppercased; for example central european time gives CET.
     */
    public static String getAbbr(String sent) {
        final StringBuilder result = new StringBuilder();

        for (String w : sent.split("\\s+")) {
            result.append(w.toUpperCase().charAt(0));
        }

        return result.toString();
    }

    /**
     * Formats the current instant in the zone with the zzzz pattern and English names, giving a
     * full name such as Coordinated Universal Time; because now() is used, the name follows
     * whether daylight time is in effect at this moment.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static String getTimeZoneName(final ZoneId zoneId) {
        final DateTimeFormatter pattern = DateTimeFormatter.ofPattern("zzzz", Locale.ENGLISH);
        return ZonedDateTime.now(zoneId).format(pattern);
    }

    /**
     * Derives a short label from the initials of the uppercased English full name. Coordinated
     * Universal Time gives CUT and is rewritten to UTC, a one-word name beginning with G gives G
     * and becomes GMT, and any other single-letter result becomes an empty string. Longer initials
     * pass through, e.g. Central European Standard Time gives CEST.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static String getTimeZoneAbbr(final ZoneId zoneId) {
        String abbr = getAbbr(getTimeZoneName(zoneId).toUpperCase(Locale.ENGLISH));
        if(abbr.equals("CUT")) abbr = "UTC";
        else if(abbr.equals("G")) abbr = "GMT";
        else if (abbr.length() < 2) abbr = "";
        return abbr;
    }

    /**
     * Same label for the device's default time zone.
     */
    public static String getTimeZoneAbbr() {
        return getTimeZoneAbbr(TimeZone.getDefault().toZoneId());
    }

    /**
     * Returns seven day names with index 0 for Sunday. When the locale is not English and the
     * unknown_lang string resource equals Y, or when FULL is requested, names come from the
     * formatter applied to the first seven days of March 2020, starting on a Sunday; otherwise
     * they come from the dow_short_N or dow_abc_N resources. Dots are stripped in both paths, so
     * lun. becomes lun.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static String[] getDowNames(NAME_LONG modeLen) {
        final String result[] = new String[7];
        final Calendar cal = (Calendar) Calendar.getInstance().clone();
        SimpleDateFormat sdf;
        final Boolean emptyStringsResConfig = !App.getLocale().getLanguage().equals("en") && App.getContext().getResources().getString(R.string.unknown_lang).equals("Y");

        // The SimpleDateFormat instances use the JVM default locale, while the branch choice above
        // uses App.getLocale().
        switch (modeLen) {
            case FULL:
                sdf = new SimpleDateFormat("cccc");
                break;
            case SHORT:
                sdf = new SimpleDateFormat("ccc");
                break;
            case ABC:
                sdf = new SimpleDateFormat("c");
                break;
            default:
                sdf = new SimpleDateFormat("cccc");
                break;

        }

        if(emptyStringsResConfig || modeLen == NAME_LONG.FULL) {
            // Calendar months are zero-based, so 2 is March; set keeps the current time of day,
            // which the day-of-week pattern ignores.
            cal.set(2020, 2, 1);
            result[0] = sdf.format(cal.getTime()).replace(".", "");
            cal.set(2020, 2, 2);
            result[1] = sdf.format(cal.getTime()).replace(".", "");
            cal.set(2020, 2, 3);
            result[2] = sdf.format(cal.getTime()).replace(".", "");
            cal.set(2020, 2, 4);
            result[3] = sdf.format(cal.getTime()).replace(".", "");
            cal.set(2020, 2, 5);
            result[4] = sdf.format(cal.getTime()).replace(".", "");
            cal.set(2020, 2, 6);
            result[5] = sdf.format(cal.getTime()).replace(".", "");
            cal.set(2020, 2, 7);
            result[6] = sdf.format(cal.getTime()).replace(".", "");
        } else {
            final Resources res = App.getContext().getResources();

            result[0] = res.getString(modeLen == NAME_LONG.ABC ? R.string.dow_abc_1 : R.string.dow_short_1).replace(".", "");
            result[1] = res.getString(modeLen == NAME_LONG.ABC ? R.string.dow_abc_2 : R.string.dow_short_2).replace(".", "");
            result[2] = res.getString(modeLen == NAME_LONG.ABC ? R.string.dow_abc_3 : R.string.dow_short_3).replace(".", "");
            result[3] = res.getString(modeLen == NAME_LONG.ABC ? R.string.dow_abc_4 : R.string.dow_short_4).replace(".", "");
            result[4] = res.getString(modeLen == NAME_LONG.ABC ? R.string.dow_abc_5 : R.string.dow_short_5).replace(".", "");
            result[5] = res.getString(modeLen == NAME_LONG.ABC ? R.string.dow_abc_6 : R.string.dow_short_6).replace(".", "");
            result[6] = res.getString(modeLen == NAME_LONG.ABC ? R.string.dow_abc_7 : R.string.dow_short_7).replace(".", "");
        }

        return result;
    }

    /**
     * Returns twelve stand-alone month names, index 0 for January, by formatting the second day of
     * each month of 2020 with the default locale; dots are removed as in getDowNames. Unlike
     * getDowNames, no resource strings are used for any length.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static String[] getMonthNames(NAME_LONG modeLen) {
        final String result[] = new String[12];
        final Calendar cal = (Calendar) Calendar.getInstance().clone();
        SimpleDateFormat sdf;

        switch (modeLen) {
            case FULL:
                sdf = new SimpleDateFormat("LLLL");
                break;
            case SHORT:
                sdf = new SimpleDateFormat("LLL");
                break;
            case ABC:
                sdf = new SimpleDateFormat("L");
                break;
            default:
                sdf = new SimpleDateFormat("LLLL");
                break;

        }

        // Every month has a day 2, so set never rolls over into the following month the way day 31
        // would.
        cal.set(2020, 0, 2);
        result[0] = sdf.format(cal.getTime()).replace(".", "");
        cal.set(2020, 1, 2);
        result[1] = sdf.format(cal.getTime()).replace(".", "");
        cal.set(2020, 2, 2);
        result[2] = sdf.format(cal.getTime()).replace(".", "");
        cal.set(2020, 3, 2);
        result[3] = sdf.format(cal.getTime()).replace(".", "");
        cal.set(2020, 4, 2);
        result[4] = sdf.format(cal.getTime()).replace(".", "");
        cal.set(2020, 5, 2);
        result[5] = sdf.format(cal.getTime()).replace(".", "");
        cal.set(2020, 6, 2);
        result[6] = sdf.format(cal.getTime()).replace(".", "");
        cal.set(2020, 7, 2);
        result[7] = sdf.format(cal.getTime()).replace(".", "");
        cal.set(2020, 8, 2);
        result[8] = sdf.format(cal.getTime()).replace(".", "");
        cal.set(2020, 9, 2);
        result[9] = sdf.format(cal.getTime()).replace(".", "");
        cal.set(2020, 10, 2);
        result[10] = sdf.format(cal.getTime()).replace(".", "");
        cal.set(2020, 11, 2);
        result[11] = sdf.format(cal.getTime()).replace(".", "");

        return result;
    }

    /**
     * Each drawBitmap overload skips a null bitmap and passes any drawing exception, such as one
     * from a recycled bitmap, to LogE instead of throwing, so the caller carries on.
     */
    public static void drawBitmap(Canvas canvas, Bitmap bmp, float left, float top, Paint paint) {
        if(bmp != null) {
            try {
                canvas.drawBitmap(bmp, left, top, paint);
            } catch (Exception e) {
                LogE(TAG, e.getMessage());
            }
        }
    }
    /**
     * Scales the source rectangle into the float destination with the same null and exception
     * handling.
     */
    public static void drawBitmap(Canvas canvas, Bitmap bmp, Rect source, RectF dst, Paint paint) {
        if(bmp != null) {
            try {
                canvas.drawBitmap(bmp, source, dst, paint);
            } catch (Exception e) {
                LogE(TAG, e.getMessage());
            }
        }
    }
    /**
     * Integer-rectangle variant with the same null and exception handling.
     */
    public static void drawBitmap(Canvas canvas, Bitmap bmp, Rect source, Rect dst, Paint paint) {
        if(bmp != null) {
            try {
                canvas.drawBitmap(bmp, source, dst, paint);
            } catch (Exception e) {
                LogE(TAG, e.getMessage());
            }
        }
    }

    /**
     * Scales by koeff, then cuts each side down to a multiple of roundWXColumn and roundHXRow,
     * because the int division drops the remainder. Example: 100 x 60 at koeff 1.5 gives 150 x 90,
     * and with steps 16 and 16 becomes 144 x 80. A zero step throws ArithmeticException, and a
     * side smaller than its step becomes 0, which createScaledBitmap rejects. The input is
     * returned when the size does not change.
     */
    public static Bitmap resizeBitmap(final Bitmap bmp, final float koeff, final int roundWXColumn, final int roundHXRow) {
        int newWidth = Math.round(bmp.getWidth() * koeff);
        int newHeight = Math.round(bmp.getHeight() * koeff);

        newWidth = Math.round(newWidth / roundWXColumn) * roundWXColumn;
        newHeight = Math.round(newHeight / roundHXRow) * roundHXRow;

        // Only logs the target size against App.draw's size; this overload does not clamp to it.
        LogD(TAG, String.format("BMP NEW %d x %d | MAX %d x %d", newWidth, newHeight, App.draw.getWidth(), App.draw.getHeight()));

        if(bmp.getWidth() == newWidth && bmp.getHeight() == newHeight) return bmp;
        return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
    }

    /**
     * Scales by koeff, bumps each odd side up by one to make it even, and with isAutoLimit clamps
     * width and height to App.draw's size independently, which can change the aspect ratio.
     * Example: 101 x 75 at koeff 1 becomes 102 x 76, and with a width limit of 90 becomes 90 x 76.
     * The input is returned when the size does not change.
     */
    public static Bitmap resizeBitmap(final Bitmap bmp, final float koeff, final boolean isAutoLimit) {
        int newWidth = Math.round(bmp.getWidth() * koeff);
        int newHeight = Math.round(bmp.getHeight() * koeff);

        if (newWidth % 2 != 0) newWidth++;
        if (newHeight % 2 != 0) newHeight++;

        if (isAutoLimit) {
            if (newWidth > App.draw.getWidth()) newWidth = App.draw.getWidth();
            if (newHeight > App.draw.getHeight()) newHeight = App.draw.getHeight();
        }

        if(bmp.getWidth() == newWidth && bmp.getHeight() == newHeight) return bmp;
        return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
    }

    /**
     * Shorthand with limiting to App.draw's size switched on.
     */
    public static Bitmap resizeBitmap(final Bitmap bmp, final float koeff) {
      return resizeBitmap(bmp, koeff, true);
    }

    /**
     * Draws the source through a zero-saturation color matrix into a new ARGB_8888 bitmap of the
     * same size, keeping alpha; the source bitmap is left as it was.
     */
    public static Bitmap grayBitmap(Bitmap sourceBitmap) {
        final int width = sourceBitmap.getWidth();
        final int height = sourceBitmap.getHeight();
        final Bitmap grayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final   Canvas c = new Canvas(grayscale);
        final Paint paint = new Paint();
        final ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0f);
        final ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(sourceBitmap, 0, 0, paint);
        return grayscale;
    }

    /**
     * Darkens by multiplying each RGB channel through a LightingColorFilter whose multiplier
     * ArgbEvaluator interpolates from 0xff111111 at koeff 0 to white at koeff 1. koeff 1 leaves
     * colors unchanged and koeff 0 keeps 17/255 of each channel; LightingColorFilter leaves alpha
     * untouched.
     */
    public static Bitmap darkBitmap(final Bitmap bmp, final float koeff) {
        final Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(result);
        final ArgbEvaluator ag = new ArgbEvaluator();
        final Paint paint = new Paint();

        int mul = (int) ag.evaluate(koeff, 0xff111111, 0xffffffff);
        paint.setColorFilter(new LightingColorFilter(mul, 0));

        c.drawBitmap(bmp, 0, 0, paint);
        return result;
    }

    /**
     * Applies out = contrast * in + brightness to R, G and B on the 0-255 scale, keeps alpha
     * through the identity last row, and clamps results to that range. Example: contrast 1.2 and
     * brightness -10 map a channel value of 100 to 110.
     */
    public static Bitmap contrastBitmap(final Bitmap bmp, float contrast, float brightness) {
        final Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();
        final ColorMatrix cmat = new ColorMatrix(new float[] {
                contrast,0  ,0  ,0,brightness,
                0,contrast,0  ,0,brightness,
                0,0  ,contrast,0,brightness,
                0,0  ,0  ,1,0 });

        paint.setColorFilter(new ColorMatrixColorFilter(cmat));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return result;
    }

    /**
     * Returns a new bitmap sized like first with second drawn over it at the origin; any part of
     * second beyond that size is cut off, and transparent pixels of second let first show through.
     */
    public static Bitmap addBitmap(Bitmap first, Bitmap second) {
        final Bitmap result = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, 0, 0, null);
        return result;
    }

    /**
     * The result is sized like the mask. bmp is drawn first, then the mask with DST_IN, which
     * keeps each drawn pixel scaled by the mask's alpha, so areas where the mask is transparent
     * end up transparent.
     */
    public static Bitmap maskBitmap(final Bitmap bmp, final Bitmap mask) {
        final Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas mCanvas = new Canvas(result);
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        mCanvas.drawBitmap(bmp, 0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, mPaint);
        mPaint.setXfermode(null);
        return result;
    }

    /**
     * Reads the character at index as one decimal digit, e.g. index 1 of a7 gives 7; a non-digit
     * throws NumberFormatException and an index outside the string throws
     * StringIndexOutOfBoundsException.
     */
    public static int getIntByIndex(final String string, final int index) {
        return Integer.parseInt(String.valueOf(string.charAt(index)));
    }


    /**
     * FontMetrics.top is negative above the baseline and bottom positive below it, so their sum is
     * the difference of the two extents; its absolute value is returned. Example: top -30 and
     * bottom 8 give 22.
     */
    public static float getTextHeight(final Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return Math.abs(fontMetrics.bottom + fontMetrics.top);
    }

    /**
     * Variant without a stroke paint.
     */
    public static void textBottom(Canvas canvas, final Paint paint, final String text, final float cx, final float by) {
        textBottom(canvas, paint, null, text, cx, by);
    }

    /**
     * Moves the baseline up by FontMetrics.bottom so the text's lowest extent sits on by; the
     * stroke is drawn first so the fill covers its inner half. Horizontal placement around cx
     * follows the paint's text alignment.
     */
    public static void textBottom(Canvas canvas, final Paint paint, final Paint stroke, final String text, final float cx, final float by) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float yy = by - fontMetrics.bottom;

        if(stroke != null) canvas.drawText(text, cx, yy, stroke);
        canvas.drawText(text, cx, yy, paint);
    }

    /**
     * Variant without a stroke paint.
     */
    public static void textTop(Canvas canvas, final Paint paint, final String text, final float cx, final float ty) {
       textTop(canvas, paint, null, text, cx, ty);
    }

    /**
     * ascent is negative, so subtracting descent + ascent + leading moves the baseline below ty;
     * e.g. ascent -28, descent 7 and leading 0 put the baseline 21 px below ty.
     */
    public static void textTop(Canvas canvas, final Paint paint, final Paint stroke, final String text, final float cx, final float ty) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float yy = ty - (fontMetrics.descent + fontMetrics.ascent + fontMetrics.leading);

        if(stroke != null) canvas.drawText(text, cx, yy, stroke);
        canvas.drawText(text, cx, yy, paint);
    }

    /**
     * Variant without a stroke paint.
     */
    public static void textMiddle(Canvas canvas, final Paint paint, final String text, final float cx, final float cy) {
        textMiddle(canvas, paint, null, text, cx, cy);
    }

    /**
     * Centers vertically by moving the baseline by half of (bottom + top); with top -30 and bottom
     * 8 the baseline lands 11 px below cy.
     */
    public static void textMiddle(Canvas canvas, final Paint paint, final Paint stroke, final String text, final float cx, final float cy) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float yy = cy - (fontMetrics.bottom + fontMetrics.top) / 2;

        if(stroke != null) canvas.drawText(text, cx, yy, stroke);
        canvas.drawText(text, cx, yy, paint);
    }

    public static void textMiddle(Canvas canvas, final Paint paint, final String text, final int len, final float cx, final float cy) {
        textMiddle(canvas, paint, null, text, len, cx, cy);
    }

    /**
     * Same centering, but draws only the first _len characters, clamped to the text length, so a
     * larger count draws the whole string.
     */
    public static void textMiddle(Canvas canvas, final Paint paint, final Paint stroke, final String text, final int _len, final float cx, final float cy) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float yy = cy - (fontMetrics.bottom + fontMetrics.top) / 2;
        int len = _len > text.length() ? text.length() : _len;

        if(stroke != null) canvas.drawText(text, 0, len , cx, yy, stroke);
        canvas.drawText(text, 0, len, cx, yy, paint);
    }

    public static void textMiddle(final Canvas canvas, final Paint paint, final String string, final RectF rect) {
        textMiddle(canvas, paint, null, string, rect);
    }

    /**
     * Centers the string in rect using its measured glyph bounds rather than font metrics, and
     * sets LEFT alignment on both paints, which stays set on the caller's paints afterwards.
     * Example: 40 x 20 px bounds in a 100 x 50 rect put the origin 30 px right of rect.left and 35
     * px below rect.top.
     */
    public static void textMiddle(final Canvas canvas, final Paint paint, final Paint stroke, final String string, final RectF rect) {
        final float cWidth = rect.width();
        final float cHeight = rect.height();

        final Rect bounds = new Rect();
        paint.getTextBounds(string, 0, string.length(), bounds);
        final float x = cWidth / 2f - bounds.width() / 2f;
        final float y = cHeight / 2f + bounds.height() / 2f;

        if(stroke != null) {
            stroke.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(string, rect.left + x, rect.top + y, stroke);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(string, rect.left + x, rect.top + y, paint);
    }

    /**
     * Draws each character separately on a canvas rotated about the center by startAngle + i *
     * angle degrees, so characters step along an arc; save and restore undo each rotation. Every
     * glyph is drawn at x = centerX and y = radius in the rotated frame, moved by the font term
     * middle when angle is positive.
     */
    public static void textRound(final Canvas canvas, final Paint text, final Paint stroke, final String string, final float startAngle, final float centerX, final float centerY, float angle, final float radius) {
        final Paint.FontMetrics fontMetrics = text.getFontMetrics();
        final float middle = - (fontMetrics.bottom + fontMetrics.top);
        float y = radius;

        for(int i = 0; i < string.length(); i++) {
            canvas.save();
            canvas.rotate(startAngle + i * angle, centerX, centerY);

            y = angle > 0 ? radius + middle : radius;

            if(stroke != null) canvas.drawText(String.valueOf(string.charAt(i)), centerX, y, stroke);
            canvas.drawText(String.valueOf(string.charAt(i)), centerX, y, text);

            canvas.restore();
        }
    }

    public static void textRound(final Canvas canvas, final Paint text, final String string, final float startAngle, final float centerX, final float centerY, float angle, final float radius) {
        textRound(canvas, text, null, string, startAngle, centerX, centerY, angle, radius);
    }

    /**
     * Lays out the string with StaticLayout at the given pixel width, normal alignment, single
     * line spacing and no extra padding, then translates the canvas so the layout's top-left
     * corner lands at x, y; a new layout is built on each call.
     */
    @SuppressWarnings("deprecation")
    public static void textWrap(final Canvas canvas, final Paint paint, final String string, float x, float y, int width) {
        TextPaint textPaint = new TextPaint(paint);
        StaticLayout sl = new StaticLayout(string, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
        canvas.save();
        canvas.translate(x, y);
        sl.draw(canvas);
        canvas.restore();
    }

    /**
     * Each demoFrame overload outlines its shape with a one-pixel stroke in a new Paint; the
     * overloads without a color use red at alpha 200.
     */
    public static void demoFrame(Canvas canvas, RectF rect, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
    }

    public static void demoFrame(Canvas canvas, Rect rect, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
    }
    public static void demoFrame(Canvas canvas, float x, float y, float r, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, r, paint);
    }

    public static void demoFrame(Canvas canvas, RectF rect) {
    demoFrame(canvas, rect, Color.argb(200, 255, 0, 0));
}

    public static void demoFrame(Canvas canvas, Rect rect) {
        demoFrame(canvas, rect, Color.argb(200, 255, 0, 0));
    }

    public static void demoFrame(Canvas canvas, float x, float y, float r) {
        demoFrame(canvas, x, y, r, Color.argb(200, 255, 0, 0));
    }

    /**
     * Rect.contains counts the left and top edges as inside and the right and bottom edges as
     * outside; the RectF overload follows the same rule.
     */
    public static boolean pointInRect(int x, int y, final Rect rect) {
        return rect.contains(x, y);
    }

    public static boolean pointInRect(float x, float y, final RectF rect) {
        return rect.contains(x, y);
    }

    /**
     * Builds a square of side width around x, y; integer division makes an odd width lose one
     * pixel, e.g. width 5 gives a 4 px square.
     */
    public static Rect rectByCenter(int x, int y, int width) {
        final int side = width / 2;
        return new Rect(x - side, y - side, x + side, y + side);
    }

    /**
     * Float version, so an odd width keeps its exact size.
     */
    public static RectF rectFByCenter(float x, float y, float width) {
        final float side = width / 2;
        return new RectF(x - side, y - side, x + side, y + side);
    }

    /**
     * Looks up a string resource by name in the context's package; for an unknown name
     * getIdentifier returns 0 and getString then throws Resources.NotFoundException.
     */
    public static String getResStr(final Context context, final Resources resources, final String name) {
        return resources.getString(resources.getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * Same lookup by name through the application context from App.
     */
    public static String getResStr(final String name) {
        final Resources resources = App.getContext().getResources();
        return resources.getString(resources.getIdentifier(name, "string", App.getContext().getPackageName()));
    }

    /**
     * context is not used; only resources resolves the id.
     */
    public static String getResStr(final Context context, final Resources resources, final int resId) {
        return resources.getString(resId);
    }

    public static String getResStr(final int resId) {
        return App.getContext().getResources().getString(resId);
    }

    /**
     * The setViewText overloads catch any exception from setText, such as one from a missing
     * resource id or a null view, and pass it to LogE.
     */
    public static void setViewText(final TextView view, final int resId) {
        try {
            view.setText(resId);
        } catch (Exception e) {
            LogE(TAG, "setText (" + resId + ") " + e.getMessage());
        }
    }

    public static void setViewText(final TextView view, final String text) {
        try {
            view.setText(text);
        } catch (Exception e) {
            LogE(TAG, "setText (" + text + ") " + e.getMessage());
        }
    }

    public static void setViewText(final Button button, final int resId) {
        try {
            button.setText(resId);
        } catch (Exception e) {
            LogE(TAG, "setText (" + resId + ") " + e.getMessage());
        }
    }

    public static void setViewText(final Button button, final String text) {
        try {
            button.setText(text);
        } catch (Exception e) {
            LogE(TAG, "setText (" + text + ") " + e.getMessage());
        }
    }

    /**
     * Variant with no extra height.
     */
    public static void setListViewHeight(final ListView listView, final ListAdapter adapter) {
        setListViewHeight(listView, adapter, 0);
    }

    /**
     * Sizes the list to show every row without scrolling: getView builds each row with no
     * convertView, measure(0, 0) measures it with an unspecified spec, and the heights are summed
     * with one divider between each pair plus extra. Example: three 40 px rows with a 2 px divider
     * give 124 px. Nothing happens when the list or adapter is null.
     */
    public static void setListViewHeight(final ListView listView, final ListAdapter adapter, final int extra) {
        if(listView != null && adapter != null) {
            try {
                final int count = adapter.getCount();
                int totalHeight = 0;

                for(int i = 0; i < count; i++) {
                    final View item = adapter.getView(i, null, listView);
                    item.measure(0, 0);
                    totalHeight += item.getMeasuredHeight();
                }

                final ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight + listView.getDividerHeight() * (count - 1) + extra;
                listView.setLayoutParams(params);
                listView.requestLayout();
            } catch (Exception e) {
                LogE(TAG, "setListViewHeight: " + e.getMessage());
            }
        }
    }

    /**
     * Posts a long toast to the activity's UI thread so it can be called from a worker thread; an
     * exception such as one from a null activity goes to LogD.
     */
    public static void showToastUI(final Activity activity, final Context context, final String message) {
        try {
            activity.runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
        } catch (Exception e) {
            LogD(TAG, "Toast error: " + e.getMessage());
        }
    }

    /**
     * Walks the view tree depth-first, handling each child's descendants before logging the child
     * itself; a null view logs ViewChild null, and a view that is not a ViewGroup makes the cast
     * throw ClassCastException.
     */
    public static void logViewChilds(View view) {
        final ViewGroup viewGroup = (ViewGroup) view;
        if(viewGroup != null)
        for(int i = 0; i < viewGroup.getChildCount(); i++) {
            final View v = viewGroup.getChildAt(i);

            if(v  instanceof ViewGroup) Utils.logViewChilds(v);
            LogD(TAG, "ViewChild [" + i + "] " + v.toString());
        } else LogD(TAG, "ViewChild null");
    }

    public static void LogD(String TAG, String string) {
    }

    public static void LogE(String TAG, String string) {
    }

    /**
     * Compares the squared distance with the squared radius, so no square root is needed; points
     * exactly on the circle count as inside.
     */
    public static boolean pointInCircle(float x, float y, float cx, float cy, float r) {
        return (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r;
    }

    public enum BTN_SHAPE {
        RECT, ROUND
    }

    /**
     * Vertical anchor used by DrawText: TOP places text below the y position, BOTTOM above it and
     * MIDDLE centered on it.
     */
    public enum VERT_ALIGN {
        TOP, MIDDLE, BOTTOM
    }

    /**
     * Holds one text style as three fill paints, chosen from App.draw's getAod and getAodLow
     * flags, plus an optional stroke drawn under the fill. Setters update every paint that exists,
     * while the override methods store a value that only the next draw applies, to copies of the
     * chosen paints, before clearing it.
     */
    public static class DrawText {
        /**
         * Sentinel meaning no pending override in the int and float override fields.
         */
        public static final int NO_OVERRIDE = -999;
        public static final String TAG = "DrawText";
        /**
         * Normal-mode fill; init copies it into fillAod and fillLow and then changes only their
         * colors.
         */
        public Paint fill;
        public Paint fillAod;
        public Paint fillLow;
        /**
         * Null when the style was built without a stroke color or width, which is why every setter
         * checks it.
         */
        public Paint stroke;
        public VERT_ALIGN vertAlign;
        /**
         * When true the stroke is also drawn in the getAod mode, but never when getAodLow is also
         * set.
         */
        public boolean isAodStroke = false;
        /**
         * Resource id and resolved pixel size are kept so resize always scales from the unscaled
         * size instead of compounding.
         */
        private int textSizeRes;
        private float textSizeFloat;
        private int strokeWidthRes;
        private float strokeWidthFloat;
        /**
         * Pending one-shot overrides; null or NO_OVERRIDE means none is waiting.
         */
        private Align overrideAlign = null;
        private VERT_ALIGN overrideVertAlign = null;
        private int overrideUnderline = NO_OVERRIDE;
        private int overrideColor = NO_OVERRIDE;
        private float overrideTextSize = NO_OVERRIDE;
        private float overrideLetterSpacing = NO_OVERRIDE;

        /**
         * Each constructor delegates to init with MIDDLE vertical alignment; -1 for stroke color
         * and width leaves stroke null.
         */
        public DrawText(final Typeface typeface, final Align align, boolean isBold, int textSizeRes, int fillColorRes,  int fillAodColorRes, int fillAodLowColorRes) {
            init(typeface, align, VERT_ALIGN.MIDDLE, isBold, textSizeRes, fillColorRes, fillAodColorRes, fillAodLowColorRes, -1, -1, 0f);
        }

        public DrawText(final Typeface typeface, final Align align, boolean isBold, int textSizeRes, int fillColorRes,  int fillAodColorRes, int fillAodLowColorRes, float letterSpacing) {
            init(typeface, align, VERT_ALIGN.MIDDLE, isBold, textSizeRes, fillColorRes, fillAodColorRes, fillAodLowColorRes, -1, -1, letterSpacing);
        }

        /**
         * Here strokeWidth is a dimension resource id that setStrokeWidth resolves to pixels.
         */
        public DrawText(final Typeface typeface, final Align align, boolean isBold, int textSizeRes, int fillColorRes,  int fillAodColorRes, int fillAodLowColorRes, int strokeColorRes, int strokeWidth) {
            init(typeface, align, VERT_ALIGN.MIDDLE, isBold, textSizeRes, fillColorRes, fillAodColorRes, fillAodLowColorRes, strokeColorRes, strokeWidth, 0f);
        }

        public DrawText(final Typeface typeface, final Align align, boolean isBold, int textSizeRes, int fillColorRes,  int fillAodColorRes, int fillAodLowColorRes, int strokeColorRes, int strokeWidth, float letterSpacing) {
            init(typeface, align, VERT_ALIGN.MIDDLE, isBold, textSizeRes, fillColorRes, fillAodColorRes, fillAodLowColorRes, strokeColorRes, strokeWidth, letterSpacing);
        }

        /**
         * Copies every paint into a new Paint so the copy can be restyled on its own, together
         * with vertAlign and the sizes; isAodStroke and the pending overrides start at their
         * defaults.
         */
        public DrawText(final DrawText copy) {
            fill = new Paint(copy.fill);
            fillAod = new Paint(copy.fillAod);
            fillLow = new Paint(copy.fillLow);
            if(copy.stroke!=null) stroke = new Paint(copy.stroke);

            vertAlign = copy.vertAlign;

            textSizeRes = copy.textSizeRes;
            textSizeFloat = copy.textSizeFloat;
            strokeWidthRes = copy.strokeWidthRes;
            strokeWidthFloat = copy.strokeWidthFloat;
        }

        public void setBold(boolean isBold) {
            if(stroke != null) setPaintBold(new Paint[]{fill, fillAod, fillLow, stroke}, isBold);
            else setPaintBold(new Paint[]{fill, fillAod, fillLow}, isBold);
        }

        /**
         * Resolves the dimension resource to whole pixels with getDimensionPixelSize, stores both
         * id and value for resize, and applies the size to every existing paint.
         */
        public void setTextSize(int sizeRes) {
            textSizeRes = sizeRes;
            textSizeFloat = App.getContext().getResources().getDimensionPixelSize(sizeRes);

            if (stroke != null) setPaintTextSize(new Paint[]{fill, fillAod, fillLow, stroke}, textSizeFloat);
            else setPaintTextSize(new Paint[]{fill, fillAod, fillLow}, textSizeFloat);
        }

        /**
         * A negative id stores a width of 0; the width is stored even when stroke is null but
         * applied only to the stroke paint.
         */
        public void setStrokeWidth(int sizeRes) {
            if(sizeRes > -1) {
                strokeWidthRes = sizeRes;
                strokeWidthFloat = App.getContext().getResources().getDimensionPixelSize(sizeRes);
            } else {
                strokeWidthRes = 0;
                strokeWidthFloat = 0;
            }

            if(stroke != null) setPaintStrokeWidth(new Paint[] {stroke}, strokeWidthFloat);
        }

        public void setTextAlign(Align align) {
            if(stroke != null) setPaintAlign(new Paint[] {fill, fillAod, fillLow, stroke}, align);
            else setPaintAlign(new Paint[] {fill, fillAod, fillLow}, align);
        }

        public void setLetterSpacing(float spx) {
            if(stroke != null) Utils.setLetterSpacing(new Paint[] {fill, fillAod, fillLow, stroke}, spx);
            else Utils.setLetterSpacing(new Paint[] {fill, fillAod, fillLow}, spx);
        }

        /**
         * Order matters: fill is configured first and then copied into fillAod, fillLow and
         * stroke, so all share typeface, alignment, bold and spacing and differ only in color and
         * style. Text size and stroke width come last so they reach every paint that now exists.
         * Calling init again replaces all paints but keeps isAodStroke and pending overrides.
         */
        public void init(final Typeface typeface, final Align align, final VERT_ALIGN vertAlign, boolean isBold, int textSizeRes, int fillColorRes,  int fillAodColorRes, int fillAodLowColorRes, int strokeColorRes, int strokeWidth, float letterSpacing) {
            this.vertAlign = vertAlign;

            fill = createDefaultPaint(typeface, align, fillColorRes);
            fill.setFakeBoldText(isBold);
            fill.setLetterSpacing(letterSpacing);

            fillAod = new Paint(fill);
            setPaintColor(new Paint[] {fillAod}, fillAodColorRes);

            fillLow = new Paint(fill);
            setPaintColor(new Paint[] {fillLow}, fillAodLowColorRes);

            // A stroke needs both a color and a width; if either is negative stroke stays null and
            // the stored width is reset.
            if(strokeColorRes > -1 && strokeWidth > -1) {
                stroke = new Paint(this.fill);
                stroke.setStyle(Paint.Style.STROKE);
                setPaintColor(new Paint[] {stroke}, strokeColorRes);
            } else {
                stroke = null;
                strokeWidthRes = 0;
                strokeWidthFloat = 0;
            }

            setTextSize(textSizeRes);
            setStrokeWidth(strokeWidth);
        }

        /**
         * Scales from the stored unscaled sizes, so resize(2) followed by resize(1) restores the
         * original; e.g. a 24 px text size with koeff 1.5 becomes 36 px.
         */
        public void resize(final float koeff) {
            if(stroke != null) {
                setPaintTextSize(new Paint[] {fill, fillAod, fillLow, stroke}, textSizeFloat * koeff);
                setPaintStrokeWidth(new Paint[] {stroke}, strokeWidthFloat * koeff);
            } else {
                setPaintTextSize(new Paint[] {fill, fillAod, fillLow}, textSizeFloat * koeff);
            }
        }

        /**
         * getAodLow counts only together with getAod, so the low flag alone still selects fill.
         */
        public Paint getPaint() {
            if(App.draw.getAod() && App.draw.getAodLow()) return fillLow;
            if(App.draw.getAod()) return fillAod;
            return fill;
        }

        public void overrideAlign(final Paint.Align align) {
            overrideAlign = align;
        }

        public void overrideVertAlign(final VERT_ALIGN align) {
            overrideVertAlign = align;
        }

        public void overrideUnderline(final int underline) {
            overrideUnderline = underline;
        }

        public void overrideTextSize(final float textSize) {
            overrideTextSize = textSize;
        }

        public void overrideLetterSpacing(final float letterSpacing) {
            overrideLetterSpacing = letterSpacing;
        }

        /**
         * The color is stored unless getAod and getAodLow are both set, so in the low mode the
         * next draw keeps fillLow's color.
         */
        public void overrideColor(final int color) {
            if(!App.draw.getAod()) overrideColor = color;
            else if(App.draw.getAod() && !App.draw.getAodLow()) overrideColor = color;
        }

        /**
         * Takes the color the other style would use in the current mode and stores it through the
         * int overload.
         */
        public void overrideColor(final DrawText color) {
            if(App.draw.getAod() && App.draw.getAodLow()) overrideColor(color.fillLow.getColor());
            else if(App.draw.getAod()) overrideColor(color.fillAod.getColor());
            else overrideColor(color.fill.getColor());
        }

        // Applies the pending one-shot overrides to the given paints and clears them
        private Paint[] processOverride(Paint _fill, Paint _stroke) {
            Paint[] array = new Paint[2];


            // The color goes only to the fill, so a stroke keeps its own color.
            if (overrideColor != NO_OVERRIDE) {
                if (_fill != null) _fill.setColor(overrideColor);
                overrideColor = NO_OVERRIDE;
            }

            if (overrideAlign != null) {
                if (_fill != null) _fill.setTextAlign(overrideAlign);
                if (_stroke != null) _stroke.setTextAlign(overrideAlign);
                overrideAlign = null;
            }

            // 1 turns underline on; any other value turns it off.
            if (overrideUnderline != NO_OVERRIDE) {
                if (_fill != null) _fill.setUnderlineText(overrideUnderline == 1);
                if (_stroke != null) _stroke.setUnderlineText(overrideUnderline == 1);
                overrideUnderline = NO_OVERRIDE;
            }

            if (overrideLetterSpacing != NO_OVERRIDE) {
                if (_fill != null) _fill.setLetterSpacing(overrideLetterSpacing);
                if (_stroke != null) _stroke.setLetterSpacing(overrideLetterSpacing);
                overrideLetterSpacing = NO_OVERRIDE;
            }

            if (overrideTextSize != NO_OVERRIDE) {
                if (_fill != null) _fill.setTextSize(overrideTextSize);
                if (_stroke!= null) _stroke.setTextSize(overrideTextSize);
                overrideTextSize = NO_OVERRIDE;
            }

            array[0] = _fill;
            array[1] = _stroke;

        return array;
        }

        public int getColor() {
            if(App.draw.getAod() && App.draw.getAodLow()) return fillLow.getColor();
            if(App.draw.getAod()) return fillAod.getColor();
            return fill.getColor();
        }

        /**
         * Positions pass through App.draw.scaledPos when isScaled is set. The paints are copied
         * before processOverride so one-shot changes never reach the shared paints. The vertical
         * override is read and cleared only here, so drawWrap and the Path draw leave it pending
         * for the next draw that goes through this method.
         */
        private void drawAlign(final Canvas canvas, final Paint _text, final Paint _stroke, final String text, final float _cx, final float _cy, boolean isScaled) {
            final float cx = isScaled ? App.draw.scaledPos(_cx) : _cx;
            final float cy = isScaled ? App.draw.scaledPos(_cy) : _cy;
            VERT_ALIGN align = vertAlign;

            final Paint[] finalPaint = processOverride(new Paint(_text), _stroke != null ? new Paint(_stroke) : null);
            final Paint align_text = finalPaint[0];
            final Paint align_stroke = finalPaint[1];

            final VERT_ALIGN oVertAlign = overrideVertAlign;

            if(overrideVertAlign != null) {
                align = oVertAlign;
                overrideVertAlign = null;
            }

            // Dispatches to the static text helpers, which draw the stroke before the fill.
            switch (align) {
                case TOP: textTop(canvas, align_text, align_stroke, text, cx, cy); break;
                case BOTTOM: textBottom(canvas, align_text, align_stroke, text, cx, cy); break;
                case MIDDLE: textMiddle(canvas, align_text, align_stroke, text, cx, cy); break;
            }
        }

        /**
         * The low mode draws fillLow with no stroke, the plain getAod mode adds the stroke only
         * when isAodStroke is set, and the normal mode draws fill with any stroke.
         */
        public void draw(final Canvas canvas, final String string, float cx, float cy, boolean isScaled) {
            if(App.draw.getAod() && App.draw.getAodLow()) drawAlign(canvas, fillLow, null, string, cx, cy, isScaled);
            else if(App.draw.getAod()) drawAlign(canvas, fillAod, isAodStroke ? stroke : null, string, cx, cy, isScaled);
            else drawAlign(canvas, fill, stroke, string, cx, cy, isScaled);
        }

        /**
         * Defaults to scaled positions.
         */
        public void draw(final Canvas canvas, final String string, float cx, float cy) {
            draw(canvas, string, cx, cy, true);
        }

        /**
         * Numeric overloads format with String.valueOf, so 2.5f draws 2.5 and the double 3.0 draws
         * 3.0.
         */
        public void draw(final Canvas canvas, final int integer, float cx, float cy, boolean isScaled) {
            draw(canvas, String.valueOf(integer), cx, cy, isScaled);
        }

        public void draw(final Canvas canvas, final int integer, float cx, float cy) {
            draw(canvas, String.valueOf(integer), cx, cy);
        }

        public void draw(final Canvas canvas, final float value, float cx, float cy, boolean isScaled) {
            draw(canvas, String.valueOf(value), cx, cy, isScaled);
        }

        public void draw(final Canvas canvas, final float value, float cx, float cy) {
            draw(canvas, String.valueOf(value), cx, cy);
        }

        public void draw(final Canvas canvas, final double value, float cx, float cy, boolean isScaled) {
            draw(canvas, String.valueOf(value), cx, cy, isScaled);
        }

        public void draw(final Canvas canvas, final double value, float cx, float cy) {
            draw(canvas, String.valueOf(value), cx, cy);
        }

        /**
         * Draws only the character at index; an index outside the string throws
         * StringIndexOutOfBoundsException.
         */
        public void draw(final Canvas canvas, final String string, final int index, float cx, float cy, boolean isScaled) {
            draw(canvas, String.valueOf(string.charAt(index)), cx, cy, isScaled);
        }

        public void draw(final Canvas canvas, final String string, final int index, float cx, float cy) {
            draw(canvas, String.valueOf(string.charAt(index)), cx, cy);
        }

        /**
         * Draws along a path, passing cx and cy unscaled as the horizontal and vertical offsets of
         * drawTextOnPath. Paints are chosen by the same mode rules as the string draw, and every
         * override except vertical alignment is applied to copies and cleared.
         */
        public void draw(final Canvas canvas, Path path, String string, float cx, float cy) {
            Paint _fill = null;
            Paint _stroke = null;

            if(App.draw.getAod() && App.draw.getAodLow()) _fill = fillLow;
            else if(!App.draw.getAod()) {
                _fill = fill;
                _stroke = stroke;
            } else {
                _fill = fillAod;
                if(isAodStroke) _stroke = stroke;
            }

            final Paint[] finalPaint = processOverride(new Paint(_fill), _stroke != null ? new Paint(_stroke) : null);
            final Paint fill = finalPaint[0];
            final Paint stroke = finalPaint[1];

            // The mode checks repeat the choice made above; in the low mode stroke is already
            // null.
            if(stroke != null) {
                if(!App.draw.getAod()) {
                    canvas.drawTextOnPath(string, path, cx, cy, stroke);
                } else if(App.draw.getAod() && !App.draw.getAodLow() && isAodStroke) {
                    canvas.drawTextOnPath(string, path, cx, cy, stroke);
                }
            }

            canvas.drawTextOnPath(string, path, cx, cy, fill);
        }

        public void drawWrap(final Canvas canvas, final String string, float cx, float cy, int width) {
            drawWrap(canvas, string, cx, cy, width, true);
        }

        /**
         * Scales position and wrap width when isScaled is set, chooses paints by mode as the other
         * draws do, and when a stroke is used runs textWrap twice, stroke first, so the text is
         * laid out twice.
         */
        public void drawWrap(final Canvas canvas, final String string, float _cx, float _cy, int _width, boolean isScaled) {
            float cx =  _cx;
            float cy = _cy;
            int width = _width;

            if(isScaled) cx = App.draw.scaledPos(_cx);
            if(isScaled) cy = App.draw.scaledPos(_cy);
            if(isScaled) width = App.draw.scaledPosInt(_width);


            Paint _fill = null;
            Paint _stroke = null;

            if(App.draw.getAod() && App.draw.getAodLow()) _fill = fillLow;
            else if(!App.draw.getAod()) {
                _fill = fill;
                _stroke = stroke;
            } else {
                _fill = fillAod;
                if(isAodStroke) _stroke = stroke;
            }

            final Paint[] finalPaint = processOverride(new Paint(_fill), _stroke != null ? new Paint(_stroke) : null);
            final Paint fill = finalPaint[0];
            final Paint stroke = finalPaint[1];

            if(stroke != null) {
                if(!App.draw.getAod()) {
                    Utils.textWrap(canvas, stroke, string, cx, cy, width);
                } else if(App.draw.getAod() && !App.draw.getAodLow() && isAodStroke) {
                    Utils.textWrap(canvas, stroke, string, cx, cy, width);
                }
            }

            Utils.textWrap(canvas, fill, string, cx, cy, width);
        }


    }

    /**
     * Anti-aliased paint with the given style and a color resolved from the app context.
     */
    public static Paint createDefaultPaint(Paint.Style style, int colorRes) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(ContextCompat.getColor(App.getContext(), colorRes));
        return paint;
    }

    /**
     * Also sets typeface, text alignment and round joins so stroked text gets rounded corners; a
     * stroke width of 0 draws a one-pixel hairline until a width is set.
     */
    public static Paint createDefaultPaint(final Typeface typeface, final Align align, Paint.Style style, int colorRes) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setStyle(style);
        paint.setStrokeJoin(Paint.Join.ROUND);

        paint.setTextAlign(align);
        paint.setStrokeWidth(0);
        paint.setColor(ContextCompat.getColor(App.getContext(), colorRes));
        return paint;
    }

    /**
     * Shorthand with FILL style.
     */
    public static Paint createDefaultPaint(final Typeface typeface, final Align align, int colorRes) {
        return createDefaultPaint(typeface, align, Paint.Style.FILL, colorRes);
    }

    /**
     * The array setters change every element in place; a null element throws NullPointerException.
     */
    public static void setPaintBold(Paint[] paint, boolean isBold) {
        for(int i = 0; i < paint.length; i++) {
            paint[i].setFakeBoldText(isBold);
        }
    }

    /**
     * The two overloads differ only in a float pixel size versus an int dimension resource id, so
     * an int such as 24 is taken as a resource id; pass 24f for pixels.
     */
    public static void setPaintTextSize(Paint[] paint, float size) {
        for(int i = 0; i < paint.length; i++) {
            paint[i].setTextSize(size);
        }
    }

    public static void setPaintTextSize(Paint[] paint, int sizeRes) {
        float size = App.getContext().getResources().getDimensionPixelSize(sizeRes);

        for(int i = 0; i < paint.length; i++) {
            paint[i].setTextSize(size);
        }
    }

    public static void setPaintStrokeWidth(Paint[] paint, float size) {
        for(int i = 0; i < paint.length; i++) {
            paint[i].setStrokeWidth(size);
        }
    }

    /**
     * As with text size, an int argument is resolved as a dimension resource id.
     */
    public static void setPaintStrokeWidth(Paint[] paint, int sizeRes) {
        float size = App.getContext().getResources().getDimensionPixelSize(sizeRes);

        for(int i = 0; i < paint.length; i++) {
            paint[i].setStrokeWidth(size);
        }
    }


    /**
     * Looks up a color resource by name; for an unknown name getIdentifier returns 0 and
     * ContextCompat.getColor then throws Resources.NotFoundException.
     */
    public static void setPaintColor(Paint[] paint, String colorStr) {
        Context context = App.getContext();
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(colorStr, "color", context.getPackageName());

        final int color = ContextCompat.getColor(context, resId);

        for(int i = 0; i < paint.length; i++) {
            paint[i].setColor(color);
        }
    }
    public static void setPaintColor(Paint[] paint, int colorRes) {
        final int color = ContextCompat.getColor(App.getContext(), colorRes);

        for(int i = 0; i < paint.length; i++) {
            paint[i].setColor(color);
        }
    }

    public static void setPaintAlign(Paint[] paint, final Paint.Align align) {
        for(int i = 0; i < paint.length; i++) {
            paint[i].setTextAlign(align);
        }
    }

    public static void setLetterSpacing(Paint[] paint, float value) {
        for(int i = 0; i < paint.length; i++) {
            paint[i].setLetterSpacing(value);
        }
    }

    /**
     * Caches the system 24-hour setting and the medium date and time formats in the static fields;
     * call it before defaultTimeFormat or defaultDateFormat is used, and again after the system
     * settings change, since is24HourTime reads the cached flag.
     */
    public static void updateDateTimeFormat() {
        final Context context = App.getContext();

        sys24HourTime = android.text.format.DateFormat.is24HourFormat(context);
        defaultDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        defaultTimeFormat = android.text.format.DateFormat.getTimeFormat(context);

        LogD(TAG, "sys24HourTime = " + sys24HourTime + "[" + defaultTimeFormat.toString() + " / " + defaultDateFormat.toString() + "]");
    }

    /**
     * Adds number units of the Calendar field DatePart, e.g. Calendar.DATE with -1 gives the same
     * time one day earlier; the input Date is left as it was.
     */
    public static Date addToDate(Date date, int DatePart, int number) {
        final Calendar c = (Calendar) Calendar.getInstance().clone();
        c.setTime(date);
        c.add(DatePart, number);
        return c.getTime();
    }

    /**
     * Absolute gap in milliseconds, so argument order does not matter.
     */
    public static long diffDate(Date date, Date toDate) {
        return Math.abs(toDate.getTime() - date.getTime());
    }

    /**
     * Splits the absolute gap into days, hours, minutes and whole seconds, dropping leftover
     * milliseconds; e.g. 90061000 ms gives 01 days 01:01:01.
     */
    public static String diffDateStr(Date date, Date toDate) {
        final long diff = diffDate(date, toDate);
        final int diffDays = (int) (diff / (24 * 60 * 60 * 1000));
        final int diffHours = (int) (diff % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
        final int diffMinutes = (int) (diff % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000));
        final int diffSeconds = (int) (diff % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) % (60 * 1000) / 1000);
        return String.format("%02d days %02d:%02d:%02d", diffDays, diffHours, diffMinutes, diffSeconds);
    }

    /**
     * Params.timeFormat 0 follows the cached system setting, 2 forces 24-hour, and any other value
     * gives 12-hour.
     */
    public static boolean is24HourTime() {
        return Params.timeFormat.get() == 0 ? sys24HourTime : Params.timeFormat.get() == 2;
    }

    /**
     * Fills format with HOUR_OF_DAY in 24-hour mode, otherwise with HOUR showing 0 as 12, so 00:30
     * gives 12 and 13:05 gives 1.
     */
    public static String getHourString(final Calendar calendar, final String format) {
        return String.format(format, is24HourTime() ? calendar.get(Calendar.HOUR_OF_DAY) : (calendar.get(Calendar.HOUR) == 0 ? 12 :  calendar.get(Calendar.HOUR)));
    }

    /**
     * Formats as HH:mm or h:mm a with the default locale and then shortens AM and PM to A and P,
     * e.g. 9:05 PM becomes 9:05 P; the replacement matches only that literal text, and a null date
     * gives -/-.
     */
    public static String getTimeShort(Date date) {
        return date != null ? new SimpleDateFormat(is24HourTime() ? "HH:mm" : "h:mm a").format(date.getTime()).replace("AM", "A").replace("PM", "P") : "-/-";
    }

    public static String getAmPmString1(Date date) {
        final Calendar calendar = (Calendar) Calendar.getInstance().clone();
        calendar.setTime(date);

        return getAmPmString1(calendar);
    }

    public static String getAmPmString2(Date date) {
        final Calendar calendar = (Calendar) Calendar.getInstance().clone();
        calendar.setTime(date);

        return getAmPmString2(calendar);
    }

    /**
     * Noon and later count as P.
     */
    public static String getAmPmString1(final Calendar calendar) {
        return calendar.get(Calendar.AM_PM) == Calendar.AM ? "A" : "P";
    }

    public static String getAmPmString2(final Calendar calendar) {
        return calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
    }

    /**
     * Removes dots and commas and uppercases, e.g. p.m. becomes PM.
     */
    public static String AMPM(String in) {
        return in.replaceAll("[.,]", "").toUpperCase();
    }

    /**
     * Shortens further, so a.m. becomes A and p.m. becomes P.
     */
    public static String AMPM1(String in) {
        return AMPM(in).replace("AM", "A").replace("PM", "P");
    }

    /**
     * Counts non-overlapping matches by restarting the search after each hit, so aaaa contains aa
     * twice; a null argument gives 0.
     */
    public static int strCnt(final String in, final String match) {
        int count = 0;
        if(in != null && match != null) {
            for (int i = 0; i != -1; ) {
                i = in.indexOf(match, i);
                if (i != -1) {
                    count++;
                    i += match.length();
                }
            }
        }
        return count;
    }

    /**
     * Keeps only digits, dots and commas and treats a comma as a decimal point; a value with a
     * point is read as thousands and rounded. Examples: 12.5k gives 12500, 1,2 gives 1200 and 8
     * 500 gives 8500. An empty result gives -1, and so does any parse failure such as 1.2.3.
     */
    public static int parseSteps(String str) {
        try {
            str = str.replaceAll("[^0-9.,]", "")
                     .replace(",", ".").trim();
            int result = -1;

            if(str.indexOf(".") > -1) result = Math.round(Float.parseFloat(str) * 1000);
            else if(str.length() > 0) result = Integer.parseInt(str);

            return result;
        } catch (Exception e) {
            LogE(TAG, "parseSteps " + e.getMessage());
            return -1;
        }
    }

    /**
     * Parses a time of day, trying h:mma first, e.g. 6:45AM, and then H:mm, e.g. 18:30, and
     * returns that time on today's date in the default time zone, or null if neither matches. Both
     * formatters use the default locale for the AM/PM marker.
     */
    public static Date parseSunTime(String timeString) {
        final Calendar now = Calendar.getInstance();
        final Calendar calendar = (Calendar) now.clone();
        final String PATTERN_1 = "h:mma";
        final String PATTERN_2 = "H:mm";
        final SimpleDateFormat formatter_1 = new SimpleDateFormat(PATTERN_1);
        final SimpleDateFormat formatter_2 = new SimpleDateFormat(PATTERN_2);
        Date date = new Date();
        boolean is = false;

        if(!is) {
            try {
                date = formatter_1.parse(timeString);
                is = true;
            } catch (ParseException ignored) {}
        }

        if(!is) {
            try {
                date = formatter_2.parse(timeString);
                is = true;
            } catch (ParseException ignored) {}
        }

        if(is) {
            Utils.LogD(TAG, "SunTime " + timeString + " > " + calendar.getTime().toString());
            // The parsed Date lies on the epoch day, so year, month and day are replaced with
            // today's while hour and minute are kept.
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, now.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

         return calendar.getTime();
        }

        LogD(TAG, "SunTime " + timeString + " > ERROR");
        return null;
    }

    /**
     * True when current is after sunTime, or whenever sunTime's hour is before noon regardless of
     * current.
     */
    public static boolean isSunRiseTime(Date current, Date sunTime) {
        final Calendar riseTime = (Calendar) Calendar.getInstance().clone();
        riseTime.setTime(sunTime);

        return current.getTime() > riseTime.getTime().getTime() || riseTime.get(Calendar.HOUR_OF_DAY) < 12;
    }

    /**
     * Formats in 12- or 24-hour form following is24HourTime; null, or a value less than ten hours
     * after the epoch, gives n/a.
     */
    public static String sunMoonTimeToString(Date date) {
        return date != null && date.getTime() >= 10 * 3600000 ? new SimpleDateFormat(Utils.is24HourTime() ? "HH:mm" : "h:mm a").format(date) : "n/a";
    }

    /**
     * Returns whether current lies within the rise-to-set span, bounds included. When set precedes
     * rise, two windows are tested: rise moved one day back up to set, and rise up to set moved
     * one day ahead. Example: rise 20:00 and set 04:00 on the same date with current 02:00 falls
     * in the first window and returns true.
     */
    public static boolean isOverHorizon(Date current, Date sunRise, Date sunSet) {
        final long _curr = current.getTime();
        final long _rise = sunRise.getTime();
        final long _set = sunSet.getTime();

        //если закат меньше чем рассвет то переходит из 23ч.59м. в 0ч.00м.
        if(_set < _rise) {
            final long _rise_m = Utils.addToDate(sunRise, Calendar.DATE, -1).getTime();
            final long _set_p = Utils.addToDate(sunSet, Calendar.DATE, 1).getTime();

            if (_curr >= _rise_m && _curr <= _set || _curr >= _rise && _curr <= _set_p) return true;
        } else if(_curr >= _rise && _curr <= _set) return true; //закат больше восхода

        return false;
    }

}
