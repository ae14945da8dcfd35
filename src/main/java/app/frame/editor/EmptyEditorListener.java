package app.frame.editor;

import app.listener.OnCompleteListener;

/**
 * Uses only the default behaviour of OnCompleteListener and adds nothing.
 */
public class EmptyEditorListener implements OnCompleteListener {
    @Override
    public void onCompleted() {
    }
}
