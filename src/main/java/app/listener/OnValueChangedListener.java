/*
 * Callback that receives one new int value each time it is called.
 */
package app.listener;

public interface OnValueChangedListener {
    void onValueChanged(int newValue);
}
