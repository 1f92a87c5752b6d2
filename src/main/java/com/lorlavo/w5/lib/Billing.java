/*
 * Wraps the Play Billing client for a single product, sold as a one-time item or a subscription
 * depending on App.billingType, and turns connection and purchase results into an access decision.
 * Construction runs init, which loads localized period labels, builds the client with this object
 * as its purchases listener and starts the connection. A successful setup queries product details
 * and current purchases; when no live purchased record is found, the purchase history is queried
 * next. Each callback feeds a process method that updates the cached ProductDetails or the nested
 * PurchaseInfo, then calls checkAccess, which combines connection state, offer availability and
 * purchase state into ALLOW, DENY or UNKNOWN and persists the outcome through Params. State and
 * access are each kept with a previous value so the optional update callback runs on changes, and
 * found purchases are acknowledged while the pending token is tracked.
 */
package com.lorlavo.w5.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every listener interface itself, so each asynchronous result from the client comes
 * back into this instance and changes its fields.
 */
public class Billing implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener, PurchasesResponseListener, PurchaseHistoryResponseListener, AcknowledgePurchaseResponseListener {
    public static final String TAG = "BillingWF";
    public static final String ACCESS_ALLOW = "ALLOW";
    public static final String ACCESS_DENY = "DENY";
    public static final String ACCESS_UNKNOWN = "UNKNOWN";
    /**
     * Filled with the package name by productId(): for package a.b the id is a.b.full. The same id
     * is used to query details and to match purchase and history records.
     */
    private static final String PRODUCT_ID = "%s.full";

    /**
     * Subscription-management link template; getDeepLink fills the product id first and the
     * package name second.
     */
    private static final String DEEPLINK = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";

    /**
     * Label formats used by productName: SUBS1 gives price/period, and SUBS2 joins two pricing
     * phases around the localized divider.
     */
    private static final String PHASE_SUBS1 = "%s/%s";
    private static final String PHASE_SUBS2 = "%s %s, %s %s/%s";
    /**
     * INAPP_SHORT puts the price on a second line in brackets; INAPP puts the price before the
     * name.
     */
    private static final String PHASE_INAPP_SHORT = "%s\n[ %s ]";
    private static final String PHASE_INAPP = "%s - %s";

    /**
     * Connection status derived by checkState from the client; only READY lets checkAccess reach
     * ALLOW or DENY.
     */
    public enum STATE {
        READY,
        NEED_INIT,
        BUSY,
        OFFLINE
    }

    public enum TYPE {
        SUBS,
        INAPP
    }

    /**
     * checkAccess reports UNKNOWN whenever the client is not ready, or when it is ready but there
     * is neither a purchase nor a loaded offer.
     */
    public enum ACCESS {
        ALLOW,
        DENY,
        UNKNOWN
    }

    private BillingClient billingClient;
    private Context context;

    /**
     * The state and oldState pair lets checkState fire updateFunc only on a change; init resets
     * both to OFFLINE.
     */
    private STATE state;
    private STATE oldState;
    /**
     * Details of the matching product from the last successful query. While this is null,
     * checkProduct stays false and productName returns its placeholder.
     */
    private ProductDetails product;

    /**
     * Holds the live purchase record, the latest history record and the purchase token, and
     * recomputes its STATE in the record and token setters. Both tokens use the string UNKNOWN
     * instead of null.
     */
    public static class PurchaseInfo {
        public final String TAG = "BillingWF.Purchase";

        /**
         * PURCHASED_ACTUAL comes from a live record in PURCHASED state, and PURCHASED_PROBABLY
         * from a history record whose token equals the stored token. isPurchased counts both as
         * purchased.
         */
        public enum STATE {
            PURCHASED_ACTUAL,
            PURCHASED_PROBABLY,
            UNKNOWN
        }

        private STATE state;
        private Purchase actualRecord;
        /**
         * Also replaces the token with the record's token, or with UNKNOWN for null, and persists
         * it in Params.billPurchaseToken so init can restore it. Clearing the record therefore
         * also overwrites the saved token.
         */
        public void setActualRecord(Purchase actualRecord) {
            Utils.LogD(TAG, "setActualRecord = "+actualRecord);
            this.actualRecord = actualRecord;
            this.setToken(this.actualRecord != null ? this.actualRecord.getPurchaseToken() : "UNKNOWN");
            Params.billPurchaseToken.set(this.getToken());
            Params.billPurchaseToken.save();

            this.checkState();
        }

