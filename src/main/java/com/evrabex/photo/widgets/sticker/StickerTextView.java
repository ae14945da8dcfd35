package com.evrabex.photo.widgets.sticker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A text sticker. The style setters may be called before init(), which puts the text in the box;
 * the top-right handle asks the edit listener to edit the text when the sticker is editable.
 */
public class StickerTextView extends StickerView {

    public interface OnScaleTextListener {
        void onScaleText(int widthText, int heightText);
    }

    public TextView textView;
    public boolean editable;
    public OnScaleTextListener listenerScaleText;
    public OnEditTextListener iListenerEditText;

    public StickerTextView(Context context, boolean editable) {
        super(context);
        this.editable = editable;
        // Created here so the style setters work before init().
        textView = new TextView(context);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    /**
     * The size is in pixels, as EditText.getTextSize() gives it.
     */
    public void setTextSize(float size) {
        // Pixels are used as given, without density scaling a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextColor(ColorStateList colors) {
        // null keeps the current colours.
        if (colors != null) {
            textView.setTextColor(colors);
        }
    }

    public void setGravity(int gravity) {
        textView.setGravity(gravity);
    }

    public void init() {
        setMainView(textView);
        // WRAP_CONTENT lets the box follow the text.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void initText() {
        // A quarter of a handle: a 24dp handle gives 6dp of padding.
        int padding = buttonSize / 4;
        textView.setPadding(padding, padding, padding, padding);
    }

    public void initTextControls() {
        // Replaces StickerView's flip listener. A sticker that is not editable never shows this
        // handle.
        topRightButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        topRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iListenerEditText != null) {
                    iListenerEditText.onEditText();
                }
            }
        });
    }

    public void setListenerScaleText(OnScaleTextListener listener) {
        this.listenerScaleText = listener;
    }

    public void setiListenerEditText(OnEditTextListener listener) {
        this.iListenerEditText = listener;
    }

    @Override
    public void onScaled(int width, int height) {
        // super makes the text fill the box, and then the listener gets the new size.
        super.onScaled(width, height);
        if (listenerScaleText != null) {
            listenerScaleText.onScaleText(width, height);
        }
    }

    @Override
    public void setControlItemsHidden(boolean hidden) {
        super.setControlItemsHidden(hidden);
        // super shows every handle, so the edit handle is hidden again here.
        if (!editable) {
            topRightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the box follow the text again after the text or its style changed.
     */
    public void refreshText() {
        // Needs init() to have run, or there are no layout params. Scaling fixes the sizes, and
        // this returns them to WRAP_CONTENT.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
        ViewGroup.LayoutParams textParams = textView.getLayoutParams();
        textParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        textParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(textParams);
    }

    /**
     * Stand-in: no AI text service can be reached from here, so the text is left as it is.
     */
    public void startAiEdit() {
    }
}
