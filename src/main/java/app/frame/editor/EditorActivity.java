/*
 * Hosts the frame editor: an editing fragment on top and a ViewFlipper of tool panels (frame list,
 * text editor, stickers, transparency) below, plus a control-image panel that is shown or hidden
 * separately. initViews builds the receivers, then the flipper, buttons and editor fragment, then
 * the panel fragments, and only after that may selectTab run, since it uses all of them. The
 * toolbar buttons toggle panels through selectTab, which also picks the slide direction. Fragments
 * talk to the activity through broadcast actions, which are received only between onResume and
 * onPause, and through sizes kept in the static StyleSettings and ScreenDimens. Stickers chosen in
 * a panel reach the editor through stickerItem and an ACTION_ADD_STICKER broadcast.
 */
package app.frame.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.evrabex.photo.widgets.sticker.StickerTextView;
import com.evrabex.photo.widgets.view.LinearLayoutListenerOnmesure;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import app.base.activity.BaseActivity;
import app.base.activity.BaseContentActivity;
import app.config.ScreenDimens;
import app.config.StyleSettings;
import app.listener.OnPositionChangedListener;
import app.listener.OnSizeChangedListener;
import app.model.AdItem;
import app.model.EditorCallback;
import app.ui.editor.controls.ImageControlFragment;
import app.ui.frame.FrameFragment;
import app.ui.sticker.StickerFragment;
import app.util.ToastUtils;
import editor.text.TextEditFragment;
import editor.transparency.TransparencyFragment;

import light.crown.face.camera.R;

public class EditorActivity extends BaseContentActivity implements OnSizeChangedListener, FrameEditorFragment.TextEditListener, TextEditFragment.Listener, EditorCallback {

    /**
     * These tab values are child indexes in view_flipper; noTab, 4, is the child shown when no
     * panel is open.
     */
    public int frameTab = 0;
    public int addTextTab = 1;
    public int addStickerTab = 2;
    public int transparentTab = 3;
    public int noTab = 4;
    /**
     * Child shown just before the current selectTab call; switchTransition compares against it.
     */
    public int displayedTab;
    public ButtonReceiver buttonReceiver;
    public IntentFilter closeFilter;
    public View controlImageView;
    public IntentFilter controlFilter;
    public ControlImageReceiver controlReceiver;
    public ArrayList<String> keyList;
    public Animation slideInForward;
    public Animation slideOutForward;
    public Animation slideInBackward;
    public Animation slideOutBackward;
    public ViewFlipper flipper;
    public ImageView frameButton;
    public ImageView addTextButton;
    public ImageView addStickerButton;
    public ImageView transparentButton;
    public FrameEditorFragment editorFragment;
    public TextEditFragment textEditorFragment;
    public LinearLayoutListenerOnmesure parentFragmentLayout;
    public LinearLayoutListenerOnmesure toolbarMenu;
    public View listFrame;
    public View textFrame;
    public View fragmentView;
    public View stickerFrame;
    public View transparentFrame;
    /**
     * The sticker last tapped in the sticker panel; FrameEditorFragment puts it on the picture.
     */
    public AdItem stickerItem;

    @Override
    public int getContentLayoutRes() {
        return R.layout.activity_frame_old;
    }

    @Override
    public void initViews() {
        // "KEY_LIST" is read in the multi-photo mode only; the single-photo editor has no extras.
        keyList = getIntent().getStringArrayListExtra("KEY_LIST");
        ToastUtils.init(this);
        // The panels are sized from the screen metrics, also when the screen is restored first.
        ScreenDimens.updateScreenMetrics(this);
        createReceivers();
        setTitleRes(R.string.edit);
        bindViews();
        setupFragments();
        // The frame panel opens at start only when these two static settings are equal; otherwise
        // the editor starts with no panel open.
        if (StyleSettings.rotation == StyleSettings.styleItalic) {
            selectTab(EditorTab.FRAME);
        }
    }