        private PurchaseHistoryRecord historyRecord;
        /**
         * Leaves the token alone; the history record only counts when its own token matches the
         * stored one.
         */
        public void setHistoryRecord(PurchaseHistoryRecord historyRecord) {
            Utils.LogD(TAG, "setHistoryRecord = "+historyRecord);
            this.historyRecord = historyRecord;

            this.checkState();
        }

        private String token;
        /**
         * Null and empty become UNKNOWN, so callers compare against that string instead of
         * checking for null. checkState runs even when the value is unchanged.
         */
        public void setToken(String token) {
            if (token == null || token.length() == 0) {
                token = "UNKNOWN";
            }
            if (!token.equals(this.token)) {
                this.token = token;
                Utils.LogD(TAG, "setToken SET new "+this.token);
            } else {
                Utils.LogD(TAG, "setToken SKIP new "+this.token);
            }

            this.checkState();
        }

        private String tokenAsknow;
        /**
         * Tracks the token of an acknowledgement in flight; unlike setToken, it does not recompute
         * the state.
         */
        public void setTokenAsknow(String tokenAsknow) {
            if (tokenAsknow == null || tokenAsknow.length() == 0) {
                tokenAsknow = "UNKNOWN";
            }
            if (!tokenAsknow.equals(this.tokenAsknow)) {
                this.tokenAsknow = tokenAsknow;
                Utils.LogD(TAG, "setTokenAsknow SET new "+this.tokenAsknow);
            } else {
                Utils.LogD(TAG, "setTokenAsknow SKIP new "+this.tokenAsknow);
            }
        }

        public String getToken() {
            Utils.LogD(TAG, "getToken = "+this.token);
            return this.token;
        }

        public String getTokenAsknow() {
            Utils.LogD(TAG, "getTokenAsknow = "+this.tokenAsknow);
            return this.tokenAsknow;
        }

        public STATE getState() {
            return this.state;
        }

        public boolean isPurchased() {
            return this.state != STATE.UNKNOWN;
        }

        /**
         * Starts with no records and both tokens UNKNOWN, so the state is UNKNOWN and isPurchased
         * is false.
         */
        public PurchaseInfo() {
            this.actualRecord = null;
            this.historyRecord = null;
            this.token = "UNKNOWN";
            this.tokenAsknow = "UNKNOWN";
            this.state = STATE.UNKNOWN;
        }

        /**
         * A live PURCHASED record wins over history; a pending live record falls through to the
         * history check. Example: with no live record and a history token T, a stored token T
         * gives PURCHASED_PROBABLY, while a stored UNKNOWN gives UNKNOWN.
         */
        public void checkState() {
            if (
                    this.actualRecord != null &&
                    this.actualRecord.getPurchaseState() == Purchase.PurchaseState.PURCHASED
            ) {
                this.state = STATE.PURCHASED_ACTUAL;
            } else {
                if (
                        this.historyRecord != null &&
                        this.historyRecord.getPurchaseToken().equals(this.token)
                ) {
                    this.state = STATE.PURCHASED_PROBABLY;
                } else {
                    this.state = STATE.UNKNOWN;
                }
            }
            Utils.LogD(TAG, "checkState = "+this.state);
        }
    }
    /**
     * Created once per constructor and kept when disconnect re-runs init, so the token and records
     * outlive the client they came from.
     */
    private PurchaseInfo purchase;

    /**
     * updateFunc runs on state or access changes and after product and acknowledgement results.
     * When set, disconnectFunc replaces the automatic re-init on disconnect(true).
     */
    private BillingFunc updateFunc;
    private BillingFunc disconnectFunc;
    /**
     * Read from App.billingType in init; chooses INAPP or SUBS for every query and decides how
     * offers are read.
     */
    private TYPE type;
    /**
     * access and oldAccess work like state and oldState, but checkAccess notifies only on settled
     * values.
     */
    private ACCESS access;
    private ACCESS oldAccess;

    public String productId() {
        return String.format(PRODUCT_ID, App.getContext().getPackageName());
    }

    public String getDeepLink() {
        return String.format(DEEPLINK, this.productId(), App.getContext().getPackageName());
    }

