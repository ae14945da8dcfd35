/*
 * Cuts a subject out of the picture in temp.png by editing an alpha mask the same size as the
 * picture. onCreate decodes the file, wraps it in CutView, optionally seeds the mask with the
 * caller's lasso, and wires the mode buttons and brush slider. selectMode keeps CutView.mode and
 * the buttons' selected states in step. CutView maps touches from view to picture coordinates
 * through the inverse of its fit matrix, so outlines and strokes land on picture pixels at any
 * view size. done takes the masked picture from CutView and overwrites temp.png before returning
 * or handing off.
 */
package com.evrabex.photo.main.cut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.evrabex.photo.main.activity.FrameEditorActivity;

import app.blur.eraser.util.MatrixUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import light.crown.face.camera.R;

/**
 * Cut-out screen. Its input is the app-private file temp.png and the int extra "from" (-5, -3,
 * -4 from the home screen, 999 from MotionFragment with crop_path, points, boundLeft and
 * boundTop); its result is written back to temp.png. The user outlines the subject (999 starts
 * from the caller's lasso, "points", which is relative to temp.png) and erases or restores with
 * a brush. Done writes the cut-out, transparent outside; 999 then returns RESULT_OK, the home
 * values save a copy into AppDirectory.appDataPath and open SaveAndShareActivity.
 */
