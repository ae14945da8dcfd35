package lib.photo.editor.feature.slim.tool.color;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.evrabex.photo.main.slimbody.activity.SlimBodyActivity;
import com.evrabex.photo.main.slimbody.controls.ScaleImage;

import app.util2.ColorPalettes;
import lib.photo.editor.feature.slim.tool.body.ToolBase;
import light.crown.face.camera.R;

/**
 * Skin colour (hair colour in hair-colour mode) tool of the slim-body screen: the user picks a
 * tone from ColorPalettes.skinTones (hairColors) and brushes it, half transparent, over the
 * picture. The slider sets the brush size.
 */
public class ColorTool extends ToolBase implements View.OnClickListener {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The strokes since the last change of colour or size, drawn over base.
    public final Path path = new Path();
    public Bitmap base;

    public ColorTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView, activity.hairColorMode ? R.string.hair_color : R.string.skin_color, 30);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Half of size(30), matching the slider's starting value through the same formula as
        // onProgressChanged.
        paint.setStrokeWidth(size(30) / 2);
        LinearLayout row = activity.findViewById(R.id.ll_slim_palette);
        row.removeAllViews();
        int swatch = activity.getResources().getDimensionPixelSize(R.dimen.slim_swatch_size);
        for (int color : activity.hairColorMode ? ColorPalettes.hairColors : ColorPalettes.skinTones) {
            View view = new View(activity);
            view.setBackgroundColor(color);
            view.setTag(color);
            view.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatch, swatch);
            // A quarter of a swatch separates neighbouring swatches.
            params.rightMargin = swatch / 4;
            row.addView(view, params);
        }
        // Picks the first tone, which also takes the first base snapshot. This must happen before
        // any touch, since touched() draws base.
        onClick(row.getChildAt(0));
    }

    @Override
    protected void showPanel(boolean open) {
        super.showPanel(open);
        activity.findViewById(R.id.ll_editor_skin_draw_erase).setVisibility(open ? View.VISIBLE : View.GONE);
    }

    /** A swatch was picked: strokes from now on use its tone. */
    @Override
    public void onClick(View view) {
        // Freezes the strokes drawn in the old colour first; otherwise redrawing the path would
        // recolour them.
        keepStrokes();
        paint.setColor((Integer) view.getTag());
        // setColor also sets alpha from the colour, so alpha is set afterwards. 0x80 is about half
        // opacity.
        paint.setAlpha(0x80);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        keepStrokes();
        // Freezes earlier strokes first, so they keep their old width.
        paint.setStrokeWidth(size(progress) / 2);
    }

    @Override
    protected void touched(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            // Each stroke starts a new contour; without moveTo the path would join it to the last
            // stroke.
            path.moveTo(x, y);
        }
        path.lineTo(x, y);
        // The whole path is redrawn over base each time, so the half-transparent colour is blended
        // once. Drawing segments onto result one by one would darken every overlap.
        result.eraseColor(0);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    // Strokes drawn so far stay as they are when the colour or size changes.
    private void keepStrokes() {
        // result as it stands, strokes included, becomes the new base, and the path starts again
        // empty.
        base = result.copy(Bitmap.Config.ARGB_8888, true);
        path.reset();
    }

    /** Applies the brushed colour to the picture (also called before saving in hair-colour mode). */
    public void commitColor() {
        activity.applyEdit(result);
    }
}
