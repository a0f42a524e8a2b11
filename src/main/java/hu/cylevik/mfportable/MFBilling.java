/*
 * Maps the app's Google Play in-app products and subscriptions to stored preferences, starts
 * purchases, and works out editor unit limits from rank, subscription and purchase. The
 * constructor builds the MFSKU catalogue and lookup map, then StartBillingClient connects and runs
 * two chained queries, one for one-time products and one for subscriptions: product details are
 * attached to each MFSKU, owned purchases are fetched, and matching preferences are reset and then
 * rewritten. Purchase flows need those details to have arrived, and new purchases are acknowledged
 * before both queries run again. getBoosters and getUnitLimits only read the preferences those
 * queries wrote, so their results reflect the last committed query pass.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MFBilling {
    static final String TAG = "MFBilling";

    static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Notified after each purchase query pass commits its preferences and once directly after an
     * acknowledgement; may be null, in which case nothing is notified.
     */
    Billing_Response callback;
    /**
     * Created once by StartBillingClient; QuerySKUDetails, QuerySUBDetails, handlePurchase and
     * both purchase flows use it without a null check, so they need StartBillingClient to have run
     * first.
     */
    private BillingClient billingClient;

    /**
     * Implemented by the caller to refresh its UI once purchase state has been written to
     * preferences.
     */
    interface Billing_Response {
        void queryFinished();
    }

    /**
     * Catalogue of every product, one-time and subscription; each query pass walks it to reset the
     * preferences for its own product type.
     */
    List<MFSKU> mfsku = null;
    /**
     * Lookup by product id, built from mfsku in the constructor; the query listeners and purchase
     * flows find entries only through this map.
     */
    HashMap<String, MFSKU> skumap = null;

    int startmode = 0;
    /**
     * Set true only when the connection reports OK; StartBillingClient re-queries on later calls
     * only while this is true.
     */
    boolean clientsetup = false;
    String payload = "mfportablenoads";

    /**
     * Preference keys holding the purchased slot count of each editor as a decimal string.
     */
    static final String PREF_MAXEDITOR = "pref_maxeditor";
    static final String PREF_MAXVEDITOR = "pref_maxveditor";
    static final String PREF_MAXSEDITOR = "pref_maxseditor";
    static final String PREF_MAXBEDITOR = "pref_maxbeditor";
    static final String PREF_MAXPEDITOR = "pref_maxpeditor";
    static final String PREF_MAXAEDITOR = "pref_maxaeditor";
    static final String PREF_MAXIEDITOR = "pref_maxieditor";
    static final String PREF_MAXWEDITOR = "pref_maxweditor";
    static final String PREF_MAXREDITOR = "pref_maxreditor";

    /**
     * Play product ids; each also serves as the key into skumap.
     */
    static final String SKU_VRS = "mfportable_vrs";
    static final String SKU_OFFLINE = "mfportable_offline";
    static final String SKU_SHV = "mfportable_shv";
    static final String SKU_NOADS = "mfportable_noads";

    static final String SKU_EDITOR25 = "mfportable_editor25";
    static final String SKU_EDITOR50 = "mfportable_editor50";
    static final String SKU_EDITOR75 = "mfportable_editor75";
    static final String SKU_EDITOR100 = "mfportable_editor100";

    static final String SKU_VEDITOR25 = "mfportable_veditor25";
    static final String SKU_VEDITOR50 = "mfportable_veditor50";
    static final String SKU_VEDITOR75 = "mfportable_veditor75";
    static final String SKU_VEDITOR100 = "mfportable_veditor100";

    static final String SKU_SEDITOR25 = "mfportable_seditor25";
    static final String SKU_SEDITOR50 = "mfportable_seditor50";
    static final String SKU_SEDITOR75 = "mfportable_seditor75";
    static final String SKU_SEDITOR100 = "mfportable_seditor100";

    static final String SKU_BEDITOR25 = "mfportable_beditor25";
    static final String SKU_BEDITOR50 = "mfportable_beditor50";
    static final String SKU_BEDITOR75 = "mfportable_beditor75";
    static final String SKU_BEDITOR100 = "mfportable_beditor100";

    static final String SKU_PEDITOR25 = "mfportable_peditor25";
    static final String SKU_PEDITOR50 = "mfportable_peditor50";
    static final String SKU_PEDITOR75 = "mfportable_peditor75";
    static final String SKU_PEDITOR100 = "mfportable_peditor100";

    static final String SKU_AEDITOR25 = "mfportable_aeditor25";
    static final String SKU_AEDITOR50 = "mfportable_aeditor50";
    static final String SKU_AEDITOR75 = "mfportable_aeditor75";
    static final String SKU_AEDITOR100 = "mfportable_aeditor100";

    static final String SKU_IEDITOR25 = "mfportable_ieditor25";
    static final String SKU_IEDITOR50 = "mfportable_ieditor50";
    static final String SKU_IEDITOR75 = "mfportable_ieditor75";
    static final String SKU_IEDITOR100 = "mfportable_ieditor100";

    static final String SKU_WEDITOR25 = "mfportable_weditor25";
    static final String SKU_WEDITOR50 = "mfportable_weditor50";
    static final String SKU_WEDITOR75 = "mfportable_weditor75";
    static final String SKU_WEDITOR100 = "mfportable_weditor100";

    static final String SKU_REDITOR25 = "mfportable_reditor25";
    static final String SKU_REDITOR50 = "mfportable_reditor50";
    static final String SKU_REDITOR75 = "mfportable_reditor75";
    static final String SKU_REDITOR100 = "mfportable_reditor100";

    /**
     * The unlimited products use their own id as a boolean preference key, not the count keys
     * above.
     */
    static final String SKU_EDITORUNLIMITED = "mfportable_editorunlimited";
    static final String SKU_VEDITORUNLIMITED = "mfportable_veditorunlimited";
    static final String SKU_SEDITORUNLIMITED = "mfportable_seditorunlimited";
    static final String SKU_BEDITORUNLIMITED = "mfportable_beditorunlimited";
    static final String SKU_PEDITORUNLIMITED = "mfportable_peditorunlimited";
    static final String SKU_AEDITORUNLIMITED = "mfportable_aeditorunlimited";
    static final String SKU_IEDITORUNLIMITED = "mfportable_ieditorunlimited";
    static final String SKU_WEDITORUNLIMITED = "mfportable_weditorunlimited";
    static final String SKU_REDITORUNLIMITED = "mfportable_reditorunlimited";

    static final String SKU_ELITE = "mfportable_elite";
    static final String SKU_ACE = "mfportable_ace";
    static final String SKU_MW = "mfportable_mw";

    /**
     * Prefixes emitted by getBoosters; tiered products of one editor share a prefix, and
     * getBoosters appends the stored count to it.
     */
    static final String SHORTCODE_MAXEDITOR = "M:";
    static final String SHORTCODE_MAXVEDITOR = "V:";
    static final String SHORTCODE_MAXSEDITOR = "S:";
    static final String SHORTCODE_MAXBEDITOR = "B:";
    static final String SHORTCODE_MAXPEDITOR = "P:";
    static final String SHORTCODE_MAXAEDITOR = "A:";
    static final String SHORTCODE_MAXIEDITOR = "I:";
    static final String SHORTCODE_MAXWEDITOR = "W:";
    static final String SHORTCODE_MAXREDITOR = "R:";

    /**
     * Emitted as-is with an empty suffix when the matching unlimited preference is true.
     */
    static final String SHORTCODE_EDITORUNLIMITED = "M:UNLIMITED";
    static final String SHORTCODE_VEDITORUNLIMITED = "V:UNLIMITED";
    static final String SHORTCODE_SEDITORUNLIMITED = "S:UNLIMITED";
    static final String SHORTCODE_BEDITORUNLIMITED = "B:UNLIMITED";
    static final String SHORTCODE_PEDITORUNLIMITED = "P:UNLIMITED";
    static final String SHORTCODE_AEDITORUNLIMITED = "A:UNLIMITED";
    static final String SHORTCODE_IEDITORUNLIMITED = "I:UNLIMITED";
    static final String SHORTCODE_WEDITORUNLIMITED = "W:UNLIMITED";
    static final String SHORTCODE_REDITORUNLIMITED = "R:UNLIMITED";

    static final int RC_REQUEST = 10001;
    final Activity ctx;
    /**
     * Id of a purchased subscription found by the last subscription query, or null until one is
     * found.
     */
    public String active_subscription;


    /**
     * Handles the one-time product details reply: it stores each returned ProductDetails on its
     * MFSKU, then queries owned INAPP purchases and rebuilds their preferences from scratch.
     */
    final ProductDetailsResponseListener ProductInventoryListener = new ProductDetailsResponseListener() {
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
            // A null result, an ITEM_UNAVAILABLE code or a null list skips everything, including
            // the purchase query and the callback.
            if ((billingResult == null) || (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                    || list == null) {
            } else {
                // Returned ids not in skumap are ignored; entries with no returned details keep a
                // null productDetails, which the purchase flow depends on.
                for (ProductDetails pd : list) {
                    if (skumap.get(pd.getProductId()) != null) {
                        skumap.get(pd.getProductId()).productDetails = pd;
                    }
                }
                // The purchase query runs only after details are stored, so by the time the
                // callback fires both details and ownership are up to date.
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        new PurchasesResponseListener() {
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                SharedPreferences myPreferences = PreferenceManager
                                        .getDefaultSharedPreferences(MFBilling.this.ctx);
                                SharedPreferences.Editor editor = myPreferences.edit();
                                // Resets every one-time product first: booleans to false and
                                // counts to the default (5 for every editor tier), so a product no
                                // longer returned as owned loses its effect once this pass
                                // commits.
                                for (MFSKU sku_elem : mfsku) {
                                    if (sku_elem.producttype.equals("inapp")){
                                        if (sku_elem.pref_type == 1) {
                                            editor.putBoolean(sku_elem.preference, false);
                                        }
                                        if (sku_elem.pref_type == 2) {
                                            // setting default values
                                            editor.putString(sku_elem.preference, Integer.toString(sku_elem.assoc_defaultvalue));
                                        }
                                    }
                                }
                                if (list != null) {
                                    // A null purchase list leaves only the reset values, which are
                                    // then committed.
                                    for (Purchase p : list) {
                                        // Only the first product id of each purchase is looked up;
                                        // unknown ids are skipped.
                                        MFSKU mfsku_element = skumap.get(p.getProducts().get(0));
                                        if (mfsku_element != null) {
                                            // Pending or other non-purchased states are ignored
                                            // here, so they keep the reset value.
                                            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                if (mfsku_element.pref_type == 1) {// check pref
                                                    MFBilling.this.skumap.get(p.getProducts().get(0)).purchased = true;
                                                    editor.putBoolean(mfsku_element.preference, true);
                                                }
                                                if (mfsku_element.pref_type == 2) {// Set pref to assoc_value
                                                    MFBilling.this.skumap.get(p.getProducts().get(0)).purchased = true;
                                                    int actualvalue = 0;
                                                    // Reads the value committed before this pass, since
                                                    // Editor changes are not visible until commit;
                                                    // neither the reset nor earlier puts in this loop
                                                    // are seen. With "5" stored and editor50 owned,
                                                    // max(5, 50) gives "50"; with "100" stored and only
                                                    // editor25 owned, "100" is kept.
                                                    String s = myPreferences.getString(mfsku_element.preference, "0");
                                                    if (s != null) {
                                                        try {
                                                            actualvalue = Integer.parseInt(s);
                                                        } catch (Exception e) {
                                                            actualvalue = 0;
                                                        }
                                                    }
                                                    // Keeps the larger of the stored count and this
                                                    // tier's count, and the last put for a shared key in
                                                    // the loop is what gets committed.
                                                    if (actualvalue < mfsku_element.assoc_value) {
                                                        actualvalue = mfsku_element.assoc_value;
                                                    }
                                                    editor.putString(mfsku_element.preference, Integer.toString(actualvalue));
                                                }
                                            }
                                        }
                                    }
                                }
                                // commit writes synchronously, so the callback below sees the new
                                // values.
                                editor.commit();
                                if (MFBilling.this.callback != null) {
                                    MFBilling.this.callback.queryFinished();
                                }
                            }
                        });
            }
        }
    };

    /**
     * Same flow as ProductInventoryListener but for SUBS products, resetting and rewriting only
     * entries whose producttype is "subs".
     */
    final ProductDetailsResponseListener ProductInventoryListener_SUBS = new ProductDetailsResponseListener() {
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
            if ((billingResult == null) || (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                    || list == null) {
            } else {
                for (ProductDetails pd : list) {
                    if (skumap.get(pd.getProductId()) != null) {
                        skumap.get(pd.getProductId()).productDetails = pd;
                    }
                }
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                        new PurchasesResponseListener() {
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                SharedPreferences myPreferences = PreferenceManager
                                        .getDefaultSharedPreferences(MFBilling.this.ctx);
                                SharedPreferences.Editor editor = myPreferences.edit();
                                for (MFSKU sku_elem : mfsku) {
                                    if (sku_elem.producttype.equals("subs")){
                                        if (sku_elem.pref_type == 1) {
                                            editor.putBoolean(sku_elem.preference, false);
                                        }
                                        if (sku_elem.pref_type == 2) {
                                            // setting default values
                                            editor.putString(sku_elem.preference, Integer.toString(sku_elem.assoc_defaultvalue));
                                        }
                                    }
                                }
                                if (list != null) {
                                    for (Purchase p : list) {
                                        MFSKU mfsku_element = skumap.get(p.getProducts().get(0));
                                        if (mfsku_element != null) {
                                            // Every purchased subscription overwrites
                                            // active_subscription, so with several owned the last
                                            // one in the list wins; the field is never cleared at
                                            // the start of a pass.
                                            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                // get active subscription products
                                                MFBilling.this.active_subscription=mfsku_element.SKU;
                                                // Subscriptions are type 1, so this writes true
                                                // under the subscription id itself, which is the key
                                                // getUnitLimits reads for ACE, MW and ELITE.
                                                if (mfsku_element.pref_type == 1) {// check pref
                                                    MFBilling.this.skumap.get(p.getProducts().get(0)).purchased = true;
                                                    editor.putBoolean(mfsku_element.preference, true);
                                                }
                                                if (mfsku_element.pref_type == 2) {// Set pref to assoc_value
                                                    MFBilling.this.skumap.get(p.getProducts().get(0)).purchased = true;
                                                    int actualvalue = 0;
                                                    String s = myPreferences.getString(mfsku_element.preference, "0");
                                                    if (s != null) {
                                                        try {
                                                            actualvalue = Integer.parseInt(s);
                                                        } catch (Exception e) {
                                                            actualvalue = 0;
                                                        }
                                                    }
                                                    if (actualvalue < mfsku_element.assoc_value) {
                                                        actualvalue = mfsku_element.assoc_value;
                                                    }
                                                    editor.putString(mfsku_element.preference, Integer.toString(actualvalue));
                                                }
                                            }
                                        }
                                    }
                                }
                                editor.commit();
                                if (MFBilling.this.callback != null) {
                                    MFBilling.this.callback.queryFinished();
                                }
                            }
                        });
            }
        }
    };


    // Callback for when a purchase is finished
    final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Only an OK result with a non-null list is processed; cancellations and errors leave
            // state unchanged.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    MFBilling.this.handlePurchase(purchase);
                }
            }
        }
    };

    /**
     * Same as the three-argument constructor with no callback.
     */
    public MFBilling(final Activity ctx, int startmode) {
        this(ctx, startmode, null);
    }

    /**
     * Builds the fixed catalogue, indexes it, and connects to billing unless startmode is 1.
     */
    public MFBilling(final Activity ctx, int startmode, Billing_Response callback) {
        this.ctx = ctx;

        mfsku = new ArrayList<>();

        // Inapp products (non-subscriptions)
        mfsku.add(new MFSKU(SKU_NOADS, SKU_NOADS, "NOADS", 1, 1, 0, "No Ads Option", null));

        // MFSKU arguments are: id, preference key, shortcode, pref type, associated value, default
        // value, label, then an extra value that is only stored; this unlimited entry keeps a
        // boolean under its own id.
        mfsku.add(new MFSKU(SKU_EDITORUNLIMITED, SKU_EDITORUNLIMITED, SHORTCODE_EDITORUNLIMITED, 1, 1, 5, "Unlimited Mech Editor slots", PREF_MAXEDITOR));
        // Tiered entries of one editor share one count preference; owning 25 and 100 ends in one
        // stored count, with the max rule in the query listener deciding it.
        mfsku.add(new MFSKU(SKU_EDITOR25, PREF_MAXEDITOR, SHORTCODE_MAXEDITOR, 2, 25, 5, "Mech Editor slots", null));
        mfsku.add(new MFSKU(SKU_EDITOR50, PREF_MAXEDITOR, SHORTCODE_MAXEDITOR, 2, 50, 5, "Mech Editor slots", null));
        mfsku.add(new MFSKU(SKU_EDITOR75, PREF_MAXEDITOR, SHORTCODE_MAXEDITOR, 2, 75, 5, "Mech Editor slots", null));
        mfsku.add(new MFSKU(SKU_EDITOR100, PREF_MAXEDITOR, SHORTCODE_MAXEDITOR, 2, 100, 5, "Mech Editor slots", null));

        mfsku.add(new MFSKU(SKU_VEDITORUNLIMITED, SKU_VEDITORUNLIMITED, SHORTCODE_VEDITORUNLIMITED, 1, 1, 5, "Unlimited Vehicle Editor slots", PREF_MAXVEDITOR));
        mfsku.add(new MFSKU(SKU_VEDITOR25, PREF_MAXVEDITOR, SHORTCODE_MAXVEDITOR, 2, 25, 5, "Vehicle Editor slots", null));
        mfsku.add(new MFSKU(SKU_VEDITOR50, PREF_MAXVEDITOR, SHORTCODE_MAXVEDITOR, 2, 50, 5, "Vehicle Editor slots", null));
        mfsku.add(new MFSKU(SKU_VEDITOR75, PREF_MAXVEDITOR, SHORTCODE_MAXVEDITOR, 2, 75, 5, "Vehicle Editor slots", null));
        mfsku.add(new MFSKU(SKU_VEDITOR100, PREF_MAXVEDITOR, SHORTCODE_MAXVEDITOR, 2, 100, 5, "Vehicle Editor slots", null));

        mfsku.add(new MFSKU(SKU_SEDITORUNLIMITED, SKU_SEDITORUNLIMITED, SHORTCODE_SEDITORUNLIMITED, 1, 1, 5, "Unlimited Support Editor slots", PREF_MAXSEDITOR));
        mfsku.add(new MFSKU(SKU_SEDITOR25, PREF_MAXSEDITOR, SHORTCODE_MAXSEDITOR, 2, 25, 5, "Support Editor slots", null));
        mfsku.add(new MFSKU(SKU_SEDITOR50, PREF_MAXSEDITOR, SHORTCODE_MAXSEDITOR, 2, 50, 5, "Support Editor slots", null));
        mfsku.add(new MFSKU(SKU_SEDITOR75, PREF_MAXSEDITOR, SHORTCODE_MAXSEDITOR, 2, 75, 5, "Support Editor slots", null));
        mfsku.add(new MFSKU(SKU_SEDITOR100, PREF_MAXSEDITOR, SHORTCODE_MAXSEDITOR, 2, 100, 5, "Support Editor slots", null));

        mfsku.add(new MFSKU(SKU_BEDITORUNLIMITED, SKU_BEDITORUNLIMITED, SHORTCODE_BEDITORUNLIMITED, 1, 1, 5, "Unlimited Battle Armor Editor slots", PREF_MAXBEDITOR));
        mfsku.add(new MFSKU(SKU_BEDITOR25, PREF_MAXBEDITOR, SHORTCODE_MAXBEDITOR, 2, 25, 5, "Battle Armor Editor slots", null));
        mfsku.add(new MFSKU(SKU_BEDITOR50, PREF_MAXBEDITOR, SHORTCODE_MAXBEDITOR, 2, 50, 5, "Battle Armor Editor slots", null));
        mfsku.add(new MFSKU(SKU_BEDITOR75, PREF_MAXBEDITOR, SHORTCODE_MAXBEDITOR, 2, 75, 5, "Battle Armor Editor slots", null));
        mfsku.add(new MFSKU(SKU_BEDITOR100, PREF_MAXBEDITOR, SHORTCODE_MAXBEDITOR, 2, 100, 5, "Battle Armor Editor slots", null));

        mfsku.add(new MFSKU(SKU_PEDITORUNLIMITED, SKU_PEDITORUNLIMITED, SHORTCODE_PEDITORUNLIMITED, 1, 1, 5, "Unlimited ProtoMech Editor slots", PREF_MAXPEDITOR));
        mfsku.add(new MFSKU(SKU_PEDITOR25, PREF_MAXPEDITOR, SHORTCODE_MAXPEDITOR, 2, 25, 5, "ProtoMech Editor slots", null));
        mfsku.add(new MFSKU(SKU_PEDITOR50, PREF_MAXPEDITOR, SHORTCODE_MAXPEDITOR, 2, 50, 5, "ProtoMech Editor slots", null));
        mfsku.add(new MFSKU(SKU_PEDITOR75, PREF_MAXPEDITOR, SHORTCODE_MAXPEDITOR, 2, 75, 5, "ProtoMech Editor slots", null));
        mfsku.add(new MFSKU(SKU_PEDITOR100, PREF_MAXPEDITOR, SHORTCODE_MAXPEDITOR, 2, 100, 5, "ProtoMech Editor slots", null));

        mfsku.add(new MFSKU(SKU_AEDITORUNLIMITED, SKU_AEDITORUNLIMITED, SHORTCODE_AEDITORUNLIMITED, 1, 1, 5, "Unlimited AeroSpace Editor slots", PREF_MAXAEDITOR));
        mfsku.add(new MFSKU(SKU_AEDITOR25, PREF_MAXAEDITOR, SHORTCODE_MAXAEDITOR, 2, 25, 5, "AeroSpace Editor slots", null));
        mfsku.add(new MFSKU(SKU_AEDITOR50, PREF_MAXAEDITOR, SHORTCODE_MAXAEDITOR, 2, 50, 5, "AeroSpace Editor slots", null));
        mfsku.add(new MFSKU(SKU_AEDITOR75, PREF_MAXAEDITOR, SHORTCODE_MAXAEDITOR, 2, 75, 5, "AeroSpace Editor slots", null));
        mfsku.add(new MFSKU(SKU_AEDITOR100, PREF_MAXAEDITOR, SHORTCODE_MAXAEDITOR, 2, 100, 5, "AeroSpace Editor slots", null));

        mfsku.add(new MFSKU(SKU_IEDITORUNLIMITED, SKU_IEDITORUNLIMITED, SHORTCODE_IEDITORUNLIMITED, 1, 1, 5, "Unlimited Infantry Editor slots", PREF_MAXIEDITOR));
        mfsku.add(new MFSKU(SKU_IEDITOR25, PREF_MAXIEDITOR, SHORTCODE_MAXIEDITOR, 2, 25, 5, "Infantry Editor slots", null));
        mfsku.add(new MFSKU(SKU_IEDITOR50, PREF_MAXIEDITOR, SHORTCODE_MAXIEDITOR, 2, 50, 5, "Infantry Editor slots", null));
        mfsku.add(new MFSKU(SKU_IEDITOR75, PREF_MAXIEDITOR, SHORTCODE_MAXIEDITOR, 2, 75, 5, "Infantry Editor slots", null));
        mfsku.add(new MFSKU(SKU_IEDITOR100, PREF_MAXIEDITOR, SHORTCODE_MAXIEDITOR, 2, 100, 5, "Infantry Editor slots", null));

        mfsku.add(new MFSKU(SKU_WEDITORUNLIMITED, SKU_WEDITORUNLIMITED, SHORTCODE_WEDITORUNLIMITED, 1, 1, 5, "Unlimited Equipment Editor slots", PREF_MAXWEDITOR));
        mfsku.add(new MFSKU(SKU_WEDITOR25, PREF_MAXWEDITOR, SHORTCODE_MAXWEDITOR, 2, 25, 5, "Equipment Editor slots", null));
        mfsku.add(new MFSKU(SKU_WEDITOR50, PREF_MAXWEDITOR, SHORTCODE_MAXWEDITOR, 2, 50, 5, "Equipment Editor slots", null));
        mfsku.add(new MFSKU(SKU_WEDITOR75, PREF_MAXWEDITOR, SHORTCODE_MAXWEDITOR, 2, 75, 5, "Equipment Editor slots", null));
        mfsku.add(new MFSKU(SKU_WEDITOR100, PREF_MAXWEDITOR, SHORTCODE_MAXWEDITOR, 2, 100, 5, "Equipment Editor slots", null));

        mfsku.add(new MFSKU(SKU_REDITORUNLIMITED, SKU_REDITORUNLIMITED, SHORTCODE_REDITORUNLIMITED, 1, 1, 5, "Unlimited Roster Editor slots", PREF_MAXREDITOR));
        mfsku.add(new MFSKU(SKU_REDITOR25, PREF_MAXREDITOR, SHORTCODE_MAXREDITOR, 2, 25, 5, "Roster Editor slots", null));
        mfsku.add(new MFSKU(SKU_REDITOR50, PREF_MAXREDITOR, SHORTCODE_MAXREDITOR, 2, 50, 5, "Roster Editor slots", null));
        mfsku.add(new MFSKU(SKU_REDITOR75, PREF_MAXREDITOR, SHORTCODE_MAXREDITOR, 2, 75, 5, "Roster Editor slots", null));
        mfsku.add(new MFSKU(SKU_REDITOR100, PREF_MAXREDITOR, SHORTCODE_MAXREDITOR, 2, 100, 5, "Roster Editor slots", null));

        // Plain boolean unlocks; the default value 0 is never written because resets use it only
        // for type 2.
        mfsku.add(new MFSKU(SKU_VRS, SKU_VRS, "VRS", 1, 1, 0, "VRS Option", null));
        mfsku.add(new MFSKU(SKU_OFFLINE, SKU_OFFLINE, "OFFLINE", 1, 1, 0, "Offline Option", null));
        mfsku.add(new MFSKU(SKU_SHV, SKU_SHV, "SHV", 1, 1, 0, "Superheavy Option", null));

        // Subscriptions
        mfsku.add(new MFSKU(SKU_ELITE, SKU_ELITE, "ELITE", 1, 1, 500, "subs", "Elite level Subscription", null, MFSubscriptions.ELITE_PRODUCTS));
        // Subscriptions use the ten-argument constructor to set producttype "subs" and carry the
        // product arrays from MFSubscriptions, which are only stored.
        mfsku.add(new MFSKU(SKU_ACE, SKU_ACE, "ACE", 1, 1, 50, "subs", "Ace level Subscription", null, MFSubscriptions.ACE_PRODUCTS));
        mfsku.add(new MFSKU(SKU_MW, SKU_MW, "MW", 1, 1, 25, "subs", "Mechwarrior level Subscription", null, MFSubscriptions.MW_PRODUCTS));

        // Built after the list is complete; every id in the catalogue is distinct, so each entry
        // gets its own key.
        skumap = MFSKU.getSKUMap(this.mfsku);
        this.active_subscription=null;

        this.callback = callback;

        // With startmode 1 no client is built, and the caller must call StartBillingClient before
        // any query or purchase.
        if (startmode != 1 ){this.StartBillingClient();}
    }

    /**
     * Ends the connection but keeps the reference, so a later StartBillingClient takes the
     * re-query branch instead of building a new client.
     */
    public void DisposeClient() {
        if (this.billingClient != null) {
            this.billingClient.endConnection();
        }
    }

    /**
     * The first call builds and connects the client; later calls re-run both queries only if setup
     * already succeeded, and do nothing while setup is still pending or has failed.
     */
    public void StartBillingClient() {
        if (this.billingClient == null) {
            // With pending purchases enabled, pending transactions also reach handlePurchase,
            // which only logs them.
            this.billingClient = BillingClient.newBuilder(this.ctx).setListener(this.purchasesUpdatedListener).enablePendingPurchases().build();

            this.billingClient.startConnection(new BillingClientStateListener() {
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Both queries start in parallel, and each ends in its own callback
                    // invocation.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        MFBilling.this.clientsetup = true;
                        MFBilling.this.QuerySKUDetails();
                        MFBilling.this.QuerySUBDetails();
                    }
                }

                // A disconnect changes nothing; clientsetup stays as it was.
                public void onBillingServiceDisconnected() {
                }
            });
        }
        else if (this.clientsetup) {
            // Re-running both queries refreshes details and preferences, for example after
            // returning to the screen.
            this.QuerySKUDetails();
            this.QuerySUBDetails();

        }
    }

    /**
     * Requests details for the one-time products only; the reply goes to ProductInventoryListener,
     * which chains the purchase query.
     */
    public void QuerySKUDetails() {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(MFSKU.getProductList(this.mfsku))
                        .build();

        this.billingClient.queryProductDetailsAsync(queryProductDetailsParams, this.ProductInventoryListener);
    }

    /**
     * Requests details for the subscriptions only; the reply goes to
     * ProductInventoryListener_SUBS.
     */
    public void QuerySUBDetails() {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(MFSKU.getProductList_SUBS(this.mfsku))
                        .build();

        this.billingClient.queryProductDetailsAsync(queryProductDetailsParams, this.ProductInventoryListener_SUBS);
    }

    /**
     * Acknowledges a newly purchased, unacknowledged item and then refreshes all state; already
     * acknowledged purchases do nothing here and are reflected by the next query pass.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The reply is handled the same whatever its result code: a dialog is shown, both
                // queries re-run to rewrite preferences, and the callback fires once now and again
                // after each successful query.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        MFCommon.ShowDialog("Thank you for your purchase! Please restart the application.", "OK", ctx);
                        QuerySKUDetails();
                        QuerySUBDetails();

                        if (callback != null) {
                            callback.queryFinished();
                        }
                    }
                });
            }
        } else {
            // States such as pending are only logged; the item is neither acknowledged nor
            // granted.
            Log.d("handlePurchase", "Purchase state:" + Integer.toString(purchase.getPurchaseState()));
        }
    }

    /**
     * Launches the Play purchase sheet for a one-time product. An id not in skumap, or one already
     * marked purchased, returns silently.
     */
    public void StartPurchaseFlow(String SKU) {
        if (this.skumap.get(SKU) != null) {
            // purchased is set only by the query listeners, so it reflects the last query pass.
            if (!this.skumap.get(SKU).purchased) {
                try {
                    // Filled in only by ProductInventoryListener; it stays null if details never
                    // arrived for this id.
                    ProductDetails mySku = this.skumap.get(SKU).productDetails;

                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(mySku)
                                            // for One time purchase flow you can omit the offer token
                                            .build()
                            );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    // Launch the billing flow
                    int responseCode = billingClient.launchBillingFlow(ctx, billingFlowParams).getResponseCode();
                } catch (Exception e) {
                    // Any exception while building the params or launching is logged and shown to
                    // the user as an error dialog.
                    Log.d("StartPurchaseFlow", e.getMessage());
                    MFCommon.ShowDialog("Couldn't start purchase flow.", "Error", ctx);
                }
            }
        }
    }

    /**
     * Launches a subscription purchase using the offer whose base plan id equals base_plan_id,
     * otherwise the first offer.
     */
    public void StartPurchaseFlow_SUBS(String SKU,String base_plan_id) {
        if (this.skumap.get(SKU) != null) {
            if (!this.skumap.get(SKU).purchased) {
                try {
                    ProductDetails mySku = this.skumap.get(SKU).productDetails;
                    List<ProductDetails.SubscriptionOfferDetails> ofl =mySku.getSubscriptionOfferDetails();

                    // The first offer is the fallback; an empty offer list makes get(0) throw,
                    // which the catch below reports.
                    String offerToken = mySku.getSubscriptionOfferDetails().get(0).getOfferToken();
                    // Stops at the first matching base plan, so if no plan matches, offerToken
                    // stays the first offer's token.
                    for (ProductDetails.SubscriptionOfferDetails item : ofl) {
                            if (base_plan_id.equals(item.getBasePlanId())){
                                offerToken = item.getOfferToken();
                                break;
                                }
                    }

                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(mySku)
                                            .setOfferToken(offerToken)
                                            .build()
                            );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    // Launch the billing flow
                    int responseCode = billingClient.launchBillingFlow(ctx, billingFlowParams).getResponseCode();
                } catch (Exception e) {
                    Log.d("StartPurchaseFlow", e.getMessage());
                    MFCommon.ShowDialog("Couldn't start purchase flow.", "Error", ctx);
                }
            }
        }
    }

    public void BuyNOADS() {
        this.StartPurchaseFlow(this.SKU_NOADS);
    }

    public void BuyVRS() {
        this.StartPurchaseFlow(this.SKU_VRS);
    }

    public void BuyOFFLINE() {
        this.StartPurchaseFlow(this.SKU_OFFLINE);
    }

    public void BuySHV() {
        this.StartPurchaseFlow(this.SKU_SHV);
    }

    /* Editor limits */
    public void BuyEDITOR_UNLIMITED() {
        this.StartPurchaseFlow(this.SKU_EDITORUNLIMITED);
    }

    /**
     * Builds the id from the tier number: 50 gives "mfportable_editor50"; a number with no
     * catalogue entry, such as 30, is not found in skumap and nothing happens. The other _N
     * methods follow the same pattern.
     */
    public void BuyEDITOR_N(int n) {
        this.StartPurchaseFlow("mfportable_editor" + n);
    }

    public void BuyVEDITOR_UNLIMITED() {
        this.StartPurchaseFlow(this.SKU_VEDITORUNLIMITED);
    }

    public void BuyVEDITOR_N(int n) {
        this.StartPurchaseFlow("mfportable_veditor" + n);
    }

    public void BuyBEDITOR_UNLIMITED() {
        this.StartPurchaseFlow(this.SKU_BEDITORUNLIMITED);
    }

    public void BuyBEDITOR_N(int n) {
        this.StartPurchaseFlow("mfportable_beditor" + n);
    }

    public void BuyPEDITOR_UNLIMITED() {
        this.StartPurchaseFlow(this.SKU_PEDITORUNLIMITED);
    }

    public void BuyPEDITOR_N(int n) {
        this.StartPurchaseFlow("mfportable_peditor" + n);
    }

    public void BuySEDITOR_UNLIMITED() {
        this.StartPurchaseFlow(this.SKU_SEDITORUNLIMITED);
    }

    public void BuySEDITOR_N(int n) {
        this.StartPurchaseFlow("mfportable_seditor" + n);
    }

    public void BuyAEDITOR_UNLIMITED() {
        this.StartPurchaseFlow(this.SKU_AEDITORUNLIMITED);
    }

    public void BuyAEDITOR_N(int n) {
        this.StartPurchaseFlow("mfportable_aeditor" + n);
    }

    public void BuyIEDITOR_UNLIMITED() {
        this.StartPurchaseFlow(this.SKU_IEDITORUNLIMITED);
    }

    public void BuyIEDITOR_N(int n) {
        this.StartPurchaseFlow("mfportable_ieditor" + n);
    }

    public void BuyWEDITOR_UNLIMITED() {
        this.StartPurchaseFlow(this.SKU_WEDITORUNLIMITED);
    }

    public void BuyWEDITOR_N(int n) {
        this.StartPurchaseFlow("mfportable_weditor" + n);
    }

    public void BuyREDITOR_UNLIMITED() {
        this.StartPurchaseFlow(this.SKU_REDITORUNLIMITED);
    }

    public void BuyREDITOR_N(int n) {
        this.StartPurchaseFlow("mfportable_reditor" + n);
    }

    /*
     * Subscriptions
     */
    public void BuySUBS(String id, String base_plan){
        // id must be a subscription id for the offer lookup in StartPurchaseFlow_SUBS to find
        // offers.
        this.StartPurchaseFlow_SUBS(id,base_plan);
    }

    /**
     * Builds a comma-separated summary of owned unlocks from stored preferences: booleans that are
     * true contribute their shortcode, and counts contribute shortcode plus the stored string.
     */
    public String getBoosters() {

        HashMap<String, String> seen = new HashMap<String, String>();
        String boosters = "";
        for (MFSKU m : this.mfsku) {
            // Tiers sharing a shortcode and preference put the same value into one map key, so
            // each editor appears once. With NOADS true and pref_maxeditor "50", the map holds
            // NOADS to "" and M: to "50".
            switch (m.pref_type) {
                case 1:
                    if (MFCommon.get_Preference(m.preference, this.ctx)) {
                        seen.put(m.shortcode, "");
                    }
                    break;
                case 2:
                    String statevalue = MFCommon.get_PreferenceString(m.preference, this.ctx);
                    if ((statevalue != null) && (statevalue.length() > 0)){
                        seen.put(m.shortcode, statevalue);
                    }
                    break;
                default:
                    break;
            }
        }
        // HashMap iteration order is unspecified, so the items may come out in any order, for
        // example "M:50,NOADS".
        for (String m : seen.keySet()) {
            if (seen.get(m) !=null){
                boosters += ("," + m + seen.get(m));
            }
        }
        // Drops the leading comma; with no unlocks the result is an empty string.
        if (boosters.length() > 0) {boosters = boosters.substring(1);}
        return boosters;
    }

    /**
     * One catalogue entry joining a Play product id to the preference it controls, the value
     * granted, and the details and ownership learned from the queries.
     */
    public static class MFSKU {
        final String SKU;
        final String preference;
        /**
         * 1 means a boolean preference set true when owned; 2 means a decimal-string count raised
         * to assoc_value when owned; any other value is ignored by the query listeners and
         * getBoosters.
         */
        final int pref_type;
        /**
         * For type 2, the count granted by ownership, for example 25 for the 25-slot tier.
         */
        final int assoc_value;
        /**
         * Set true by the query listeners on ownership and never set back to false afterwards; it
         * gates both purchase flows.
         */
        public boolean purchased;
        /**
         * Null until a details reply for this id arrives; the purchase flows need it set.
         */
        ProductDetails productDetails;
        /**
         * For type 2, the value written when the query pass resets the preference.
         */
        final int assoc_defaultvalue;
        /**
         * Prefix or label used by getBoosters.
         */
        final String shortcode;
        /**
         * "inapp" or "subs"; it decides which query and which reset loop cover this entry.
         */
        String producttype;
        final String verbose_name;
        final String override_value;
        final String[] incorporated_products; // used only in subscriptions

        /**
         * Creates a one-time product entry; producttype is BillingClient.ProductType.INAPP, whose
         * value "inapp" is what getProductList and the reset loop compare against.
         */
        public MFSKU(String SKU, String Preference, String Shortcode,int PrefType, int AssocValue,int DefaultValue,String Verbose_Name,String Override_Value) {
            this.SKU = SKU;
            this.preference = Preference;
            this.pref_type = PrefType;
            this.assoc_value = AssocValue;
            this.purchased = false;
            this.productDetails = null;
            this.assoc_defaultvalue = DefaultValue;
            this.shortcode = Shortcode;
            this.producttype=BillingClient.ProductType.INAPP;
            this.verbose_name=Verbose_Name;
            this.override_value=Override_Value;
            this.incorporated_products=null;
        }

        /**
         * Creates an entry with an explicit product type, used for subscriptions with "subs".
         */
        public MFSKU(String SKU, String Preference, String Shortcode,
                     int PrefType, int AssocValue, int DefaultValue,
                     String producttype,String Verbose_Name,String Override_Value,String[] Incorporated_products) {
            this.SKU = SKU;
            this.preference = Preference;
            this.pref_type = PrefType;
            this.assoc_value = AssocValue;
            this.purchased = false;
            this.productDetails = null;
            this.assoc_defaultvalue = DefaultValue;
            this.shortcode = Shortcode;
            this.producttype=producttype;
            this.verbose_name=Verbose_Name;
            this.override_value=Override_Value;
            this.incorporated_products=Incorporated_products;
        }

        /**
         * Returns the ids in catalogue order.
         */
        public static List<String> getSKUList(List<MFSKU> l) {
            List<String> retlist = new ArrayList<>();
            for (MFSKU listelement : l) {
                retlist.add(listelement.SKU);
            }
            return retlist;
        }

        /**
         * Builds the details request entries for "inapp" products only, so subscriptions are never
         * requested here.
         */
        public static List<QueryProductDetailsParams.Product> getProductList(List<MFSKU> l) {
            List<QueryProductDetailsParams.Product> retlist = new ArrayList<>();
            for (MFSKU listelement : l) {
                String sku = listelement.SKU;
                String producttype = listelement.producttype;
                if (producttype.equals("inapp")){
                    retlist.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(producttype)
                            .build());
                }
            }
            return retlist;
        }

        /**
         * Builds the details request entries for "subs" products only.
         */
        public static List<QueryProductDetailsParams.Product> getProductList_SUBS(List<MFSKU> l) {
            List<QueryProductDetailsParams.Product> retlist = new ArrayList<>();
            for (MFSKU listelement : l) {
                String sku = listelement.SKU;
                String producttype = listelement.producttype;
                if (producttype.equals("subs")){
                    retlist.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(producttype)
                            .build());
                }
            }
            return retlist;
        }

        /**
         * Indexes entries by id; if two shared an id, the later one would replace the earlier.
         */
        public static HashMap<String, MFSKU> getSKUMap(List<MFSKU> l) {
            HashMap<String, MFSKU> retlist = new HashMap<>();
            for (MFSKU listelement : l) {
                retlist.put(listelement.SKU, listelement);
            }
            return retlist;
        }
    }

    /*
    	Returns the unit limit of an editor type and its largest source [RANK|SUBS|PURCHASE].
     */
    public static CountResult getUnitLimits(Activity fa,String editor_type){
        // Starts with every source at 0 and largest "PURCHASE", so if all sources stay 0 the
        // result is max 0 from PURCHASE.
        CountResult cr = new CountResult(0,0,0,"PURCHASE",0);

        // Rank check
        int ttl = 0;
        // A missing or non-numeric value keeps ttl at 0, which grants no rank limit.
        try{ttl=Integer.parseInt(MFCommon.get_PreferenceString("pref_ttl", fa));}catch(Exception x){;}
        // Rank 200 to 209 gives 50 slots, and 210 or more gives 999.
        if ((ttl >= 200) && (ttl < 210)){ cr.limit_from_rank=50;}
        if (ttl >= 210){ cr.limit_from_rank=999;}
        if (cr.limit_from_rank > 0){cr.largest="RANK";cr.max=cr.limit_from_rank;}

        // Subscription limits
        boolean sbc_ace = MFCommon.get_Preference(MFBilling.SKU_ACE,fa);
        boolean sbc_mw = MFCommon.get_Preference(MFBilling.SKU_MW,fa);
        boolean sbc_elite = MFCommon.get_Preference(MFBilling.SKU_ELITE,fa);

        // Later checks overwrite earlier ones, so when several apply ELITE beats ACE, which beats
        // MW; the editor type must be listed for that tier in MFSubscriptions.
        if ((sbc_mw) && (Arrays.asList(MFSubscriptions.MW_EDITORS).contains(editor_type))){ cr.limit_from_subs=25;}
        if ((sbc_ace) && (Arrays.asList(MFSubscriptions.ACE_EDITORS).contains(editor_type))){ cr.limit_from_subs=50;}
        if ((sbc_elite) && (Arrays.asList(MFSubscriptions.ELITE_EDITORS).contains(editor_type))){ cr.limit_from_subs=999;}
        // Strictly greater is needed, so a tie keeps RANK. With ttl 205 and ACE granting 50, the
        // result stays RANK with max 50.
        if (cr.limit_from_subs > cr.max){cr.largest="SUBS";cr.max=cr.limit_from_subs;}

        // Check purchase value
        String preference=MFBilling.PREF_MAXEDITOR;
        int default_value=0; // known editor types default to 5
        // Any type not listed, including "R", keeps the PREF_MAXEDITOR key and a default of 0.
        switch(editor_type){
            case "M": // mech editor
                default_value=5;
                break;
            case "V":// vehicle editor
                preference=MFBilling.PREF_MAXVEDITOR;
                default_value=5;
                break;
            case "S":// support/dropship editor
                preference=MFBilling.PREF_MAXSEDITOR;
                default_value=5;
                break;
            case "A":// aerospace editor
                preference=MFBilling.PREF_MAXAEDITOR;
                default_value=5;
                break;
            case "B":// battle armor editor
                preference=MFBilling.PREF_MAXBEDITOR;
                default_value=5;
                break;
            case "P":// protomech editor
                preference=MFBilling.PREF_MAXPEDITOR;
                default_value=5;
                break;
            case "I":// infantry editor
                preference=MFBilling.PREF_MAXIEDITOR;
                default_value=5;
                break;
            case "W":// equipment editor
                preference=MFBilling.PREF_MAXWEDITOR;
                default_value=5;
                break;
        }
        // The stored count replaces the default; a missing or unparsable value keeps it.
        try{default_value=Integer.parseInt(MFCommon.get_PreferenceString(preference,fa));}catch(Exception x){;}
        cr.limit_from_purchase=default_value;
        // Purchase wins only if strictly larger; with ttl 0, no subscription and "75" stored, the
        // result is max 75 from PURCHASE.
        if (cr.limit_from_purchase > cr.max){cr.largest="PURCHASE";cr.max=cr.limit_from_purchase;}
        return cr;
    }

    /**
     * Holds the limit from each source, the largest of them, and which source gave it.
     */
    public static class CountResult{
        int limit_from_purchase;
        int limit_from_subs;
        int limit_from_rank;
        String largest;
        int max;

        public CountResult(int limit_from_purchase, int limit_from_subs, int limit_from_rank, String largest, int max) {
            this.limit_from_purchase = limit_from_purchase;
            this.limit_from_subs = limit_from_subs;
            this.limit_from_rank = limit_from_rank;
            this.largest = largest;
            this.max=max;
        }
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public List<MFSKU> getMfsku() {
        return mfsku;
    }


    /**
     * Replacing the client does not reset clientsetup.
     */
    public void setBillingClient(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    /**
     * skumap is not rebuilt, so lookups by id still return the entries created in the constructor.
     */
    public void setMfsku(List<MFSKU> mfsku) {
        this.mfsku = mfsku;
    }
}
