package com.evrabex.photo.widgets.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import app.util.BitmapScaler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The dispersion effect over a bitmap drawn at 0,0. The outlined subject is cut into tiles; with
 * a stretch (setTranslate, 0..100) the tiles fly off to the right, each its own distance, and a
 * tile is drawn only once it has left its place. setSize scales the tiles (3 = their own size),
 * setFade makes the far tiles fainter (0 none, 100 the farthest vanish), and
 * setTransparentBlurCroppedBitmap sets how much of the subject stays (100 all, 0 none: the spot
 * then shows the blurred picture).
 */
public class CanvasDispersion extends View {
    public Bitmap background, cropped;
    public ArrayList<Bitmap> tiles;
    public float[] distances, drifts;
    public int tileH, tileW, tilesAcross, offsetX, offsetY;
    /**
     * With translate 0 no tile is drawn. Size 3 draws tiles at their own size.
     */
    public int translate = 0, size = 3, fade = 100, subjectAlpha = 100;
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CanvasDispersion(Context context) {
        super(context);
    }

    /** The tile size in pixels for a size level: 4dp plus 2dp a level. */
    public static float getTileSize(Context context, int sizeLevel) {
        // At density 2, level 3 gives 2 * (4 + 6) = 20 px.
        return context.getResources().getDisplayMetrics().density * (4 + 2 * sizeLevel);
    }

    /**
     * Tiles are in row order, tilesAcross to a row. The outline needs at least one point.
     */
    public void setup(Bitmap source, ArrayList<Bitmap> tiles, List<Point> outline, int tileH, int tileW,
                      int tilesAcross, int tilesDown, int offsetX, int offsetY, Bitmap cropped) {
        this.tiles = tiles;
        this.tileH = tileH;
        this.tileW = tileW;
        this.tilesAcross = tilesAcross;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.cropped = cropped;
        // Seeded with the tile count, so a given set of tiles gets the same distances on every
        // setup.
        Random random = new Random(tiles.size());
        distances = new float[tiles.size()];
        drifts = new float[tiles.size()];
        for (int i = 0; i < distances.length; i++) {
            distances[i] = random.nextFloat();
            // The drift is -0.5 to 0.5, applied to half the tile's travel.
            drifts[i] = random.nextFloat() - 0.5f;
        }
        // Under the subject the background shows the picture blurred.
        background = source.copy(Bitmap.Config.ARGB_8888, true);
        Path path = new Path();
        path.moveTo(outline.get(0).x, outline.get(0).y);
        for (Point p : outline) {
            path.lineTo(p.x, p.y);
        }
        path.close();
        Canvas canvas = new Canvas(background);
        canvas.clipPath(path);
        // The clip confines the blur to the outlined subject.
        canvas.drawBitmap(BitmapScaler.blur(source, 8), 0, 0, null);
        invalidate();
    }

    public void setTranslate(int translate) {
        this.translate = translate;
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setFade(int fade) {
        this.fade = fade;
        invalidate();
    }

    public void setTransparentBlurCroppedBitmap(int value) {
        this.subjectAlpha = value;
        invalidate();
    }

    public Bitmap getResultBitmap() {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        render(new Canvas(result));
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null) {
            render(canvas);
        }
    }

    public void render(Canvas canvas) {
        canvas.drawBitmap(background, 0, 0, null);
        // Maps 0..100 to 0..255, so 50 gives 127.
        paint.setAlpha(255 * subjectAlpha / 100);
        canvas.drawBitmap(cropped, offsetX, offsetY, paint);
        // Translate 100 lets the farthest tile travel the full picture width. A tile with distance
        // d travels reach * d.
        float reach = background.getWidth() * translate / 100f;
        // (size + 1) / 4: size 3 gives 1, and size 0 gives the floor of 0.25.
        float scale = Math.max(0.25f, (size + 1) / 4f);
        RectF rect = new RectF();
        for (int i = 0; i < tiles.size(); i++) {
            float dx = reach * distances[i];
            // A tile stays hidden until it has moved more than half its width, because the subject
            // still shows it in place.
            if (dx < tileW / 2f) {
                continue;
            }
            // Column i % tilesAcross, row i / tilesAcross; x and y are the tile's centre.
            float x = offsetX + (i % tilesAcross) * tileW + dx + tileW / 2f;
            float y = offsetY + (i / tilesAcross) * tileH + drifts[i] * dx / 2 + tileH / 2f;
            rect.set(x - tileW * scale / 2, y - tileH * scale / 2, x + tileW * scale / 2, y + tileH * scale / 2);
            // Fade 100 with distance 1 gives 0. Fade 50 with distance 0.5 gives 255 * 0.75 = 191.
            paint.setAlpha((int) (255 * Math.max(0f, 1 - fade / 100f * distances[i])));
            canvas.drawBitmap(tiles.get(i), null, rect, paint);
        }
    }
}
