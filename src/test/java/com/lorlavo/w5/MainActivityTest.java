/*
 * Drives MainActivity under Robolectric against the in-memory BillingClient store (catalog,
 * purchases and history lists) and the PairedWatches registry, both static and shared by every
 * test. Each test seeds watches and store, starts the activity, then runs the main looper long
 * enough for the timer refresh and the posted watch and billing answers to land before it reads
 * the visible texts. reset clears that shared state before each test, and close brings any
 * still-open activity to resume, pause and stop afterwards. resetStore and await are public static
 * because the lib tests reuse them.
 */
package com.lorlavo.w5;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.wearable.PairedWatches;
import com.lorlavo.w5.lib.App;
import com.lorlavo.w5.lib.Billing;
import com.lorlavo.w5.lib.Params;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Product id for the catalog entries and purchases seeded here; the subscription-settings URL
     * checked below embeds it too.
     */
    static final String PRODUCT = "com.lorlavo.w5.full";
    /**
     * Stays null until a test builds the activity, and close() then has nothing to do;
     * destroyStopsTheViewTimer sets it back to null after destroying the activity itself.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void reset() {
        // Watches and store are static, so anything an earlier test added would otherwise show up
        // in this one.
        PairedWatches.clear();
        resetStore();
    }

    /** An empty store, and no access saved from an earlier test. */
    public static void resetStore() {
        BillingClient.catalog.clear();
        BillingClient.purchases.clear();
        BillingClient.history.clear();
        // A zero deny delay and a false access flag keep an earlier ALLOW from carrying over, and
        // "UNKNOWN" is the token the watches receive in "DENY|UNKNOWN" when nothing was bought.
        Params.billDenyDelay.set(0);
        Params.billAccessAllow.set(false);
        Params.billPurchaseToken.set("UNKNOWN");
        Params.billProductName.set("");
    }

    @After
    public void close() {
        if (controller == null) return;
        // Tests that only ran create().start() never reached RESUMED, so they are resumed first
        // and pause().stop() always runs from the resumed state.
        if (!controller.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) controller.resume();
        controller.pause().stop();
    }

    /**
     * Each argument is "name" or "name:app", and the name serves as both node id and display name;
     * for example "a:app" becomes add("a", "a", CAPABILITY_WEAR_APP). "a:" splits to just ["a"]
     * because split drops trailing empty strings, so it gets no capability.
     */
    static void watches(String... nameAndApp) {
        for (String watch : nameAndApp) {
            String[] parts = watch.split(":");
            if (parts.length > 1) PairedWatches.add(parts[0], parts[0], App.CAPABILITY_WEAR_APP);
            else PairedWatches.add(parts[0], parts[0]);
        }
    }

    private MainActivity start() {
        // setup() runs the activity through create, start and resume, and the tick then lets the
        // first watch lookup and billing connection answer.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        tick();
        return controller.get();
    }

    /** Waits for the next timer refresh, and lets the answers posted on the main thread land. */
    static void tick() {
        // The condition never holds, so this always spends the full 1100 ms, idling the main
        // looper about every 20 ms.
        await(() -> false, 1100);
    }

    /**
     * Polls on real wall-clock time: the looper is idled, done is checked, then the thread sleeps
     * 20 ms. It returns as soon as done holds; on timeout it idles once more and returns without
     * failing, so callers must assert afterwards. An interrupt is rethrown unchecked.
     */
    public static void await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        } while (System.currentTimeMillis() < end);
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        TextView view = controller.get().findViewById(id);
        // A GONE or INVISIBLE view gives null, so assertEquals(null, text(id)) checks that the
        // view is hidden.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private String string(int id) {
        return controller.get().getString(id);
    }

    @Test
    public void checkingUntilTheWatchesAnswer() {
        // Only created and started, never resumed; unlike noWatches, the status still reads
        // checking after a full tick.
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        tick();
        assertEquals(string(R.string.action_checking), text(R.id.text2));
        assertEquals(string(R.string.action_helper_subs), text(R.id.text1));
        assertEquals(null, text(R.id.buttonOpenWatch));
        assertEquals(null, text(R.id.buttonSubscribe));
    }

    @Test
    public void noWatches() {
        start();
        assertEquals(string(R.string.action_no_devices), text(R.id.text2));
        assertEquals(null, text(R.id.buttonOpenWatch));
        assertEquals(null, text(R.id.buttonOpenWeb));
    }

    @Test
    public void installOnAll() {
        watches("a", "b");
        start();
        assertEquals(string(R.string.action_need_install_all), text(R.id.text2));
        assertEquals(string(R.string.action_install), text(R.id.buttonOpenWatch));
        assertEquals(string(R.string.action_open_web), text(R.id.buttonOpenWeb));
        assertEquals(string(R.string.action_help_note), text(R.id.text4));
        assertEquals(null, text(R.id.buttonSubscribe));
    }

    @Test
    public void installOnSomeThenACapabilityChangeShowsAllInstalled() {
        watches("a:app", "b");
        start();
        assertEquals(string(R.string.action_need_install_some), text(R.id.text2));

        // Adding the capability to "b" makes both watches have the app, and the next tick shows
        // the all-installed status.
        PairedWatches.install("b", App.CAPABILITY_WEAR_APP);
        tick();
        assertEquals(string(R.string.action_installed_all_subs), text(R.id.text2));
        assertEquals(string(R.string.action_open_on_watch), text(R.id.buttonOpenWatch));
        assertEquals(null, text(R.id.buttonOpenWeb));
    }

    @Test
    public void allInstalledWithoutPurchaseNeedsTheSubscriptionAndTheFlowEndsUnpaid() {
        // One monthly pricing phase, which the activity shows as "$2.99/month".
        BillingClient.catalog.add(ProductDetails.subscription(PRODUCT, "W5", "offer", new ProductDetails.PricingPhase("$2.99", "P1M")));
        watches("a:app");
        MainActivity activity = start();
        assertEquals(string(R.string.bill_subs_need), text(R.id.text5));
        assertEquals("$2.99/month", text(R.id.text6));
        assertEquals(string(R.string.bill_subs_launch), text(R.id.buttonSubscribe));

        activity.findViewById(R.id.buttonSubscribe).performClick();
        // The click starts the purchase flow as an activity whose intent carries the offer token
        // from the catalog.
        Intent flow = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingClient.ACTION_PURCHASE, flow.getAction());
        assertEquals("offer", flow.getStringExtra("offerToken"));
        // The flow ends with no purchase, so the need-subscription text stays and the watch is
        // sent DENY with the unknown token and no ALLOW.
        tick();
        assertEquals(string(R.string.bill_subs_need), text(R.id.text5));
        await(() -> PairedWatches.messages("a").contains("DENY|UNKNOWN"), 2000);
        assertTrue(PairedWatches.messages("a").contains("DENY|UNKNOWN"));
        assertFalse(PairedWatches.messages("a").toString().contains("ALLOW"));
    }

    @Test
    public void aPurchaseAllowsAccessIsAcknowledgedSavedAndSentToTheWatches() {
        BillingClient.catalog.add(ProductDetails.subscription(PRODUCT, "W5", "offer", new ProductDetails.PricingPhase("$2.99", "P1M")));
        Purchase purchase = new Purchase(PRODUCT, "token-1");
        // A purchase already in the store: starting the activity acknowledges it, saves its token
        // and the access flag in prefs, and sends "ALLOW|token-1" to both watches.
        BillingClient.purchases.add(purchase);
        watches("a:app", "b:app");
        MainActivity activity = start();
        assertEquals(string(R.string.bill_subs_done), text(R.id.text5));
        assertEquals(string(R.string.bill_subs_settings), text(R.id.buttonSubscribe));
        assertTrue(purchase.isAcknowledged());
        assertEquals("token-1", Params.getPrefs().getString("billPurchaseToken", null));
        assertTrue(Params.getPrefs().getBoolean("billAccessAllow", false));
        // Waits on "b" and then checks "a" without waiting.
        await(() -> PairedWatches.messages("b").contains("ALLOW|token-1"), 2000);
        assertTrue(PairedWatches.messages("a").contains("ALLOW|token-1"));

        // With the subscription held, the same button opens the store's subscription settings page
        // for this product and package.
        activity.findViewById(R.id.buttonSubscribe).performClick();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=" + PRODUCT + "&package=com.lorlavo.w5",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void subscribeBeforeBillingIsReadyShowsTheErrorAndStartsANewClient() {
        BillingClient.catalog.add(ProductDetails.subscription(PRODUCT, "W5", "offer", new ProductDetails.PricingPhase("$2.99", "P1M")));
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        // Called before resume, while billing is not ready: it shows the error toast, and idling
        // the looper then lets the client connect and store the price as billProductName.
        controller.get().subscribeAction();
        assertEquals(string(R.string.action_subscribe_error), ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        assertEquals("$2.99/month", Params.billProductName.get());
    }

    @Test
    public void installOnWatchAsksEachWatchWithoutTheApp() {
        watches("a", "b:app");
        MainActivity activity = start();
        activity.findViewById(R.id.buttonOpenWatch).performClick();
        List<Intent> sent = remoteIntents(1);
        assertEquals(1, sent.size());
        // Only "a" lacks the app, so exactly one remote intent goes out, addressed to node "a" and
        // wrapping the store's market link.
        assertEquals("a", sent.get(0).getStringExtra("com.google.android.wearable.intent.extra.NODE_ID"));
        Intent onWatch = sent.get(0).getParcelableExtra("com.google.android.wearable.intent.extra.INTENT");
        assertEquals("market://details?id=com.lorlavo.w5", onWatch.getDataString());
    }

    @Test
    public void openOnWatchAsksEachWatchWithTheAppOnceAllHaveIt() {
        watches("a:app", "b:app");
        start().findViewById(R.id.buttonOpenWatch).performClick();
        // Both watches have the app, so one remote intent goes to each.
        assertEquals(2, remoteIntents(2).size());
    }

    @Test
    public void installOnWatchShowsAnErrorBeforeTheLookupsAnswerAndWhenAWatchIsGone() {
        // Not resumed, so the watch lookups have not answered when the button is clicked.
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        controller.get().findViewById(R.id.buttonOpenWatch).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(string(R.string.action_open_error), ShadowToast.getTextOfLatestToast());
        // Closed by hand because start() below replaces the controller, which the @After close
        // then handles.
        close();

        watches("a", "b:app");
        MainActivity activity = start();
        // "a" disconnects after the lookups answered, so the remote intent to it fails and the
        // error toast appears within 3 s.
        PairedWatches.disconnect("a");
        activity.findViewById(R.id.buttonOpenWatch).performClick();
        await(() -> string(R.string.action_subscribe_error).equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals(string(R.string.action_subscribe_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Remote intents to the watches appear as broadcasts from the application; this waits up to 3
     * s for at least count of them and returns them all, so the list can be longer than count.
     */
    private List<Intent> remoteIntents(int count) {
        await(() -> shadowOf(controller.get().getApplication()).getBroadcastIntents().size() >= count, 3000);
        return shadowOf(controller.get().getApplication()).getBroadcastIntents();
    }

    @Test
    public void openOnWebStartsTheStoresWebPage() {
        watches("a");
        MainActivity activity = start();
        activity.findViewById(R.id.buttonOpenWeb).performClick();
        assertEquals("https://play.google.com/web/store/apps/details?id=com.lorlavo.w5",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pauseClosesBillingAndResumeConnectsANewClientAndLooksTheWatchesUpAgain() throws Exception {
        watches("a:app");
        start();
        // billing is private, so it is read by reflection both before pause and after resume.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("billing");
        field.setAccessible(true);
        Billing before = (Billing) field.get(controller.get());
        // Pausing closes the client, putting the old Billing back to NEED_INIT.
        controller.pause();
        assertEquals(Billing.STATE.NEED_INIT, before.getState());

        // Watch "b" without the app is added while paused, so the lookup on resume finds only "a"
        // has the app.
        PairedWatches.add("b", "b");
        controller.resume();
        tick();
        Billing after = (Billing) field.get(controller.get());
        assertNotEquals(before, after);
        assertEquals(Billing.STATE.READY, after.getState());
        assertEquals(string(R.string.action_need_install_some), text(R.id.text2));
    }

    @Test
    public void destroyStopsTheViewTimer() throws Exception {
        // A snapshot of live threads, so the timer can be told apart as the new thread whose name
        // starts with "Timer-", the default name of java.util.Timer threads; findFirst().get()
        // fails the test if none started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        start();
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
        controller.pause().stop().destroy();
        controller = null;
        // Waits up to 3 s for the timer thread to end after destroy.
        timer.join(3000);
        assertFalse(timer.isAlive());
    }
}
