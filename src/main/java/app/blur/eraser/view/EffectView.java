/*
 * Turns a bitmap into a filtered copy: all pixels are read into an int array, each output pixel is
 * computed from that source array by the chosen mode, and the result is wrapped in a new ARGB_8888
 * bitmap. The view caches that result in effectBitmap, which setMode and setTranslateValues clear
 * so the next draw or getResultBitmap call rebuilds it, and draws it through the matrix from
 * setSetUpMatrix.
 */
package app.blur.eraser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

/**
 * Shows the bitmap through one glitch effect, computed on its pixels. Modes: -1 none, 0 RGB,
 * 1 RB, 2 GB, 3 RG (colour channels pulled apart), 4 Negative, 5 Swirl, 6 Pixel, 9 Emboss,
 * 10 Sepia, 11 Bulge, 12 Cross (hatching), 13 Glitch, 14 Neon, 15 Droste, 16 Scanline,
 * 17 RedPaper, 18 Colortint, 19 TV VHS. The strength (setTranslateValues, 0..100) scales each.
 */
public class EffectView extends View {
    public Bitmap bitmap, effectBitmap;
    public Matrix matrix = new Matrix();
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * -1 matches no case in applyEffect, so a fresh view shows the bitmap unchanged.
     */
    public int mode = -1;
    public int strength = 25;

    public EffectView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    public void setSetUpMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setTranslateValues(int strength) {
        this.strength = strength;
        effectBitmap = null;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        effectBitmap = null;
        invalidate();
    }

    /** The effect on the bitmap given to the constructor (the thumbnails' small copy). */
    public Bitmap getPreview() {
        return getResultBitmap();
    }

    public Bitmap getResultBitmap() {
        if (effectBitmap == null) {
            // The full pixel pass runs only when the cache is empty, so repeated draws at one mode
            // and strength cost a single computation.
            effectBitmap = applyEffect(bitmap, mode, strength);
        }
        return effectBitmap;
    }

    public void release() {
        effectBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(getResultBitmap(), matrix, paint);
    }