public class CutActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The "from" extra, 0 when absent; only 999 is tested here, and every other value takes the
     * save-and-share path in done.
     */
    public int from;
    public CutView cutView;
    public View lassoButton, eraseButton, restoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        from = getIntent().getIntExtra("from", 0);
        Bitmap bitmap;
        // A missing file throws FileNotFoundException, an IOException, so it leads to the same
        // null bitmap and finish as undecodable data.
        try (FileInputStream in = openFileInput("temp.png")) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            finish();
            return;
        }
        cutView = new CutView(this, bitmap);
        if (from == 999) {
            // May be null; setOutline ignores null or fewer than three points, which leaves the
            // whole picture kept.
            ArrayList<Point> points = getIntent().getParcelableArrayListExtra("points");
            cutView.setOutline(points);
        }
        ((FrameLayout) findViewById(R.id.fml_cut_canvas)).addView(cutView);

        lassoButton = findViewById(R.id.btn_cut_lasso);
        eraseButton = findViewById(R.id.btn_cut_erase);
        restoreButton = findViewById(R.id.btn_cut_restore);
        lassoButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        findViewById(R.id.btn_cut_back).setOnClickListener(this);
        findViewById(R.id.btn_cut_done).setOnClickListener(this);
        ((SeekBar) findViewById(R.id.seekbar_cut_brush)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Brush width in view pixels; slider progress 0 gives 10. CutView converts it to
                // picture pixels when painting.
                cutView.brushSize = 10 + progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // From the motion eraser the lasso is already there, so the brush comes first.
        selectMode(from == 999 ? CutView.MODE_ERASE : CutView.MODE_LASSO);
    }

    /**
     * Buttons are marked with setSelected, so only the button for the current mode shows as
     * active.
     */
    public void selectMode(int mode) {
        cutView.mode = mode;
        lassoButton.setSelected(mode == CutView.MODE_LASSO);
        eraseButton.setSelected(mode == CutView.MODE_ERASE);
        restoreButton.setSelected(mode == CutView.MODE_RESTORE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cut_lasso) {
            selectMode(CutView.MODE_LASSO);
        } else if (id == R.id.btn_cut_erase) {
            selectMode(CutView.MODE_ERASE);
        } else if (id == R.id.btn_cut_restore) {
            selectMode(CutView.MODE_RESTORE);
        } else if (id == R.id.btn_cut_back) {
            finish();
        } else if (id == R.id.btn_cut_done) {
            done();
        }
    }

    public void done() {
        Bitmap result = cutView.getResult();
        // MODE_PRIVATE replaces the old temp.png; if the write fails, the screen stays open.
        try (OutputStream out = openFileOutput("temp.png", Context.MODE_PRIVATE)) {
            // PNG keeps the transparent area; the quality argument has no effect for PNG.
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (from == 999) {
            // The result intent carries no data; the caller reads the cut-out back from temp.png.
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        }
        // The millisecond timestamp gives each saved copy its own name.
        FrameEditorActivity.saveAndShare(this, result, Bitmap.CompressFormat.PNG, "cut_" + System.currentTimeMillis() + ".png");
        finish();
    }

    /**
     * The picture fitted into the view, with a mask: opaque where the picture is kept. A lasso
     * replaces the mask by the outline; erase and restore paint it with a round brush.
     */
    public static class CutView extends View {
        public static final int MODE_LASSO = 0, MODE_ERASE = 1, MODE_RESTORE = 2;
        public int mode = MODE_LASSO;
        /**
         * In view pixels; stays 40 until the slider is first moved.
         */
        public float brushSize = 40;
        /**
         * Only the mask's alpha counts: DST_IN scales the picture by the mask's alpha and ignores
         * its colour.
         */
        public Bitmap source, mask;
        public Canvas maskCanvas;
        /**
         * matrix maps picture to view and inverse maps back. Both are identity until onSizeChanged
         * first computes them.
         */
        public Matrix matrix = new Matrix(), inverse = new Matrix();
        public Path stroke = new Path();
        public List<Point> outline = new ArrayList<>();
        public Paint dstIn = new Paint(), linePaint = new Paint(Paint.ANTI_ALIAS_FLAG), brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Previous touch point in picture coordinates, where the next brush segment starts.
         */
        public float lastX, lastY;

        public CutView(Context context, Bitmap source) {
            super(context);
            this.source = source;
            mask = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            // Fully opaque at first, so the whole picture is kept until the user outlines or
            // erases.
            mask.eraseColor(Color.BLACK);
            maskCanvas = new Canvas(mask);
            dstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.RED);
            linePaint.setStrokeWidth(3);
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setStrokeCap(Paint.Cap.ROUND);
            brushPaint.setStrokeJoin(Paint.Join.ROUND);
            brushPaint.setColor(Color.BLACK);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        /**
         * Keeps only the inside of the outline (picture coordinates); fewer than three points
         * leave the mask as it is.
         */
        public void setOutline(List<Point> points) {
            if (points == null || points.size() < 3) {
                return;
            }
            Path path = new Path();
            path.moveTo(points.get(0).x, points.get(0).y);
            for (Point p : points) {
                path.lineTo(p.x, p.y);
            }
            path.close();
            // The whole mask is cleared first, so anything outside the new outline is dropped,
            // including earlier restore strokes.
            mask.eraseColor(Color.TRANSPARENT);
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setColor(Color.BLACK);
            maskCanvas.drawPath(path, fill);
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Recomputed on every size change, with its inverse, so drawing and touch mapping stay
            // aligned.
            matrix = MatrixUtils.computeMatrix(source, h, w);
            matrix.invert(inverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Compositing in a separate layer lets DST_IN cut only the picture, not whatever the
            // view is drawn over.
            int count = canvas.saveLayer(null, null);
            canvas.drawBitmap(source, matrix, null);
            canvas.drawBitmap(mask, matrix, dstIn);
            canvas.restoreToCount(count);
            canvas.save();
            // The lasso stroke is stored in picture coordinates, so the fit matrix is applied to
            // draw it in place.
            canvas.concat(matrix);
            canvas.drawPath(stroke, linePaint);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] p = {event.getX(), event.getY()};
            // From here on, p is in picture coordinates.
            inverse.mapPoints(p);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each new touch starts a fresh stroke and outline; in brush modes it only
                    // sets the start point through lastX and lastY below.
                    stroke.reset();
                    stroke.moveTo(p[0], p[1]);
                    outline.clear();
                    outline.add(new Point((int) p[0], (int) p[1]));
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == MODE_LASSO) {
                        stroke.lineTo(p[0], p[1]);
                        outline.add(new Point((int) p[0], (int) p[1]));
                    } else {
                        // Erase uses CLEAR, which sets the mask's alpha to zero; restore draws
                        // opaque black, which makes the area kept again.
                        brushPaint.setXfermode(mode == MODE_ERASE ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
                        // Divides by the fit scale so the brush looks brushSize wide on screen;
                        // for example, 40 at scale 2 paints 20 picture pixels.
                        brushPaint.setStrokeWidth(brushSize / MatrixUtils.computeScale(matrix));
                        maskCanvas.drawLine(lastX, lastY, p[0], p[1], brushPaint);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mode == MODE_LASSO) {
                        // The outline is applied when the finger lifts; a tap gives fewer than
                        // three points and changes nothing.
                        setOutline(outline);
                    }
                    stroke.reset();
                    break;
            }
            // Updated after the switch so the next move draws from this point.
            lastX = p[0];
            lastY = p[1];
            invalidate();
            // Returning true keeps the move and up events coming to this view.
            return true;
        }

        /**
         * The picture with everything outside the mask transparent.
         */
        public Bitmap getResult() {
            // Drawn at the origin without the fit matrix, so the result has the picture's full
            // resolution, not the view's.
            Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(source, 0, 0, null);
            canvas.drawBitmap(mask, 0, 0, dstIn);
            return out;
        }
    }
}
