/*
 * Lets the user trace a freehand shape over a photo, cuts that shape out, splits it into a grid of
 * tiles and hands them to a dispersion view whose stretch, tile size, fade and blur are driven by
 * one seek bar. onCreateView and bindViews read sourceBitmap, so setSourceBitmap comes first, and
 * setCallback supplies the receiver for apply and cancel. When the crop view reports completion,
 * createCroppedBitmap masks and cuts the image, and buildDispersion replaces the crop view with
 * the dispersion view and reveals the footer. Function buttons set currentMode, and the seek bar
 * listener sends its progress to that mode's setter and stores it in that mode's field.
 */
package app.dispersion.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evrabex.photo.widgets.canvas.CanvasDispersion;
import com.evrabex.photo.widgets.canvas.CustomCropView;

import app.util.BitmapScaler;
import app.photo.editor.util.ColorResources;

import app.photo.editor.ui.model.TilePosition;

import java.util.ArrayList;
import java.util.List;

import light.crown.face.camera.R;

/**
 * Acts as the crop view's callback and as click listener for every button wired in bindViews; mode
 * numbers 1 to 4 index the icon arrays at mode minus one.
 */
public class DispersionFragment extends Fragment implements CustomCropView.CropCallback, View.OnClickListener {

    /**
     * Replaced in onCreateView by the result of BitmapScaler.scale for the screen width and the
     * height less headerOffset.
     */
    public Bitmap sourceBitmap;
    public CustomCropView cropView;
    /**
     * Bounding box of the traced shape cut from maskBitmap; pixels outside the shape stay
     * transparent.
     */
    public Bitmap croppedBitmap;
    public ActionListener callback;
    /**
     * Crop-view-sized bitmap that holds source pixels only inside the traced path.
     */
    public Bitmap maskBitmap;

    public View rootView;
    public Activity activity;
    public LinearLayout.LayoutParams layoutParams;
    public LinearLayout supportFooter, footer, container;
    public SeekBar seekBar;
    public Button sizeButton, stretchButton, directionButton, fadeButton, blurButton, selectedButton;
    public TextView functionText, countText;
    public ImageButton applyButton;

    /**
     * Twice the header height, the vertical space kept free when fitting the image.
     */
    public int headerOffset;
    /**
     * Null until buildDispersion runs and again after onDetach; the seek bar and apply handlers
     * check it.
     */
    public CanvasDispersion dispersionView;

    @Override
    public void onCropComplete() {
        // Starts the mask, cut and tile steps once the trace is finished.
        this.createCroppedBitmap();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Keeps this instance, with its bitmaps and effect values, across configuration changes.
        setRetainInstance(true);

        rootView = inflater.inflate(R.layout.fragment_dispersion, parent, false);

        int width = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = this.activity.getWindowManager().getDefaultDisplay().getHeight();
        headerOffset = 2 * (int) (this.getResources().getDimension(R.dimen.header_height));

        sourceBitmap = BitmapScaler.scale(sourceBitmap, width, height - headerOffset);

        Toast.makeText(
                getContext(),
                getResources().getString(R.string.toast_draw),
                Toast.LENGTH_SHORT
        ).show();

        // bindViews adds this view to the container and reads the scaled source, so both are set
        // before it runs.
        cropView = new CustomCropView(getActivity());
        cropView.setData(sourceBitmap);
        cropView.setCallback(this);

        bindViews(rootView);

        return rootView;
    }

    /**
     * Needs at least one traced point, since points.get(0) is read unchecked. The source is drawn
     * at 0,0 on a crop-view-sized canvas, so crop view coordinates serve as image coordinates.
     */
    public void createCroppedBitmap() {
        this.maskBitmap = Bitmap.createBitmap(
                this.cropView.getWidth(),
                this.cropView.getHeight(),
                sourceBitmap.getConfig()
        );
        Canvas canvas = new Canvas(this.maskBitmap);
        Path path = new Path();

        List<Point> points = this.cropView.getPoints();
        path.moveTo(points.get(0).x, points.get(0).y);
        // Filling the path closes it from the last point back to the first.
        for (int i = 0; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }

        Paint paint = new Paint();
        // The default paint fills opaque, marking the inside of the shape in the alpha channel.
        canvas.drawPath(path, paint);

        // SRC_IN keeps source pixels only where the fill left alpha, so everything outside the
        // shape stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x00000000);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        canvas.drawPath(path, paint);

        // The path's region, clipped to the mask's bounds, gives the smallest rectangle around the
        // shape that lies inside the bitmap.
        Region clip = new Region();
        clip.setPath(path, new Region(0, 0, this.maskBitmap.getWidth(), this.maskBitmap.getHeight()));
        Rect cropArea = clip.getBounds();

        croppedBitmap = Bitmap.createBitmap(
                this.maskBitmap,
                cropArea.left,
                cropArea.top,
                cropArea.width(),
                cropArea.height()
        );

        // Tile edge comes from CanvasDispersion for the current size value, 3 by default; cropArea
        // gives the cut's origin in the source.
        float radius = CanvasDispersion.getTileSize(this.activity, this.sizeValue);
        this.buildDispersion(croppedBitmap, radius, cropArea);
    }

