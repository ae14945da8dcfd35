/*
 * Shows the image-editing toolbar and turns each button press into an app-wide broadcast whose
 * action names the image operation, so the edit itself happens wherever that broadcast is
 * received. initFragmentViews looks up the views, fills controlButtons in a fixed index order,
 * sends every click to onClick and registers HideSwapReceiver. onClick broadcasts for the pressed
 * control and, for the ten toolbar buttons, passes that button's index to updateSelection, which
 * refreshes the highlight, the move pad and the swap hint. showMenu leaves swap mode and shares
 * StyleSettings.shadowEnabled with the rest of the app.
 */
package app.ui.editor.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.base.activity.BaseFragment;
import app.config.StyleSettings;

import java.util.ArrayList;

import light.crown.face.camera.R;

public class ImageControlFragment extends BaseFragment implements View.OnClickListener {

    public static ImageControlFragment newInstance() {
        ImageControlFragment fragment = new ImageControlFragment();
        return fragment;
    }

    /**
     * Holds the ten toolbar buttons by position: index 1 is swap and 9 is move, and these
     * positions are the ids that onClick passes to updateSelection.
     */
    public ArrayList<View> controlButtons = new ArrayList<>();

    public View menuLayout;
    public View moveLayout;
    public View selectSwapView;
    public View hideSelectWarningView;

    public Button deleteButton;
    public Button swapButton;
    public Button rotateButton;
    public Button centerButton;
    public Button fitButton;
    public Button flipHorizontalButton;
    public Button flipVerticalButton;
    public Button zoomInButton;
    public Button zoomOutButton;
    public Button moveButton;

    public ImageView moveLeftButton;
    public ImageView moveRightButton;
    public ImageView moveUpButton;
    public ImageView moveDownButton;

    /**
     * Made anew on each initFragmentViews call and kept here so onDestroyView unregisters that
     * same instance.
     */
    public HideSwapReceiver hideSwapReceiver;

    @Override
    public int getLayoutRes() {
        return R.layout.layout_control_image;
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void initArguments() {

    }

    @Override
    public void initFragmentViews(View root) {
        deleteButton = root.findViewById(R.id.button_collage_context_delete);
        swapButton = root.findViewById(R.id.button_collage_context_swap);
        rotateButton = root.findViewById(R.id.btn_rotate);
        centerButton = root.findViewById(R.id.button_collage_context_center);
        fitButton = root.findViewById(R.id.button_collage_context_fit);
        flipHorizontalButton = root.findViewById(R.id.button_collage_context_flip_horizontal);
        flipVerticalButton = root.findViewById(R.id.button_collage_context_flip_vertical);
        zoomInButton = root.findViewById(R.id.button_collage_context_zoom_in);
        zoomOutButton = root.findViewById(R.id.button_collage_context_zoom_out);
        moveButton = root.findViewById(R.id.button_collage_move);

        menuLayout = root.findViewById(R.id.lo_menu);
        moveLayout = root.findViewById(R.id.lo_move);
        moveLeftButton = root.findViewById(R.id.btn_move_left);
        moveRightButton = root.findViewById(R.id.btn_move_right);
        moveUpButton = root.findViewById(R.id.btn_move_up);
        moveDownButton = root.findViewById(R.id.btn_move_down);
        selectSwapView = root.findViewById(R.id.select_image_swap);
        hideSelectWarningView = root.findViewById(R.id.hide_select_image_warning);

        // The explicit indices tie each button to the number onClick uses for it, so reordering
        // these adds without changing those numbers would highlight the wrong control.
        controlButtons.add(0, deleteButton);
        controlButtons.add(1, swapButton);
        controlButtons.add(2, rotateButton);
        controlButtons.add(3, centerButton);
        controlButtons.add(4, fitButton);
        controlButtons.add(5, flipHorizontalButton);
        controlButtons.add(6, flipVerticalButton);
        controlButtons.add(7, zoomInButton);
        controlButtons.add(8, zoomOutButton);
        controlButtons.add(9, moveButton);

        deleteButton.setOnClickListener(this);
        swapButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);
        fitButton.setOnClickListener(this);
        flipHorizontalButton.setOnClickListener(this);
        flipVerticalButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);

        moveRightButton.setOnClickListener(this);
        moveLeftButton.setOnClickListener(this);
        moveUpButton.setOnClickListener(this);
        moveDownButton.setOnClickListener(this);

        // The warning view is not in controlButtons; a click on it goes straight to showMenu to
        // leave swap mode.
        hideSelectWarningView.setOnClickListener(this);