    /**
     * One receiver per filter; each filter holds two actions, and onReceive tells them apart by
     * the intent action.
     */
    public final void createReceivers() {
        buttonReceiver = new EditorActivity.ButtonReceiver();
        closeFilter = new IntentFilter("ACTION_CLICK_BUTTON_CLOSE");
        closeFilter.addAction("ACTION_CLICK_BUTTON_OK");
        controlReceiver = new EditorActivity.ControlImageReceiver();
        controlFilter = new IntentFilter("ACTION_SHOW_CONTROL_IMAGE");
        controlFilter.addAction("ACTION_HIDE_CONTROL_IMAGE");
    }

    @Override
    public void initData() {

    }

    @Override
    public void setupContent() {

    }

    /**
     * Each panel container gets its height from ScreenDimens, and requestLayout applies the
     * changed LayoutParams. Each fragment is added in its own transaction, and commit runs it
     * asynchronously.
     */
    public final void setupFragments() {
        listFrame = findViewById(R.id.fragment_list_frame);
        listFrame.getLayoutParams().height = ScreenDimens.getFrameListHeight();
        listFrame.requestLayout();
        FragmentTransaction transition = getSupportFragmentManager().beginTransaction();
        transition.add(R.id.fragment_list_frame, FrameFragment.newInstance());
        transition.commit();
        stickerFrame = findViewById(R.id.fragment_list_sticker);
        stickerFrame.getLayoutParams().height = ScreenDimens.getStickerListHeight();
        stickerFrame.requestLayout();
        transition = getSupportFragmentManager().beginTransaction();
        transition.add(R.id.fragment_list_sticker, StickerFragment.newInstance());
        transition.commit();
        textFrame = findViewById(R.id.fragment_text);
        textFrame.getLayoutParams().height = ScreenDimens.getTextPanelHeight();
        textFrame.requestLayout();
        textEditorFragment = TextEditFragment.newInstance();
        textEditorFragment.setListener(EditorActivity.this);
        transition = getSupportFragmentManager().beginTransaction();
        transition.add(R.id.fragment_text, textEditorFragment);
        transition.commit();
        transparentFrame = findViewById(R.id.fragment_transparent);
        transparentFrame.getLayoutParams().height = ScreenDimens.getTransparentPanelHeight();
        transparentFrame.requestLayout();
        transition = getSupportFragmentManager().beginTransaction();
        transition.add(R.id.fragment_transparent, TransparencyFragment.newInstance());
        transition.commit();
        controlImageView = findViewById(R.id.fragment_control_image);
        controlImageView.requestLayout();
        // Hidden until an ACTION_SHOW_CONTROL_IMAGE broadcast arrives.
        controlImageView.setVisibility(View.GONE);
        transition = getSupportFragmentManager().beginTransaction();
        transition.add(R.id.fragment_control_image, ImageControlFragment.newInstance());
        transition.commit();
    }