    /**
     * Order matches modes: stretch 1, size 2, fade 3, blur 4, each at index mode minus one in the
     * icon arrays.
     */
    public int[] buttonIds = {R.id.btnStretch, R.id.btnSize, R.id.btnFade, R.id.btnBlur};
    public Button[] functionButtons = new Button[buttonIds.length];
    public int normalIcons[] = ColorResources.buttonIcons;
    public int selectedIcons[] = ColorResources.activeButtonIcons;

    /**
     * Looks up and styles views, hides the effect controls until tiles exist, centers the crop
     * view, wires listeners and finally selects stretch.
     */
    public final void bindViews(View view) {
        this.functionText = view.findViewById(R.id.tvFunction);
        this.countText = view.findViewById(R.id.tvCount);

        this.stretchButton = view.findViewById(R.id.btnStretch);
        this.sizeButton = view.findViewById(R.id.btnSize);
        this.directionButton = view.findViewById(R.id.btnDirection);
        this.directionButton.setOnClickListener(this);
        this.fadeButton = view.findViewById(R.id.btnFade);
        this.blurButton = view.findViewById(R.id.btnBlur);

        // buttonIds, normalIcons and selectedIcons share indexes. The icon arrays must have at
        // least as many entries as there are buttons.
        for (int i = 0; i < functionButtons.length; i++) {
            functionButtons[i] = view.findViewById(buttonIds[i]);
            functionButtons[i].setBackgroundColor(getResources().getColor(R.color.white));
            functionButtons[i].setCompoundDrawablesWithIntrinsicBounds(0, normalIcons[i], 0, 0);
            functionButtons[i].setOnClickListener(this);
        }

        // Starts on the stretch button, so the first switchButton call resets that button's icon.
        this.selectedButton = functionButtons[0];

        this.supportFooter = view.findViewById(R.id.supportFooter);
        this.supportFooter.setVisibility(View.GONE);

        this.footer = view.findViewById(R.id.footer);
        this.seekBar = view.findViewById(R.id.seekBar);

        int buttonTintColor = getResources().getColor(R.color.button_tint);
        seekBar.getProgressDrawable().setColorFilter(buttonTintColor, PorterDuff.Mode.SRC_ATOP);
        // SeekBar.getThumb exists only from API 16 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(buttonTintColor, PorterDuff.Mode.SRC_ATOP);
        }

        this.applyButton = view.findViewById(R.id.button_apply_action);
        // These stay hidden until buildDispersion shows them; INVISIBLE keeps the footer's layout
        // space.
        this.applyButton.setVisibility(View.GONE);
        this.seekBar.setVisibility(View.GONE);
        this.footer.setVisibility(View.INVISIBLE);
        this.container = view.findViewById(R.id.linear);
        this.layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        int width = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = this.activity.getWindowManager().getDefaultDisplay().getHeight();

        // Center the crop view below the header
        int topHeader = (int) (this.getResources().getDimension(R.dimen.header_height));
        // Example: a 1080x1920 screen, a 100 px header and a 1080x1350 scaled image give
        // headerOffset 200 and topPadding (1920 - 200 - 1350) / 2 + 100 = 285, with leftPadding 0.
        int topPadding = (height - headerOffset - sourceBitmap.getHeight()) / 2 + topHeader;
        int leftPadding = (width - sourceBitmap.getWidth()) / 2;

        // Equal margins on both sides center the image; layoutParams is reused later so the
        // dispersion view lands in the same place.
        this.layoutParams.setMargins(leftPadding, topPadding, leftPadding, topPadding);
        this.container.addView(this.cropView, layoutParams);
        // set button listener.
        view.findViewById(R.id.button_apply_action).setOnClickListener(this);
        view.findViewById(R.id.button_cancel_action).setOnClickListener(this);