    public void setUpdateFunc(BillingFunc func) {
        updateFunc = func;
    }

    /**
     * Each constructor creates the product and purchase holders before init runs, because init
     * reads the token from purchase.
     */
    public Billing(Context context) {
        this.product = null;
        this.purchase = new PurchaseInfo();
        this.init(context, null, null, false);
    }

    public Billing(Context context, BillingFunc updFunc) {
        this.product = null;
        this.purchase = new PurchaseInfo();
        this.init(context, updFunc, null, false);
    }

    public Billing(Context context, BillingFunc updFunc, BillingFunc dscFunc) {
        this.product = null;
        this.purchase = new PurchaseInfo();
        this.init(context, updFunc, dscFunc, false);
    }

    /**
     * isProductShort selects the two-line one-time price label in productName.
     */
    public Billing(Context context, BillingFunc updFunc, BillingFunc dscFunc, boolean isProductShort) {
        this.product = null;
        this.purchase = new PurchaseInfo();
        this.init(context, updFunc, dscFunc, isProductShort);
    }

    public ProductDetails getProduct() {
        return this.product;
    }

    /**
     * Returns only the live record; it is null when purchase status came from history or nothing
     * was found.
     */
    public Purchase getPurchase() {
        return this.purchase.actualRecord;
    }

    public String getToken() {
        return this.purchase.getToken();
    }

    public void setToken(String token) {
        this.purchase.setToken(token);
    }

    public String getTokenAsknow() {
        return this.purchase.getTokenAsknow();
    }

    public void setTokenAsknow(String token) {
        this.purchase.setTokenAsknow(token);
    }

    public STATE getState() {
        return this.state;
    }

    public ACCESS getAccess() {
        return this.access;
    }

    /**
     * Maps the enum to the string constants; access is set by init, so it is never null after
     * construction.
     */
    public String getAccessStr() {
        String is;
        switch (this.access) {
            case ALLOW:
                is = Billing.ACCESS_ALLOW;
                break;
            case DENY:
                is = Billing.ACCESS_DENY;
                break;
            default:
                is = Billing.ACCESS_UNKNOWN;
        }
        return is;
    }

    /**
     * Localized labels filled by setLocale, which init calls on every construction. P2D, P5D and
     * P2W are used as format patterns that take the count.
     */
    private static String PERIOD_P1D;
    private static String PERIOD_P2D;
    private static String PERIOD_P5D;
    private static String PERIOD_P1W;
    private static String PERIOD_P2W;
    private static String PERIOD_P1M;
    private static String PERIOD_P3M;
    private static String PERIOD_P6M;
    private static String PERIOD_P1Y;
    private static String PHASE_DIV;
    /**
     * Static and shared by all instances; calling it again reloads the labels from the current
     * resources.
     */
    public static void setLocale() {
        Context context = App.getContext();
        Resources r = context.getResources();

        PERIOD_P1D = Utils.getResStr(context, r, R.string.bill_period_p1d);
        PERIOD_P2D = Utils.getResStr(context, r, R.string.bill_period_p2d);
        PERIOD_P5D = Utils.getResStr(context, r, R.string.bill_period_p5d);
        PERIOD_P1W = Utils.getResStr(context, r, R.string.bill_period_p1w);
        PERIOD_P2W = Utils.getResStr(context, r, R.string.bill_period_p2w);
        PERIOD_P1M = Utils.getResStr(context, r, R.string.bill_period_p1m);
        PERIOD_P3M = Utils.getResStr(context, r, R.string.bill_period_p3m);
        PERIOD_P6M = Utils.getResStr(context, r, R.string.bill_period_p6m);
        PERIOD_P1Y = Utils.getResStr(context, r, R.string.bill_period_p1y);

        PHASE_DIV = Utils.getResStr(context, r, R.string.bill_period_phase_div);
    }

