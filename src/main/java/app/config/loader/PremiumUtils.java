package app.config.loader;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.ad.loader.BillingStandIn;

/**
 * Premium status comes from the billing client; a user who has not paid is shown the buy
 * premium dialog over the whole screen.
 */
public class PremiumUtils {

    public static boolean isPremium(Context context) {
        return BillingStandIn.isPaid();
    }

    /**
     * Shows the buy premium dialog unless the user is premium.
     */
    public static void showPremium(FragmentActivity activity) {
        // The result is dropped; a caller that must stop non-premium users uses checkPremium.
        checkPremium(activity);
    }

    /**
     * Shows the buy premium dialog unless the user is premium, and returns whether the user is premium.
     */
    public static boolean checkPremium(FragmentActivity activity) {
        boolean premium = isPremium(activity);
        if (!premium) {
            // Shown over android.R.id.content, the activity's root content view, so it covers the
            // whole screen.
            DialogHelper.showPremiumDialog(activity, android.R.id.content, false, null);
        }
        return premium;
    }
}
