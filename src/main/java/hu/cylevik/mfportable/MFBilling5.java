/*
 * Keeps a fixed catalogue of in-app products and copies which ones are owned into the default
 * shared preferences. The constructor builds the MFSKU list and a map keyed by product id, then
 * StartBillingClient connects. Once connected, QuerySKUDetails fetches product details, and
 * ProductInventoryListener stores them and queries owned purchases. That query resets each
 * catalogued preference to its default and then writes the values of purchased items. Purchases
 * started through StartPurchaseFlow reach purchasesUpdatedListener, are acknowledged in
 * handlePurchase and trigger the same refresh, with skumap, clientsetup and ctx shared by all
 * these steps.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.HashMap;
import java.util.List;

/**
 * Each instance owns one BillingClient bound to the Activity passed in, and every purchase or
 * query method relies on the client the constructor has already started.
 */
public class MFBilling5 {

    /**
     * One catalogue entry: a product id, the preference key it controls and how owning it is
     * written there. With pref_type 1 a boolean preference is set true; with pref_type 2 a
     * string-stored integer is raised to at least assoc_value.
     */
    public static class MFSKU {
        final String SKU;
        final String preference;
        final int pref_type;     //bool=1,int=2
        final int assoc_value;   //if pref_type=2, then pref= assoc_value
        /**
         * Set true only when the purchase query reports this product as PURCHASED, and nothing in
         * this class sets it back to false; StartPurchaseFlow refuses to launch for entries
         * already flagged.
         */
        public boolean purchased;
        /**
         * Null until ProductInventoryListener receives details with a matching product id;
         * StartPurchaseFlow hands it to the flow builder as it is.
         */
        ProductDetails productDetails;
        /**
         * Written back at each refresh before purchases are applied, and only for pref_type 2, as
         * a string: 5 is stored as "5". Boolean entries ignore it and reset to false.
         */
        final int assoc_defaultvalue;

        public MFSKU(String _SKU, String _preference, int _pref_type, int _assoc_value, int _assoc_defaultvalue) {
            SKU = _SKU;
            preference = _preference;
            pref_type=_pref_type;
            assoc_value=_assoc_value;
            purchased=false;
            productDetails=null;
            assoc_defaultvalue=_assoc_defaultvalue;
        }

        /**
         * Collects the product ids in the same order as the given entries.
         */
        public static List<String> getSKUList(List<MFSKU> s) {
            List<String> res = new ArrayList<>();
            for(MFSKU m : s) {
                res.add(m.SKU);
            }
            return res;
        }

        /**
         * Builds one INAPP product query per entry in list order; for the constructor's catalogue
         * that is 43 products (the no-ads product, eight editor families of five, and two more).
         */
        public static List<QueryProductDetailsParams.Product> getProductList(List<MFSKU> s) {
            List<QueryProductDetailsParams.Product> res = new ArrayList<>();

            for(MFSKU m : s) {
                String skuid = m.SKU;
                res.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(skuid)
                                .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            } //end for
            return res;
        } //end func



        /**
         * Indexes entries by product id; with a duplicate id, put keeps only the later entry.
         */
        public static HashMap<String, MFSKU> getSKUMap(List<MFSKU> s) {
            HashMap<String, MFSKU> res = new HashMap<String, MFSKU>();
            for(MFSKU m : s) {
                res.put(m.SKU, m);
            }
            return res;
        }

    } //end class




    static final int RC_REQUEST = 10001;

    static final String TAG = "MFBilling";

    // (your app's public key)

    static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    // Purchased item SKUs:

    static final String SKU_NOADS = "mfportable_noads";
    static final String SKU_VRS = "mfportable_vrs";
    static final String SKU_OFFLINE = "mfportable_offline";