    public final void bindViews() {
        slideInForward = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left_for_start);
        slideOutForward = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left_for_exit);
        slideInBackward = AnimationUtils.loadAnimation(activity, R.anim.slide_left_to_right_for_start);
        slideOutBackward = AnimationUtils.loadAnimation(activity, R.anim.slide_left_to_right_for_exit);
        flipper = findViewById(R.id.view_flipper);
        // The editor opens with the empty child, so no panel is visible.
        flipper.setDisplayedChild(noTab);
        toolbarMenu = findViewById(R.id.ll_menu);
        frameButton = findViewById(R.id.img_frame);
        addTextButton = findViewById(R.id.img_add_text);
        addStickerButton = findViewById(R.id.img_add_sticker);
        transparentButton = findViewById(R.id.img_transparent);
        toolbarMenu.setSizeListener(new OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int width, int height) {

            }
        });

        fragmentView = findViewById(R.id.fragment);
        // Starts at the screen-based size; onSizeChanged later resizes it to the canvas size.
        fragmentView.getLayoutParams().height = ScreenDimens.getEditorHeight();
        fragmentView.getLayoutParams().width = ScreenDimens.getEditorWidth();
        fragmentView.requestLayout();

        editorFragment = FrameEditorFragment.newInstance(this);
        editorFragment.setTextEditListener(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment, editorFragment);
        fragmentTransaction.commit();

        parentFragmentLayout = this.findViewById(R.id.lo_parent_fragment);
        parentFragmentLayout.setSizeListener(new OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int width, int height) {
                // The new size is stored before updateLayout, so the fragment reads the current
                // values.
                StyleSettings.cropWidth = width;
                StyleSettings.cropHeight = height;
                editorFragment.updateLayout();
            }
        });
    }

    /**
     * Toggles the panel of the given tab and deselects the other tab buttons.
     */
    public final void selectTab(EditorTab tab) {
        // Read before any change, so both the toggle test and the slide direction use the panel
        // that was open before the tap.
        displayedTab = flipper.getDisplayedChild();
        switch (tab) {
            case FRAME:
                switchTransition(frameTab);
                // Tapping the button of the open panel closes it, e.g. with the frame panel at
                // child 0, a second tap shows child 4.
                if (displayedTab == frameTab) {
                    flipper.setDisplayedChild(noTab);
                    frameButton.setSelected(false);
                } else {
                    frameButton.setSelected(true);
                    flipper.setDisplayedChild(frameTab);
                }
                addStickerButton.setSelected(false);
                addTextButton.setSelected(false);
                transparentButton.setSelected(false);
                controlImageView.setVisibility(View.GONE);
                break;
            case ADD_TEXT:
                switchTransition(addTextTab);
                if (displayedTab == addTextTab) {
                    flipper.setDisplayedChild(noTab);
                    addTextButton.setSelected(false);
                } else {
                    addTextButton.setSelected(true);
                    flipper.setDisplayedChild(addTextTab);
                }
                frameButton.setSelected(false);
                addStickerButton.setSelected(false);
                transparentButton.setSelected(false);
                controlImageView.setVisibility(View.GONE);
                // Opening the text panel from the toolbar clears the sticker being edited, so the
                // panel starts a new text.
                textEditorFragment.setStickerView(null);
                break;
            case ADD_STICKER:
                switchTransition(addStickerTab);
                if (displayedTab == addStickerTab) {
                    flipper.setDisplayedChild(noTab);
                    addStickerButton.setSelected(false);
                } else {
                    addStickerButton.setSelected(true);
                    flipper.setDisplayedChild(addStickerTab);
                }
                frameButton.setSelected(false);
                addTextButton.setSelected(false);
                transparentButton.setSelected(false);
                controlImageView.setVisibility(View.GONE);
                break;
            case TRANSPARENT:
                switchTransition(transparentTab);
                if (displayedTab == transparentTab) {
                    flipper.setDisplayedChild(noTab);
                    transparentButton.setSelected(false);
                } else {
                    transparentButton.setSelected(true);
                    flipper.setDisplayedChild(transparentTab);
                }
                frameButton.setSelected(false);
                addTextButton.setSelected(false);
                addStickerButton.setSelected(false);
                controlImageView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        flipper.getDisplayedChild();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // The container takes the canvas size from StyleSettings, then the editor fragment fits
        // its frame to it.
        fragmentView.getLayoutParams().height = StyleSettings.canvasHeight;
        fragmentView.getLayoutParams().width = StyleSettings.canvasWidth;
        fragmentView.requestLayout();
        editorFragment.applyFrameSize();
    }

    @Override
    public void onTextEdit(StickerTextView sticker) {
        // selectTab toggles, so it runs only when the text panel is not open yet.
        if (flipper.getDisplayedChild() != addTextTab) {
            selectTab(EditorTab.ADD_TEXT);
        }
        // Set after selectTab, since opening the text panel clears the sticker.
        textEditorFragment.setStickerView(sticker);
    }

    public enum EditorTab {
        FRAME,
        ADD_TEXT,
        ADD_STICKER,
        TRANSPARENT
    }

    @Override
    public BaseActivity.LayoutMode getLayoutMode() {
        return BaseActivity.LayoutMode.NAVI;
    }

    public void onAddSticker(View view) {
        selectTab(EditorTab.ADD_STICKER);
    }

    public void onAddText(View view) {
        selectTab(EditorTab.ADD_TEXT);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first, then the control-image panel, and only then runs the
        // default back handling.
        if (flipper.getDisplayedChild() != noTab) {
            flipper.setDisplayedChild(noTab);
            frameButton.setSelected(false);
            addTextButton.setSelected(false);
            addStickerButton.setSelected(false);
            transparentButton.setSelected(false);
        } else if (controlImageView.getVisibility() == View.VISIBLE) {
            controlImageView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    public void onChooseFrame(View view) {
        selectTab(EditorTab.FRAME);
    }

    public void onClickMain(View view) {
        Log.e("onClick", "onClickMain");
        // This action is not one of those in the two filters of this activity.
        Intent intent = new Intent("ACTION_HIDE_CONTROL");
        sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so each receiver is unregistered once for each
        // time it was registered.
        unregisterReceiver(buttonReceiver);
        unregisterReceiver(controlReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from
            // this app.
            registerReceiver(buttonReceiver, closeFilter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(controlReceiver, controlFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(buttonReceiver, closeFilter);
            registerReceiver(controlReceiver, controlFilter);
        }
    }

    /**
     * A sticker tapped in the sticker panel goes on the picture.
     */
    @Override
    public void onStickerSelected(AdItem item, int position) {
        // Stored before the broadcast, so the editor can read the item when the action arrives.
        stickerItem = item;
        sendBroadcast(new Intent("ACTION_ADD_STICKER"));
    }

    /**
     * Nothing to do after a download; PreviewFragment calls this once a download has finished.
     */
    @Override
    public void onItemDownloaded(AdItem item, int position) {
    }

    public void onTransparent(View view) {
        selectTab(EditorTab.TRANSPARENT);
    }

    /**
     * Handles the OK and close buttons: OK adds the text, both close the open panel.
     */
    public class ButtonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_CLICK_BUTTON_OK":
                    EditorActivity.this.sendBroadcast(new Intent("ACTION_ADD_TEXT"));
                    break;
                case "ACTION_CLICK_BUTTON_CLOSE":
                    break;
            }
            // Runs for both actions: it closes the open panel, else the control panel, else it
            // leaves the activity.
            EditorActivity.this.onBackPressed();
        }
    }

    /**
     * Shows or hides the image control panel.
     */
    public class ControlImageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_SHOW_CONTROL_IMAGE")) {
                // Shows the empty child, so the control panel does not appear over an open tool
                // panel.
                flipper.setDisplayedChild(noTab);
                controlImageView.setVisibility(View.VISIBLE);
            } else if (action.equals("ACTION_HIDE_CONTROL_IMAGE")) {
                controlImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A lower index slides right-to-left. Example: nothing open (4) and frame chosen (0): 0 < 4
     * gives the forward slide; closing the frame panel again: 0 < 0 is false, so the backward
     * slide runs.
     */
    public final void switchTransition(int tab) {
        if (tab < displayedTab) {
            applyForwardTransition();
        } else {
            applyBackwardTransition();
        }
    }

    public final void applyForwardTransition() {
        flipper.setInAnimation(slideInForward);
        flipper.setOutAnimation(slideOutForward);
    }

    public final void applyBackwardTransition() {
        flipper.setInAnimation(slideInBackward);
        flipper.setOutAnimation(slideOutBackward);
    }
}
