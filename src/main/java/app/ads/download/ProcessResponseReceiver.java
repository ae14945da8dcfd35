/*
 * Turns the broadcast from AdConfigHelper.sendProcessResponse into listener calls: status 1 calls
 * onSuccess and status 2 calls onFailure. A missing status, read as -1, or any other value calls
 * nothing. The update code is stored in a shared static, default 0, before that check.
 */
package app.ads.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util2.ColorPalettes;

public class ProcessResponseReceiver extends BroadcastReceiver {

    public ResponseListener listener;
    public interface ResponseListener {
        void onSuccess();
        void onFailure();
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra("status", -1);
        // 0 no update, 1 optional, 2 forced: MainActivity.checkAppUpdate reads it.
        ColorPalettes.appUpdate = intent.getIntExtra("update_app", 0);
        if (status == 1) {
            if (listener != null) listener.onSuccess();
        } else if (status == 2) {
            if (listener != null) listener.onFailure();
        }
    }
}
