// The start: runs the real MainActivity in its host, Robolectric, over the watch and store stand-ins of stubs/main.
// Not a test; see README.md for its arguments.
package w5host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PairedWatches;
import com.lorlavo.w5.MainActivity;
import com.lorlavo.w5.R;
import com.lorlavo.w5.lib.App;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String USAGE = "arguments: [watch:NAME[:app]]... [product:PRICE:PERIOD] [tap:watch|web|subscribe] [png:PATH]";

    public static void main(String[] args) {
        run(Start.class, args);
    }

    /** Runs the class's run() in Robolectric with the arguments in the property w5.args, then ends the JVM. */
    static void run(Class<?> host, String[] args) {
        System.setProperty("w5.args", String.join("\n", args));
        Result result = new JUnitCore().run(Request.method(host, "run"));
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        // MainActivity's timer thread is never cancelled and is not a daemon.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String tap = null, png = "target/start.png";
        int watches = 0;
        for (String arg : System.getProperty("w5.args").split("\n")) {
            String[] part = arg.split(":");
            if (part[0].equals("watch") && part.length >= 2) {
                watches++;
                if (part.length > 2 && part[2].equals("app")) PairedWatches.add("node-" + watches, part[1], App.CAPABILITY_WEAR_APP);
                else PairedWatches.add("node-" + watches, part[1]);
            } else if (part[0].equals("product") && part.length == 3) {
                BillingClient.catalog.add(ProductDetails.subscription("com.lorlavo.w5.full", "W5", "offer-1",
                        new ProductDetails.PricingPhase(part[1], part[2])));
            } else if (part[0].equals("tap") && part.length == 2) {
                tap = part[1];
            } else if (part[0].equals("png") && part.length == 2) {
                png = part[1];
            } else if (!arg.isEmpty()) {
                throw new IllegalArgumentException(arg + "\n" + USAGE);
            }
        }
        for (Node watch : PairedWatches.all()) System.out.println("Watch: " + watch.getDisplayName());
        System.out.println("Store catalog: " + BillingClient.catalog);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (int i = 0; i < 3; i++) wait(1000);

        System.out.println("\nThe screen:");
        print(activity.findViewById(R.id.linearLayout));
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File(png).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the window as " + file);

        if (tap != null) {
            Map<String, Integer> buttons = Map.of("watch", R.id.buttonOpenWatch, "web", R.id.buttonOpenWeb, "subscribe", R.id.buttonSubscribe);
            System.out.println("\nTap: " + tap);
            activity.findViewById(buttons.get(tap)).performClick();
            wait(2000);
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
                System.out.println("Activity started: " + intent);
            for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents())
                System.out.println("Broadcast to watch " + intent.getStringExtra("com.google.android.wearable.intent.extra.NODE_ID")
                        + ": " + ((Intent) intent.getParcelableExtra("com.google.android.wearable.intent.extra.INTENT")).getDataString());
        }
        wait(500);
        for (Node watch : PairedWatches.all())
            System.out.println("Messages held by " + watch.getDisplayName() + ": " + PairedWatches.messages(watch.getId()));
        System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        controller.pause().stop();
    }

    /** Lets the timer, the lookups and the store's answers run for a while. */
    private static void wait(int millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(getMainLooper()).idle();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        else if (view instanceof TextView)
            System.out.println((view.isClickable() ? "  [button] " : "  ") + ((TextView) view).getText());
    }
}
