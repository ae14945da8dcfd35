package app.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrabex.photo.AppController;

public class NetworkUtils {

    /**
     * Uses the application context, so it works before any activity exists.
     */
    public static boolean isNetworkConnected() {
        // AppController.getInstance() must already exist; a null service and no active network
        // both count as offline.
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