    /**
     * Maps an ISO-8601 billing period to a label. Exact P1Y, P6M, P3M, P1M, P1W and P1D use fixed
     * labels. Other week counts use the P2W pattern with the number, and day counts use P2D for 2
     * to 4 and P5D otherwise. Example: P3D gives P2D formatted with 3, and P10D gives P5D
     * formatted with 10. Anything else, such as P2Y, comes back uppercased.
     */
    public String formatPeriod(String period) {
        String out = period.toUpperCase();
        try {
            // P1Y, P6M, P3M, P1M, P1W, P2W ...
            if (out.equals("P1Y")) {
                out = PERIOD_P1Y;
            } else if (out.equals("P6M")) {
                out = PERIOD_P6M;
            } else if (out.equals("P3M")) {
                out = PERIOD_P3M;
            } else if (out.equals("P1M")) {
                out = PERIOD_P1M;
            } else if (out.equals("P1W")) {
                out = PERIOD_P1W;
            } else if (out.equals("P1D")) {
                out = PERIOD_P1D;
            } else if (out.matches("P[0-9]+W")) {
                // Removing the letters leaves the digits, so P4W becomes 4; a parse failure yields
                // -1.
                int value = Units.strToInt(out.replaceAll("[A-Z]+", ""), -1);
                out = PERIOD_P2W;
                out = String.format(out, value);
            } else if (out.matches("P[0-9]+D")) {
                int value = Units.strToInt(out.replaceAll("[A-Z]+", ""), -1);
                if (value >= 2 && value < 5) {
                    out = PERIOD_P2D;
                } else {
                    out = PERIOD_P5D;
                }
                out = String.format(out, value);
            }
        } catch (Exception e) {
            // If formatting throws, out still holds the raw label pattern assigned just before it,
            // and that is what is returned.
            Utils.LogE(TAG, "formatPeriod: " + e.getMessage());
        }
        return out;
    }
    /**
     * Builds the label shown for the product; processProductList is what saves it. Without loaded
     * details or a usable offer, or on any exception, it returns the connecting placeholder.
     */
    public String productName() {
        String result = "Google Play [CONNECTING]";
        try {
            if (this.product != null) {
                if (this.type == TYPE.INAPP) {
                    String price = "";
                    if (this.product.getOneTimePurchaseOfferDetails() != null)
                        price = this.product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    // Once access is allowed, the price is left out and only the product name is
                    // shown.
                    if (Params.getAccessAllow()) {
                        result = String.format(this.product.getName());
                    } else if (this.isProductShort) {
                        result = String.format(PHASE_INAPP_SHORT, this.product.getName(), price);
                    } else {
                        result = String.format(PHASE_INAPP, price, this.product.getName());
                    }
                } else if (this.type == TYPE.SUBS) {
                    if (
                            this.product.getSubscriptionOfferDetails() != null &&
                            this.product.getSubscriptionOfferDetails().size() > 0
                    ) {
                        // Only the first subscription offer is described, which matches the offer
                        // token launchBillingFlow uses.
                        ProductDetails.SubscriptionOfferDetails mainPhase =
                                this.product.getSubscriptionOfferDetails().get(0);
                        // Exactly two phases are shown one after the other: phases (A, P1W) and
                        // (B, P1Y) give A, the week label, a comma, the divider, then B/year
                        // label.
                        if (mainPhase.getPricingPhases().getPricingPhaseList().size() == 2) {
                            String p1Price = mainPhase.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                            String p1Period = formatPeriod(mainPhase.getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod());
                            String p2Price = mainPhase.getPricingPhases().getPricingPhaseList().get(1).getFormattedPrice();
                            String p2Period = formatPeriod(mainPhase.getPricingPhases().getPricingPhaseList().get(1).getBillingPeriod());
                            result = String.format(PHASE_SUBS2, p1Price, p1Period, PHASE_DIV, p2Price, p2Period);
                        } else {
                            // With one phase, or more than two, only the first phase is shown as
                            // price/period.
                            if (mainPhase.getPricingPhases().getPricingPhaseList().size() > 0) {
                                String price = mainPhase.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                String period = formatPeriod(mainPhase.getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod());
                                result = String.format(PHASE_SUBS1, price, period);
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            result = "Google Play [CONNECTING]";
            Utils.LogE(TAG, "productName() error = "+e.getMessage());
        }
        return result;
    }

    /**
     * Also used to reconnect from disconnect. It builds a new client, resets state and access
     * together with their previous values so change detection starts over, and starts connecting.
     * enablePendingPurchases lets the client report purchases that are not yet completed, and
     * PurchaseInfo does not count those as purchased.
     */
    private void init(Context context, BillingFunc updFunc, BillingFunc dscFunc, boolean isProductShort) {
        this.setLocale();

        this.context = context;
        this.billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        Utils.LogD(TAG, "new billingClient = "+this.billingClient+" updateFunc = "+updFunc);

        this.state = this.oldState = STATE.OFFLINE;
        this.access = this.oldAccess = ACCESS.UNKNOWN;
        this.type = App.billingType;
        this.isProductShort = isProductShort;

        this.updateFunc = updFunc;
        this.disconnectFunc = dscFunc;

        // Restores the persisted token only when none is held, so a re-init keeps the token
        // already in memory.
        if (this.getToken().equals("UNKNOWN"))
            this.setToken(Params.billPurchaseToken.get());

        this.connect();
    }

    /**
     * Setup completion arrives in onBillingSetupFinished, and a later loss of connection arrives
     * in onBillingServiceDisconnected.
     */
    public void connect() {
        Utils.LogD(TAG, "startConnection");
        // start billing service
        this.billingClient.startConnection(this);
    }

    /**
     * Ends the connection and publishes the resulting state and access. With reconnect true, the
     * finally block runs even if those steps throw, and it either hands off to disconnectFunc or
     * re-runs init with the same callbacks.
     */
    public void disconnect(boolean reconnect) {
        try {
            Utils.LogD(TAG, "endConnection (restart=" + reconnect + ")");
            // stop billing service
            this.billingClient.endConnection();
            this.checkState();
            this.checkAccess();
        } finally {
            if (reconnect) {
                if (disconnectFunc != null) {
                    Utils.LogD(TAG, "disconnect exec disconnectFunc");
                    disconnectFunc.exec();
                } else {
                    this.init(context, this.updateFunc, this.disconnectFunc, this.isProductShort);
                }
            }
        }
    }

    /**
     * Checks run in order: no client or CLOSED gives NEED_INIT, CONNECTING gives BUSY, a ready
     * client gives READY, DISCONNECTED gives OFFLINE, and anything else gives NEED_INIT.
     */
    public void checkState() {
        if (this.billingClient == null) {
            this.state = STATE.NEED_INIT;
        } else if (this.billingClient.getConnectionState() == BillingClient.ConnectionState.CLOSED) {
            this.state = STATE.NEED_INIT;
        } else if (this.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
            this.state = STATE.BUSY;
        } else if (this.billingClient.isReady()) {
            this.state = STATE.READY;
        } else if (this.billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            this.state = STATE.OFFLINE;
        } else {
            this.state = STATE.NEED_INIT;
        }
        Utils.LogD(TAG, "checkState = "+this.oldState+" >> "+this.state);
        try {
            if (updateFunc != null && this.oldState != state) {
                Utils.LogD(TAG, "checkState exec updateFunc");
                updateFunc.exec();
            }
        } finally {
            // Updated in finally so that a throwing callback does not make the next call see the
            // same change again.
            this.oldState = state;
        }
    }

    /**
     * Persists the allow flag and resets the deny delay to its maximum, so checkAccess will not
     * deny until that parameter is back at zero.
     */
    public void setAccessAllow() {
        Utils.LogD(TAG, "setAccessAllow");

        this.access = ACCESS.ALLOW;
        Params.billAccessAllow.set(true);
        Params.billAccessAllow.save();
        Params.billDenyDelay.set(Params.billDenyDelay.getMax());
        Params.billDenyDelay.save();
    }

    /**
     * ALLOW needs a READY client and a purchased state. DENY needs READY, a usable offer, no
     * purchase and a deny delay of zero. With a nonzero delay, the parameter is toggled and saved
     * and access keeps its previous value. Any case without READY gives UNKNOWN, as does READY
     * with neither a purchase nor an offer.
     */
    public void checkAccess() {
        boolean stateR = state == STATE.READY;
        boolean productR = this.checkProduct();
        boolean purchaseR = this.purchase.isPurchased();

        if (stateR && purchaseR) {
            this.setAccessAllow();
        } else if (stateR && productR && !purchaseR) {
            if (Params.billDenyDelay.get() == 0) {
                this.access = ACCESS.DENY;
                Params.billAccessAllow.set(false);
                Params.billAccessAllow.save();
            } else {
                Params.billDenyDelay.toggle(true);
                Params.billDenyDelay.save();
            }
        } else {
            this.access = ACCESS.UNKNOWN;
        }
        Utils.LogD(TAG, "checkAccess [STAT=" + stateR + " PROD=" + productR + " PURC=" + purchaseR + "|" + purchase.getState() + "]" + " [delay=" + Params.billDenyDelay.get() + "]" + " = " + this.oldAccess + " >> " + this.access + "\npurchase.token = " + this.purchase.token);

        try {
            // Changes to UNKNOWN do not notify, so callers only hear about a settled allow or
            // deny.
            if (updateFunc != null && this.oldAccess != access && access != ACCESS.UNKNOWN) {
                Utils.LogD(TAG, "checkAccess exec updateFunc");
                updateFunc.exec();
            }
        } finally {
            this.oldAccess = access;
        }
    }

    /**
     * Applies the same conditions productName needs to show a price: a one-time offer for INAPP,
     * or a first subscription offer with at least one pricing phase for SUBS.
     */
    public boolean checkProduct() {
        boolean result = false;
        try {
            if (this.product != null) {
                if (this.type == TYPE.INAPP) {
                    result =
                            this.product.getOneTimePurchaseOfferDetails() != null;
                } else if (this.type == TYPE.SUBS) {
                    result =
                            this.product.getSubscriptionOfferDetails() != null &&
                            this.product.getSubscriptionOfferDetails().size() > 0 &&
                            this.product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() > 0;
                }
            }
        } catch(Exception e) {
            Utils.LogE(TAG, "checkProduct() error = "+e.getMessage());
        }
        return result;
    }

    /**
     * Queries only the one product id, with the type taken from this.type; the result lands in
     * onProductDetailsResponse.
     */
    public void getProducts() {
        try {
            ArrayList<QueryProductDetailsParams.Product> productInapp =
                    new ArrayList<>();
            productInapp.add(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(this.productId())
                            .setProductType(this.type == TYPE.INAPP ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS)
                            .build()
                    );
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productInapp)
                            .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
        } catch(Exception e) {
            Utils.LogE(TAG, "getProducts error = "+e.getMessage());
        }
    }

    /**
     * Current purchases of the configured type arrive in onQueryPurchasesResponse; failures to
     * build or send the query are only logged.
     */
    public void getPurchases() {
        try {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(this.type == TYPE.INAPP ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS)
                .build();
            this.billingClient.queryPurchasesAsync(params, this);
        } catch(Exception e) {
            Utils.LogE(TAG, "getPurchases error = "+e.getMessage());
        }
    }

    /**
     * Called only from processPurchaseList when there is no live purchased record; results reach
     * onPurchaseHistoryResponse.
     */
    public void getPurchasesHistory() {
        try {
            QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams.newBuilder()
                    .setProductType(this.type == TYPE.INAPP ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS)
                    .build();
            this.billingClient.queryPurchaseHistoryAsync(params, this);
        } catch(Exception e) {
            Utils.LogE(TAG, "getPurchases error = "+e.getMessage());
        }
    }

    /**
     * Both queries are asynchronous, and each result path ends in checkAccess, so access is
     * recomputed after whichever result arrives.
     */
    public void update() {
        this.getProducts();
        this.getPurchases();
    }

    /**
     * Skips pending and already acknowledged purchases, so repeated purchase updates do not resend
     * acknowledgements.
     */
    private void acknowPurchase(Purchase purchase) {
        Utils.LogD(TAG, "acknowPurchase OBJECT = "+purchase);
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            this.acknowPurchase(purchase.getPurchaseToken());
        }
    }

    /**
     * Stores the token as tokenAsknow before sending; processPurchaseHistoryList compares against
     * it to avoid acknowledging the same token twice. Null or empty tokens are ignored, and the
     * response arrives in onAcknowledgePurchaseResponse.
     */
    public void acknowPurchase(String purchaseToken) {
        Utils.LogD(TAG, "acknowPurchase TOKEN = "+purchaseToken);
        if (purchaseToken != null && purchaseToken.length() > 0) {
            this.setTokenAsknow(purchaseToken);
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
            this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
        }
    }

    /**
     * The flow's outcome comes back through onPurchasesUpdated. SUBS must pass the first offer's
     * token; if details are not loaded, the builder or getter throws and the error is only logged.
     */
    public void launchBillingFlow(Activity activity) {
        Utils.LogD(TAG, "launchBillingFlow");
        try {
            List<BillingFlowParams.ProductDetailsParams> prodParams =
                    new ArrayList<>();
            if (this.type == TYPE.INAPP) {
                prodParams.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product)
                                .build()
                );
            } else {
                prodParams.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product)
                                .setOfferToken(this.product.getSubscriptionOfferDetails().get(0).getOfferToken())
                                .build()
                );
            }
            BillingFlowParams billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(prodParams)
                            .build();
            BillingResult billingResult = this.billingClient.launchBillingFlow(activity, billingFlowParams);
            Utils.LogD(TAG, "launchBillingFlow billingResult = "+billingResult);
        } catch(Exception e) {
            Utils.LogE(TAG, "launchBillingFlow error = "+e.getMessage());
        }
    }

    /**
     * Null stands for both a failed query and an empty result, and it clears the live record. Each
     * purchase listing the product id becomes the live record in turn and is acknowledged if
     * needed, so with several matches the last one wins. Without a live PURCHASED record, history
     * is queried and decides access; otherwise access is decided here.
     */
    private void processPurchaseList(List<Purchase> purchases) {
        Utils.LogD(TAG, "processPurchaseList = "+purchases);

        if (purchases == null || purchases.size() == 0) {
            purchase.setActualRecord(null);
        } else {
            try {
                for (int i = 0; i < purchases.size(); i++) {
                    List<String> prods = purchases.get(i).getProducts();
                    for (int p = 0; p < prods.size(); p++) {
                        String value = prods.get(p);
                        if (value.equals(this.productId())) {
                            Purchase purch = purchases.get(i);

                            this.purchase.setActualRecord(purch);
                            Utils.LogD(TAG, "processPurchaseList [" + i + " | " + p + "] = " + "#"+purch.getPurchaseState() + " [" + (purch.isAcknowledged() ? "Acknow" : "NEED Acknow") + "] "+ "(" + purch.getProducts() + ")");
                            this.acknowPurchase(purch);
                        }
                    }
                }
            } catch(Exception e) {
                // An exception mid-loop drops any record already set, which sends the flow on to
                // the history query.
                this.purchase.setActualRecord(null);
                Utils.LogE(TAG, "processPurchaseList error "+e.getMessage());
            }
        }

        if (purchase.getState() != PurchaseInfo.STATE.PURCHASED_ACTUAL) {
            this.getPurchasesHistory();
        } else {
            this.checkAccess();
        }
    }

    private void processPurchaseHistoryList(List<PurchaseHistoryRecord> history) {
        Utils.LogD(TAG, "processPurchaseHistoryList = "+history);

        if (
                history == null || history.size() == 0 ||
                !purchase.getToken().equals("UNKNOWN")
        ) {
            this.purchase.setHistoryRecord(null);
        } else {
            try {
                // Keeps the record with the latest purchase time; only records with a time above
                // zero can be chosen, so otherwise purch stays null and the catch clears the
                // history record.
                PurchaseHistoryRecord purch = null;
                long last = 0;
                for (int i = 0; i < history.size(); i++) {
                    PurchaseHistoryRecord item = history.get(i);
                    if (item.getPurchaseTime() > last) {
                        last = item.getPurchaseTime();
                        purch = item;
                    }
                }
                // The latest record counts only if it lists the product id; its token is then
                // acknowledged unless that token is already in flight.
                List<String> prods = purch.getProducts();
                for (int p = 0; p < prods.size(); p++) {
                    String value = prods.get(p);
                    if (value.equals(this.productId())) {
                        this.purchase.setHistoryRecord(purch);
                        if (!purch.getPurchaseToken().equals(this.getTokenAsknow())) {
                            this.acknowPurchase(purch.getPurchaseToken());
                        }
                    }
                }
            } catch(Exception e) {
                this.purchase.setHistoryRecord(null);
                Utils.LogE(TAG, "processPurchaseHistoryList error "+e.getMessage());
            }
        }

        // Access is recomputed on every path, which ends the chain started by processPurchaseList.
        this.checkAccess();
    }

    /**
     * A null list, meaning a failed query, clears both purchase records. A successful list caches
     * the matching details and saves the productName label in Params. updateFunc then runs
     * unconditionally, even if checkAccess already ran it.
     */
    private void processProductList(List<ProductDetails> products) {
        Utils.LogD(TAG, "processProductList = "+products);

        if (products == null) {
            this.purchase.setActualRecord(null);
            this.purchase.setHistoryRecord(null);
        } else {
            try {
                for (int i = 0; i < products.size(); i++) {
                    if (products.get(i).getProductId().equals(this.productId())) {
                        this.product = products.get(i);

                        Params.billProductName.set(this.productName());
                        Params.billProductName.save();
                        Utils.LogD(TAG, "processProductList [" + i + "] = " + this.product.getProductId());
                    }
                }
            } catch(Exception e) {
                // A failure while matching leaves no cached details, which keeps checkProduct
                // false.
                this.product = null;
                Utils.LogE(TAG, "processProductList error "+e.getMessage());
            }
        }

        this.checkAccess();

        if (updateFunc != null) {
            Utils.LogD(TAG, "processProductList exec updateFunc");
            updateFunc.exec();
        }
    }



    /**
     * Only republishes state and access; reconnecting is left to connect or disconnect(true).
     */
    @Override
    public void onBillingServiceDisconnected() {
        Utils.LogD(TAG, "onBillingServiceDisconnected");
        this.checkState();
        this.checkAccess();
    }

    /**
     * Queries run only after a successful setup, but checkState runs either way so listeners see
     * READY or the failure state.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Utils.LogD(TAG, "onBillingSetupFinished = "+billingResult);

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)  {
            this.update();
        }
        this.checkState();
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        Utils.LogD(TAG, "onQueryPurchasesResponse = "+billingResult);

        List<Purchase> purchases = null;
        // A non-OK result is passed on as null, which processPurchaseList treats like an empty
        // list.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchases = list;
        }
        this.processPurchaseList(purchases);
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
        Utils.LogD(TAG, "onPurchaseHistoryResponse = "+billingResult+" list = "+list);

        List<PurchaseHistoryRecord> purchases = null;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchases = list;
        }
        this.processPurchaseHistoryList(purchases);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Utils.LogD(TAG, "onPurchasesUpdated = "+billingResult+" purchases = "+list);

        List<Purchase> purchases = null;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchases = list;
        }
        this.processPurchaseList(purchases);
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        Utils.LogD(TAG, "onProductDetailsResponse = "+billingResult);

        List<ProductDetails> products = list;
        // A non-OK result becomes null, which clears both purchase records in processProductList.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            products = null;
        }
        this.processProductList(products);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Utils.LogD(TAG, "onAcknowledgePurchaseResponse = "+billingResult);

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            this.setTokenAsknow("UNKNOWN");

            this.checkAccess();
            if (updateFunc != null) {
                Utils.LogD(TAG, "onAcknowledgePurchaseResponse exec updateFunc");
                updateFunc.exec();
            }
        } else if (
                billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED ||
                        billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
        ) {
            this.setToken("UNKNOWN");
        }
    }

    public boolean isProductShort = false;

    /**
     * The last message seen by processMessage, used to ignore an immediate repeat; flushMessage
     * resets it so the same message is handled again.
     */
    private String messageOld = "UNKNOWN";
    public void flushMessage() {
        messageOld = "UNKNOWN";
    }
    /**
     * Expects COMMAND|TOKEN with exactly two parts; for example, ALLOW|t1 yields command ALLOW and
     * token t1, and any other part count returns early. messageOld is updated before parsing, so a
     * repeated malformed message is skipped as well. Only ALLOW is acted on: access is granted and
     * persisted, the token is stored, and it is acknowledged unless a live purchased record
     * exists.
     */
    public void processMessage(String value) {
        if (value != null && !value.equals(this.messageOld)) {
            messageOld = value;

            String command = "";
            String token = "";
            try {
                String[] tmp = value.split("\\|");
                Utils.LogD(TAG, "processMessage: value = "+value+" | tmp["+tmp.length+"] = "+tmp);
                if (tmp.length == 2) {
                    command = tmp[0];
                    token = tmp[1];
                } else {
                    return;
                }
            } catch(Exception e) {
                Utils.LogE(TAG, "processMessage: "+e.getMessage());
            }

            if (command.equals(ACCESS_ALLOW)) {
                this.setAccessAllow();
                this.purchase.setToken(token);
                if (this.purchase.getState() != PurchaseInfo.STATE.PURCHASED_ACTUAL) {
                    this.acknowPurchase(token);
                }
            }
        } else {
            Utils.LogD(TAG, "processMessage: skip = "+value);
        }
    }
}
