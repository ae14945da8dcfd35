// A small stand-in for the Play Billing client (com.android.billingclient 1.x), written from its callers; it always answers unpaid.
package app.ad.loader;

import android.app.Activity;

/**
 * The billing client behind AppController.analytics. No purchase flow can start, and the user is
 * never a paying user.
 */
public class BillingStandIn extends AdLoader {
    /**
     * BillingResponse.BILLING_UNAVAILABLE of the billing library.
     */
    public static final int BILLING_UNAVAILABLE = 3;

    /**
     * Launches no purchase flow.
     */
    @Override
    public int load(Activity activity, AdConfig adConfig) {
        return BILLING_UNAVAILABLE;
    }

    public static boolean isPaid() {
        return false;
    }
}
