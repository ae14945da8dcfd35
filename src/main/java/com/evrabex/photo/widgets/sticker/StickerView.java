package com.evrabex.photo.widgets.sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A sticker on the editor canvas: its content (set by the subclass through setMainView) inside a
 * border with three handles, delete at the top left, flip or edit at the top right, and scale and
 * rotate at the bottom right. Dragging the body moves the sticker; touching it shows the controls
 * and tells the touch listener.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerTouchListener {
        void onStickerTouch(View v);
    }

    public interface OnEditTextListener {
        void onEditText();
    }

    public View mainView;
    public GradientDrawable border;
    public ImageView deleteButton;
    public ImageView topRightButton;
    public ImageView scaleButton;
    public int buttonSize;
    public OnStickerTouchListener mTouchListener;

    public float lastRawX, lastRawY;
    public float centerX, centerY;
    public float startDistance, startAngle, startRotation;
    public int startWidth, startHeight;

    public StickerView(Context context) {
        super(context);
        // 24dp: at density 3 this is 72 px.
        buttonSize = (int) (24 * getResources().getDisplayMetrics().density);
        setClipChildren(false);

        border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        // A twelfth of a handle, at least 1 px: 72 px gives 6.
        border.setStroke(Math.max(1, buttonSize / 12), Color.WHITE);

        // The handles are added first, and setMainView puts the content at index 0, so the handles
        // draw over the content and get touches first.
        deleteButton = addButton(0xFFF44336, android.view.Gravity.TOP | android.view.Gravity.START);
        topRightButton = addButton(0xFF2196F3, android.view.Gravity.TOP | android.view.Gravity.END);
        scaleButton = addButton(0xFF4CAF50, android.view.Gravity.BOTTOM | android.view.Gravity.END);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the sticker from its parent without telling any listener.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(StickerView.this);
                }
            }
        });
        topRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only the content, and each tap toggles it.
                mainView.setScaleX(-mainView.getScaleX());
            }
        });
        scaleButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onScaleTouch(event);
            }
        });
    }

    public final ImageView addButton(int color, int gravity) {
        ImageView button = new ImageView(getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        button.setImageDrawable(dot);
        addView(button, new LayoutParams(buttonSize, buttonSize, gravity));
        return button;
    }

    /**
     * Puts the content under the handles, inset by half a handle on each side, so its corners
     * are the handles' centres; the border is drawn around the content.
     */
    public void setMainView(View view) {
        mainView = view;
        mainView.setBackground(border);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(buttonSize / 2, buttonSize / 2, buttonSize / 2, buttonSize / 2);
        // Index 0 keeps the content under the handles.
        addView(view, 0, params);
    }

    public void setmTouchListener(OnStickerTouchListener listener) {
        this.mTouchListener = listener;
    }

    public void hideControl() {
        setControlItemsHidden(true);
    }

    public void setControlItemsHidden(boolean hidden) {
        int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
        // The border is the content's background, so hiding drops it. INVISIBLE keeps the handles'
        // space.
        mainView.setBackground(hidden ? null : border);
        deleteButton.setVisibility(visibility);
        topRightButton.setVisibility(visibility);
        scaleButton.setVisibility(visibility);
    }

    /**
     * Dragging the body moves the sticker by the finger's travel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                setControlItemsHidden(false);
                bringToFront();
                if (mTouchListener != null) {
                    mTouchListener.onStickerTouch(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates keep the deltas independent of the sticker moving under
                // the finger.
                setX(getX() + event.getRawX() - lastRawX);
                setY(getY() + event.getRawY() - lastRawY);
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            default:
                return true;
        }
    }

    /**
     * The bottom-right handle scales the box by the finger's distance from the sticker centre and
     * turns it by the change of the finger's angle around that centre.
     */
    public final boolean onScaleTouch(MotionEvent event) {
        // For a down event these come from the previous centre and are recomputed below.
        float dx = event.getRawX() - centerX;
        float dy = event.getRawY() - centerY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int[] parent = new int[2];
                ((View) getParent()).getLocationOnScreen(parent);
                // The centre in screen coordinates (parent origin plus position plus half the
                // size), matching the raw coordinates.
                centerX = parent[0] + getX() + getWidth() / 2f;
                centerY = parent[1] + getY() + getHeight() / 2f;
                dx = event.getRawX() - centerX;
                dy = event.getRawY() - centerY;
                startDistance = (float) Math.hypot(dx, dy);
                startAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                startRotation = getRotation();
                startWidth = getWidth();
                startHeight = getHeight();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Zero when the touch began exactly on the centre, which avoids dividing by zero.
                if (startDistance > 0) {
                    float scale = (float) Math.hypot(dx, dy) / startDistance;
                    // At least two handles wide, so the handles never overlap. A finger twice as
                    // far out turns a 300 px box into 600 px.
                    int width = Math.max(buttonSize * 2, (int) (startWidth * scale));
                    int height = Math.max(buttonSize * 2, (int) (startHeight * scale));
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.width = width;
                    params.height = height;
                    setLayoutParams(params);
                    // getWidth is still the old size, so shifting by half the change keeps the
                    // centre fixed. Going from 300 to 400 moves x by -50.
                    setX(getX() + (getWidth() - width) / 2f);
                    setY(getY() + (getHeight() - height) / 2f);
                    // Relative to the start: turning the finger 30 degrees around the centre adds
                    // 30 degrees.
                    setRotation(startRotation + (float) Math.toDegrees(Math.atan2(dy, dx)) - startAngle);
                    onScaled(width, height);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Called with the new box size after a scale; the content follows the box by default.
     */
    public void onScaled(int width, int height) {
        // Needs setMainView to have run.
        ViewGroup.LayoutParams params = mainView.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        mainView.setLayoutParams(params);
    }
}
