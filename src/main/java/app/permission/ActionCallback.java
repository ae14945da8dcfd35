package app.permission;

/**
 * The action to run once an ad gate lets the user through.
 */
public interface ActionCallback {
    /**
     * May run at once on the caller's thread, as runAfterAd does.
     */
    void onAction();
}
