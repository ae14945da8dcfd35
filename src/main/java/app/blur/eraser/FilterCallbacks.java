package app.blur.eraser;

/**
 * Listeners of the effects panel (FilterFragment).
 */
public class FilterCallbacks {

    public interface StateListener {
        /**
         * Reports the control panel just opened.
         */
        void onStateChanged(int tabId);
    }

    /**
     * Declares no methods, so any object can implement it.
     */
    public interface EventListener {
    }
}