    /**
     * Each editor family has an unlimited product plus tiers 25, 50, 75 and 100. The tiers of a
     * family share one PREF_MAX key. The BuyX_N methods rebuild these ids by appending the number
     * to a prefix, so the ids must keep that prefix-plus-number form.
     */
    static final String SKU_EDITORUNLIMITED = "mfportable_editorunlimited";
    static final String SKU_EDITOR25 = "mfportable_editor25";
    static final String SKU_EDITOR50 = "mfportable_editor50";
    static final String SKU_EDITOR75 = "mfportable_editor75";
    static final String SKU_EDITOR100 = "mfportable_editor100";
    /**
     * Preference key holding the editor cap as a string, written by the four tier products of this
     * family.
     */
    static final String PREF_MAXEDITOR= "pref_maxeditor";

    static final String SKU_VEDITORUNLIMITED = "mfportable_veditorunlimited";
    static final String SKU_VEDITOR25 = "mfportable_veditor25";
    static final String SKU_VEDITOR50 = "mfportable_veditor50";
    static final String SKU_VEDITOR75 = "mfportable_veditor75";
    static final String SKU_VEDITOR100 = "mfportable_veditor100";
    static final String PREF_MAXVEDITOR= "pref_maxveditor";

    static final String SKU_SEDITORUNLIMITED = "mfportable_seditorunlimited";
    static final String SKU_SEDITOR25 = "mfportable_seditor25";
    static final String SKU_SEDITOR50 = "mfportable_seditor50";
    static final String SKU_SEDITOR75 = "mfportable_seditor75";
    static final String SKU_SEDITOR100 = "mfportable_seditor100";
    static final String PREF_MAXSEDITOR= "pref_maxseditor";

    static final String SKU_BEDITORUNLIMITED = "mfportable_beditorunlimited";
    static final String SKU_BEDITOR25 = "mfportable_beditor25";
    static final String SKU_BEDITOR50 = "mfportable_beditor50";
    static final String SKU_BEDITOR75 = "mfportable_beditor75";
    static final String SKU_BEDITOR100 = "mfportable_beditor100";
    static final String PREF_MAXBEDITOR= "pref_maxbeditor";

    static final String SKU_PEDITORUNLIMITED = "mfportable_peditorunlimited";
    static final String SKU_PEDITOR25 = "mfportable_peditor25";
    static final String SKU_PEDITOR50 = "mfportable_peditor50";
    static final String SKU_PEDITOR75 = "mfportable_peditor75";
    static final String SKU_PEDITOR100 = "mfportable_peditor100";
    static final String PREF_MAXPEDITOR= "pref_maxpeditor";

    static final String SKU_AEDITORUNLIMITED = "mfportable_aeditorunlimited";
    static final String SKU_AEDITOR25 = "mfportable_aeditor25";
    static final String SKU_AEDITOR50 = "mfportable_aeditor50";
    static final String SKU_AEDITOR75 = "mfportable_aeditor75";
    static final String SKU_AEDITOR100 = "mfportable_aeditor100";
    static final String PREF_MAXAEDITOR= "pref_maxaeditor";

    static final String SKU_IEDITORUNLIMITED = "mfportable_ieditorunlimited";
    static final String SKU_IEDITOR25 = "mfportable_ieditor25";
    static final String SKU_IEDITOR50 = "mfportable_ieditor50";
    static final String SKU_IEDITOR75 = "mfportable_ieditor75";
    static final String SKU_IEDITOR100 = "mfportable_ieditor100";
    static final String PREF_MAXIEDITOR= "pref_maxieditor";

    static final String SKU_WEDITORUNLIMITED = "mfportable_weditorunlimited";
    static final String SKU_WEDITOR25 = "mfportable_weditor25";
    static final String SKU_WEDITOR50 = "mfportable_weditor50";
    static final String SKU_WEDITOR75 = "mfportable_weditor75";
    static final String SKU_WEDITOR100 = "mfportable_weditor100";
    static final String PREF_MAXWEDITOR= "pref_maxweditor";

    /**
     * Catalogue in construction order; that order drives both the reset loop and the product
     * details query.
     */
    List<MFSKU> mfsku=null;
    /**
     * Holds the same MFSKU objects as mfsku, so flags and details set through the map are seen
     * when iterating the list.
     */
    HashMap<String, MFSKU> skumap=null;
    int startmode=0;

    /**
     * Becomes true only after setup returns OK; it lets a repeated StartBillingClient call rerun
     * the query without building a new client.
     */
    boolean clientsetup=false;

