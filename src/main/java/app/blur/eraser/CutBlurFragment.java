/*
 * Shows a single blur-strength slider with a numeric label and reports every value change to a
 * BlurListener that the host supplies. The host must set the listener before the view is created,
 * because the initial value is pushed through it during onCreateView.
 */
package app.blur.eraser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import light.crown.face.camera.R;

public class CutBlurFragment extends Fragment {
    public SeekBar seekBar;
    public TextView countView;
    public BlurListener blurListener;
    public View rootView;
    /**
     * Must be called before onCreateView. onProgressChanged calls blurListener without a null
     * check, including for the initial setProgress(10).
     */
    public void setBlurListener(BlurListener blurListener) {
        this.blurListener = blurListener;
    }

    public void onBlurChanged(int progress) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cut_blur_fragment, container, false);
        seekBar = rootView.findViewById(R.id.seekbar_blur_cut);
        countView = rootView.findViewById(R.id.tvBlurCount);
        // The label and the bar both start at 10. The bar is set after the change listener below is
        // attached, so the initial value also reaches blurListener.
        countView.setText(String.valueOf(10));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for both user drags and programmatic setProgress calls, because fromUser
                // is not checked. The label and the listener therefore always show the same value.
                countView.setText(String.valueOf(progress));
                blurListener.onBlur(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar.setProgress(10);
        return rootView;
    }


    /**
     * Receives the bar's current progress, from 0 up to the SeekBar's max.
     */
    public interface BlurListener {
        void onBlur(int progress);
    }
}