        // Only user drags reach the view; setProgress calls made on mode switches arrive with
        // fromUser false and are ignored.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Before the tiles exist there is nothing to drive.
                if (dispersionView == null) {
                    return;
                }
                switch (currentMode) {
                    case 1: {
                        if (!fromUser) {
                            return;
                        }
                        // Locks the anonymous listener object, not the fragment.
                        synchronized (this) {
                            // Stretch shows its label with addOne, so 0 reads as 1.
                            updateCount(DispersionFragment.this, progress, true);
                            dispersionView.setTranslate(progress);
                            stretchValue = progress;
                        }
                        return;
                    }
                    case 2: {
                        if (!fromUser) {
                            return;
                        }
                        updateCount(DispersionFragment.this, progress, true);
                        // The size setter runs only when the value actually changes.
                        if (sizeValue != progress) {
                            dispersionView.setSize(progress);
                            sizeValue = progress;
                        }
                        return;
                    }
                    case 3: {
                        if (!fromUser) {
                            return;
                        }
                        synchronized (this) {
                            // Fade goes through the static accessors and skips repeats of the same
                            // value.
                            if (getFadeValue(DispersionFragment.this) != progress) {
                                updateCount(DispersionFragment.this, progress, false);
                                dispersionView.setFade(progress);
                                setFadeValue(DispersionFragment.this, progress);
                            }
                        }
                        return;
                    }
                    case 4: {
                        if (!fromUser) {
                            return;
                        }
                        synchronized (this) {
                            // Blur likewise runs only on a changed value.
                            if (blurValue != progress) {
                                updateCount(DispersionFragment.this, progress, false);
                                dispersionView.setTransparentBlurCroppedBitmap(progress);
                                blurValue = progress;
                            }
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Init view.
        this.onClick(stretchButton);
        this.functionText.setText(this.getText(R.string.button_text_stretch));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the view cleared, seek bar moves and apply do nothing until buildDispersion runs
        // again.
        rootView = null;
        dispersionView = null;
    }

    @Override
    public void onClick(View v) {
        // Each function case swaps icons first; the select call then returns early if that mode is
        // already active.
        switch (v.getId()) {
            case R.id.btnStretch:
                switchButton(selectedButton, stretchButton, 1, currentMode);
                this.selectFunction(1, stretchValue, R.string.button_text_stretch);
                break;
            case R.id.btnSize:
                switchButton(selectedButton, sizeButton, 2, currentMode);
                this.selectFunction(2, sizeValue, R.string.button_text_size);
                break;
            case R.id.btnBlur:
                switchButton(selectedButton, blurButton, 4, currentMode);
                this.selectFunctionSilent(4, blurValue, R.string.button_text_blur);
                break;
            case R.id.btnFade:
                switchButton(selectedButton, fadeButton, 3, currentMode);
                this.selectFunctionSilent(3, fadeValue, R.string.button_text_fade);
                break;
            case R.id.btnDirection:
                // The direction button uses mode 3, the fade mode number, with directionValue as
                // the bar position, so its drags go to setFade.
                switchButton(selectedButton, directionButton, 3, currentMode);
                this.selectFunction(3, directionValue, R.string.button_text_direction);
                break;
            case R.id.button_cancel_action:
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            case R.id.button_apply_action:
                // Apply does nothing until tiles exist; the host gets the dispersion view's
                // getResultBitmap.
                if (dispersionView != null) {
                    callback.onApply(dispersionView.getResultBitmap());
                }
                break;
        }
    }

    public int currentMode = 1; // 1: translate, 2: size, 3: fade, 4: blur.
    /**
     * Per-mode bar positions, restored when a mode is reselected; stretch becomes 25 once tiles
     * are built.
     */
    public int stretchValue = 10, directionValue = 0, sizeValue = 3, fadeValue = 100, blurValue = 100;

    public void cancel() {
        callback.onCancel();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    /**
     * Differs from selectFunction only in the label: 0 shows as 0 here. Negative values and the
     * active mode change nothing.
     */
    public final void selectFunctionSilent(int id, int value, int stringId) {
        if (value < 0) return;
        if (currentMode == id) return;

        currentMode = id;
        // The listener gets this with fromUser false, so only the bar and label move, not the
        // view.
        seekBar.setProgress(value);
        setCountLabel(value, false);
        functionText.setText(getText(stringId));
    }

    public final void selectFunction(int id, int value, int stringId) {
        if (value < 0) return;
        if (currentMode == id) return;

        currentMode = id;
        seekBar.setProgress(value);
        setCountLabel(value, true);
        functionText.setText(getText(stringId));
    }

    /**
     * Both function arguments are mode numbers 1 to 4. Example: stretch (1) to blur (4) uses
     * normalIcons[0] and selectedIcons[3].
     */
    public final void switchButton(Button from, Button to, int toFunction, int fromFunction) {
        from.setCompoundDrawablesWithIntrinsicBounds(0, normalIcons[fromFunction - 1], 0, 0);
        to.setCompoundDrawablesWithIntrinsicBounds(0, selectedIcons[toFunction - 1], 0, 0);
        selectedButton = to;
    }

    /**
     * With addOne, zero or below shows as 1; otherwise the value as is. Does nothing before
     * countText is bound.
     */
    public final void setCountLabel(int value, boolean addOne) {
        if (countText != null) {
            countText.setText((addOne && value <= 0) ? "1" : String.valueOf(value));
        }
    }

    /**
     * The host receives either cancel or the finished bitmap.
     */
    public interface ActionListener {
        void onCancel();
        void onApply(Bitmap bitmap);
    }

    /**
     * Cuts the crop into equal tiles and swaps the crop view for a dispersion view built from
     * them.
     */
    public final void buildDispersion(Bitmap bitmap, float radius, Rect cropArea) {
        ArrayList<Bitmap> listBitmap = new ArrayList();
        ArrayList listPair = new ArrayList();

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                bitmap,
                bitmap.getWidth(),
                bitmap.getHeight(),
                true
        );
        // tilesAcross counts tiles across the width and tilesDown counts tiles down the height. For
        // example, a 300 px wide crop with radius 40 gives tilesAcross = 7. Both counts are at least
        // one, so a crop narrower or shorter than radius is one tile in that direction.
        int tilesAcross = Math.max(1, (int) (((float) bitmap.getWidth()) / radius));
        int tilesDown = Math.max(1, (int) (((float) bitmap.getHeight()) / radius));
        // Integer division rounds tile size down. Example: 300 px wide, 7 across gives widthPart
        // 42, covering 294 px and leaving the last 6 columns out of every tile.
        int heightPart = bitmap.getHeight() / tilesDown;
        int widthPart = bitmap.getWidth() / tilesAcross;

        // Split the cropped bitmap into tiles and remember each tile's offset
        int top = 0;
        // Tiles are added row by row, so tile index is row * tilesAcross + col, the same order as
        // listPair.
        for (int row = 0; row < tilesDown; row++) {
            int left = 0;
            for (int col = 0; col < tilesAcross; col++) {
                listBitmap.add(
                        Bitmap.createBitmap(scaledBitmap, left, top, widthPart, heightPart)
                );
                // Records the tile's top-left within the crop.
                listPair.add(new TilePosition(left, top));

                left += widthPart;
            }

            top += heightPart;
        }

        this.dispersionView = new CanvasDispersion(this.activity);
        // Passes the full source, the tiles, the traced points, tile size, grid counts, the crop's
        // top-left in the source and the uncut crop.
        this.dispersionView.setup(
                this.sourceBitmap,
                listBitmap,
                this.cropView.getPoints(),
                heightPart,
                widthPart,
                tilesAcross,
                tilesDown,
                cropArea.left,
                cropArea.top,
                bitmap
        );
        // Clears the crop view's data and hides it before the container is swapped.
        this.cropView.setData(null);
        this.cropView.setVisibility(View.GONE);

        ViewGroup viewGroup = this.container;
        viewGroup.removeAllViews();
        // Same layoutParams, so the dispersion view keeps the crop view's margins.
        viewGroup.addView(this.dispersionView, this.layoutParams);

        LinearLayout linearLayout = this.footer;
        this.seekBar.setVisibility(View.VISIBLE);
        this.applyButton.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.VISIBLE);

        supportFooter.setVisibility(View.VISIBLE);
        // Raises the support footer above its siblings.
        supportFooter.bringToFront();

        // The first effect state shows a translate of 25. The view, the seek bar, the label and the
        // stored stretch value are all set to it so they agree.
        this.stretchValue = 25;
        this.countText.setText(String.valueOf(25));
        this.dispersionView.setTranslate(25);
        this.seekBar.setProgress(25);
    }

    /**
     * Static accessors taking the fragment as argument; the seek bar listener uses updateCount and
     * the fade pair.
     */
    public static CanvasDispersion getDispersionView(DispersionFragment x) { return x.dispersionView; }
    public static int getCurrentMode(DispersionFragment x) { return x.currentMode; }
    public static void updateCount(DispersionFragment x, int progress, boolean fromUser) { x.setCountLabel(progress, fromUser); }
    public static int setStretchValue(DispersionFragment x, int value) { x.stretchValue = value; return value; }
    public static int getSizeValue(DispersionFragment x) { return x.sizeValue; }
    public static int setSizeValue(DispersionFragment x, int i) { x.sizeValue = i; return i; }
    public static int getFadeValue(DispersionFragment x) { return x.fadeValue; }
    public static int setFadeValue(DispersionFragment x, int i) { x.fadeValue = i; return i; }

}