    /**
     * Created once by StartBillingClient and null before that.
     */
    private BillingClient billingClient;


    // Ends the connection to the billing service.
    public void DisposeClient() {
        // billingClient stays non-null afterwards, so a later StartBillingClient call does not
        // build a new client.
        if(this.billingClient!=null) this.billingClient.endConnection();
    }

    /**
     * ctx is assigned first because StartBillingClient, called at the end, passes it to the client
     * builder. The map is built from the list before that call, since the listeners look products
     * up in it.
     */
    public MFBilling5(Activity _ctx, int _startmode) {
        this.ctx = _ctx;
        this.mfsku=new ArrayList<MFSKU>();
        // Boolean product: owning it writes true under its own id as key; the default 0 is not
        // used for booleans.
        mfsku.add( new MFSKU(SKU_NOADS, "mfportable_noads", 1, 1, 0) );
        mfsku.add( new MFSKU(SKU_EDITORUNLIMITED, "mfportable_editorunlimited", 1, 1, 5) );
        // Tier product: pref_type 2, tier value 25 and default cap 5. A refresh writes "5" first;
        // if this product is owned and the stored cap is below 25, "25" is written instead.
        mfsku.add( new MFSKU(SKU_EDITOR25, PREF_MAXEDITOR, 2, 25,5) );
        mfsku.add( new MFSKU(SKU_EDITOR50, PREF_MAXEDITOR, 2, 50,5) );
        mfsku.add( new MFSKU(SKU_EDITOR75, PREF_MAXEDITOR, 2, 75,5) );
        mfsku.add( new MFSKU(SKU_EDITOR100, PREF_MAXEDITOR, 2, 100,5) );
        mfsku.add( new MFSKU(SKU_VEDITORUNLIMITED, "mfportable_veditorunlimited", 1, 1, 5) );
        mfsku.add( new MFSKU(SKU_VEDITOR25, PREF_MAXVEDITOR, 2, 25,5) );
        mfsku.add( new MFSKU(SKU_VEDITOR50, PREF_MAXVEDITOR, 2, 50,5) );
        mfsku.add( new MFSKU(SKU_VEDITOR75, PREF_MAXVEDITOR, 2, 75,5) );
        mfsku.add( new MFSKU(SKU_VEDITOR100, PREF_MAXVEDITOR, 2, 100,5) );

        mfsku.add( new MFSKU(SKU_SEDITORUNLIMITED, "mfportable_seditorunlimited", 1, 1, 5) );
        mfsku.add( new MFSKU(SKU_SEDITOR25, PREF_MAXSEDITOR, 2, 25,5) );
        mfsku.add( new MFSKU(SKU_SEDITOR50, PREF_MAXSEDITOR, 2, 50,5) );
        mfsku.add( new MFSKU(SKU_SEDITOR75, PREF_MAXSEDITOR, 2, 75,5) );
        mfsku.add( new MFSKU(SKU_SEDITOR100, PREF_MAXSEDITOR, 2, 100,5) );

        mfsku.add( new MFSKU(SKU_BEDITORUNLIMITED, "mfportable_beditorunlimited", 1, 1, 5) );
        mfsku.add( new MFSKU(SKU_BEDITOR25, PREF_MAXBEDITOR, 2, 25,5) );
        mfsku.add( new MFSKU(SKU_BEDITOR50, PREF_MAXBEDITOR, 2, 50,5) );
        mfsku.add( new MFSKU(SKU_BEDITOR75, PREF_MAXBEDITOR, 2, 75,5) );
        mfsku.add( new MFSKU(SKU_BEDITOR100, PREF_MAXBEDITOR, 2, 100,5) );

        mfsku.add( new MFSKU(SKU_PEDITORUNLIMITED, "mfportable_peditorunlimited", 1, 1, 5) );
        mfsku.add( new MFSKU(SKU_PEDITOR25, PREF_MAXPEDITOR, 2, 25,5) );
        mfsku.add( new MFSKU(SKU_PEDITOR50, PREF_MAXPEDITOR, 2, 50,5) );
        mfsku.add( new MFSKU(SKU_PEDITOR75, PREF_MAXPEDITOR, 2, 75,5) );
        mfsku.add( new MFSKU(SKU_PEDITOR100, PREF_MAXPEDITOR, 2, 100,5) );

        mfsku.add( new MFSKU(SKU_AEDITORUNLIMITED, "mfportable_aeditorunlimited", 1, 1, 5) );
        mfsku.add( new MFSKU(SKU_AEDITOR25, PREF_MAXAEDITOR, 2, 25,5) );
        mfsku.add( new MFSKU(SKU_AEDITOR50, PREF_MAXAEDITOR, 2, 50,5) );
        mfsku.add( new MFSKU(SKU_AEDITOR75, PREF_MAXAEDITOR, 2, 75,5) );
        mfsku.add( new MFSKU(SKU_AEDITOR100, PREF_MAXAEDITOR, 2, 100,5) );

        mfsku.add( new MFSKU(SKU_IEDITORUNLIMITED, "mfportable_ieditorunlimited", 1, 1, 5) );
        mfsku.add( new MFSKU(SKU_IEDITOR25, PREF_MAXIEDITOR, 2, 25,5) );
        mfsku.add( new MFSKU(SKU_IEDITOR50, PREF_MAXIEDITOR, 2, 50,5) );
        mfsku.add( new MFSKU(SKU_IEDITOR75, PREF_MAXIEDITOR, 2, 75,5) );
        mfsku.add( new MFSKU(SKU_IEDITOR100, PREF_MAXIEDITOR, 2, 100,5) );

        mfsku.add( new MFSKU(SKU_WEDITORUNLIMITED, "mfportable_weditorunlimited", 1, 1, 5) );
        mfsku.add( new MFSKU(SKU_WEDITOR25, PREF_MAXWEDITOR, 2, 25,5) );
        mfsku.add( new MFSKU(SKU_WEDITOR50, PREF_MAXWEDITOR, 2, 50,5) );
        mfsku.add( new MFSKU(SKU_WEDITOR75, PREF_MAXWEDITOR, 2, 75,5) );
        mfsku.add( new MFSKU(SKU_WEDITOR100, PREF_MAXWEDITOR, 2, 100,5) );

        mfsku.add( new MFSKU(SKU_VRS, "mfportable_vrs", 1, 1, 0) );
        mfsku.add( new MFSKU(SKU_OFFLINE, "mfportable_offline", 1, 1, 0) );

        // Must exist before StartBillingClient, because the setup callback leads to listeners that
        // read skumap.
        this.skumap = MFSKU.getSKUMap(this.mfsku);
        StartBillingClient();

    }


