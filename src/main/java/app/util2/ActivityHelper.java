/*
 * Provides a static progress hook that takes an activity and a message but has an empty body, so
 * calls have no visible effect.
 */
package app.util2;

import android.app.Activity;

public class ActivityHelper {

    // Intentionally does nothing
    public static void showProgress(Activity activity, String message) {
    }

}
