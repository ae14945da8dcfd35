/*
 * Builds the eraser tool panel: size and hardness sliders, eraser, redraw and zoom mode buttons,
 * and undo/redo buttons. It passes user actions to an EraserListener and accepts state updates
 * back through the EraserViewCallback methods. setListener hands the fragment to the listener
 * through attachView, and that call is repeated once the views exist. A local broadcast with
 * action "toggle-broadcastintent" can swap what the eraser and redraw buttons report. The receiver
 * for it is registered in onCreateView and unregistered in onDestroyView, so there is one
 * registration per view lifetime.
 */
package app.blur.eraser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.permission.tools.EraserViewCallback;
import app.permission.tools.ToggleCallback;
import app.permission.tools.UndoRedoListener;

import light.crown.face.camera.R;

/**
 * Holds its view references in fields that stay null until onCreateView. The callback methods
 * below check for null because the listener can call them as soon as setListener attaches it,
 * before any view exists.
 */
public class EraserFragment extends Fragment implements EraserViewCallback, ToggleCallback {
    public EraserListener listener;

    public SeekBar sizeBar;
    public SeekBar hardnessBar;
    public TextView hardnessCount;
    public TextView sizeCount;
    /**
     * Initial slider values, read from the arguments in onCreate and used once in onCreateView.
     * Later slider moves do not update them.
     */
    public int size;
    public int hardness;
    public LinearLayout eraserLayout;
    public LinearLayout redrawLayout;
    public LinearLayout zoomLayout;
    public ImageButton eraserButton;
    public ImageButton redrawButton;
    public ImageButton zoomButton;
    public ImageView undoButton;
    public ImageView redoButton;
    public FragmentActivity activity;
    public UndoRedoListener undoRedoListener;
    public View rootView;
    public ToggleReceiver toggleReceiver;


