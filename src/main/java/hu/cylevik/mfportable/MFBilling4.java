/*
 * Sells in-app products through the Play Billing client and mirrors what the account owns into the
 * default SharedPreferences, where other code can read it. The constructor builds a catalogue of
 * MFSKU entries, indexes them by product id, and connects the client. On a successful connection
 * it queries product details, then the account's purchases. Those results reset every mapped
 * preference to its default and then raise it for each owned product. New purchases arrive through
 * the update listener and are acknowledged, which triggers the same query and rewrite.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MFBilling4 {

    final static String TAG = "MFBilling";
    final Activity ctx;


    static final int RC_REQUEST = 10001;
    static final String SKU_NOADS = "mfportable_noads";
    static final String SKU_VRS = "mfportable_vrs";
    static final String SKU_OFFLINE = "mfportable_offline";

    static final String SKU_EDITORUNLIMITED = "mfportable_editorunlimited";
    static final String SKU_EDITOR25 = "mfportable_editor25";
    static final String SKU_EDITOR50 = "mfportable_editor50";
    static final String SKU_EDITOR75 = "mfportable_editor75";
    static final String SKU_EDITOR100 = "mfportable_editor100";

    static final String SKU_VEDITORUNLIMITED = "mfportable_veditorunlimited";
    static final String SKU_VEDITOR25 = "mfportable_veditor25";
    static final String SKU_VEDITOR50 = "mfportable_veditor50";
    static final String SKU_VEDITOR75 = "mfportable_veditor75";
    static final String SKU_VEDITOR100 = "mfportable_veditor100";

    static final String SKU_SEDITORUNLIMITED = "mfportable_seditorunlimited";
    static final String SKU_SEDITOR25 = "mfportable_seditor25";
    static final String SKU_SEDITOR50 = "mfportable_seditor50";
    static final String SKU_SEDITOR75 = "mfportable_seditor75";
    static final String SKU_SEDITOR100 = "mfportable_seditor100";

    static final String SKU_BEDITORUNLIMITED = "mfportable_beditorunlimited";
    static final String SKU_BEDITOR25 = "mfportable_beditor25";
    static final String SKU_BEDITOR50 = "mfportable_beditor50";
    static final String SKU_BEDITOR75 = "mfportable_beditor75";
    static final String SKU_BEDITOR100 = "mfportable_beditor100";

    static final String SKU_PEDITORUNLIMITED = "mfportable_peditorunlimited";
    static final String SKU_PEDITOR25 = "mfportable_peditor25";
    static final String SKU_PEDITOR50 = "mfportable_peditor50";
    static final String SKU_PEDITOR75 = "mfportable_peditor75";
    static final String SKU_PEDITOR100 = "mfportable_peditor100";

    static final String SKU_AEDITORUNLIMITED = "mfportable_aeditorunlimited";
    static final String SKU_AEDITOR25 = "mfportable_aeditor25";
    static final String SKU_AEDITOR50 = "mfportable_aeditor50";
    static final String SKU_AEDITOR75 = "mfportable_aeditor75";
    static final String SKU_AEDITOR100 = "mfportable_aeditor100";

    static final String SKU_IEDITORUNLIMITED = "mfportable_ieditorunlimited";
    static final String SKU_IEDITOR25 = "mfportable_ieditor25";
    static final String SKU_IEDITOR50 = "mfportable_ieditor50";
    static final String SKU_IEDITOR75 = "mfportable_ieditor75";
    static final String SKU_IEDITOR100 = "mfportable_ieditor100";

    static final String SKU_WEDITORUNLIMITED = "mfportable_weditorunlimited";
    static final String SKU_WEDITOR25 = "mfportable_weditor25";
    static final String SKU_WEDITOR50 = "mfportable_weditor50";
    static final String SKU_WEDITOR75 = "mfportable_weditor75";
    static final String SKU_WEDITOR100 = "mfportable_weditor100";

    static final String PREF_MAXEDITOR = "pref_maxeditor";
    static final String PREF_MAXVEDITOR = "pref_maxveditor";
    static final String PREF_MAXSEDITOR = "pref_maxseditor";
    static final String PREF_MAXBEDITOR = "pref_maxbeditor";
    static final String PREF_MAXPEDITOR = "pref_maxpeditor";
    static final String PREF_MAXAEDITOR = "pref_maxaeditor";
    static final String PREF_MAXIEDITOR = "pref_maxieditor";
    static final String PREF_MAXWEDITOR = "pref_maxweditor";

    /**
     * Catalogue entry that links one product id to the preference it unlocks and to how that
     * preference is written, along with the state gathered at run time: the purchased flag and the
     * queried details.
     */
    public static class MFSKU {
        public MFSKU(String asku, String apref, int apref_type, int aamount, int adefault)
        {
            SKU = asku;
            preference=apref;
            pref_type =apref_type;
            assoc_value = aamount;
            purchased = false;
            skuDetail = null;
            assoc_defaultvalue=adefault;
        }

        /**
         * Selects how the preference is written: 1 stores a boolean under the key, 2 stores an
         * integer as a string; other values are neither reset nor updated.
         */
        final int pref_type;
        final String SKU;
        /**
         * For pref_type 1 entries the key equals the product id; the four numbered entries of a
         * group share one key such as PREF_MAXEDITOR.
         */
        final String preference;
        /**
         * For pref_type 2 this is the value the purchase grants, for example 75 for SKU_EDITOR75;
         * the type 1 entries pass 1, which is not read.
         */
        final int assoc_value;
        /**
         * Written as the string value whenever purchases are restored; it is read only for
         * pref_type 2 entries.
         */
        final int assoc_defaultvalue;
        /**
         * Set to true only during a restore; nothing in this class sets it back to false.
         * StartPurchaseFlow refuses products with this flag set.
         */
        public boolean purchased;
        /**
         * Stays null until a details query returns this product, and StartPurchaseFlow hands it to
         * the flow builder as it is.
         */
        SkuDetails skuDetail;

        /**
         * Keeps catalogue order, so the details query asks for every product id in the order the
         * constructor added them.
         */
        public static List<String> getSKUList(List<MFSKU> asku)
        {
            List<String> strlist = new ArrayList<>();
            for(MFSKU isku : asku ) {
                strlist.add(isku.SKU);
            }
            return strlist;
        }

        /**
         * If two entries shared an id, put would keep the later one; the constructor adds no id
         * twice.
         */
        public static HashMap<String,MFSKU> getSKUMap(List<MFSKU> asku)
        {
            HashMap<String,MFSKU> mskumap = new HashMap<>();
            for(MFSKU isku : asku ) {
                mskumap.put(isku.SKU,isku);
            }
            return mskumap;
        }
    }

    /**
     * Owned by this instance and filled only in the constructor; both the restore loop and the
     * details query walk it.
     */
    List<MFSKU> mfsku = null;

    /**
     * Lookup from product id to the same MFSKU objects held in mfsku, so a flag set through the
     * map is also seen through the list.
     */
    HashMap<String,MFSKU> skumap = null;

    int startmode = 0;

    private BillingClient billingClient;
    /**
     * Becomes true only when setup returns OK; until then StartBillingClient does not query on
     * repeated calls.
     */
    boolean clientsetup = false;

    /**
     * The list is built before StartBillingClient runs, because the setup callback reads mfsku and
     * skumap.
     */
    public MFBilling4(Activity actx,int startmode_norestore){
        ctx = actx;

        mfsku = new ArrayList<>();

        // SKU_NOADS, SKU_VRS and SKU_OFFLINE use pref_type 1, so a restore writes a boolean under
        // their own ids.
        mfsku.add(new MFSKU(SKU_NOADS, SKU_NOADS, 1, 1, 0));

        // Each editor group has one unlimited product of type 1 and four numbered products of type
        // 2 that share a max preference with a default of 5.
        mfsku.add(new MFSKU(SKU_EDITORUNLIMITED, SKU_EDITORUNLIMITED, 1, 1, 5));
        mfsku.add(new MFSKU(SKU_EDITOR25, PREF_MAXEDITOR, 2, 25, 5));
        mfsku.add(new MFSKU(SKU_EDITOR50, PREF_MAXEDITOR, 2, 50, 5));
        mfsku.add(new MFSKU(SKU_EDITOR75, PREF_MAXEDITOR, 2, 75, 5));
        mfsku.add(new MFSKU(SKU_EDITOR100, PREF_MAXEDITOR, 2, 100, 5));

        mfsku.add(new MFSKU(SKU_VEDITORUNLIMITED, SKU_VEDITORUNLIMITED, 1, 1, 5));
        mfsku.add(new MFSKU(SKU_VEDITOR25, PREF_MAXVEDITOR, 2, 25, 5));
        mfsku.add(new MFSKU(SKU_VEDITOR50, PREF_MAXVEDITOR, 2, 50, 5));
        mfsku.add(new MFSKU(SKU_VEDITOR75, PREF_MAXVEDITOR, 2, 75, 5));
        mfsku.add(new MFSKU(SKU_VEDITOR100, PREF_MAXVEDITOR, 2, 100, 5));

        mfsku.add(new MFSKU(SKU_SEDITORUNLIMITED, SKU_SEDITORUNLIMITED, 1, 1, 5));
        mfsku.add(new MFSKU(SKU_SEDITOR25, PREF_MAXSEDITOR, 2, 25, 5));
        mfsku.add(new MFSKU(SKU_SEDITOR50, PREF_MAXSEDITOR, 2, 50, 5));
        mfsku.add(new MFSKU(SKU_SEDITOR75, PREF_MAXSEDITOR, 2, 75, 5));
        mfsku.add(new MFSKU(SKU_SEDITOR100, PREF_MAXSEDITOR, 2, 100, 5));

        mfsku.add(new MFSKU(SKU_BEDITORUNLIMITED, SKU_BEDITORUNLIMITED, 1, 1, 5));
        mfsku.add(new MFSKU(SKU_BEDITOR25, PREF_MAXBEDITOR, 2, 25, 5));
        mfsku.add(new MFSKU(SKU_BEDITOR50, PREF_MAXBEDITOR, 2, 50, 5));
        mfsku.add(new MFSKU(SKU_BEDITOR75, PREF_MAXBEDITOR, 2, 75, 5));
        mfsku.add(new MFSKU(SKU_BEDITOR100, PREF_MAXBEDITOR, 2, 100, 5));

        mfsku.add(new MFSKU(SKU_PEDITORUNLIMITED, SKU_PEDITORUNLIMITED, 1, 1, 5));
        mfsku.add(new MFSKU(SKU_PEDITOR25, PREF_MAXPEDITOR, 2, 25, 5));
        mfsku.add(new MFSKU(SKU_PEDITOR50, PREF_MAXPEDITOR, 2, 50, 5));
        mfsku.add(new MFSKU(SKU_PEDITOR75, PREF_MAXPEDITOR, 2, 75, 5));
        mfsku.add(new MFSKU(SKU_PEDITOR100, PREF_MAXPEDITOR, 2, 100, 5));

        mfsku.add(new MFSKU(SKU_AEDITORUNLIMITED, SKU_AEDITORUNLIMITED, 1, 1, 5));
        mfsku.add(new MFSKU(SKU_AEDITOR25, PREF_MAXAEDITOR, 2, 25, 5));
        mfsku.add(new MFSKU(SKU_AEDITOR50, PREF_MAXAEDITOR, 2, 50, 5));
        mfsku.add(new MFSKU(SKU_AEDITOR75, PREF_MAXAEDITOR, 2, 75, 5));
        mfsku.add(new MFSKU(SKU_AEDITOR100, PREF_MAXAEDITOR, 2, 100, 5));

        mfsku.add(new MFSKU(SKU_IEDITORUNLIMITED, SKU_IEDITORUNLIMITED, 1, 1, 5));
        mfsku.add(new MFSKU(SKU_IEDITOR25, PREF_MAXIEDITOR, 2, 25, 5));
        mfsku.add(new MFSKU(SKU_IEDITOR50, PREF_MAXIEDITOR, 2, 50, 5));
        mfsku.add(new MFSKU(SKU_IEDITOR75, PREF_MAXIEDITOR, 2, 75, 5));
        mfsku.add(new MFSKU(SKU_IEDITOR100, PREF_MAXIEDITOR, 2, 100, 5));

        mfsku.add(new MFSKU(SKU_WEDITORUNLIMITED, SKU_WEDITORUNLIMITED, 1, 1, 5));
        mfsku.add(new MFSKU(SKU_WEDITOR25, PREF_MAXWEDITOR, 2, 25, 5));
        mfsku.add(new MFSKU(SKU_WEDITOR50, PREF_MAXWEDITOR, 2, 50, 5));
        mfsku.add(new MFSKU(SKU_WEDITOR75, PREF_MAXWEDITOR, 2, 75, 5));
        mfsku.add(new MFSKU(SKU_WEDITOR100, PREF_MAXWEDITOR, 2, 100, 5));

        mfsku.add(new MFSKU(SKU_VRS, SKU_VRS, 1, 1, 0));
        mfsku.add(new MFSKU(SKU_OFFLINE, SKU_OFFLINE, 1, 1, 0));

        // The map is built after every add, so each catalogue entry appears in it.
        skumap = MFSKU.getSKUMap(mfsku);

        StartBillingClient();
    }

    /**
     * Ends the connection if a client exists; the reference is kept, so a later StartBillingClient
     * takes the else branch instead of reconnecting.
     */
    public void DisposeClient(){
       if(billingClient != null){
           billingClient.endConnection();
       }
    }

    /**
     * The first call builds the client and connects it; later calls only refresh details and
     * purchases, and only after setup has succeeded.
     */
    public void StartBillingClient(){
        if(billingClient == null) {
            // The client is built with enablePendingPurchases, so purchases can come back in a
            // pending state, which handlePurchase only logs.
            billingClient = BillingClient.newBuilder(ctx)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int response = billingResult.getResponseCode();
                    // Any other result leaves clientsetup false, and nothing here retries the
                    // connection; the disconnect callback below is empty.
                    if (response == BillingClient.BillingResponseCode.OK) {
                        clientsetup = true;
                        QuerySKUDetails();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
        else {
            if(clientsetup){
                QuerySKUDetails();
            }
        }

    }

    /**
     * Fills in product details first, then starts the purchases query whose callback rewrites the
     * preferences.
     */
    final SkuDetailsResponseListener InventoryListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

            // If the details call fails with a null result, ITEM_UNAVAILABLE or a null list, the
            // purchases query is skipped and the stored preferences stay as they are.
            if(billingResult != null && billingResult.getResponseCode() != BillingClient.BillingResponseCode.ITEM_UNAVAILABLE && skuDetailsList != null) {
                for (SkuDetails iSkuDetails : skuDetailsList) {
                    // Details for ids missing from the catalogue are ignored.
                    if (skumap.get(iSkuDetails.getSku()) != null) {
                        skumap.get((iSkuDetails.getSku())).skuDetail = iSkuDetails;
                    }
                }

                // Only in-app products are queried; each call of this listener starts a fresh
                // restore pass.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list)
                    {
                        // Reads go through preferences and writes go through the editor, so reads
                        // in the loop below see the last committed values, not the resets made
                        // earlier in this pass.
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                        SharedPreferences.Editor editsettings = preferences.edit();

                        // Iterate through the items and set a default values for a SKU type
                        for(MFSKU imfsku : mfsku){
                            // Every entry is reset before purchases are applied, so a product no
                            // longer owned reverts to false or to its default, such as "5" for the
                            // max editor keys.
                            if(imfsku.pref_type == 1){
                                editsettings.putBoolean(imfsku.preference,false);
                            }

                            // The four numbered entries of a group write the same default to the
                            // same key, so the group gets it once in effect.
                            if(imfsku.pref_type == 2){
                                editsettings.putString(imfsku.preference, Integer.toString(imfsku.assoc_defaultvalue));
                            }
                        }

                        // Check account purchases for SKU
                        if(list != null){
                            // A null list skips this loop, so the commit below stores only the
                            // defaults.
                            for (Purchase purchase : list) {
                                // Only the first product id of each purchase is looked up; ids
                                // missing from the catalogue are skipped.
                                MFSKU mitem = skumap.get(purchase.getSkus().get(0));

                                if(mitem != null){
                                    // Purchases that are pending or in any other state leave the
                                    // defaults written above in place.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        if (mitem.pref_type == 1) {
                                            skumap.get(purchase.getSkus().get(0)).purchased = true;
                                            editsettings.putBoolean(mitem.preference, true);
                                        }

                                        if (mitem.pref_type == 2) {
                                            skumap.get(purchase.getSkus().get(0)).purchased = true;

                                            // A missing or non-numeric stored value counts as 0,
                                            // since the parse failure is caught.
                                            String ivalue_orig = preferences.getString(mitem.preference,"0");
                                            int ivalue_number = 0;
                                            if(ivalue_orig != null){
                                                try{
                                                    ivalue_number = Integer.parseInt(ivalue_orig);
                                                }
                                                catch(Exception ex){
                                                    ivalue_number = 0;
                                                }
                                            }

                                            // The stored number is raised but never lowered: with
                                            // "5" stored and SKU_EDITOR75 owned, 5 < 75 gives
                                            // "75"; with "100" stored, 100 stays.
                                            if(ivalue_number<mitem.assoc_value){
                                                ivalue_number = mitem.assoc_value;
                                            }
                                            editsettings.putString(mitem.preference, Integer.toString(ivalue_number));
                                        }
                                    }
                                }
                            }
                        }
                        // A synchronous commit writes the defaults and the grants from this pass
                        // in one step.
                        editsettings.commit();
                    }
                });
            }
        }
    };

    /**
     * Asks for every catalogue id; InventoryListener receives the answer, so this call drives the
     * whole refresh.
     */
    private void QuerySKUDetails(){
        List<String> skuList = MFSKU.getSKUList(mfsku);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                InventoryListener);
    }

    /**
     * Receives results from launchBillingFlow; a cancelled or failed flow, or a null list, does
     * nothing.
     */
    final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult,
                                       List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    };

    /**
     * Only purchased, not yet acknowledged items are acknowledged here; already acknowledged ones
     * pass silently and are applied by the next restore query.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The callback runs whatever the acknowledge result code is, and shows the dialog
                // and starts the query in either case.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener(){
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult p1)
                    {
                        MFCommon.ShowDialog("Thank you for your purchase! Please restart the application.", "OK", ctx);
                        // Starting the full query again writes the new purchase into the
                        // preferences through InventoryListener.
                        QuerySKUDetails();
                    }
                });

            }
        } else {
            // Pending and unspecified states end up here; the item is not acknowledged, and the
            // restore loop does not apply it.
            Log.d("handlePurchase","Purchase state:"+Integer.toString(purchase.getPurchaseState()));
        }

    }

    /**
     * Does nothing for ids missing from the catalogue or flagged as purchased; otherwise it
     * launches the Play purchase screen with the stored details.
     */
    public void StartPurchaseFlow(String sId)
    {
        if ((skumap.get(sId) != null) && !(skumap.get(sId).purchased))
        {
            try {
                // This is null if the details query has not answered for this id; that case and
                // any other exception thrown while building or launching are caught below.
                SkuDetails skuDetails = skumap.get(sId).skuDetail;
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                int responseCode = billingClient.launchBillingFlow(ctx, flowParams).getResponseCode();
            }
            catch(Exception ex)
            {
                // Reports the failure in a dialog owned by the calling activity; the purchase
                // state is left unchanged.
                Log.d("StartPurchaseFlow",ex.getMessage());
                MFCommon.ShowDialog("Couldn't start purchase flow.", "Error", ctx);
            }
        }
    }

    public void BuyNOADS() {StartPurchaseFlow(SKU_NOADS);}
    public void BuyVRS() {StartPurchaseFlow(SKU_VRS);}
    public void BuyOFFLINE() {StartPurchaseFlow(SKU_OFFLINE);}

    public void BuyEDITOR_UNLIMITED(){ StartPurchaseFlow(SKU_EDITORUNLIMITED); }
    /**
     * Builds the id from the number: n = 50 gives "mfportable_editor50". Only 25, 50, 75 and 100
     * match catalogue entries; any other n finds no entry, so nothing happens.
     */
    public void BuyEDITOR_N(int n){
        String sUpdMapTx = "mfportable_editor"+n;
        StartPurchaseFlow(sUpdMapTx);
    }

    public void BuyVEDITOR_UNLIMITED(){ StartPurchaseFlow(SKU_VEDITORUNLIMITED); }
    /**
     * Same id scheme under the veditor prefix; for example, n = 100 gives "mfportable_veditor100".
     */
    public void BuyVEDITOR_N(int n){
        String sUpdMapTx = "mfportable_veditor"+n;
        StartPurchaseFlow(sUpdMapTx);
    }

    public void BuyBEDITOR_UNLIMITED(){ StartPurchaseFlow(SKU_BEDITORUNLIMITED); }
    /**
     * Same id scheme under the beditor prefix; numbers other than 25, 50, 75 and 100 are ignored.
     */
    public void BuyBEDITOR_N(int n){
        String sUpdMapTx = "mfportable_beditor"+n;
        StartPurchaseFlow(sUpdMapTx);
    }

    public void BuyPEDITOR_UNLIMITED(){ StartPurchaseFlow(SKU_PEDITORUNLIMITED); }
    /**
     * Same id scheme under the peditor prefix.
     */
    public void BuyPEDITOR_N(int n){
        String sUpdMapTx = "mfportable_peditor"+n;
        StartPurchaseFlow(sUpdMapTx);
    }

    public void BuySEDITOR_UNLIMITED(){ StartPurchaseFlow(SKU_SEDITORUNLIMITED); }
    /**
     * Same id scheme under the seditor prefix.
     */
    public void BuySEDITOR_N(int n){
        String sUpdMapTx = "mfportable_seditor"+n;
        StartPurchaseFlow(sUpdMapTx);
    }

    public void BuyAEDITOR_UNLIMITED(){ StartPurchaseFlow(SKU_AEDITORUNLIMITED); }
    /**
     * Same id scheme under the aeditor prefix.
     */
    public void BuyAEDITOR_N(int n){
        String sUpdMapTx = "mfportable_aeditor"+n;
        StartPurchaseFlow(sUpdMapTx);
    }

    public void BuyIEDITOR_UNLIMITED(){ StartPurchaseFlow(SKU_IEDITORUNLIMITED); }
    /**
     * Same id scheme under the ieditor prefix.
     */
    public void BuyIEDITOR_N(int n){
        String sUpdMapTx = "mfportable_ieditor"+n;
        StartPurchaseFlow(sUpdMapTx);
    }

    public void BuyWEDITOR_UNLIMITED(){ StartPurchaseFlow(SKU_WEDITORUNLIMITED); }
    /**
     * Same id scheme under the weditor prefix; as in every group, the unlimited product is bought
     * through its own method above.
     */
    public void BuyWEDITOR_N(int n){
        String sUpdMapTx = "mfportable_weditor"+n;
        StartPurchaseFlow(sUpdMapTx);
    }

    String payload = "mfportablenoads";
    static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0noO2iRIttpdHcuanHTtmlASV34VXwmKQ1j3DPiuS7pD5GUimIGt9ykUpbqrB5TrSzeO0Rhd+IIIA9C+iAya4rcTiil4hKoBgnsvjwpGXokEsyy9OFRY6U8KOL6XKxxV4Q0f9BI7S2iroWTYNVF1u8YLqHeq7U4s0uOU0VMWlswPtrEZpqfUhyHcGPTMhhKpRqxHprD6X5Ts3ws7XpQS1Adi2uHLSB4st7TiAOQ78aEp5irOaDXSd4OL21/S/r88BeSoYAMeizD/+SajXSPTDzpzOH1yhqTDCmX9Nk42ND8Ok/es13Onh8UZUbdptXIhQPzYFMEpd0KSwXCaQ3dX3QIDAQAB";


}
