// The library's example: does the watch face's part with com.lorlavo.w5.lib in Robolectric, on values given as
// arguments, and hands in its own small DrawInt. Not a test; see README.md for its arguments.
package w5host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.PowerManager;

import com.lorlavo.w5.lib.App;
import com.lorlavo.w5.lib.DrawInt;
import com.lorlavo.w5.lib.HTTP;
import com.lorlavo.w5.lib.IHTTPResult;
import com.lorlavo.w5.lib.Params;
import com.lorlavo.w5.lib.Power;
import com.lorlavo.w5.lib.R;
import com.lorlavo.w5.lib.Units;
import com.lorlavo.w5.lib.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibExample {
    /** The watch face's screen, in pixels, and the size that its positions are designed for. */
    private static final int SCREEN = 390, DESIGN = 454;
    private static boolean aod;
    private static String reply;

    public static void main(String[] args) {
        Start.run(LibExample.class, args);
    }

    @Test
    public void run() throws Exception {
        Map<String, String> arg = new HashMap<>(Map.of("units", "metric", "temp", "21.5", "wind", "5", "pressure", "1013",
                "ll", "40.77862,-73.96950", "text", "W5", "data", "lat=40.77&lon=-73.97", "png", "target/lib.png"));
        for (String value : System.getProperty("w5.args").split("\n")) {
            String[] part = value.split(":", 2);
            if (part.length != 2 || !arg.containsKey(part[0])) throw new IllegalArgumentException(value + "\narguments: "
                    + "units:metric|imperial temp:CELSIUS wind:M/S pressure:HPA ll:LAT,LON text:TEXT data:DATA png:PATH");
            arg.put(part[0], part[1]);
        }

        Context context = RuntimeEnvironment.getApplication();
        App.setContext(context);
        App.setLocale();
        App.setPrefsName("w5_example");
        Params.restore();
        Utils.updateDateTimeFormat();
        App.setDraw((DrawInt) Proxy.newProxyInstance(DrawInt.class.getClassLoader(), new Class<?>[] {DrawInt.class},
                (proxy, method, a) -> switch (method.getName()) {
                    case "getWidth", "getHeight" -> SCREEN;
                    case "getCenterX", "getCenterY" -> SCREEN / 2f;
                    case "getAod" -> aod;
                    case "getAodLow", "getBurnIn" -> false;
                    case "getRound" -> true;
                    case "scaledPos" -> (Float) a[0] * SCREEN / DESIGN;
                    case "unScaledPos" -> (Float) a[0] * DESIGN / SCREEN;
                    case "scaledPosInt" -> Math.round((Float) a[0] * SCREEN / DESIGN);
                    default -> throw new UnsupportedOperationException(method.getName());
                }));

        Params.units.set(arg.get("units").equals("imperial") ? 1 : 0);
        String[] ll = arg.get("ll").split(",");
        System.out.println("Temperature: " + Units.temp2Str(Float.parseFloat(arg.get("temp"))));
        System.out.println("Wind: " + Units.wind2Str(Float.parseFloat(arg.get("wind"))));
        System.out.println("Pressure: " + Units.pressure2Str(Float.parseFloat(arg.get("pressure"))));
        System.out.println("Place: " + Units.LLtoDMS(Float.parseFloat(ll[0]), Float.parseFloat(ll[1]), 1));
        Calendar now = Calendar.getInstance();
        System.out.println("Week " + Utils.getISOweek(now) + ", " + Utils.getMonthNames(Utils.NAME_LONG.FULL)[now.get(Calendar.MONTH)]
                + ", " + Utils.getTimeShort(now.getTime()));

        Utils.DrawText text = new Utils.DrawText(Typeface.DEFAULT, Paint.Align.CENTER, true, android.R.dimen.app_icon_size,
                R.color.colorAccent2, R.color.colorAccent4, android.R.color.white);
        Bitmap bitmap = Bitmap.createBitmap(2 * SCREEN, SCREEN, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (boolean mode : new boolean[] {false, true}) {
            aod = mode;
            text.draw(canvas, arg.get("text"), DESIGN / 2f, DESIGN / 2f);
            canvas.translate(SCREEN, 0);
        }
        File file = new File(arg.get("png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drew the text, normal (left) and AOD (right), into " + file);

        try (ApiServer server = new ApiServer(App.API_KEY)) {
            App.API_URL = server.url();
            HTTP.update(new IHTTPResult() {
                @Override public void notifySuccess(JSONObject response) { reply = "reply " + response; }
                @Override public void notifyFailure(String message) { reply = "failure " + message; }
            }, arg.get("data"));
            for (long end = System.currentTimeMillis() + 15000; reply == null && System.currentTimeMillis() < end; Thread.sleep(20))
                shadowOf(getMainLooper()).idle();
            System.out.println("HTTP " + reply);
        }

        // The watch goes to ambient mode: its screen is no longer interactive.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Power.acquireIfSleep(false);
        PowerManager.WakeLock partial = ShadowPowerManager.getLatestWakeLock();
        System.out.println("Asleep: " + Power.isSleep() + ", wake lock held: " + partial.isHeld());
        Power.release();
        System.out.println("Released, wake lock held: " + partial.isHeld());
    }
}