        hideSwapReceiver = new HideSwapReceiver();
        IntentFilter filter = new IntentFilter("ACTION_HIDE_SWAP");
        // Registered against the host context each time the view is created, and unregistered
        // from that same context in onDestroyView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(hideSwapReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(hideSwapReceiver, filter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initFragmentViews; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls have to stay one-to-one.
        context.unregisterReceiver(hideSwapReceiver);
    }

    /**
     * Undoes swap mode: it clears the shadow flag set by the swap button, shows the toolbar again,
     * hides the swap hint and drops the selected state of the swap button at index 1. It runs both
     * from a click on the hint's close view and from HideSwapReceiver.
     */
    public final void showMenu() {
        StyleSettings.shadowEnabled = false;
        menuLayout.setVisibility(View.VISIBLE);
        selectSwapView.setVisibility(View.GONE);
        controlButtons.get(1).setSelected(false);
    }

    @Override
    public void onClick(View view) {
        int id;

        if (view == deleteButton) {
            context.sendBroadcast(new Intent("ACTION_IMAGE_DELETE"));
            id = 0;
        } else if (view == swapButton) {
            // Swap sends no broadcast; it only sets the shared shadow flag, which showMenu clears
            // again, and updateSelection(1) replaces the toolbar with the hint.
            StyleSettings.shadowEnabled = true;
            id = 1;
        } else if (view == rotateButton) {
            context.sendBroadcast(new Intent("ACTION_IMAGE_ROTATE"));
            id = 2;
        } else if (view == centerButton) {
            context.sendBroadcast(new Intent("ACTION_IMAGE_FILL"));
            id = 3;
        } else if (view == fitButton) {
            context.sendBroadcast(new Intent("ACTION_IMAGE_INSIDE"));
            id = 4;
        } else if (view == flipHorizontalButton) {
            context.sendBroadcast(new Intent("ACTION_IMAGE_FLIP_HOR"));
            id = 5;
        } else if (view == flipVerticalButton) {
            context.sendBroadcast(new Intent("ACTION_IMAGE_FLIP_VER"));
            id = 6;
        } else if (view == zoomInButton) {
            context.sendBroadcast(new Intent("ACTION_IMAGE_ZOOM_IN"));
            id = 7;
        } else if (view == zoomOutButton) {
            context.sendBroadcast(new Intent("ACTION_IMAGE_ZOOM_OUT"));
            id = 8;
        } else if (view == moveButton) {
            // Move sends nothing; updateSelection(9) only toggles the arrow pad.
            id = 9;
        } else if (view == hideSelectWarningView) {
            showMenu();
            return;
        } else if (view == moveRightButton) {
            context.sendBroadcast(new Intent("ACTION_IMAGE_MOVE_RIGHT"));
            return;
        } else if (view == moveLeftButton) {
            context.sendBroadcast(new Intent("ACTION_IMAGE_MOVE_LEFT"));
            return;
        } else if (view == moveUpButton) {
            context.sendBroadcast(new Intent("ACTION_IMAGE_MOVE_UP"));
            return;
        } else if (view == moveDownButton) {
            context.sendBroadcast(new Intent("ACTION_IMAGE_MOVE_DOWN"));
            return;
        } else {
            return;
        }
        updateSelection(id);
    }

    /**
     * Walks every control button once and deselects all but selectedItem. For the chosen one,
     * index 9 flips between selected with moveLayout visible and unselected with it gone, so a
     * second tap on move closes the pad. Index 1 shows the swap hint and hides the whole menu
     * while leaving the swap button unselected. Any other index is marked selected and closes the
     * move pad. Example: with the pad open, pressing rotate gives updateSelection(2), which hides
     * moveLayout, selects rotate and deselects move at index 9.
     */
    public final void updateSelection(int selectedItem) {
        for (int i = 0; i < controlButtons.size(); i++) {
            if (i == selectedItem) {
                // The move button toggles the move pad; the swap button shows the swap hint instead of a selection
                if (selectedItem == 9) {
                    if (!controlButtons.get(i).isSelected()) {
                        moveLayout.setVisibility(View.VISIBLE);
                        controlButtons.get(selectedItem).setSelected(true);
                    } else {
                        moveLayout.setVisibility(View.GONE);
                        controlButtons.get(selectedItem).setSelected(false);
                    }
                } else if (selectedItem == 1) {
                    selectSwapView.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.GONE);
                } else {
                    moveLayout.setVisibility(View.GONE);
                    controlButtons.get(i).setSelected(true);
                }
            } else {
                controlButtons.get(i).setSelected(false);
            }
        }
    }

    /**
     * Inner, non-static class so onReceive can reach the enclosing fragment's showMenu; it acts
     * only on ACTION_HIDE_SWAP, the action in the filter built in initFragmentViews.
     */
    public class HideSwapReceiver extends BroadcastReceiver {

        public HideSwapReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_HIDE_SWAP")) {
                ImageControlFragment.this.showMenu();
            }
        }
    }


}
