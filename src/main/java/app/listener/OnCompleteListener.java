package app.listener;

/**
 * Callback with no arguments, called to signal that some work finished.
 */
public interface OnCompleteListener {
        void onCompleted();

}