    public static Bitmap applyEffect(Bitmap src, int mode, int strength) {
        int w = src.getWidth(), h = src.getHeight();
        // Every mode reads neighbours from in and writes only to out, so each pixel samples the
        // original picture and never a value already changed in this pass.
        int[] in = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        float s = strength / 100f;
        // For a 500x300 bitmap at strength 25, shift is 25*300/1000 = 7; at strength 0 the floor
        // keeps it at 1.
        int shift = Math.max(1, strength * Math.min(w, h) / 1000);
        float cx = w / 2f, cy = h / 2f, radius = Math.min(w, h) / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x];
                int a = Color.alpha(c), r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                int lum = (r * 30 + g * 59 + b * 11) / 100;
                // Modes without a case leave r, g and b as read, and alpha is always the source
                // pixel's.
                switch (mode) {
                    case 0:
                        r = Color.red(at(in, w, h, x - shift, y));
                        g = Color.green(at(in, w, h, x, y + shift));
                        b = Color.blue(at(in, w, h, x + shift, y));
                        break;
                    case 1:
                        r = Color.red(at(in, w, h, x - shift, y));
                        b = Color.blue(at(in, w, h, x + shift, y));
                        break;
                    case 2:
                        g = Color.green(at(in, w, h, x - shift, y));
                        b = Color.blue(at(in, w, h, x + shift, y));
                        break;
                    case 3:
                        r = Color.red(at(in, w, h, x - shift, y));
                        g = Color.green(at(in, w, h, x + shift, y));
                        break;
                    case 4:
                        r = 255 - r;
                        g = 255 - g;
                        b = 255 - b;
                        break;
                    case 5: {
                        float dx = x - cx, dy = y - cy;
                        float d = (float) Math.sqrt(dx * dx + dy * dy);
                        if (d < radius) {
                            // The angle is s*2π at the centre and falls to zero at the radius, so
                            // the rim of the circle meets the untouched outside.
                            double angle = s * 2 * Math.PI * (1 - d / radius);
                            double cos = Math.cos(angle), sin = Math.sin(angle);
                            c = at(in, w, h, (int) (cx + dx * cos - dy * sin), (int) (cy + dx * sin + dy * cos));
                            r = Color.red(c);
                            g = Color.green(c);
                            b = Color.blue(c);
                        }
                        break;
                    }
                    case 6: {
                        // At strength 25 the block is 2 + 8 = 10, so x = 17 reads the pixel at x =
                        // 10.
                        int block = 2 + strength / 3;
                        c = at(in, w, h, x / block * block, y / block * block);
                        r = Color.red(c);
                        g = Color.green(c);
                        b = Color.blue(c);
                        break;
                    }
                    case 9: {
                        int other = at(in, w, h, x + 1, y + 1), before = at(in, w, h, x - 1, y - 1);
                        int diff = lumOf(other) - lumOf(before);
                        // The luminance difference of the lower-right and upper-left neighbours is
                        // amplified by 1 to 5 around grey 128, so flat areas turn grey and edges
                        // light or dark.
                        r = g = b = clamp(128 + (int) (diff * (1 + s * 4)));
                        break;
                    }
                    case 10: {
                        int sr = clamp((int) (r * 0.393 + g * 0.769 + b * 0.189));
                        int sg = clamp((int) (r * 0.349 + g * 0.686 + b * 0.168));
                        int sb = clamp((int) (r * 0.272 + g * 0.534 + b * 0.131));
                        // k runs from 0.3 at strength 0 to 1.0 at 100, blending toward the sepia
                        // mix rather than replacing the colour.
                        float k = 0.3f + 0.7f * s;
                        r = (int) (r + (sr - r) * k);
                        g = (int) (g + (sg - g) * k);
                        b = (int) (b + (sb - b) * k);
                        break;
                    }
                    case 11: {
                        float dx = x - cx, dy = y - cy;
                        float d = (float) Math.sqrt(dx * dx + dy * dy);
                        if (d < radius && d > 0) {
                            // For s > 0, k is below 1 inside the circle, so each pixel samples a
                            // point nearer the centre and the middle is enlarged; s = 0 gives k =
                            // 1 and no change.
                            float k = (float) Math.pow(d / radius, s);
                            c = at(in, w, h, (int) (cx + dx * k), (int) (cy + dy * k));
                            r = Color.red(c);
                            g = Color.green(c);
                            b = Color.blue(c);
                        }
                        break;
                    }
                    case 12: {
                        int spacing = 4 + strength / 10;
                        // Darker areas get denser hatching: the (x + y) lines appear below
                        // luminance 190 and the crossing |x - y| lines only below 120; at strength
                        // 25 spacing is 6.
                        boolean line = (lum < 190 && (x + y) % spacing == 0) || (lum < 120 && Math.abs(x - y) % spacing == 0);
                        r = g = b = line ? 0 : 255;
                        break;
                    }
                    case 13: {
                        // Bands are at least four rows high, and all pixels of a band share one
                        // pseudo-random value, so the whole band shifts as a strip.
                        int band = y / Math.max(4, h / 20);
                        int hash = (band * 1103515245 + 12345) >>> 16;
                        // After >>> 16 the hash is non-negative, so the offset spans about -4 to
                        // +4 times shift; bands with hash % 3 != 0 stay put, and red is read a
                        // further shift to the left.
                        int dxBand = (hash % 3 == 0) ? (int) ((hash % 100 - 50) / 50f * shift * 4) : 0;
                        c = at(in, w, h, x + dxBand, y);
                        r = Color.red(at(in, w, h, x + dxBand - shift, y));
                        g = Color.green(c);
                        b = Color.blue(c);
                        break;
                    }
                    case 14: {
                        int gx = lumOf(at(in, w, h, x + 1, y)) - lumOf(at(in, w, h, x - 1, y));
                        int gy = lumOf(at(in, w, h, x, y + 1)) - lumOf(at(in, w, h, x, y - 1));
                        // The luminance gradient magnitude is scaled by 1 + 4s and capped at 1;
                        // colours are then multiplied by up to 2, so edges glow and flat areas go
                        // dark.
                        float edge = Math.min(1f, (float) Math.sqrt(gx * gx + gy * gy) * (1 + s * 4) / 255f);
                        r = clamp((int) (r * edge * 2));
                        g = clamp((int) (g * edge * 2));
                        b = clamp((int) (b * edge * 2));
                        break;
                    }
                    case 15: {
                        float f = 0.5f + 0.3f * s;
                        float u = x - cx, v = y - cy;
                        // f runs from 0.5 to 0.8; a point inside the centred box of f times the
                        // half-size is divided by f, up to eight times, so the picture repeats
                        // inside itself.
                        for (int i = 0; i < 8 && Math.abs(u) < cx * f && Math.abs(v) < cy * f; i++) {
                            u /= f;
                            v /= f;
                        }
                        c = at(in, w, h, (int) (cx + u), (int) (cy + v));
                        r = Color.red(c);
                        g = Color.green(c);
                        b = Color.blue(c);
                        break;
                    }
                    case 16: {
                        int gap = 1 + strength / 20;
                        // At strength 25 gap is 2, so rows 2, 3, 6, 7 and so on are halved.
                        if ((y / gap) % 2 == 1) {
                            r /= 2;
                            g /= 2;
                            b /= 2;
                        }
                        break;
                    }
                    case 17: {
                        float k = 0.3f + 0.7f * s;
                        // With k between 0.3 and 1 each channel lands between its old value and
                        // its target, so it stays within 0..255.
                        r = (int) (r + (clamp(lum + 60) - r) * k);
                        g = (int) (g + (lum * 2 / 5 - g) * k);
                        b = (int) (b + (lum * 7 / 20 - b) * k);
                        break;
                    }
                    case 18: {
                        r = (int) (r + (lum - r) * s);
                        g = (int) (g + (lum / 2 - g) * s);
                        b = (int) (b + (clamp(lum + 80) - b) * s);
                        break;
                    }
                    case 19: {
                        r = Color.red(at(in, w, h, x - shift, y));
                        b = Color.blue(at(in, w, h, x + shift, y));
                        // noise lies in -16..15 and depends only on the position, so it is the
                        // same on every call; every third row is also darkened by 40.
                        int noise = (((x * 73856093) ^ (y * 19349663)) & 0x1f) - 16;
                        int dim = (y % 3 == 0) ? 40 : 0;
                        r = clamp(r + noise - dim);
                        g = clamp(g + noise - dim);
                        b = clamp(b + noise - dim);
                        break;
                    }
                }
                out[y * w + x] = Color.argb(a, r, g, b);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    public static int at(int[] pixels, int w, int h, int x, int y) {
        // Clamping to the nearest edge keeps every neighbour lookup in applyEffect inside the
        // array.
        x = Math.max(0, Math.min(w - 1, x));
        y = Math.max(0, Math.min(h - 1, y));
        return pixels[y * w + x];
    }

    public static int lumOf(int c) {
        return (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
    }

    public static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
