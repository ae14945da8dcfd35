package app.callback;

// Functional interface receiving a single int value
public interface IntCallback {

    /**
     * Called once with the result; the interface declares no failure path.
     */
    void onResult(int value);
}
