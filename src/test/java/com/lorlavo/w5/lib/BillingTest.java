/*
 * Exercises Billing against the in-memory BillingClient store that MainActivityTest.resetStore
 * empties before each test. connect builds a Billing, whose constructor starts the connection,
 * then idles the main looper so the connection and product query answer. The tests cover how the
 * product name and periods are formatted, that a one-time product is not taken as the
 * subscription, and how an ALLOW from a watch holds access while the deny delay counts down.
 */
package com.lorlavo.w5.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.lorlavo.w5.MainActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String PRODUCT = "com.lorlavo.w5.full";

    @Before
    public void reset() {
        App.setContext(RuntimeEnvironment.getApplication());
        MainActivityTest.resetStore();
    }

    private Billing connect() {
        Billing billing = new Billing(App.getContext());
        // Without this idle the connection and product query would not have answered yet.
        shadowOf(getMainLooper()).idle();
        return billing;
    }

    @Test
    public void periodsAndProductNamesComeFromTheStrings() {
        // A one-week trial phase then a monthly one give "$0.99 week, then $2.99/month", and the
        // name is also stored in billProductName.
        BillingClient.catalog.add(ProductDetails.subscription(PRODUCT, "W5", "offer",
                new PricingPhase("$0.99", "P1W"), new PricingPhase("$2.99", "P1M")));
        Billing billing = connect();
        assertEquals("$0.99 week, then $2.99/month", billing.productName());
        assertEquals(billing.productName(), Params.billProductName.get());

        // A count of one drops the number and more than one is pluralised; "p1m" shows that lower
        // case is read. "P2Y" comes back as given.
        assertEquals("year", billing.formatPeriod("P1Y"));
        assertEquals("month", billing.formatPeriod("p1m"));
        assertEquals("2 weeks", billing.formatPeriod("P2W"));
        assertEquals("3 days", billing.formatPeriod("P3D"));
        assertEquals("7 days", billing.formatPeriod("P7D"));
        assertEquals("P2Y", billing.formatPeriod("P2Y"));
    }

    @Test
    public void anInAppProductIsNotTheSubscription() {
        BillingClient.catalog.add(ProductDetails.oneTime(PRODUCT, "W5", "$9.99"));
        Billing billing = connect();
        assertEquals(Billing.STATE.READY, billing.getState());
        // A one-time product still leaves the client READY, but the name stays the connecting
        // placeholder and access stays UNKNOWN, unlike the DENY a subscription catalog with no
        // purchase gives.
        assertEquals("Google Play [CONNECTING]", billing.productName());
        assertEquals(Billing.ACCESS.UNKNOWN, billing.getAccess());
    }

    @Test
    public void aWatchsAllowHoldsAccessUntilTheDenyDelayRunsOut() {
        BillingClient.catalog.add(ProductDetails.subscription(PRODUCT, "W5", "offer", new PricingPhase("$2.99", "P1M")));
        Billing billing = connect();
        assertEquals(Billing.ACCESS.DENY, billing.getAccess());

        // An ALLOW with no token is ignored; with a token it grants access, keeps the token, sets
        // the deny delay to 5 and saves the access flag.
        billing.processMessage("ALLOW");
        assertEquals(Billing.ACCESS.DENY, billing.getAccess());
        billing.processMessage("ALLOW|token-7");
        assertEquals(Billing.ACCESS.ALLOW, billing.getAccess());
        assertEquals("token-7", billing.getToken());
        assertEquals(5, Params.billDenyDelay.get());
        assertEquals(true, Params.getPrefs().getBoolean("billAccessAllow", false));

        // The store holds no purchase with that token: the acknowledgement fails and the token is dropped.
        shadowOf(getMainLooper()).idle();
        assertEquals("UNKNOWN", billing.getToken());
        // Each checkAccess while the delay is above zero keeps ALLOW and lowers it by one, 5 to 4
        // and down to 0 on the fifth call; the sixth call finds 0, denies and saves false.
        for (int i = 5; i > 0; i--) {
            billing.checkAccess();
            assertEquals(Billing.ACCESS.ALLOW, billing.getAccess());
            assertEquals(i - 1, Params.billDenyDelay.get());
        }
        billing.checkAccess();
        assertEquals(Billing.ACCESS.DENY, billing.getAccess());
        assertEquals(false, Params.getPrefs().getBoolean("billAccessAllow", true));
    }
}