    /**
     * Inner, non-static class, so it can call applyToggle on its enclosing fragment.
     */
    public class ToggleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing isToggle extra reads as false, which restores the normal button mapping.
            if (intent.getAction().equals("toggle-broadcastintent")) {
                boolean isToggle = intent.getBooleanExtra("isToggle", false);
                applyToggle(isToggle);
            }
        }
    }

    /**
     * Values go through the arguments Bundle so they survive fragment recreation. onCreate copies
     * them into size and hardness.
     */
    public static EraserFragment newInstance(int size, int hardness) {
        EraserFragment eraserFragment = new EraserFragment();
        Bundle args = new Bundle();
        args.putInt("size", size);
        args.putInt("hardness", hardness);
        eraserFragment.setArguments(args);
        return eraserFragment;
    }

    /**
     * Each of these setters is a no-op before onCreateView, since the guarded view field is still
     * null.
     */
    @Override
    public void resetZoomIcon() {
        if (zoomButton != null) {
            zoomButton.setImageResource(R.drawable.ic_zoom_in);
        }
    }

    @Override
    public void setHardnessProgress(int progress) {
        if (hardnessBar != null) {
            // The bars' change listeners ignore fromUser, so a value pushed here is also reported
            // back through listener.onSizeChanged or onHardnessChanged. The commit callbacks do
            // not fire, because they run only when a touch ends.
            hardnessBar.setProgress(progress);
        }
    }

    @Override
    public void setSizeProgress(int progress) {
        if (sizeBar != null) {
            sizeBar.setProgress(progress);
        }
    }

    @Override
    public void setUndoEnabled(boolean enable) {
        if (undoButton != null) {
            undoButton.setEnabled(enable);
        }
    }

    @Override
    public void setRedoEnabled(boolean enable) {
        if (redoButton != null) {
            redoButton.setEnabled(enable);
        }
    }

    // When toggled, the eraser and redraw buttons swap their actions
    public void applyToggle(boolean isToggle) {
        // Only the two ImageButtons are rewired. eraserLayout and redrawLayout keep the normal
        // mapping set in onCreateView. When toggled, the pressed button stays highlighted while
        // the listener is told the opposite mode: tapping eraserButton reports onRedrawSelected
        // but highlights the eraser.
        if (isToggle) {
            redrawButton.setOnClickListener(view -> {
                listener.onEraserSelected();
                selectRedraw();
            });
            eraserButton.setOnClickListener(view -> {
                listener.onRedrawSelected();
                activateEraser();
            });
        } else {
            // Restores the same mapping onCreateView installs: each button reports its own mode
            // and highlights itself.
            eraserButton.setOnClickListener(view -> {
                listener.onEraserSelected();
                selectEraser();
            });
            redrawButton.setOnClickListener(view -> {
                listener.onRedrawSelected();
                activateRedraw();
            });
        }
    }

    /**
     * Like the other select and activate methods, it goes through resetSelection, so it also calls
     * listener.setDrawingEnabled(true).
     */
    public void selectEraser() {
        resetSelection();
        eraserButton.setSelected(true);
    }

    public void selectRedraw() {
        resetSelection();
        redrawButton.setSelected(true);
    }

    /**
     * Runs after the initial setProgress calls in onCreateView, so those initial values are never
     * reported to the listener. Only later changes are.
     */
    public final void bindSeekBars() {
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeCount.setText(String.valueOf(progress));
                listener.onSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Commit callbacks fire only when a user touch on the bar ends. A drag from 10 to
                // 30 gives many onSizeChanged calls but one onSizeCommitted.
                listener.onSizeCommitted();
            }
        });

        hardnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessCount.setText(String.valueOf(progress));
                listener.onHardnessChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onHardnessCommitted();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, size and hardness stay 0 and both bars start at 0.
        if (getArguments() != null) {
            this.size = getArguments().getInt("size");
            this.hardness = getArguments().getInt("hardness");
        }
        // Cached here because the receiver is registered in onCreateView and unregistered in
        // onDestroyView through this activity reference.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cut_eraser_fragment, container, false);
        getContext();
        hardnessCount = rootView.findViewById(R.id.tvHardnessCount);
        sizeCount = rootView.findViewById(R.id.tvSizeCount);
        sizeBar = rootView.findViewById(R.id.seekbar_size_cut);
        hardnessBar = rootView.findViewById(R.id.seekbar_hardness_cut);
        tintSeekBar(sizeBar);
        tintSeekBar(hardnessBar);
        sizeBar.setProgress(size);
        hardnessBar.setProgress(hardness);
        sizeCount.setText(String.valueOf(size));
        hardnessCount.setText(String.valueOf(hardness));
        undoButton = rootView.findViewById(R.id.btn_eraser_undo_cut);
        redoButton = rootView.findViewById(R.id.btn_eraser_redo_cut);
        eraserLayout = rootView.findViewById(R.id.layout_eraser);
        redrawLayout = rootView.findViewById(R.id.layout_redraw);
        zoomLayout = rootView.findViewById(R.id.layout_zoom);
        zoomButton = rootView.findViewById(R.id.btn_zoom_cut);
        eraserButton = rootView.findViewById(R.id.btn_eraser_cut);
        redrawButton = rootView.findViewById(R.id.btn_redraw_cut);
        // The panel opens in eraser mode. This calls listener.setDrawingEnabled(true), so listener
        // must already be set when the view is created.
        selectEraser();
        // Undo and redo start disabled and are turned on only through setUndoEnabled and
        // setRedoEnabled from the listener side.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (undoRedoListener != null) {
                    undoRedoListener.undo();
                }
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (undoRedoListener != null) {
                    undoRedoListener.redo();
                }
            }
        });

        // Second attachView, made now that the views exist, so updates sent through the callback
        // methods reach real widgets. The first call, from setListener, may have come before the
        // views existed.
        if (listener != null) {
            listener.attachView(this);
        }
        // The surrounding layouts and the buttons share the same actions, so a tap anywhere on a
        // tool's row selects it. applyToggle later changes only the buttons.
        eraserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEraserSelected();
                selectEraser();
            }
        });
        redrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRedrawSelected();
                activateRedraw();
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEraserSelected();
                selectEraser();
            }
        });
        redrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRedrawSelected();
                activateRedraw();
            }
        });
        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectZoom();
            }
        });
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectZoom();
            }
        });
        // Must come after the initial setProgress calls; placed earlier, those initial values
        // would reach the listener.
        bindSeekBars();
        registerToggleReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView. Each view lifetime registers a new
        // ToggleReceiver, so skipping this would leave earlier receivers still registered on the
        // activity's manager.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(toggleReceiver);
        super.onDestroyView();
    }

    public void activateRedraw() {
        resetSelection();
        redrawButton.setSelected(true);
    }

    public void activateEraser() {
        resetSelection();
        eraserButton.setSelected(true);
    }
    public final void registerToggleReceiver() {
        toggleReceiver = new ToggleReceiver();
        IntentFilter iff = new IntentFilter();
        iff.addAction("toggle-broadcastintent");
        LocalBroadcastManager.getInstance(activity).registerReceiver(toggleReceiver, iff);
    }


    /**
     * Clears all three highlights and re-enables drawing. selectZoom relies on this order and
     * turns drawing off only after calling it.
     */
    public void resetSelection() {
        redrawButton.setSelected(false);
        eraserButton.setSelected(false);
        zoomButton.setSelected(false);
        listener.setDrawingEnabled(true);
    }

    /**
     * SRC_ATOP recolors only the drawable's opaque pixels, so the track and thumb shapes and
     * transparency are kept while their color becomes button_tint.
     */
    public final void tintSeekBar(SeekBar seekBar) {
        int color = getResources().getColor(R.color.button_tint);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The guard is needed because SeekBar.getThumb is available only from API 16 (Jelly Bean).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * attachView runs right away, before onCreateView if the listener is set early. That is why
     * the callback setters check for null views.
     */
    public void setListener(EraserListener eraserListener) {
        this.listener = eraserListener;
        eraserListener.attachView(this);
    }

    public void setUndoRedoListener(UndoRedoListener l) {
        this.undoRedoListener = l;
    }

    /**
     * Zoom mode turns drawing off after resetSelection has turned it on, and disables undo and
     * redo. Selecting eraser or redraw turns drawing back on, but undo and redo stay off until the
     * listener enables them again.
     */
    public void selectZoom() {
        resetSelection();
        zoomButton.setSelected(true);
        listener.setDrawingEnabled(false);
        setRedoEnabled(false);
        setUndoEnabled(false);
    }

    public interface EraserListener {
        void onSizeChanged(int size);

        void onSizeCommitted();

        void onHardnessChanged(int hardness);

        void onHardnessCommitted();

        void onEraserSelected();

        void onRedrawSelected();

        void setDrawingEnabled(boolean enabled);

        /**
         * Receives this fragment, so the listener can push slider values, undo/redo state and the
         * zoom icon reset back into the panel.
         */
        void attachView(EraserViewCallback callback);
    }
}
