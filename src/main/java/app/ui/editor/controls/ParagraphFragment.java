/*
 * Shows three text-alignment buttons. A tap picks LEFT, CENTER or RIGHT, and applyAlignment
 * highlights the matching icon and broadcasts the matching ACTION_TEXT_ action for other parts of
 * the app to act on. The clickable containers and the icons inside them are separate views: clicks
 * are taken on the buttons, while only the images change drawable.
 */
package app.ui.editor.controls;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.base.activity.BaseFragment;
import app.config.ScreenDimens;

import light.crown.face.camera.R;

public class ParagraphFragment extends BaseFragment implements View.OnClickListener {

    public static ParagraphFragment newInstance() {
        ParagraphFragment fragment = new ParagraphFragment();
        return fragment;
    }

    public View leftButton;
    public View centerButton;
    public View rightButton;

    public ImageView leftImage;
    public ImageView centerImage;
    public ImageView rightImage;

    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_paragraph;
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void initArguments() {

    }

    @Override
    public void initFragmentViews(View root) {
        // The row height is set to ScreenDimens.getSixthWidth(), and requestLayout makes the
        // changed LayoutParams get measured again instead of waiting for some other layout pass.
        root.findViewById(R.id.layout).getLayoutParams().height = ScreenDimens.getSixthWidth();
        root.findViewById(R.id.layout).requestLayout();

        leftButton = root.findViewById(R.id.btn_left);
        centerButton = root.findViewById(R.id.btn_center);
        rightButton = root.findViewById(R.id.btn_right);

        leftImage = root.findViewById(R.id.img_left);
        centerImage = root.findViewById(R.id.img_center);
        rightImage = root.findViewById(R.id.img_right);

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Alignment alignment;
        if (v == leftButton) {
            alignment = Alignment.LEFT;
        } else if (v == centerButton) {
            alignment = Alignment.CENTER;
        } else if (v == rightButton) {
            alignment = Alignment.RIGHT;
        } else {
            return;
        }

        applyAlignment(alignment);
    }

    /**
     * Sets exactly one icon to its _sel drawable and the other two to their plain ones, so any
     * earlier highlight is cleared, then sends the broadcast. For example, RIGHT puts
     * ic_paragraph_right_sel on rightImage, resets left and center, and sends ACTION_TEXT_RIGHT.
     * Calling it directly therefore broadcasts as well as redrawing the icons.
     */
    public final void applyAlignment(Alignment alignment) {
        switch (alignment) {
            case LEFT:
                leftImage.setImageResource(R.drawable.ic_paragraph_left_sel);
                centerImage.setImageResource(R.drawable.ic_paragraph_center);
                rightImage.setImageResource(R.drawable.ic_paragraph_right);
                context.sendBroadcast(new Intent("ACTION_TEXT_LEFT"));
                break;
            case CENTER:
                leftImage.setImageResource(R.drawable.ic_paragraph_left);
                centerImage.setImageResource(R.drawable.ic_paragraph_center_sel);
                rightImage.setImageResource(R.drawable.ic_paragraph_right);
                context.sendBroadcast(new Intent("ACTION_TEXT_CENTER"));
                break;
            case RIGHT:
                leftImage.setImageResource(R.drawable.ic_paragraph_left);
                centerImage.setImageResource(R.drawable.ic_paragraph_center);
                rightImage.setImageResource(R.drawable.ic_paragraph_right_sel);
                context.sendBroadcast(new Intent("ACTION_TEXT_RIGHT"));
                break;
        }
    }
}
