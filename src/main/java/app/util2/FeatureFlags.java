/*
 * Reports a feature switch as off for every context, without reading its argument.
 */
package app.util2;

import android.content.Context;

public class FeatureFlags {
    public static boolean isFeatureEnabled(Context ctx) {
        return false;
    }
}