    /////////

    String payload="mfportablenoads";

    /**
     * The first call builds the client with the purchase listener and pending purchases enabled,
     * and connects asynchronously. The query runs from the setup callback. Later calls only rerun
     * the query, and only if setup already succeeded. While the connection is pending or after it
     * failed, they do nothing.
     */
    public void StartBillingClient() {
        if(billingClient==null) {
            this.billingClient = BillingClient.newBuilder(ctx)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();
            this.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // Any code other than OK leaves clientsetup false, and no query runs.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        clientsetup=true;
                        // The billing client is ready. You can query purchases here.
                        QuerySKUDetails();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
        else {
            if(clientsetup) QuerySKUDetails();
        }
    }

    /**
     * First stores the returned details on matching entries, then queries owned INAPP purchases
     * and rewrites the preferences from them. Only ITEM_UNAVAILABLE stops the chain; other
     * response codes still go on to the purchase query.
     */
    final ProductDetailsResponseListener ProductInventoryListener=new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                             @NonNull List<ProductDetails> productDetailsList) {
            if( (billingResult != null) && (billingResult.getResponseCode() != BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) ) {
                if (productDetailsList != null) {
                    for(ProductDetails sd : productDetailsList) {
                        // Details whose product id is not in the catalogue are ignored.
                        if(skumap.get(sd.getProductId()) != null)  skumap.get(sd.getProductId()).productDetails=sd;
                    }

                    // Reset all preferences to their defaults, then apply the owned purchases.
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                             @NonNull List<Purchase> purchases) {

                            // All resets and purchase values go into one editor and reach storage
                            // together at commit, so the reset values are never stored on their
                            // own.
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
                            SharedPreferences.Editor spe=sp.edit();
                            // Resetting first makes products absent from the result fall back to
                            // their defaults: booleans to false, caps to assoc_defaultvalue as a
                            // string.
                            for(MFSKU msku1 : mfsku ) {
                                if(msku1.pref_type==1) {
                                    spe.putBoolean(msku1.preference, false);
                                }
                                if(msku1.pref_type==2) {
                                    spe.putString(msku1.preference, Integer.toString(msku1.assoc_defaultvalue));
                                }

                            }

                            if(purchases!=null) {
                                for (Purchase purchase : purchases) {
                                    // Only the first product id of each purchase is looked up;
                                    // purchases whose id is not catalogued are skipped.
                                    MFSKU msku = skumap.get(purchase.getProducts().get(0));
                                    if (msku!=null) {
                                        // Purchases in any other state, such as pending, leave the
                                        // reset defaults in place.
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            if(msku.pref_type==1) {
                                                skumap.get(purchase.getProducts().get(0)).purchased=true;

                                                spe.putBoolean(msku.preference,true);
                                            }
                                            if(msku.pref_type==2) {
                                                skumap.get(purchase.getProducts().get(0)).purchased=true;

                                                int intprefvalue = 0;
                                                String prefv = sp.getString(msku.preference, "0");
                                                if (prefv != null) {
                                                    try {
                                                        // Text that is not a number leaves intprefvalue at
                                                        // 0, so the tier value is written below.
                                                        intprefvalue = Integer.parseInt(prefv);
                                                    } catch (Exception e) {
                                                    }
                                                }

                                                // The larger value wins: stored "100" with tier 50
                                                // writes "100", while stored "5" with tier 25 writes
                                                // "25".
                                                if(intprefvalue>=msku.assoc_value) {

                                                }
                                                else {
                                                    intprefvalue=msku.assoc_value;
                                                }

                                                spe.putString(msku.preference, Integer.toString(intprefvalue));
                                            }
                                        }
                                    }
                                }
                            }
                            // commit writes synchronously on the callback's thread.
                            spe.commit();


                        }
                    });
                }
            }
        }
    };

    /**
     * Requests details for every catalogued product as INAPP. ProductInventoryListener handles the
     * answer, which chains the purchase query and the preference rewrite. billingClient must
     * already exist.
     */
    private void QuerySKUDetails() {
        ImmutableList productList = ImmutableList.copyOf(MFSKU.getProductList(mfsku));
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, ProductInventoryListener);

    }





    /**
     * Receives results of launched purchase flows; any response code other than OK, or a null
     * list, is ignored.
     */
    final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    };




    /**
     * Only PURCHASED purchases that are not yet acknowledged get acknowledged, and the refresh
     * runs from the acknowledge callback. Already acknowledged purchases cause no action here, and
     * other states are only logged.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        // The dialog and the refresh run whatever result code the acknowledgement
                        // returned, and the refresh rewrites the preferences from the owned
                        // purchases.
                        MFCommon.ShowDialog("Thank you for your purchase! Please restart the application.", "OK", ctx );
                        QuerySKUDetails();
                    }
                });
            }
        }
        else {
            Log.d("handlePurchase", "Purchase state:"+Integer.toString(purchase.getPurchaseState()));
        }
    }

    /**
     * Unknown product ids and entries already flagged as purchased return without any message. Any
     * exception thrown while building the flow parameters or launching the flow is logged and
     * reported to the user in a dialog.
     */
    public void StartPurchaseFlow(String sku) {
        if(skumap.get(sku)!=null) {
            if(skumap.get(sku).purchased==false) {
                try {
                    ProductDetails productDetails=skumap.get(sku).productDetails;

                    // An activity reference from which the billing flow will be launched.
                    Activity activity = ctx;

                    ImmutableList productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(productDetails)
                                            .build()
                            );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

// Launch the billing flow
                    billingClient.launchBillingFlow(activity, billingFlowParams);
                } catch (Exception e) {
                    Log.d("StartPurchaseFlow", e.getMessage());
                    MFCommon.ShowDialog("Couldn't start purchase flow.","Error", ctx);
                }
            }
        }
    }

    ////////////////////////// BUYs

    public void BuyNOADS() { StartPurchaseFlow(SKU_NOADS); }
    /**
     * The no-ads, VRS and offline purchases pass their fixed ids straight to StartPurchaseFlow.
     */
    public void BuyVRS() { StartPurchaseFlow(SKU_VRS); }
    public void BuyOFFLINE() { StartPurchaseFlow(SKU_OFFLINE); }


    /**
     * The unlimited editor product is a boolean entry keyed by its own id, separate from the tier
     * cap preference.
     */
    public void BuyEDITOR_UNLIMITED() { StartPurchaseFlow( SKU_EDITORUNLIMITED ); }
    /**
     * Builds the tier id from n: 50 gives "mfportable_editor50", equal to SKU_EDITOR50. Any n
     * other than 25, 50, 75 or 100 gives an id not in skumap, so StartPurchaseFlow does nothing.
     */
    public void BuyEDITOR_N(int n) {
        String skun="mfportable_editor"+n;
        StartPurchaseFlow(skun);
    }

    public void BuyVEDITOR_UNLIMITED() { StartPurchaseFlow( SKU_VEDITORUNLIMITED ); }
    /**
     * Same prefix-plus-number scheme for the v-editor tiers; only 25, 50, 75 and 100 match
     * catalogue ids.
     */
    public void BuyVEDITOR_N(int n) {
        String skun="mfportable_veditor"+n;
        StartPurchaseFlow(skun);
    }

    public void BuyBEDITOR_UNLIMITED() { StartPurchaseFlow( SKU_BEDITORUNLIMITED ); }
    /**
     * Same scheme for the b-editor tiers, writing PREF_MAXBEDITOR when owned.
     */
    public void BuyBEDITOR_N(int n) {
        String skun="mfportable_beditor"+n;
        StartPurchaseFlow(skun);
    }

    public void BuyPEDITOR_UNLIMITED() { StartPurchaseFlow( SKU_PEDITORUNLIMITED ); }
    /**
     * Same scheme for the p-editor tiers, writing PREF_MAXPEDITOR when owned.
     */
    public void BuyPEDITOR_N(int n) {
        String skun="mfportable_peditor"+n;
        StartPurchaseFlow(skun);
    }

    public void BuySEDITOR_UNLIMITED() { StartPurchaseFlow( SKU_SEDITORUNLIMITED ); }
    /**
     * Same scheme for the s-editor tiers, writing PREF_MAXSEDITOR when owned.
     */
    public void BuySEDITOR_N(int n) {
        String skun="mfportable_seditor"+n;
        StartPurchaseFlow(skun);
    }

    public void BuyAEDITOR_UNLIMITED() { StartPurchaseFlow( SKU_AEDITORUNLIMITED ); }
    /**
     * Same scheme for the a-editor tiers, writing PREF_MAXAEDITOR when owned.
     */
    public void BuyAEDITOR_N(int n) {
        String skun="mfportable_aeditor"+n;
        StartPurchaseFlow(skun);
    }

    public void BuyIEDITOR_UNLIMITED() { StartPurchaseFlow( SKU_IEDITORUNLIMITED ); }
    /**
     * Same scheme for the i-editor tiers, writing PREF_MAXIEDITOR when owned.
     */
    public void BuyIEDITOR_N(int n) {
        String skun="mfportable_ieditor"+n;
        StartPurchaseFlow(skun);
    }

    public void BuyWEDITOR_UNLIMITED() { StartPurchaseFlow( SKU_WEDITORUNLIMITED ); }
    /**
     * Same scheme for the w-editor tiers, writing PREF_MAXWEDITOR when owned.
     */
    public void BuyWEDITOR_N(int n) {
        String skun="mfportable_weditor"+n;
        StartPurchaseFlow(skun);
    }
    /////////////

    final Activity ctx;

}
