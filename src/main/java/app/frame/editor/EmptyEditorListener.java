package app.frame.editor;

import app.listener.OnCompleteListener;

/**
 * Does nothing when the work completes.
 */
public class EmptyEditorListener implements OnCompleteListener {
    @Override
    public void onCompleted() {
    }
}
