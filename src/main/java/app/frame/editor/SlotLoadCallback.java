/*
 * Completion callback for a slot load started by SlotSizeListener; it posts a SlotLoadRunnable to
 * the fragment's activity so the follow-up runs on the UI thread.
 */
package app.frame.editor;

import app.listener.OnCompleteListener;

public class SlotLoadCallback implements OnCompleteListener {
    public final SlotSizeListener listener;

    public SlotLoadCallback(SlotSizeListener listener){

        this.listener = listener;
    }

    @Override
    public void onCompleted() {
        listener.fragment.getActivity().runOnUiThread(new SlotLoadRunnable(this));
    }
}
