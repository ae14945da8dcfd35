/*
 * Shows a full-size bitmap through an EffectView and lets the user pick an effect from a
 * horizontal list, adjust its strength with a seek bar, clear it, or hand the rendered result to a
 * MotionFragment.ActionListener. setBitmap must run before the view is created, because both the
 * large view and the list previews read the bitmaps it stores. onCreateView builds the adapter
 * callbacks first, then binds views and creates the EffectView, then wires the buttons. The list
 * shows listedEffectNames, and each entry is matched by name against effectNames to choose an
 * EffectView mode.
 */
package app.blur.eraser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.blur.eraser.util.MatrixUtils;
import app.blur.eraser.view.EffectView;
import app.blur.eraser.ui.adapter.EffectAdapter;

import light.crown.face.camera.R;

public class GlitchFragment extends Fragment {
    public EffectView effectView;
    public LinearLayout contentLayout;
    public ImageView backButton, saveButton, noneButton;
    /**
     * Default strength applied when the view is created and again on every list selection; seek
     * bar moves never write back to this field, so each new selection restarts at 25.
     */
    public int intensity = 25;
    public RecyclerView effectList;
    public SeekBar intensitySeekBar;
    public int screenWidth, previewHeight;
    public MotionFragment.ActionListener listener;
    public Bitmap sourceBitmap, scaledBitmap;
    public EffectAdapter adapter;
    public static final String[] effectNames = new String[]{
            "RGB",
            "RB",
            "GB",
            "RG",
            "Negative",
            "Swirl",
            "Pixel",
            "Emboss",
            "Sepia",
            "Bulge",
            "Cross",
            "Glitch",
            "Neon",
            "Droste",
            "Scanline",
            "RedPaper",
            "Colortint",
            "TV VHS"
    };
    /**
     * Subset of effectNames shown in the list, without "Cross" and "Droste", so list positions
     * differ from effectNames indexes after "Bulge".
     */
    public static final String[] listedEffectNames = new String[]{
            "RGB",
            "RB",
            "GB",
            "RG",
            "Negative",
            "Swirl",
            "Pixel",
            "Emboss",
            "Sepia",
            "Bulge",
            "Glitch",
            "Neon",
            "Scanline",
            "RedPaper",
            "Colortint",
            "TV VHS"
    };

    public EffectAdapter.AdapterListener adapterListener;

    /**
     * Needs sourceBitmap, previewHeight and screenWidth already set, so it runs at the end of
     * bindViews after the screen sizes are computed.
     */
    public final void createEffectView() {
        effectView = new EffectView(getContext(), sourceBitmap);
        effectView.setSetUpMatrix(MatrixUtils.computeMatrix(sourceBitmap, previewHeight, screenWidth));
        effectView.setTranslateValues(intensity);

        contentLayout.addView(effectView);
    }

