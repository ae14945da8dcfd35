package app.common.core.home.editor.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.customphoto.ListPhotoActivity;

import java.util.ArrayList;

import app.listener.OnValueChangedListener;
import light.crown.face.camera.R;

/**
 * In-activity gallery picker panel of the collage: it lists the device's photos, and Done
 * opens the collage editor with the picked ones (up to four, one per frame slot) and closes the
 * panel. showHeader shows the title bar with its close button, showFooter the picked count, and
 * animated slides the panel in.
 */
public class DialogPanel extends Fragment {
    public static final int MODE_DEFAULT = 0;
    public static final int MAX_COUNT = 4;

    public boolean showHeader;
    public boolean showFooter;
    public boolean animated;
    /**
     * Only stored here.
     */
    public int mode = MODE_DEFAULT;

    public ArrayList<String> picked = new ArrayList<>();
    public TextView countView;
    public View doneButton;

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_gallery, container, false);
    }

    /**
     * The settings are given after the panel was attached, so they are applied here, once the view
     * exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.lo_panel_header).setVisibility(showHeader ? View.VISIBLE : View.GONE);
        countView = view.findViewById(R.id.tv_count);
        countView.setVisibility(showFooter ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_panel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPanel();
            }
        });
        doneButton = view.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor gets the picked paths in the order picked. Done is only enabled once
                // at least one is picked.
                ListPhotoActivity.openEditor(getActivity(), picked);
                dismissPanel();
            }
        });
        RecyclerView grid = view.findViewById(R.id.rcv_photos);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The adapter fills the shared picked list itself and stops at MAX_COUNT. The listener
        // keeps the footer and Done in step.
        grid.setAdapter(new ListPhotoActivity.PhotoAdapter(ListPhotoActivity.queryPhotos(getContext()), picked, MAX_COUNT,
                new OnValueChangedListener() {
                    @Override
                    public void onValueChanged(int count) {
                        showCount();
                    }
                }));
        showCount();
        if (animated) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_to_left_for_start));
        }
    }

    /**
     * Needs the views from onViewCreated.
     */
    public final void showCount() {
        countView.setText(getString(R.string.list_photo_count, picked.size(), MAX_COUNT));
        doneButton.setEnabled(!picked.isEmpty());
    }

    public void dismissPanel() {
        // The check stops a second close from committing a removal twice. commitAllowingStateLoss
        // lets it close after the state was saved.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
