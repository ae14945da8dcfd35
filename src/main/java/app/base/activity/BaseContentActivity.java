/*
 * Extends the base screen flow. Once the base onCreate has set the layout and found contentFrame,
 * it runs onBeforeContent, inflates the subclass layout into contentFrame, then calls initViews
 * and initData, in that order.
 */
package app.base.activity;

import android.os.Bundle;

public abstract class BaseContentActivity extends BaseActivity {
    public abstract int getContentLayoutRes();
    public abstract void initViews();
    public abstract void initData();

    public void onBeforeContent() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBeforeContent();
        inflateContent();
        initViews();
        initData();
    }

    public final void inflateContent() {
        getLayoutInflater().inflate(getContentLayoutRes(), contentFrame);
    }
}
