/*
 * Runs on the UI thread after a slot load reports completion: it shows that slot's picker again
 * and the image-load error message.
 */
package app.frame.editor;

import android.view.View;

public class SlotLoadRunnable implements Runnable {
    public final SlotLoadCallback callback;


    public SlotLoadRunnable (SlotLoadCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.listener.fragment.getChooseViewAt(callback.listener.slot).setVisibility(View.VISIBLE);
        callback.listener.fragment.showImageLoadError();
    }
}
