/*
 * Transparency panel: a 0 to 100 seek bar writes its progress into StyleSettings.strokeWidth,
 * shows it as a percentage and broadcasts ACTION_CHANGE_TRANSPARENT so receivers can read the new
 * value.
 */
package editor.transparency;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.base.activity.BaseFragment;
import app.config.ScreenDimens;
import app.config.StyleSettings;
import app.util2.FileUtils;

import light.crown.face.camera.R;

public class TransparencyFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    public SeekBar seekBar;
    public TextView percentText;

    public static TransparencyFragment newInstance() {
        return new TransparencyFragment();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_transparent;
    }

    @Override
    public void initArguments() {
    }

    @Override
    public void initFragmentViews(View view) {
        // Panel height comes from ScreenDimens.getSixthWidth.
        view.findViewById(R.id.view_transparent).getLayoutParams().height = ScreenDimens.getSixthWidth();
        seekBar = view.findViewById(R.id.seek_bar);
        percentText = view.findViewById(R.id.tv_pecent_transparent);

        FileUtils.tintSeekBar(context, seekBar);

        // The listener is attached before setProgress(100), so if that changes the progress, the
        // callback runs at startup, broadcasts and shows "100%".
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(100);
        seekBar.setProgress(100);
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs on every step, whether or not the user moved the bar; for example, progress 42
        // broadcasts and shows "42%".
        StyleSettings.strokeWidth = (progress);
        context.sendBroadcast(new Intent("ACTION_CHANGE_TRANSPARENT"));
        percentText.setText((int) StyleSettings.strokeWidth + "%");


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the final value once more when the drag ends.
        StyleSettings.strokeWidth = (seekBar.getProgress());
        percentText.setText((int) StyleSettings.strokeWidth + "%");
        context.sendBroadcast(new Intent("ACTION_CHANGE_TRANSPARENT"));
    }

}