    public final void setupRecycler(RecyclerView recyclerView, EffectAdapter adapter) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Highlights the first entry, "RGB", when the list first appears.
        adapter.setSelectedPosition(0);
    }

    /**
     * Converts using the current display density, for example 180 dp at density 2.0 gives 360 px.
     */
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Must run before bindViews, which passes adapterListener into the EffectAdapter constructor;
     * in the other order the adapter would receive null.
     */
    public final void createAdapter() {
        adapterListener = new EffectAdapter.AdapterListener() {
            @Override
            public void onItemSelected(int position) {
                adapter.setSelectedPosition(position);
                // Setting the progress also fires the seek bar listener, which applies the value
                // to effectView whenever it differs from the current progress.
                intensitySeekBar.setProgress(intensity);
                effectView.setTranslateValues(intensity);
                // The position indexes the shown list, and the name picks the mode; for example
                // position 10 is "Glitch", which equals effectNames[11] and gives mode 13.
                String effectName = listedEffectNames[position];
                if (effectName.equals(effectNames[0])) {
                    effectView.setMode(0);
                } else if (effectName.equals(effectNames[1])) {
                    effectView.setMode(1);
                } else if (effectName.equals(effectNames[2])) {
                    effectView.setMode(2);
                } else if (effectName.equals(effectNames[3])) {
                    effectView.setMode(3);
                } else if (effectName.equals(effectNames[4])) {
                    effectView.setMode(4);
                } else if (effectName.equals(effectNames[5])) {
                    // Swirl overrides the default strength with 52 on both the seek bar and the
                    // view, replacing the value of 25 set just above.
                    intensitySeekBar.setProgress(52);
                    effectView.setTranslateValues(52);
                    effectView.setMode(5);
                } else if (effectName.equals(effectNames[6])) {
                    effectView.setMode(6);
                } else if (effectName.equals(effectNames[7])) {
                    effectView.setMode(9);
                } else if (effectName.equals(effectNames[8])) {
                    effectView.setMode(10);
                } else if (effectName.equals(effectNames[9])) {
                    effectView.setMode(11);
                } else if (effectName.equals(effectNames[10])) {
                    effectView.setMode(12);
                } else if (effectName.equals(effectNames[11])) {
                    effectView.setMode(13);
                } else if (effectName.equals(effectNames[12])) {
                    effectView.setMode(14);
                } else if (effectName.equals(effectNames[13])) {
                    effectView.setMode(15);
                } else if (effectName.equals(effectNames[14])) {
                    effectView.setMode(16);
                } else if (effectName.equals(effectNames[15])) {
                    effectView.setMode(17);
                } else if (effectName.equals(effectNames[16])) {
                    effectView.setMode(18);
                } else if (effectName.equals(effectNames[17])) {
                    effectView.setMode(19);
                }
                // Negative is the only effect that hides the strength control; every other
                // selection makes it visible again.
                if (effectName.equals(effectNames[4])) {
                    intensitySeekBar.setVisibility(View.GONE);
                } else {
                    intensitySeekBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public Bitmap createPreview(String effectName) {
                EffectView effectView = new EffectView(getContext(), scaledBitmap);
                effectView.setTranslateValues(10);
                if (effectName.equals(effectNames[0])) {
                    effectView.setMode(0);
                } else if (effectName.equals(effectNames[1])) {
                    effectView.setMode(1);
                } else if (effectName.equals(effectNames[2])) {
                    effectView.setMode(2);
                } else if (effectName.equals(effectNames[3])) {
                    effectView.setMode(3);
                } else if (effectName.equals(effectNames[4])) {
                    effectView.setMode(4);
                } else if (effectName.equals(effectNames[5])) {
                    effectView.setMode(5);
                } else if (effectName.equals(effectNames[6])) {
                    effectView.setMode(6);
                } else if (effectName.equals(effectNames[7])) {
                    // Modes 7 and 8 are never used; names from "Emboss" onward map to modes 9
                    // through 19.
                    effectView.setMode(9);
                } else if (effectName.equals(effectNames[8])) {
                    effectView.setMode(10);
                } else if (effectName.equals(effectNames[9])) {
                    effectView.setMode(11);
                } else if (effectName.equals(effectNames[10])) {
                    effectView.setMode(12);
                } else if (effectName.equals(effectNames[11])) {
                    effectView.setMode(13);
                } else if (effectName.equals(effectNames[12])) {
                    effectView.setMode(14);
                } else if (effectName.equals(effectNames[13])) {
                    effectView.setMode(15);
                } else if (effectName.equals(effectNames[14])) {
                    effectView.setMode(16);
                } else if (effectName.equals(effectNames[15])) {
                    effectView.setMode(17);
                } else if (effectName.equals(effectNames[16])) {
                    effectView.setMode(18);
                } else if (effectName.equals(effectNames[17])) {
                    effectView.setMode(19);
                } else {
                    return null;
                }

                return effectView.getPreview();
            }

            @Override
            public String getName(int position) {
                return listedEffectNames[position];
            }

            @Override
            public int getCount() {
                return listedEffectNames.length;
            }
        };
    }

    /**
     * Needs the buttons, seek bar, adapter and effectView bound first, so onCreateView calls it
     * after bindViews.
     */
    public final void setupListeners() {
        noneButton.setOnClickListener(view -> {
            // Mode -1 and selected position -1 clear both the effect and the list highlight; the
            // seek bar keeps its value.
            effectView.setMode(-1);
            adapter.setSelectedPosition(-1);
        });
        backButton.setOnClickListener(view -> onBackClicked());
        saveButton.setOnClickListener(view -> {
            MotionFragment.ActionListener listener = this.listener;
            // The listener is copied to a local before the null check; with no listener set,
            // pressing save does nothing.
            if (listener != null) {
                listener.onApply(effectView.getResultBitmap());
            }
        });

        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is applied at once, whether it comes from a drag or from
                // setProgress in the selection handler.
                effectView.setTranslateValues(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_glitch, container, false);
        createAdapter();
        bindViews(rootView);
        setupListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // effectView is released when the fragment is destroyed, not when its view is destroyed.
        effectView.release();
    }

    public final void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.btnBack_glitch);
        saveButton = rootView.findViewById(R.id.btnSave_glitch);
        noneButton = rootView.findViewById(R.id.imvNone);
        effectList = rootView.findViewById(R.id.rcyGlitch);
        intensitySeekBar = rootView.findViewById(R.id.seekbarGlitch);
        contentLayout = rootView.findViewById(R.id.contentGlitch);
        // Uses adapterListener, which createAdapter has already assigned.
        adapter = new EffectAdapter(adapterListener);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Leaves 180 dp of the screen height for the controls, for example 1920 px at density 3.0
        // gives 1920 - 540 = 1380 px for the preview.
        previewHeight = (int) (screenHeight - dpToPx(180));
        intensitySeekBar.setProgress(intensity);
        setupRecycler(effectList, adapter);
        createEffectView();

    }

    public void onBackClicked() {
        listener.onCancel();
    }

    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // Scales to exactly 400x400 without filtering, ignoring aspect ratio; only the list
        // previews use this copy.
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, false);
    }

    public void setListener(MotionFragment.ActionListener listener) {
        this.listener = listener;
    }
}
