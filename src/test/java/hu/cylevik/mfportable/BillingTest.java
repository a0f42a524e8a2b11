package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /* MFStart starts billing this way; no store answers here, so nothing is bought. */
    @Test
    public void billingStartsAndSeesNoPurchase() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MFBilling billing = new MFBilling(activity, 0);
        shadowOf(Looper.getMainLooper()).idle();

        for (MFBilling.MFSKU sku : billing.getMfsku()) {
            assertFalse(sku.SKU, sku.purchased);
        }
        assertNull(billing.active_subscription);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(prefs.getBoolean(MFBilling.SKU_NOADS, false));
        assertFalse(prefs.getBoolean(MFBilling.SKU_ELITE, false));
        billing.DisposeClient();
    }

    /* The editor slot limit takes the largest of rank, subscription and purchase. */
    @Test
    public void unitLimitComesFromTheLargestSource() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("PURCHASE", MFBilling.getUnitLimits(activity, "M").largest);
        assertEquals(5, MFBilling.getUnitLimits(activity, "M").max);

        // paid only by the test: an Ace subscription gives the mech editor 50 slots, the equipment editor none
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(MFBilling.SKU_ACE, true).commit();
        MFBilling.CountResult cr = MFBilling.getUnitLimits(activity, "M");
        assertEquals("SUBS", cr.largest);
        assertEquals(50, cr.max);
        assertEquals(5, MFBilling.getUnitLimits(activity, "W").max);
    }
}
