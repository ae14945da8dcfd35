package com.evrabex.photo.main.effectblur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.util.BitmapScaler;

/**
 * Shows a picture with one of three blurs, each laid over the sharp picture at the fade's
 * opacity: focal (mode 0) keeps a round area sharp, fading into the blur by the hardness; motion
 * (1) smears the picture along an angle; radial (2) zooms it out from a centre. A touch moves the
 * focal or radial centre. getBitmap() gives the result at the picture's size.
 */
public class BlurEffectView extends View {
    private final Bitmap bitmap;
    private final int width, height;
    /**
     * Maps picture coordinates to view coordinates. onDraw applies it, and a touch uses its
     * inverse.
     */
    private Matrix matrix = new Matrix();
    private Bitmap result;
    // The last focal blur and its radius, kept while only the sharp area or the fade change.
    private Bitmap focalBlur;
    /**
     * -1 never equals a rounded radius for strengths of 0 and up, so the first focal render always
     * blurs.
     */
    private int focalRadius = -1;
    private int mode;
    private float centerX, centerY;
    private float fade = 255;
    private float sizeFocal = 100;
    private float hardness;
    private float blurFocal;
    private float motionAmount;
    private float distanceMotion;
    private float angleMotion;
    private float valueBlurRadius;

    public BlurEffectView(Context context, Bitmap bitmap, int width, int height) {
        super(context);
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        centerX = width / 2f;
        centerY = height / 2f;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMatrixSetup(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    /**
     * 0 focal, 1 motion, 2 radial.
     */
    public void setModeView(int mode) {
        this.mode = mode;
        changed();
    }

    /**
     * Opacity of the blur over the picture, 0..255.
     */
    public void setFadeFocal(float fade) {
        this.fade = fade;
        changed();
    }

    /**
     * Size of the sharp area, 1..300: 300 reaches half the picture's longer side.
     */
    public void setSizeFocal(float size) {
        this.sizeFocal = size;
        changed();
    }

    /**
     * 0..100: the share of the sharp area that stays fully sharp.
     */
    public void setHardness(float hardness) {
        this.hardness = hardness;
        changed();
    }

    /**
     * Focal blur strength, 0..0.002 (times 20 the longer side, in pixels).
     */
    public void setBlurFocal(float blur) {
        this.blurFocal = blur;
        changed();
    }

    /**
     * amount 0..1 sets the smear length (up to a tenth of the longer side); progress becomes the
     * distance that the angle is measured against.
     */
    public void setMotionBlur(float amount, int progress) {
        this.motionAmount = amount;
        this.distanceMotion = progress;
        changed();
    }

    public float getDistanceMotion() {
        return distanceMotion;
    }

    /**
     * 0..getDistanceMotion()/2, read as 0..180 degrees.
     */
    public void setAngleMotion(float angle) {
        this.angleMotion = angle;
        changed();
    }

    /**
     * Radial strength, 0..0.1: the picture is zoomed up to 1 + 2 * value about the centre.
     */
    public void setValueBlurRadius(float value) {
        this.valueBlurRadius = value;
        changed();
    }

    /**
     * Drops the cached result, so the next getBitmap or onDraw renders again.
     */
    private void changed() {
        result = null;
        invalidate();
    }

    public Bitmap getBitmap() {
        if (result == null) {
            result = render();
        }
        return result;
    }

    private Bitmap render() {
        Bitmap blurred;
        int longer = Math.max(width, height);
        if (mode == 0) {
            // For example, strength 0.002 on a 2000 px longer side gives 0.002 * 20 * 2000 = 80
            // px.
            int radius = Math.round(blurFocal * 20 * longer);
            // The picture is blurred again only when the radius changes. Changes to size,
            // hardness, fade or centre reuse focalBlur.
            if (radius != focalRadius) {
                focalBlur = BitmapScaler.blur(bitmap, radius);
                focalRadius = radius;
            }
            blurred = focalBlur;
        } else if (mode == 1) {
            // Half the distance maps to PI. With distance 200, an angle of 50 gives PI * 50 / 100,
            // which is 90 degrees. A zero distance gives angle 0 instead of dividing by zero.
            double angle = distanceMotion > 0 ? Math.PI * angleMotion / (distanceMotion / 2) : 0;
            float length = motionAmount * longer / 10;
            // At 1 to 24 copies, amount 0.5 on a 2000 px side gives length 100 and 24 copies. A
            // length under 0.5 gives a single copy.
            int steps = Math.max(1, Math.min(24, Math.round(length)));
            // t - 0.5 centres the smear on the picture, with offsets from -length/2 to +length/2.
            blurred = average(steps, (canvas, t) -> canvas.translate((float) (Math.cos(angle) * length * (t - 0.5f)), (float) (Math.sin(angle) * length * (t - 0.5f))));
        } else {
            float zoom = 2 * valueBlurRadius;
            // Value 0.1 on a 2000 px side gives zoom 0.2, and 0.2 * 2000 / 2 = 200, capped at 24
            // copies.
            int steps = Math.max(1, Math.min(24, Math.round(zoom * longer / 2)));
            // Scaling about the centre keeps that point fixed while everything else streaks
            // outward.
            blurred = average(steps, (canvas, t) -> canvas.scale(1 + zoom * t, 1 + zoom * t, centerX, centerY));
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The sharp picture goes first, and the blurred layer is laid over it.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
        // The layer keeps the DST_IN mask on the blur alone. Without it the mask would also cut
        // the sharp picture underneath.
        canvas.saveLayer(0, 0, width, height, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(Math.max(0, Math.min(255, fade))));
        canvas.drawBitmap(blurred, 0, 0, paint);
        if (mode == 0) {
            // The blur is cut away inside the focal circle, fully inside the hard part and fading
            // out towards its edge.
            float radius = Math.max(1, sizeFocal / 300 * longer / 2);
            // Capped below 1 so the two last stops never meet, even at hardness 100.
            float inner = Math.min(0.99f, hardness / 100);
            Paint mask = new Paint();
            // DST_IN multiplies the layer's alpha by the mask's alpha. The transparent centre
            // removes the blur, and the black ring keeps it. CLAMP keeps the blur everywhere past
            // the radius.
            mask.setShader(new RadialGradient(centerX, centerY, radius, new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK},
                    new float[]{0, inner, 1}, Shader.TileMode.CLAMP));
            mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, 0, width, height, mask);
        }
        // Composites the masked blur over the sharp picture.
        canvas.restore();
        return out;
    }

    private interface Step {
        void apply(Canvas canvas, float t);
    }

    /**
     * The mean of the picture drawn steps times, with t running from 0 to 1: each copy is laid
     * over the mean so far at 1 / (copies so far) opacity.
     */
    private Bitmap average(int steps, Step step) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < steps; i++) {
            // 255, 127, 85, ...: each copy takes a 1/(i+1) share, giving a running mean. Integer
            // division makes the shares approximate.
            paint.setAlpha(255 / (i + 1));
            canvas.save();
            // A single copy uses t = 0, which avoids dividing by zero.
            step.apply(canvas, steps == 1 ? 0 : (float) i / (steps - 1));
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
            canvas.restore();
        }
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(getBitmap(), 0, 0, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Motion blur has no centre, so its touches are consumed and ignored.
        if (mode != 1) {
            Matrix inverse = new Matrix();
            // Touches arrive in view coordinates. The inverse of the display matrix brings them
            // back to picture coordinates.
            matrix.invert(inverse);
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            centerX = point[0];
            centerY = point[1];
            // The centre follows the finger, but the picture is rendered again only on lift, so a
            // drag shows no change until then.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                changed();
            }
        }
        return true;
    }
}
