package app.blur.eraser;

import android.graphics.Bitmap;

/**
 * Holds the result callback of the full-screen editor tools (PipFragment).
 */
public class EditorFragment {

    public interface EditorCallback {
        /**
         * Receives the edited picture; onCancel means no result.
         */
        void onSave(Bitmap bitmap);

        void onCancel();
    }
}
