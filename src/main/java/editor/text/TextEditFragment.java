/*
 * Edits either a new text or an existing sticker's text, using an EditText as a live preview. Four
 * tab buttons flip a ViewFlipper between add-text, color, font and paragraph panels. The color,
 * font and paragraph panels are added as separate fragments. Style changes arrive as broadcasts,
 * and an inner receiver applies each one to the preview from values in the static StyleSettings.
 * Confirming either copies the preview onto the sticker or saves it to StyleSettings, then
 * broadcasts a close or OK action. The receiver is registered in onResume and unregistered in
 * onStop, so style broadcasts reach the preview only between those calls.
 */
package editor.text;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import app.base.activity.BaseFragment;
import app.config.ScreenDimens;
import app.config.StyleSettings;
import app.ui.editor.controls.ParagraphFragment;
import app.ui.editor.controls.color.ColorFragment;
import app.ui.font.FontFragment;

import com.evrabex.photo.widgets.sticker.StickerTextView;

import androidx.fragment.app.FragmentTransaction;

import app.util.BitmapScaler;
import app.util.ToastUtils;

import light.crown.face.camera.R;

public class TextEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tab requests passed to selectTab; the int TAB_ fields below give the ViewFlipper child index
     * each one maps to.
     */
    public enum Tab {CHANGE_COLOR, ADD_TEXT, CHANGE_FONT, PARAGRAPH}

    public interface Listener {
    }

    public TextEditFragment() {
    }

    public static TextEditFragment newInstance() {
        TextEditFragment textEditFragment = new TextEditFragment();
        return textEditFragment;
    }

    public void setListener(Listener listener) {
    }

    public View colorContainer, fontContainer, paragraphContainer;

    public EditText editText;
    public StickerTextView stickerView;

    public View mainTextLayout;
    public View createTextLayout;
    public View editTextLayout;

    public View okButton;
    public View closeButton;
    public View keyboardButton;
    public View aiButton;

    public ViewFlipper viewFlipper;
    public View addTextButton;
    public View changeFontButton;
    public View changeColorButton;
    public View paragraphButton;

    public ImageView changeColorIcon;
    public ImageView changeFontIcon;
    public ImageView addTextIcon;
    public ImageView paragraphIcon;

    public Animation rightToLeftInAnim;
    public Animation rightToLeftOutAnim;
    public Animation leftToRightInAnim;
    public Animation leftToRightOutAnim;

    /**
     * ViewFlipper child shown when selectTab began, read by applyTabAnimation to pick the slide
     * direction.
     */
    public int currentTab;

    /**
     * Child indices of view_flipper: 0 to 3 are the four panels and 4 is the state shown when no
     * tab is open, so these values must follow the layout's child order.
     */
    public int TAB_ADD_TEXT = 0;
    public int TAB_CHANGE_COLOR = 1;
    public int TAB_CHANGE_FONT = 2;
    public int TAB_PARAGRAPH = 3;
    public int TAB_NONE = 4;

    /**
     * Receiver and filter are built in initReceiver and stay null until initArguments runs;
     * onResume registers them.
     */
    public ActionReceiver receiver;

    public IntentFilter filter;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_text;
    }

    @Override
    public void initArguments() {
        initReceiver();
    }

    @Override
    public void initFragmentViews(View view) {
        // The four animations are loaded once here; applyTabAnimation only chooses which pair the
        // flipper uses.
        rightToLeftInAnim = AnimationUtils.loadAnimation(context, R.anim.slide_right_to_left_for_start);
        rightToLeftOutAnim = AnimationUtils.loadAnimation(context, R.anim.slide_right_to_left_for_exit);

        leftToRightInAnim = AnimationUtils.loadAnimation(context, R.anim.slide_left_to_right_for_start);
        leftToRightOutAnim = AnimationUtils.loadAnimation(context, R.anim.slide_left_to_right_for_exit);

        viewFlipper = view.findViewById(R.id.view_flipper);
        // Starting on child 4 means the first tab opened always has a lower index, so it slides
        // right to left.
        viewFlipper.setDisplayedChild(TAB_NONE);

        editText = view.findViewById(R.id.text);
        // Pre-filled with the last text that saveStyleToSettings stored.
        editText.setText(StyleSettings.defaultText);

        mainTextLayout = view.findViewById(R.id.lo_main_text);
        createTextLayout = view.findViewById(R.id.lo_create_text);
        editTextLayout = view.findViewById(R.id.lo_edittext);

        okButton = view.findViewById(R.id.text_ok);
        closeButton = view.findViewById(R.id.text_close);
        keyboardButton = view.findViewById(R.id.btn_keybroad);
        aiButton = view.findViewById(R.id.btn_ai);

        addTextButton = view.findViewById(R.id.btn_add_text);
        changeColorButton = view.findViewById(R.id.btn_change_color);
        changeFontButton = view.findViewById(R.id.btn_change_font);
        paragraphButton = view.findViewById(R.id.btn_paragraph);

        addTextIcon = view.findViewById(R.id.img_add_text);
        changeColorIcon = view.findViewById(R.id.img_change_color);
        changeFontIcon = view.findViewById(R.id.img_change_font);
        paragraphIcon = view.findViewById(R.id.img_paragraph);

        // Every click goes through onClick, which tells sources apart by identity; mainTextLayout
        // confirms just like okButton.
        mainTextLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        aiButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        changeColorButton.setOnClickListener(this);
        changeFontButton.setOnClickListener(this);
        paragraphButton.setOnClickListener(this);

        initSubFragments(view);
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void onClick(View v) {
        // With a sticker set, its text, typeface and color list are replaced from the preview and
        // refreshText redraws it before the close broadcast. Without one, the style is written to
        // StyleSettings first so the OK broadcast's receivers can read it.
        if (v == okButton || v == mainTextLayout) {
            if (stickerView != null) {
                stickerView.setText(editText.getText().toString());
                stickerView.setTypeface(editText.getTypeface());
                stickerView.setTextColor(editText.getTextColors());
                stickerView.refreshText();
                getActivity().sendBroadcast(new Intent("ACTION_CLICK_BUTTON_CLOSE"));
            } else {
                saveStyleToSettings();
                getActivity().sendBroadcast(new Intent("ACTION_CLICK_BUTTON_OK"));
            }
            // The keyboard is hidden on both confirm paths.
            ToastUtils.hideKeyboard(getActivity());
            return;
        }

        if (v == closeButton) {
            getActivity().sendBroadcast(new Intent("ACTION_CLICK_BUTTON_CLOSE"));
            return;
        }
        // Tab buttons go through selectTab, where tapping the open tab closes it again.
        if (v == addTextButton) {
            selectTab(Tab.ADD_TEXT);
        } else if (v == changeColorButton) {
            selectTab(Tab.CHANGE_COLOR);
        } else if (v == changeFontButton) {
            selectTab(Tab.CHANGE_FONT);
        } else if (v == paragraphButton) {
            selectTab(Tab.PARAGRAPH);
        } else if (v == aiButton) {
            // Relies on a sticker having been set through setStickerView, since startAiEdit is
            // called on it directly.
            getActivity().sendBroadcast(new Intent("ACTION_CLICK_BUTTON_CLOSE"));

            stickerView.startAiEdit();
        } else if (v == keyboardButton) {
            ToastUtils.showKeyboard(context, editText);
        }
    }

    /**
     * Picks the layout mode. Null means new text, so create mode keeps OK visible. A sticker means
     * editing, where OK is hidden and confirming goes through mainTextLayout. The layouts must
     * already have been found by initFragmentViews.
     */
    public void setStickerView(StickerTextView stickerView) {
        this.stickerView = stickerView;
        if (stickerView == null) {
            showCreateMode();
        } else {
            showEditMode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("frghide", "onResume");
        // From Android 13 the register call takes an export flag; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.e("frghide", "onStop");
        // Pairs with registration in onResume, so the receiver stays registered through onPause.
        context.unregisterReceiver(receiver);
    }

    public final void applyRightToLeftAnim() {
        viewFlipper.setInAnimation(rightToLeftInAnim);
        viewFlipper.setOutAnimation(rightToLeftOutAnim);
    }

    public final void applyLeftToRightAnim() {
        viewFlipper.setInAnimation(leftToRightInAnim);
        viewFlipper.setOutAnimation(leftToRightOutAnim);
    }

    /**
     * Example: with color open (1), choosing add text (0) gives 0 < 1 and a right-to-left slide.
     * Choosing font (2) gives a left-to-right slide. Re-choosing the open tab also slides left to
     * right.
     */
    public final void applyTabAnimation(int nextTab) {
        if (nextTab < currentTab) {
            applyRightToLeftAnim();
        } else {
            applyLeftToRightAnim();
        }
    }

    /**
     * The modes differ only in editTextLayout and okButton: create hides the edit layout and shows
     * OK, edit does the reverse.
     */
    public final void showCreateMode() {
        createTextLayout.setVisibility(View.VISIBLE);
        editTextLayout.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }

    public final void showEditMode() {
        createTextLayout.setVisibility(View.VISIBLE);
        editTextLayout.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
    }

    // adds the color, font and paragraph panels
    public final void initSubFragments(View view){
        colorContainer = view.findViewById(R.id.fragment_color);
        fontContainer = view.findViewById(R.id.fragment_font);
        paragraphContainer = view.findViewById(R.id.fragment_paragraph);

        // Uses the activity's fragment manager with container ids from this fragment's view.
        // commit only schedules the add, so the panels are not attached when this method returns.
        FragmentTransaction colorTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        colorTransaction.add(R.id.fragment_color, ColorFragment.newInstance());
        colorTransaction.commit();

        // Integer half of the screen width, for example 1080 gives 540, set before the font
        // fragment attaches.
        fontContainer.getLayoutParams().height = ScreenDimens.screenWidth / 2;
        FragmentTransaction fontTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fontTransaction.add(R.id.fragment_font, FontFragment.newInstance());
        fontTransaction.commit();

        // Paragraph panel height comes from ScreenDimens.getSixthWidth, the same value the
        // transparency panel uses.
        paragraphContainer.getLayoutParams().height = ScreenDimens.getSixthWidth();
        FragmentTransaction paragraphTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        paragraphTransaction.add(R.id.fragment_paragraph, ParagraphFragment.newInstance());
        paragraphTransaction.commit();

    }

    /**
     * The action strings must match the receiver's case labels exactly, including the "COlOR"
     * spelling, or a broadcast is delivered but ignored.
     */
    public final void initReceiver() {
        receiver = new ActionReceiver();
        filter = new IntentFilter("ACTION_CHANGE_FONT");
        filter.addAction("ACTION_CHANGE_COlOR_TEXT");
        filter.addAction("ACTION_CHANGE_COlOR_HEX");
        filter.addAction("ACTION_CHANGE_COlOR_SHADOW");
        filter.addAction("ACTION_CHANGE_SHADER");
        filter.addAction("ACTION_TEXT_LEFT");
        filter.addAction("ACTION_TEXT_CENTER");
        filter.addAction("ACTION_TEXT_RIGHT");
    }

    /**
     * Runs on the main thread, so it can touch editText directly. It reads StyleSettings and
     * writes back only textGravity.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @SuppressLint("ResourceType")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_CHANGE_FONT":
                    editText.setTypeface(StyleSettings.typeface);
                    break;
                case "ACTION_CHANGE_COlOR_TEXT":
                    // A paint's shader takes over from its color when text is drawn, so a texture
                    // set by ACTION_CHANGE_SHADER must be cleared before a plain color can show.
                    editText.getPaint().setShader(null);
                    // defaultColorRes is a color resource id, resolved through getResources.
                    editText.setTextColor(getResources().getColor(StyleSettings.defaultColorRes));
                    break;
                case "ACTION_CHANGE_COlOR_HEX":
                    // ColorFragment has put the chosen swatch in StyleSettings.textColors.
                    editText.setTextColor(StyleSettings.textColors);
                    break;
                case "ACTION_CHANGE_COlOR_SHADOW":
                    editText.setTextColor(getResources().getColor(StyleSettings.defaultColorRes));
                    // Shadow radius, offsets and outline color all come from StyleSettings; the
                    // base color is reset to the default resource first.
                    editText.setShadowLayer(StyleSettings.shadowRadius, StyleSettings.shadowDx, StyleSettings.shadowDy, getResources().getColor(StyleSettings.defaultOutlineColor));
                    editText.invalidate();
                    break;
                case "ACTION_CHANGE_SHADER":

                    // The shader is set on the paint directly, which the view does not notice, so
                    // invalidate forces the redraw.
                    editText.getPaint().setShader(BitmapScaler.createShader(StyleSettings.defaultTextureRes));
                    editText.invalidate();
                    break;

                case "ACTION_TEXT_LEFT":
                    // Alignment is stored in StyleSettings as well as applied, so code reading
                    // textGravity later sees the same value.
                    StyleSettings.textGravity = Gravity.LEFT;
                    editText.setGravity(Gravity.LEFT);
                    editText.invalidate();
                    break;
                case "ACTION_TEXT_CENTER":
                    StyleSettings.textGravity = Gravity.CENTER;
                    editText.setGravity(Gravity.CENTER);
                    editText.invalidate();
                    break;
                case "ACTION_TEXT_RIGHT":
                    StyleSettings.textGravity = Gravity.RIGHT;
                    editText.setGravity(Gravity.RIGHT);
                    editText.invalidate();
                    break;
            }
        }
    }

    /**
     * The shown child is read before switching so applyTabAnimation can compare against it.
     * Picking the open tab shows TAB_NONE and deselects its icon. Every branch clears the other
     * three icons, so at most one icon is selected. Example: color open (1), tap font: 2 ≥ 1 gives
     * left-to-right, child 2 shows, the font icon is selected and the color icon cleared.
     */
    public final void selectTab(Tab tab) {
        currentTab = viewFlipper.getDisplayedChild();
        switch (tab) {
            case ADD_TEXT:
                applyTabAnimation(TAB_ADD_TEXT);
                if (currentTab == TAB_ADD_TEXT) {
                    viewFlipper.setDisplayedChild(TAB_NONE);
                    addTextIcon.setSelected(false);
                } else {
                    addTextIcon.setSelected(true);
                    viewFlipper.setDisplayedChild(TAB_ADD_TEXT);
                }
                changeColorIcon.setSelected(false);
                changeFontIcon.setSelected(false);
                paragraphIcon.setSelected(false);
                // The keyboard is shown whether the add-text tab was opened or closed.
                ToastUtils.showKeyboard(context, editText);
                break;
            case CHANGE_COLOR:
                applyTabAnimation(TAB_CHANGE_COLOR);
                if (currentTab == TAB_CHANGE_COLOR) {
                    viewFlipper.setDisplayedChild(TAB_NONE);
                    changeColorIcon.setSelected(false);

                } else {
                    changeColorIcon.setSelected(true);
                    viewFlipper.setDisplayedChild(TAB_CHANGE_COLOR);

                }
                addTextIcon.setSelected(false);
                changeFontIcon.setSelected(false);
                paragraphIcon.setSelected(false);
                break;
            case CHANGE_FONT:
                applyTabAnimation(TAB_CHANGE_FONT);
                if (currentTab == TAB_CHANGE_FONT) {
                    viewFlipper.setDisplayedChild(TAB_NONE);
                    changeFontIcon.setSelected(false);
                } else {
                    changeFontIcon.setSelected(true);
                    viewFlipper.setDisplayedChild(TAB_CHANGE_FONT);
                }
                changeColorIcon.setSelected(false);
                addTextIcon.setSelected(false);
                paragraphIcon.setSelected(false);
                break;
            case PARAGRAPH:
                applyTabAnimation(TAB_PARAGRAPH);
                if (currentTab == TAB_PARAGRAPH) {
                    viewFlipper.setDisplayedChild(TAB_NONE);
                    paragraphIcon.setSelected(false);
                } else {
                    paragraphIcon.setSelected(true);
                    viewFlipper.setDisplayedChild(TAB_PARAGRAPH);
                }
                changeColorIcon.setSelected(false);
                changeFontIcon.setSelected(false);
                addTextIcon.setSelected(false);
                break;
        }
    }



    /**
     * Copies the preview state into StyleSettings for the OK path. The size comes from getTextSize
     * in pixels, and the shader is null when no texture is applied.
     */
    public final void saveStyleToSettings() {
        StyleSettings.defaultText = editText.getText().toString();
        StyleSettings.setTypeface(editText.getTypeface());
        StyleSettings.defaultTextSize = editText.getTextSize();
        StyleSettings.textColors = editText.getTextColors();
        StyleSettings.defaultTextColor = editText.getShadowColor();
        StyleSettings.textShader = editText.getPaint().getShader();
    }

}
