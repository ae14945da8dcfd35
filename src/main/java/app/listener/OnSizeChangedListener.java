/*
 * Callback that receives two int values, w and h, when a size changes.
 */
package app.listener;

public interface OnSizeChangedListener {
    void onSizeChanged(int w,int h);
}
