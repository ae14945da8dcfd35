package app.blur.eraser.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Matrices for fitting a bitmap into a box. Note the box is given height first, then width.
 */
public class MatrixUtils {

    /**
     * Scales the bitmap to fit inside the box, keeping its aspect ratio, and centres it.
     * Example: a 1000x500 bitmap in a 800 high, 400 wide box is scaled by 0.4 to 400x200 and moved
     * down by 300.
     */
    public static Matrix computeMatrix(Bitmap bitmap, int boxHeight, int boxWidth) {
        // The smaller ratio makes the whole bitmap fit. The other axis is left with equal margins.
        float scale = Math.min((float) boxWidth / bitmap.getWidth(), (float) boxHeight / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The offset uses the scaled size, because the translation is applied after the scale.
        matrix.postTranslate((boxWidth - bitmap.getWidth() * scale) / 2f, (boxHeight - bitmap.getHeight() * scale) / 2f);
        return matrix;
    }

    /**
     * The uniform scale of the matrix, which stays correct when the matrix is also rotated.
     */
    public static float computeScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float skewY = values[Matrix.MSKEW_Y];
        // This is the length of the transformed x axis. Scale 2 rotated 90° gives scaleX 0 and
        // skewY 2, so the result is 2. It holds only for uniform scaling.
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }
}
