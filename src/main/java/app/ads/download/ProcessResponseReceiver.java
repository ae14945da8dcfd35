package app.ads.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
        if (status == 1) {
            if (listener != null) listener.onSuccess();
        } else if (status == 2) {
            if (listener != null) listener.onFailure();
        }
    }
}
