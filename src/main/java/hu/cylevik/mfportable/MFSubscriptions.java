/*
 * Shows the subscription tiers as tabs, each with plan tabs beneath it, and lets the user either
 * buy a plan or open the subscription management page for the active tier. onCreate builds a map
 * of three tiers keyed by product id, fills the tier and plan tabs, and wires listeners that keep
 * selectedSKU and selectedplan in step with the tabs. RefreshState is the one place that redraws.
 * It reads stored preferences to find an active tier, then shows either the active panel or the
 * purchase panel with benefits and a price taken from billing product details. Completed billing
 * queries, tab changes and onResume all lead back to RefreshState.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MFSubscriptions extends AppCompatActivity
{

    /**
     * Must be a key of subscriptions, because onCreate reads its first plan without a null check.
     * It is the order-1 tier, so it is also the first tab, which matches the plan tabs onCreate
     * fills before any tab event.
     */
    public static final String DEFAULT_SKU = "mfportable_elite";

    TabLayout tablayout;
    TabLayout plantablayout;

    MFBilling billing;
    MFCommon mfc;
    /**
     * Refers to this activity, reassigned in onResume, and used for view lookups and notices in
     * RefreshState and EditSubs.
     */
    Activity act;

    /**
     * Product id of the chosen tier and a key of subscriptions. It starts as DEFAULT_SKU and
     * changes only in the tier tab listener.
     */
    String selectedSKU;
    /**
     * Id of the chosen plan within that tier, compared with Subscription_Plan.SKU and with offer
     * base plan ids. It is reset to the tier's first plan whenever the tier changes.
     */
    String selectedplan;

    /**
     * Key of the tier whose stored preference is true, or null. RefreshState sets it and EditSubs
     * reads it.
     */
    public String active_subscription = null;

    /**
     * One billing period of a tier. SKU holds the base plan id, and period is the lowercase text
     * that appears uppercased after the price.
     */
    public class Subscription_Plan{
        public Subscription_Plan(String SKU, String name, String benefits, String period) {
            this.SKU = SKU;
            this.name = name;
            this.benefits = benefits;
            this.period = period;
        }

        String SKU;
        String name;
        String benefits;
        String period;
    }

    /**
     * A tier with its product id, display name, benefit bullets and plans. order sets the tab
     * position and must be a single digit, because onCreate sorts keys prefixed with it and then
     * strips exactly one character.
     */
    public class Subscription
    {
        public Subscription(String SKU, String name, List<String> benefits, List<Subscription_Plan> plans, int order) {
            this.SKU = SKU;
            this.name = name;
            this.benefits = benefits;
            this.plans = plans;
            this.order = order;
        }

        String SKU;
        String name;
        List<String> benefits;
        int order;
        List<Subscription_Plan> plans;
    }


    /**
     * Each entry becomes one bullet line in RefreshState, in this order.
     */
    public static final String[] MW_BENEFITS = new String[]
            {
              "No ads",
              "25 slots in Mech Editor",
              "25 slots in Combat Vehicle Editor",
              "25 slots in Battle Armor Editor",
              "25 slots in ProtoMech Editor",
               ""
            };

    public static String[] MW_PRODUCTS = new String[]
                {
                        "mfportable_noads",
                        "mfportable_editor25",
                        "mfportable_veditor25",
                        "mfportable_peditor25",
                        "mfportable_beditor25",
                        "mfportable_reditor25"
                };
    public static String[] MW_EDITORS = new String[]
                {
                        "M", "B", "P", "V"
                };

    public static final String[] ACE_BENEFITS = new String[]
            {
                    "No ads",
                    "Access to beta level features",
                    "50 slots in Mech Editor",
                    "50 slots in Combat Vehicle Editor",
                    "50 slots in Support Vehicle Editor",
                    "50 slots in Battle Armor Editor",
                    "50 slots in ProtoMech Editor",
                    "50 slots in AeroSpace Editor",
                    "50 slots in Infantry Editor",
                    "50 slots in Equipment Editor",
                    ""
            };

    public static String[] ACE_PRODUCTS = new String[]
            {
                    "mfportable_noads",
                    "mfportable_aeditor50",
                    "mfportable_editor50",
                    "mfportable_veditor50",
                    "mfportable_seditor50",
                    "mfportable_peditor50",
                    "mfportable_beditor50",
                    "mfportable_ieditor50",
                    "mfportable_weditor50",
                    "mfportable_reditor50"
            };

        public static String[] ACE_EDITORS = new String[]
                {
                        "M", "B", "P", "V", "S", "A", "I"
                };

    public static final String[] ELITE_BENEFITS = new String[]
            {
                    "No ads",
                    "Access to beta level features",
                    "Unlimited slots in Mech Editor",
                    "Unlimited slots in Combat Vehicle Editor",
                    "Unlimited slots in Support Vehicle Editor",
                    "Unlimited slots in Battle Armor Editor",
                    "Unlimited slots in ProtoMech Editor",
                    "Unlimited slots in AeroSpace Editor",
                    "Unlimited slots in Infantry Editor",
                    "Unlimited slots in Equipment Editor",
                    "Unrestricted access to Unit Manager",
                    "Ad-hoc record sheet generation in Editors",
                    "Offline option",
                    "Unlimited simulator runs",
                    "Superheavy option",
            };

            public static String[] ELITE_EDITORS = new String[]
            {
                    "M", "B", "P", "V", "S", "A", "I", "R"
            };

            public static String[] ELITE_PRODUCTS = new String[]
            {
                    "mfportable_noads",
                    "mfportable_offline",
                    "mfportable_editorunlimited",
                    "mfportable_veditorunlimited",
                    "mfportable_seditorunlimited",
                    "mfportable_beditorunlimited",
                    "mfportable_peditorunlimited",
                    "mfportable_ieditorunlimited",
                    "mfportable_aeditorunlimited",
                    "mfportable_weditorunlimited",
                    "mfportable_reditorunlimited",
                    "mfportable_shv",
            };

            /**
             * RANK_ACE_PRODUCTS repeats ACE_PRODUCTS in the same order. RANK_ELITE_PRODUCTS holds
             * the same ids as ELITE_PRODUCTS with the last two swapped. RANK_HERO_PRODUCTS and
             * RANK_TEAM_PRODUCTS are identical and add mfportable_vrs to the elite set.
             */
            public static String[] RANK_MECHWARRIOR_PRODUCTS = new String[]
                    {
                            "mfportable_noads"
                    };
            public static String[] RANK_ACE_PRODUCTS = new String[]
                    {
                            "mfportable_noads",
                            "mfportable_aeditor50",
                            "mfportable_editor50",
                            "mfportable_veditor50",
                            "mfportable_seditor50",
                            "mfportable_peditor50",
                            "mfportable_beditor50",
                            "mfportable_ieditor50",
                            "mfportable_weditor50",
                            "mfportable_reditor50"
                    };
            public static String[] RANK_ELITE_PRODUCTS = new String[]
                    {
                            "mfportable_noads",
                            "mfportable_offline",
                            "mfportable_editorunlimited",
                            "mfportable_veditorunlimited",
                            "mfportable_seditorunlimited",
                            "mfportable_beditorunlimited",
                            "mfportable_peditorunlimited",
                            "mfportable_ieditorunlimited",
                            "mfportable_aeditorunlimited",
                            "mfportable_weditorunlimited",
                            "mfportable_shv",
                            "mfportable_reditorunlimited"
                    };
            public static String[] RANK_HERO_PRODUCTS = new String[]
                    {
                            "mfportable_noads",
                            "mfportable_offline",
                            "mfportable_editorunlimited",
                            "mfportable_veditorunlimited",
                            "mfportable_seditorunlimited",
                            "mfportable_beditorunlimited",
                            "mfportable_peditorunlimited",
                            "mfportable_ieditorunlimited",
                            "mfportable_aeditorunlimited",
                            "mfportable_weditorunlimited",
                            "mfportable_vrs",
                            "mfportable_shv",
                            "mfportable_reditorunlimited"
                    };
            public static String[] RANK_TEAM_PRODUCTS = new String[]
                    {
                            "mfportable_noads",
                            "mfportable_offline",
                            "mfportable_editorunlimited",
                            "mfportable_veditorunlimited",
                            "mfportable_seditorunlimited",
                            "mfportable_beditorunlimited",
                            "mfportable_peditorunlimited",
                            "mfportable_ieditorunlimited",
                            "mfportable_aeditorunlimited",
                            "mfportable_weditorunlimited",
                            "mfportable_vrs",
                            "mfportable_shv",
                            "mfportable_reditorunlimited"
                    };

    /**
     * MYSKU is a placeholder that EditSubs replaces with the active tier key.
     */
    public static final String SUBSCRIPTIONS_PAGE_URL = "https://play.google.com/store/account/subscriptions?sku=MYSKU&package=hu.cylevik.mfportable" ;

    /**
     * Maps tier key to Subscription. It is built once in onCreate and read by the listeners and
     * RefreshState; HashMap iteration order is unspecified, so the tab order needs the explicit
     * sort below.
     */
    HashMap<String, Subscription> subscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DatabaseHandler.setDBLoc(this);
        setContentView(R.layout.activity_mfsubscriptions);

        Display display = getWindowManager().getDefaultDisplay();
        mfc = new MFCommon(this, display);

        act = this;

        // queryFinished runs when a billing query completes. runOnUiThread posts the redraw to the
        // UI thread whichever thread makes the callback, since RefreshState changes views.
        billing = new MFBilling(act, 0, new MFBilling.Billing_Response() {
            @Override
            public void queryFinished() {
                try
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RefreshState();
                        }
                    });
                }
                catch (Exception e){e.printStackTrace();}
            }
        });

        // Both help texts are HTML kept in raw resources. Linkify then turns URLs, emails and
        // phone numbers in the rendered text into tappable links.
        String text = MFCommon.readRawTextFile(R.raw.subs_description);
        TextView textview = findViewById(R.id.subs_description);
        textview.setText(MFCommon.fromHtml(text));
        Linkify.addLinks(textview, Linkify.ALL);

        text = MFCommon.readRawTextFile(R.raw.active_subs_help);
        textview = findViewById(R.id.active_subs_help);
        textview.setText(MFCommon.fromHtml(text));
        Linkify.addLinks(textview, Linkify.ALL);

        // Plan SKUs here must equal the base plan ids in the billing product details, otherwise
        // RefreshState falls back to the first offer's price.
        List<Subscription_Plan> mw_plans = new ArrayList<>();
        mw_plans.add(new Subscription_Plan( "mfportable-mw-monthly", "Monthly", "", "every months"));
        mw_plans.add(new Subscription_Plan( "mfportable-mw-quarterly", "Quarterly", "", "every 3 months"));
        mw_plans.add(new Subscription_Plan( "mfportable-mw-yearly", "Yearly", "", "every years"));

        List<Subscription_Plan> ace_plans = new ArrayList<>();
        ace_plans.add(new Subscription_Plan( "mfportable-ace-monthly", "Monthly", "", "every months"));
        ace_plans.add(new Subscription_Plan( "mfportable-ace-quarterly", "Quarterly", "", "every 3 months"));
        ace_plans.add(new Subscription_Plan( "mfportable-ace-yearly", "Yearly", "", "every years"));

        List<Subscription_Plan> elite_plans = new ArrayList<>();
        elite_plans.add(new Subscription_Plan( "mfportable-elite-monthly", "Monthly", "", "every months"));
        elite_plans.add(new Subscription_Plan( "mfportable-elite-quarterly", "Quarterly", "", "every 3 months"));
        elite_plans.add(new Subscription_Plan( "mfportable-elite-yearly", "Yearly", "", "every years"));

        subscriptions = new HashMap<>();
        // A lower order sorts first, so the tabs appear as Elite, Ace, Mechwarrior.
        subscriptions.put("mfportable_mw", new Subscription("mfportable_mw", "Mechwarrior", Arrays.asList(MW_BENEFITS), mw_plans, 3));
        subscriptions.put("mfportable_ace", new Subscription("mfportable_ace", "Ace", Arrays.asList(ACE_BENEFITS), ace_plans, 2));
        subscriptions.put("mfportable_elite", new Subscription("mfportable_elite", "Elite", Arrays.asList(ELITE_BENEFITS), elite_plans, 1));

        // Keys are prefixed with their order digit so sorting yields the tab order; the prefix is stripped below
        List<String> tmp = new ArrayList<>();
        for(String key : subscriptions.keySet())
            tmp.add( Integer.toString(subscriptions.get(key).order) + key );
        // Plain string order on 1mfportable_elite, 2mfportable_ace and 3mfportable_mw, where the
        // leading digit decides. A two-digit order would sort 10 before 2 and leave a digit on the
        // key.
        Collections.sort(tmp, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.compareTo(b);
            }
        });

        tablayout = findViewById(R.id.subs_tab);
        selectedSKU = DEFAULT_SKU;
        // This initial state matches the Elite plan tabs filled below, so RefreshState has a valid
        // tier and plan before any tab is touched.
        selectedplan = subscriptions.get(DEFAULT_SKU).plans.get(0).SKU;

        for(String key : tmp) {
            // Drops the one-character order prefix to get back the map key.
            String k = key.substring(1);
            tablayout.addTab(tablayout.newTab().setText(subscriptions.get(k).name).setTag(subscriptions.get(k).SKU));

        }

        plantablayout = findViewById(R.id.subs_plan_tab);
        plantablayout.removeAllTabs();
        // Filled directly from the Elite plans, in step with the selectedplan set above.
        for(Subscription_Plan p : elite_plans)
            plantablayout.addTab(plantablayout.newTab().setText(p.name).setTag(p.SKU));

        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag carries the tier key stored when the tab was added.
                selectedSKU = tab.getTag().toString();

                plantablayout = findViewById(R.id.subs_plan_tab);
                // Rebuilds the plan tabs for the new tier and resets selectedplan to its first
                // plan before redrawing. Without the reset, RefreshState would look for a plan id
                // from the previous tier and find no period.
                plantablayout.removeAllTabs();
                for(Subscription_Plan p : subscriptions.get(selectedSKU).plans)
                    plantablayout.addTab(plantablayout.newTab().setText(p.name).setTag(p.SKU));

                selectedplan = subscriptions.get(selectedSKU).plans.get(0).SKU;

                RefreshState();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        plantablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A plan change keeps the tier and only redraws, which updates the price and
                // period.
                selectedplan = tab.getTag().toString();
                RefreshState();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });




        findViewById(R.id.btn_subs_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditSubs();
            }
        });

        findViewById(R.id.btn_start_subs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartNewSubs(selectedSKU);
            }
        });

        // Both panels stay hidden until RefreshState picks one.
        findViewById(R.id.active_subs_panel).setVisibility(View.GONE);
        findViewById(R.id.mfsubs_subscribe_panel).setVisibility(View.GONE);

        tablayout.selectTab(tablayout.getTabAt(0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.mfsubscriptions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up navigation returns true to mark the item handled. The other cases break and fall
            // through to the superclass.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

            case R.id.action_reloaddata:

                // Reload re-queries subscription details. The results arrive through
                // queryFinished, which then redraws.
                if(billing.getBillingClient() == null)
                    MFCommon.NotifyUser("Billing client not initialized", MFSubscriptions.this);
                else
                    billing.QuerySUBDetails();

                break;

            case R.id.action_quit:

                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

@Override
    public void onResume() {
        super.onResume();
        // MFCommon.ctx is static, so each resume points it back at this activity.
        MFCommon.ctx = this;
        act = this;

    // Redrawing on every resume also covers the first display after onCreate and any preference
    // changes made while paused.
    RefreshState();
    }

    public void RefreshState()
    {
        // Any tier whose preference is true becomes active. If several are true, the last one in
        // HashMap iteration order wins, and a false preference does not clear the field.
        for(String sub : subscriptions.keySet())
            if(MFCommon.get_Preference(sub, this) == true)
                active_subscription = sub;

        if(active_subscription != null)
        {
            findViewById(R.id.mfsubs_subscribe_panel).setVisibility(View.GONE);
            findViewById(R.id.active_subs_panel).setVisibility(View.VISIBLE);

            Subscription subs = subscriptions.get(active_subscription);

            if(subs != null)
            {
                ((TextView) findViewById(R.id.active_subs_level)).setText(subs.name.toUpperCase());

                // Builds HTML bullets. For benefits No ads and Offline option, the loop yields
                // <br/>&#x2022; No ads<br/>&#x2022; Offline option.
                String desc = "";
                for(String b : subs.benefits)
                    desc += "<br/>&#x2022; " + b;

                // Drops the leading "<br/>" (5 characters) so the list does not start with a blank
                // line. For example "<br/>&#x2022; No ads" becomes "&#x2022; No ads". The benefits
                // list must not be empty or substring throws.
                desc = desc.substring(5);
                ((TextView) act.findViewById(R.id.active_subs_benefits)).setText(MFCommon.fromHtml(desc));
            }
        }
        else
        {
            findViewById(R.id.active_subs_panel).setVisibility(View.GONE);
            findViewById(R.id.mfsubs_subscribe_panel).setVisibility(View.VISIBLE);

            // Purchase view for the tier chosen in the tabs.
            Subscription subs = subscriptions.get(selectedSKU);
            if(subs != null)
            {
                String desc = "";
                for(String b : subs.benefits)
                    desc += "<br/>&#x2022; " + b;

                // Same prefix drop as in the active branch, with the same need for a non-empty
                // benefits list.
                desc = desc.substring(5);
                ((TextView) act.findViewById(R.id.subs_benefits)).setText(MFCommon.fromHtml(desc));

                String period = "";
                String costs = "";

                // Finds the period text of the selected plan. If no plan matches, period stays
                // empty and the price shows with a bare separator, for example 4.99 / with nothing
                // after it.
                for(Subscription_Plan p : subscriptions.get(selectedSKU).plans)
                    if(selectedplan.equals(p.SKU))
                    {
                        desc = p.benefits;
                        period = p.period;
                    }

                // Needs a skumap entry for the selected tier key. productDetails is null-checked,
                // and when it is null the cost text keeps what it showed before.
                ProductDetails pdts = billing.skumap.get(selectedSKU).productDetails;
                if(pdts != null)
                {
                    List<ProductDetails.SubscriptionOfferDetails> offers = pdts.getSubscriptionOfferDetails();

                    // Fall back to the first offer if none matches the selected base plan
                    ProductDetails.SubscriptionOfferDetails offer = pdts.getSubscriptionOfferDetails().get(0);
                    for(ProductDetails.SubscriptionOfferDetails o : offers)
                    {
                        if(selectedplan.equals(o.getBasePlanId()))
                        {
                            offer = o;
                            break;
                        }
                    }

                    // Only the first pricing phase of the chosen offer is used for the displayed
                    // cost.
                    List<ProductDetails.PricingPhase> pricingPhaseList = offer.getPricingPhases().getPricingPhaseList();

                    // For selectedplan mfportable-ace-quarterly, period is every 3 months, so
                    // costs reads like 4.99 / EVERY 3 MONTHS. The price part is the formatted text
                    // from billing.
                    costs = pricingPhaseList.get(0).getFormattedPrice().toString()  + " / " + period.toUpperCase() ;
                    ((TextView) act.findViewById(R.id.subs_costs)).setText(MFCommon.fromHtml(costs));
                }
            }
        }
    }

    public void EditSubs()
    {
        // Opens the page only when mfc reports a connection; otherwise the user gets a notice.
        if(mfc.isOnline())
        {
            // active_subscription must be non-null here. The edit button sits in the active panel,
            // which RefreshState shows only when that field is set.
            String editurl = SUBSCRIPTIONS_PAGE_URL.replace("MYSKU", active_subscription);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(editurl));
            startActivity(i);
        }
        else
            MFCommon.NotifyUser("No Internet Connection", act);
    }

    public void StartNewSubs(String sku)
    {
        // Uses the selectedSKU and selectedplan fields rather than sku. The only shown caller
        // passes selectedSKU, so both name the same tier, and the plan tab choice decides the
        // billing period bought.
        billing.BuySUBS(selectedSKU, selectedplan);
    }
}
