/*
 * Splits fragment setup into hooks called in lifecycle order. initArguments runs in onCreate,
 * after context is taken from the host activity. The getLayoutRes layout is inflated in
 * onCreateView. initFragmentViews and then bindListeners run once the view exists.
 */
package app.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public abstract int getLayoutRes();
    public abstract void initArguments();
    public abstract void initFragmentViews(View view);
    public abstract void bindListeners();

    public Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        initArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initFragmentViews(view);
        bindListeners();
    }
}
