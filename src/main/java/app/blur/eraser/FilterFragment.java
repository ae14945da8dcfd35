/*
 * Runs a photo-editing panel that draws an overlay or texture image onto a copy of the source
 * bitmap, and also offers a horizontal list of one-tap filters, sending every result to an
 * ImageListener. A render goes refreshImage → renderPreview, which resets processedBitmap to the
 * source pixels, then applyEffect. applyEffect blends the loaded overlay or texture through
 * blendBitmaps, then the selected texture through applyTexture, and reports with onImageReady. The
 * overlayIndex and textureIndex in effectParams are the shared state: the two EffectAdapter lists
 * write them, and tempParams keeps a snapshot taken when a panel button is pressed, so that cancel
 * and back can restore it. The source bitmap must be set before the view is created.
 * onActivityCreated must run before any method that uses the adapters, the switchers or
 * effectParams.
 */
package app.blur.eraser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ad.cache.BitmapCache;
import app.blur.eraser.lib.adapter.EffectAdapter;
import app.collage.pattern.ThumbnailAdapter;
import app.config.loader.EffectConfig;
import app.config.loader.EffectParams;
import app.util2.FileUtils;
import app.listener.OnItemSelectedListener;
import app.beauty.BeautyEntry;
import com.imagefilter.core.effect.EffectItem;

import java.util.ArrayList;
import java.util.List;

import light.crown.face.camera.R;

public class FilterFragment extends Fragment {

    /**
     * Static, so it is shared by every instance; onCreate reads it to decide whether EffectConfig
     * is initialised from the host activity.
     */
    protected static boolean initEffectConfig = true;

    protected Activity activity;

    protected Context context;
    protected ImageListener imageCallback;
    /**
     * Told about tab changes from switchTab, but only once ready has become false.
     */
    private FilterCallbacks.StateListener stateListener;

    /**
     * Snapshot of effectParams taken by onButtonClick; revertChanges copies it back when the user
     * cancels.
     */
    protected EffectParams tempParams = new EffectParams();

    /**
     * Null until onActivityCreated or setActivity assigns it. It is restored from saved state or
     * arguments under the effect_parameter_bundle_name key.
     */
    protected EffectParams effectParams;

    protected Bitmap sourceBitmap; // The source image
    /**
     * Mutable ARGB_8888 working copy of sourceBitmap that effects are drawn into. It is created
     * lazily and set back to null by setSourceBitmap, so the next render copies the new source.
     */
    protected Bitmap processedBitmap;
    /**
     * Only released here by replaceSourceBitmap.
     */
    protected Bitmap cachedBitmap;

    /**
     * Source dimensions, taken in setSourceBitmap; loadTexture compares them to decide whether a
     * texture must be rotated.
     */
    protected int imageWidth;

    protected int imageHeight;
    /**
     * False scales the overlay uniformly so it covers the image; true stretches it to the exact
     * image size (see blendBitmaps). Toggled by the style button.
     */
    private boolean fitMode;
    /**
     * Read only in onCreateView, so it must be set before the view is created for it to take
     * effect.
     */
    private boolean showNavigation;
    /**
     * Tab that onActivityCreated opens first.
     */
    private int currentTab = 0;
    /**
     * Child 0 holds the editing controls that switchTab shows; child 1 is shown after cancel, OK,
     * back or start-up.
     */
    private ViewSwitcher pageSwitcher;

    /**
     * One child per control page; switchTab chooses the child and the slide direction.
     */
    private ViewFlipper controlFlipper;

    private TextView titleText;
    private Button[] tabButtons;
    private SeekBar filterAlphaBar;
    private RelativeLayout styleLayout;
    private SeekBar beautyAlphaBar;
    private Button styleButton;
    private Animation slideInForward;
    private Animation slideOutForward, slideInBackward, slideOutBackward;
    /**
     * Lets rendering run while the fragment is not added, for example after setActivity; every
     * render step checks isAdded() or this flag.
     */
    private boolean forceRender;

    /**
     * Static paints rebuilt by initPaints on each onActivityCreated.
     */
    private static Paint sepiaPaint;
    private static Paint grayscalePaint;

    private PositionListener positionListener;
    // use texture not overlay to blend.
    protected boolean isTextureOverlay;
    protected int textureRes;
    /**
     * Stays true through the first switchTab in onActivityCreated, so the state listener is not
     * told about the initial tab; it is then set to false.
     */
    private boolean ready = true;

    /**
     * Passed to both EffectAdapter constructors.
     */
    private int maxProgress = 1000;

    /**
     * Paint reused by blendBitmaps. Its alpha comes from the transparency seek bar, and each blend
     * replaces its xfermode.
     */
    private Paint filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private EffectAdapter textureAdapter;
    private EffectAdapter overlayAdapter;

    /**
     * The panel over the photo; every render goes to the callback.
     */
    public static FilterFragment newInstance(Bitmap photo, ImageListener callback) {
        // setSourceBitmap must run before the fragment's lifecycle starts, because setupAdapters
        // and renderPreview read sourceBitmap.
        FilterFragment fragment = new FilterFragment();
        fragment.setSourceBitmap(photo);
        fragment.setImageCallback(callback);
        return fragment;
    }

    /**
     * Maps an overlay index to a blendBitmaps mode: 2 gives 2 (plain draw) and every other value
     * gives 1 (SCREEN), so 0 (OVERLAY) never comes out. For example overlayIndex 3 → 1 → SCREEN.
     */
    protected static int toModeIndex(int v) {
        switch (v) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 1;
        }
    }
    /**
     * Makes the first visit to the light tab preselect overlay 1; later visits keep whatever is
     * selected.
     */
    private boolean firstTimeLight = true;

    /**
     * Paint reused by applyTexture; each call sets a new xfermode on it.
     */
    private Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Builds a sepia-tone colour matrix paint and a grayscale paint (saturation 0) into the static
     * fields, replacing any earlier ones.
     */
    private static void initPaints() {
        sepiaPaint = new Paint();

        ColorMatrix cm = new ColorMatrix();
        cm.set(new float[]
                {
                        .393f, .769f, .189f, 0, 0,
                        .349f, .686f, .168f, 0, 0,
                        .272f, .534f, .131f, 0, 0,
                        0, 0, 0, 1, 0,
                        0, 0, 0, 0, 1});
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(cm));

        grayscalePaint = new Paint();

        ColorMatrix cm1 = new ColorMatrix();
        cm1.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(cm1));

    }

   /**
    * Central handler for the panel buttons wired in onCreateView.
    */
   protected void onButtonClick(int viewid) { // base button click.
        // Every button except cancel first takes a snapshot of the current parameters, so OK
        // commits them and a later cancel returns to this point. Reset is included, so cancelling
        // after a reset brings back the pre-reset effects. It also makes the beauty layer fully
        // opaque again.
        if (viewid != R.id.button_lib_cancel) {
            tempParams.copyFrom(effectParams);
            beautyAlphaBar.setProgress(255);
        }

        // Light opens the overlay page (tab 2) together with the fit/scale style row, which the
        // other pages hide.
        if (viewid == R.id.button_light) {

            styleLayout.setVisibility(View.VISIBLE);
            switchTab(2);
            // Only the first visit forces overlay 1 and re-renders, so the user sees an effect at
            // once.
            if (firstTimeLight) {
                effectParams.overlayIndex = 1;
                refreshPreview();
            }
            firstTimeLight = false;
        } else if (viewid == R.id.button_texture) {
            styleLayout.setVisibility(View.GONE);

            switchTab(3);
            return;
        } else if (viewid == R.id.button_beauty_filter) {
            styleLayout.setVisibility(View.GONE);

            switchTab(5);

        } else if (viewid == R.id.button_filter_reset) {
                     // Clears both indices and re-renders, while leaving tempParams at the values
                     // from before the reset.
                     resetEffect();
            beautyAlphaBar.setProgress(255);
            return;

        } else if (viewid == R.id.button_lib_cancel) {
                     // Restores the snapshot and returns to the main page.
                     revertChanges();
            pageSwitcher.setDisplayedChild(1);
            return;
        } else if (viewid == R.id.button_lib_ok) {
            // The snapshot already taken above equals the current parameters, so leaving the page
            // is all that is needed to keep them.
            pageSwitcher.setDisplayedChild(1);
            return;
        } else if (viewid == R.id.btn_filter_change_style) {
            // The button text names the mode now in use: "Fit" for stretching, "Scale" for uniform
            // cover. refreshPreview then redraws with it.
            if (fitMode) {
                   fitMode = false;

                styleButton.setText("Scale");
            } else {
                                     fitMode = true;
                styleButton.setText("Fit");
            }
            refreshPreview();
            return;

        } else {
            return;
        }
        Log.d("A123","ád");

    }


    /**
     * Cancel editing.
     */
    protected void cancelEdit() {
        // Same as pressing cancel; used by handleBackPress.
        revertChanges();

        pageSwitcher.setDisplayedChild(1);
    }

    /**
     * Resets effects.
     */
    protected void resetEffect() {
        // Re-renders with no overlay and no texture; the snapshot in tempParams is left as it is.
        effectParams.reset();
        refreshPreview();
    }




    /**
     * Confirm edit changes.
     */
    protected void confirmChanges() {
        // Makes the current parameters the new restore point for revertChanges.
        tempParams.copyFrom(effectParams);
        pageSwitcher.setDisplayedChild(1);
    }

    /**
     * Draws the effects into workBitmap, which renderPreview has just reset to the source pixels,
     * and then reports processedBitmap through onImageReady.
     */
    protected void applyEffect(Bitmap workBitmap) {

        Bitmap bitmap = null;

        // setTextureSource decides the first layer: a fixed texture resource, or the overlay
        // chosen by overlayIndex. Either loader may return null, which means nothing to draw.
        if (isTextureOverlay) {
            bitmap = loadTexture(this.textureRes);
        } else {
            bitmap = loadOverlay(effectParams.overlayIndex);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            // Because toModeIndex never returns 0, this test holds whenever a bitmap was loaded,
            // so the blend always runs.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 || toModeIndex(overlayAdapter.getValue())!= 0){
            blendBitmaps(bitmap, workBitmap, toModeIndex(effectParams.overlayIndex), fitMode);
            }
        }
        // The texture layer goes on top of the overlay; passing false means it is decoded with the
        // memory-based sample size.
        applyTexture(workBitmap, effectParams.textureIndex, false);
        Canvas canvas = new Canvas(workBitmap);
        canvas.drawBitmap(workBitmap, 0, 0, new Paint());

        // The callback is skipped while the fragment is detached, unless forceRender is set.
        if (isAdded() || forceRender) {
            imageCallback.onImageReady(processedBitmap);
        }
    }



    /**
     * Resets the parameter set.
     */
    protected void resetPreview() {
        // Clears the parameters and updates the adapter selection without re-rendering;
        // onEffectsReset is an empty hook for subclasses.
        effectParams.reset();
        syncAdapters();
        onEffectsReset();
    }

    /**
     * Force update of filter effects.
     */
    public void refreshPreview() {
        // Full refresh: the subclass hook, then the adapter highlights from effectParams, then a
        // render.
        onEffectsReset();
        syncAdapters();
        refreshImage();
    }

    /**
     * The position listener.
     */
    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Set the source bitmap.
     *
     * @param bmp Input bitmap.
     */
    public void setSourceBitmap(Bitmap bmp) {

        // bmp must not be null, because its size is read right away.
        sourceBitmap = bmp;

        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        // Dropping the working copy makes renderPreview copy the new source, rather than redraw it
        // over a bitmap that may be a different size.
        processedBitmap = null;
    }

    /**
     * Replaces the source image and drops the cached bitmap.
     *
     * @param bmp New source bitmap.
     */
    public void replaceSourceBitmap(Bitmap bmp) {
        setSourceBitmap(bmp);

        // The old cached bitmap is recycled only when it exists and has not already been recycled;
        // the field is then cleared either way.
        if ((cachedBitmap != null) && !cachedBitmap.isRecycled())
            cachedBitmap.recycle();
        cachedBitmap = null;

    }

    /**
     * The image callback.
     */
    public void setImageCallback(ImageListener callback) {
        imageCallback = callback;
    }

    public void setForceRender(boolean set) {
        forceRender = set;
    }

    /**
     * The effect listener.
     */
    public void setEffectListener(FilterCallbacks.EventListener listener) {

    }


    public void setStateListener(FilterCallbacks.StateListener listener) {
        // Called by switchTab only after start-up has finished (ready false).
        stateListener = listener;

    }

    /**
     * Set the texture source for the next filter effect.
     *
     * @param isTexture True blends the given texture resource instead of the selected overlay.
     * @param res       The resource identifier.
     */
    public void setTextureSource(boolean isTexture, int res) {
        // Takes effect at the next applyEffect; with isTexture false, overlayIndex picks the layer
        // again.
        isTextureOverlay = isTexture;
        textureRes = res;
    }

    /**
     * Applies a set of effect parameters.
     *
     * @param params The effect parameters.
     */
    public void applyParams(EffectParams params) {
        // effectParams must already exist, since the values are copied into it rather than
        // replacing it.
        effectParams.copyFrom(params);
        refreshPreview();
    }

    protected void onEffectsReset() {

    }

    /**
     * Synchronizes the state of the adapters.
     */
    protected void syncAdapters() {
        // The adapters exist only after setupAdapters, so calls before onActivityCreated do
        // nothing here.
        if (textureAdapter != null)
            textureAdapter.select(effectParams.textureIndex);
        if (overlayAdapter != null)
            overlayAdapter.select(effectParams.overlayIndex);
    }

    /**
     * Switches tab on the control panel.
     *
     * @param tabId The tab identifier.
     */
    protected void switchTab(int tabId) {
        // Start-up calls are not reported because ready is still true then.
        if (!ready)
            if (stateListener!=null)
            stateListener.onStateChanged(tabId);
        // Any tab change brings the editing controls into view.
        pageSwitcher.setDisplayedChild(0);

        // Compared with the target tab to choose the slide direction; no animation is set when the
        // target page is already shown.
        int shownChild = controlFlipper.getDisplayedChild();

        // Tabs 0 and 2 both take the title from the light button, tabs 1 and 3 from the texture
        // button, and tab 5 from the beauty button.
        if (tabId == 0) {
            updateTitle(0);
            if (shownChild != 0) {
                controlFlipper.setInAnimation(slideInForward);
                controlFlipper.setOutAnimation(slideOutBackward);
                controlFlipper.setDisplayedChild(0);
            }

        }

        if (tabId == 1) {
            updateTitle(1);

            if (shownChild != 1) {
                if (shownChild == 0) {
                    controlFlipper.setInAnimation(slideInBackward);
                    controlFlipper.setOutAnimation(slideOutForward);

                } else {
                    controlFlipper.setInAnimation(slideInForward);
                    controlFlipper.setOutAnimation(slideOutBackward);
                }
                controlFlipper.setDisplayedChild(1);
            }
        }

        if (tabId == 2) {
            updateTitle(0);

            if (shownChild != 2) {
                // Coming back from pages 3 or 4 slides the other way from arriving at page 2 from
                // a lower page.
                if (shownChild == 3 || shownChild == 4) {
                    controlFlipper.setInAnimation(slideInForward);
                    controlFlipper.setOutAnimation(slideOutBackward);
                } else {
                    controlFlipper.setInAnimation(slideInBackward);
                    controlFlipper.setOutAnimation(slideOutForward);
                }
                controlFlipper.setDisplayedChild(2);
            }
        }

        if (tabId == 3) {
            updateTitle(1);

            if (shownChild != 3) {
                if (shownChild == 4) {
                    controlFlipper.setInAnimation(slideInForward);
                    controlFlipper.setOutAnimation(slideOutBackward);
                } else {
                    controlFlipper.setInAnimation(slideInBackward);
                    controlFlipper.setOutAnimation(slideOutForward);
                }
                controlFlipper.setDisplayedChild(3);
            }
        }
        // Inside this branch the displayed child is never 5, so the backward pair is always used.
        if (tabId == 5) {
            updateTitle(2);

            if (shownChild != 5) {
                if (shownChild == 5) {
                    controlFlipper.setInAnimation(slideInForward);
                    controlFlipper.setOutAnimation(slideOutBackward);
                } else {
                    controlFlipper.setInAnimation(slideInBackward);
                    controlFlipper.setOutAnimation(slideOutForward);
                }
                controlFlipper.setDisplayedChild(5);
            }
        }

        // These ids all share flipper child 4. updateTitle does nothing for ids of 3 and above, so
        // the previous title stays.
        if (tabId == 4 || tabId == 6 || tabId == 7 || tabId == 8 || tabId == 9 || tabId == 10 || tabId == 11 || tabId == 12) {

            updateTitle(tabId);

            if (shownChild != 4) {
                controlFlipper.setInAnimation(slideInBackward);
                controlFlipper.setOutAnimation(slideOutForward);
                controlFlipper.setDisplayedChild(4);
            }
        }

    }
private View  transparentLayout;
    /**
     * Looks the three tab buttons up on the first call, so getView() must be non-null then; later
     * calls reuse the array.
     */
    private void updateTitle(int tabId) {
        if (tabButtons==null){
            tabButtons = new Button[3];
            tabButtons[0] = getView().findViewById(R.id.button_light);
            tabButtons[1] = getView().findViewById(R.id.button_texture);
            tabButtons[2] = getView().findViewById(R.id.button_beauty_filter);
        }

        // Negative tab ids, and the ids past the three tab buttons, leave the title unchanged.
        if (tabId >= 0 && tabId < tabButtons.length)
            titleText.setText(tabButtons[tabId].getText());

    }

    void setFilterAlpha(int alpha) {
        // Changes only the paint alpha used for overlays, then re-renders, so each seek bar step
        // redraws the whole image.
        filterPaint.setAlpha(alpha);
        refreshPreview();
    }

    void setShowNavigation(boolean show) {
        // Must be called before onCreateView to affect the navigation bar.
        showNavigation = show;
    }

    protected void onLimitReached() {

    }

    protected boolean handleBackPress() {
        // Returns false while the main page is shown, so the host handles back; on the editing
        // page, back acts as cancel and is consumed.
        if (pageSwitcher.getDisplayedChild() != 0)
            return false;
        cancelEdit();
        return true;
    }

    /**
     * Gives both effect lists the same bitmap, skipping any list not created yet.
     */
    void setAdapterBitmap(Bitmap displayEffectBitmap) {

        if (overlayAdapter != null)
            overlayAdapter.setBitmap(displayEffectBitmap);
        if (textureAdapter != null)
            textureAdapter.setBitmap(displayEffectBitmap);
    }

    void syncParamsFromAdapters() {
        // Copies the list selections into the parameters and calls refreshImage directly, skipping
        // syncAdapters, since the adapters already hold these values.
        if (textureAdapter != null)
            effectParams.textureIndex = textureAdapter.getValue();
        if (overlayAdapter != null)
            effectParams.overlayIndex = overlayAdapter.getValue();

        refreshImage();
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, cleared to transparent, with the original
     * drawn on it at the given paint alpha; the original is left untouched. For example, alpha 128
     * gives roughly half opacity.
     */
    Bitmap withAlpha(Bitmap originalImage, int alpha) {
        Bitmap transparentBitmap = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transparentBitmap);
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(originalImage, 0, 0, paint);
        return transparentBitmap;
    }

    void applyPreviewStyle(int position, EffectParams effectParams) {
        // position indexes EffectRepository.loadAll(context) directly: -1 stands for "None" and
        // shows the source, and lower values are ignored.
        if (position < -1)
            return;
        // The filter preview applies only when neither an overlay nor a texture is chosen.
        if (effectParams.overlayIndex != 0 || effectParams.textureIndex != 0)
            return;
        if (position == -1) {
            imageCallback.onImageUpdated(sourceBitmap);
            return;
        }

        // A copy is made only when no working bitmap exists yet; otherwise the current pixels are
        // passed to the item's apply.
        if (processedBitmap == null) {
            processedBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        // Reloads the effect list on every call; position must be below its size.
        List items = com.imagefilter.core.EffectRepository.loadAll(context);
        Bitmap bitmap = ((EffectItem) items.get(position)).apply(processedBitmap);
        imageCallback.onImageUpdated(bitmap);
    }

    @SuppressLint("NewApi")
    void blendBitmaps(Bitmap srcBitmap, Bitmap dstBitmap, int mode, boolean fitBitmap) {
        filterPaint.setFilterBitmap(true);

        PorterDuff.Mode blendMode = PorterDuff.Mode.SCREEN;
        if (mode == 0) {
            blendMode = PorterDuff.Mode.OVERLAY;

        } else if (mode == 1) {
            blendMode = PorterDuff.Mode.SCREEN;
        }

        PorterDuffXfermode pdMode = new PorterDuffXfermode(blendMode);
        if (mode == 2) pdMode = null;
        filterPaint.setXfermode(pdMode);
        Matrix matrix = new Matrix();
        // Scale factors that map the source onto the destination on each axis.
        float bSX = (float) dstBitmap.getWidth() / (float) srcBitmap.getWidth();
        float bSY = (float) dstBitmap.getHeight() / (float) srcBitmap.getHeight();
        matrix.reset();

        Canvas canvas = new Canvas(dstBitmap);

        // Fit stretches each axis separately. Otherwise the larger factor is used on both axes, so
        // the source covers the destination and whatever extends past the right or bottom edge is
        // cut off. Example: dst 1000×800, src 500×500 gives bSX 2 and bSY 1.6; fit draws it
        // 1000×800, while scale uses 2 and draws 1000×1000, losing the bottom 200 rows.
        if (fitBitmap) {
            matrix.postScale(bSX, bSY);

        } else {
            float factor = Math.max(bSX, bSY);
            matrix.postScale(factor, factor);
        }
        canvas.drawBitmap(srcBitmap, matrix, filterPaint);

    }

    public boolean onBackPressed() {
        return handleBackPress();
    }

    public interface ImageListener {
        void onImageUpdated(Bitmap image);

        void onImageReady(Bitmap result);
    }

    public void showBeautyList(final Bitmap bm) {

        // A Handler made on the calling thread's looper, so the list is built after the current
        // call (onActivityCreated) has returned.
        final Handler handler = new Handler();

        handler.post(new Runnable() {

            public void run() {
                List filters = com.imagefilter.core.EffectRepository.loadAll(context);
                EffectItem none = new EffectItem();
                none.setName("None");
                none.addFilter(new com.imagefilter.core.effect.sub.ParamFilter(0));
                // A synthetic "None" entry is inserted at index 0 so that list positions are
                // shifted by one relative to EffectRepository.loadAll(context); onPositionChanged therefore
                // reports position - 1, giving -1 for "None".
                filters.add(0, none);
                // Empties the cache before one entry per filter, "None" included, is queued with
                // the same bitmap; scaleAll then returns the entries the thumbnail adapter shows.
                BitmapCache.clear();
                if (filters != null && filters.size() > 0) {

                    List<EffectItem> list = new ArrayList<>(filters);
                    for (EffectItem it : list) {
                        BeautyEntry entry = new BeautyEntry();
                        entry.bitmap = bm;
                        entry.effect = it;
                        BitmapCache.enqueue(entry);
                    }
                    List<BeautyEntry> entries = BitmapCache.scaleAll(context);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    RecyclerView recyclerView = getView().findViewById(R.id.beauty_RecyclerView);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    OnItemSelectedListener l = new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(EffectItem item, int position) {

                            // Choosing a real filter clears the overlay and texture, so the two
                            // kinds of effect are not combined. Choosing "None" (position 0)
                            // leaves them as they are.
                            if (position != 0) {
                                effectParams.overlayIndex = 0;
                                effectParams.textureIndex = 0;
                                textureAdapter.select(0);
                                overlayAdapter.select(effectParams.overlayIndex);
                            }
                            // If the bar was not at 255, this fires its listener with the previous
                            // image; the onImageUpdated call below then replaces that result.
                            beautyAlphaBar.setProgress(255);

                            // Each selection starts from a fresh copy of the source, so filters do
                            // not pile up on one another.
                            processedBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            imageCallback.onImageUpdated(item.apply(processedBitmap));
                            if (positionListener != null) {
                                positionListener.onPositionChanged(position - 1);
                            }
                        }
                    };
                    
                    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new ThumbnailAdapter(entries, context, l);
                    recyclerView.setAdapter(adapter);

                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state wins; on a first creation the fragment arguments are read with the same key,
        // and a new default set is used if neither holds one.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                savedInstanceState = getArguments();
                effectParams = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
            }

        } else {
            effectParams = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        }

        if (effectParams == null) {

            effectParams = new EffectParams();
        }
        context = getActivity();
        activity = getActivity();

        // Paints and adapters are set up before the switchers and animations; setupAdapters needs
        // getView(), so it cannot run before the view exists.
        initPaints();
        setupAdapters();
        pageSwitcher = getView().findViewById(R.id.viewswitcher);
        controlFlipper = getView().findViewById(R.id.control_container);


        slideInForward = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left_for_start);
        slideOutForward = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left_for_exit);

        slideInBackward = AnimationUtils.loadAnimation(activity, R.anim.slide_left_to_right_for_start);
        slideOutBackward = AnimationUtils.loadAnimation(activity, R.anim.slide_left_to_right_for_exit);

        titleText = getView().findViewById(R.id.lib_current_adjustmen_label);

        // Opens the first tab and then shows the main page straight away, so the panel starts with
        // its buttons and not the controls.
        switchTab(currentTab);
        pageSwitcher.setDisplayedChild(1);

        // Sets the tab title.
        updateTitle(currentTab);
        // From here on switchTab reports to the state listener.
        ready = false;
        showBeautyList(sourceBitmap);

    }

    /**
     * Creates the texture and overlay lists, wires them to effectParams and puts them into their
     * horizontal RecyclerViews.
     */
    protected void setupAdapters() {

        // Create texture adapter
        textureAdapter = new EffectAdapter(sourceBitmap, EffectConfig.textureResources, new EffectAdapter.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                // Unless preloading is disabled, a pick past the adapter's limit goes only to the
                // onLimitReached hook, and effectParams is left unchanged.
                if (!EffectConfig.preloadDisabled)
                    if (index > textureAdapter.limit) {
                        onLimitReached();
                        return;
                    }

                syncParamsFromAdapters();
            }
        }, R.color.white_fa, R.color.red_main, maxProgress, EffectConfig.getThumbnailSize(activity), getContext(), 10);
        // Value events only record the index; rendering waits for the select callback.
        textureAdapter.setValueListener(new EffectAdapter.OnValueListener() {
            @Override
            public void onValueChanged(int value) {
                effectParams.textureIndex = value;
            }

        });

        // Create overlay adapter
        overlayAdapter = new EffectAdapter(sourceBitmap, EffectConfig.overlayResources, new EffectAdapter.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                // The transparency row is shown only while a real overlay (index other than 0) is
                // selected. It runs before the limit check, so it still changes for picks past the
                // limit.
                transparentLayout.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
                if (!EffectConfig.preloadDisabled)
                    if (index > overlayAdapter.limit) {
                        onLimitReached();
                        return;
                    }

                syncParamsFromAdapters();
            }
        }, R.color.white_fa, R.color.red_main, maxProgress, EffectConfig.getThumbnailSize(activity), getContext(), 20);
        overlayAdapter.setValueListener(new EffectAdapter.OnValueListener() {
            @Override
            public void onValueChanged(int value) {
                effectParams.overlayIndex = value;
            }

        });

        RecyclerView textureListView = getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager textureLLM = new LinearLayoutManager(context);

        textureLLM.setOrientation(LinearLayoutManager.HORIZONTAL);
        textureListView.setLayoutManager(textureLLM);
        textureListView.setAdapter(textureAdapter);
        textureListView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView overlayListView = getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager overlayLLM = new LinearLayoutManager(context);

        overlayLLM.setOrientation(LinearLayoutManager.HORIZONTAL);
        overlayListView.setLayoutManager(overlayLLM);
        overlayListView.setAdapter(overlayAdapter);
        overlayListView.setItemAnimator(new DefaultItemAnimator());

        // Synchronize with effect parameters

        textureAdapter.select(effectParams.textureIndex);
        // Highlights the indices that were restored, so the lists match the parameters after a
        // recreation.
        overlayAdapter.select(effectParams.overlayIndex);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The context fields are filled in as soon as the fragment is attached, before onCreate
        // reads them.
        context = getActivity();
        this.activity = getActivity();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static switch, so it covers every instance created afterwards.
        if (initEffectConfig)
            EffectConfig.initFromActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final float thumbnailSize = getResources().getDimension(
                R.dimen.thumb_save_size);

        View view = inflater.inflate(R.layout.horizontal_fragment_filter,
                container, false);
        LinearLayout ll_navigation = view.findViewById(R.id.ll_fragment_effect_navigation);

        // Uses the value set before inflation through setShowNavigation.
        if (showNavigation)
            ll_navigation.setVisibility(View.VISIBLE);
        else
            ll_navigation.setVisibility(View.GONE);

        styleButton = view.findViewById(R.id.btn_filter_change_style);

        styleLayout = view.findViewById(R.id.rlt_filter_change_style);

        transparentLayout = view.findViewById(R.id.ll_filter_transparent);

        filterAlphaBar = (SeekBar) view
                .findViewById(R.id.skb_filter_transparent);

        beautyAlphaBar = (SeekBar) view
                .findViewById(R.id.beauty_filter_transparent);

        // The panel buttons report to onButtonClick (an XML onClick would reach the activity).
        for (int id : new int[]{R.id.button_light, R.id.button_texture, R.id.button_beauty_filter, R.id.button_filter_reset, R.id.button_lib_cancel, R.id.button_lib_ok, R.id.btn_filter_change_style})
            view.findViewById(id).setOnClickListener(v -> onButtonClick(v.getId()));



        FileUtils.tintSeekBar(activity, filterAlphaBar);
        // Every movement, whether from the user or from code, goes through setFilterAlpha and
        // triggers a full re-render.
        filterAlphaBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        setFilterAlpha(progress);
                    }
                });
        // The label matches the current mode, the same mapping onButtonClick uses.
        if (fitMode)
            styleButton.setText("Fit");
        else styleButton.setText("Scale");
        FileUtils.tintSeekBar(activity, beautyAlphaBar);

        beautyAlphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            /**
             * When the user drags the SeekBar, this method is called.
             */
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

               // Every change allocates a new ARGB_8888 bitmap of the processed image's size with
               // the given alpha (0 transparent to 255 opaque); before the first render the source
               // is used.
               imageCallback.onImageUpdated(withAlpha(processedBitmap != null ? processedBitmap : sourceBitmap, progress));
            }

            /** This method is called when the user starts dragging the SeekBar. */
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            /**
             * This method is called when the user stops dragging the SeekBar.
             */
            public void onStopTrackingTouch(SeekBar seekbar) {
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Written under the same key that onActivityCreated reads back.
        outState.putParcelable(
                getString(R.string.effect_parameter_bundle_name), effectParams);

        super.onSaveInstanceState(outState);
    }

    void revertChanges() {
        // Nothing is re-rendered when the parameters already match the snapshot. Otherwise both
        // lists are re-highlighted and the image is redrawn, so the adapters must already exist.
        if (effectParams.isDifferent(tempParams)) {
            effectParams.copyFrom(tempParams);
            textureAdapter.select(effectParams.textureIndex);
            overlayAdapter.select(effectParams.overlayIndex);
            refreshImage();
        }
    }

    protected void renderPreview() {
        // Rendering into a detached fragment is skipped unless forceRender is set.
        if (!isAdded() && !forceRender) {
            return;
        }
        // The first render creates a mutable copy. Later renders draw the source back over it,
        // wiping the previous effects before applyEffect draws new ones.
        if (processedBitmap == null) {
            processedBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            Canvas canvas = new Canvas(processedBitmap);
            canvas.drawBitmap(sourceBitmap, 0, 0, new Paint());
        }
        if (isAdded() || forceRender) {
            applyEffect(processedBitmap);
        }
    }

    public void refreshImage() {
        renderPreview();
    }

    @SuppressLint("NewApi")
    protected void applyTexture(Bitmap dst, int textureIndex, boolean needScale) {
        // Besides the none case, rendering is skipped while detached unless forced.
        if (textureIndex == 0)
            return; // textureIndex 0 means none.

        if (!isAdded() && !forceRender)
            return;

        PorterDuff.Mode blendMode = PorterDuff.Mode.SCREEN;

        // Looks up the blend type for the texture, so textureIndex must be within
        // EffectConfig.blendTypes. Overlay-type textures use OVERLAY only above API level 10 and
        // MULTIPLY on older ones; other types use SCREEN.
        if (EffectConfig.blendTypes[textureIndex] == EffectConfig.blendMultiply) {
            blendMode = PorterDuff.Mode.MULTIPLY;
        } else if (EffectConfig.blendTypes[textureIndex] == EffectConfig.blendOverlay && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            blendMode = PorterDuff.Mode.OVERLAY;
        } else if (EffectConfig.blendTypes[textureIndex] == EffectConfig.blendOverlay && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            blendMode = PorterDuff.Mode.MULTIPLY;
        }

        blendPaint.setXfermode(new PorterDuffXfermode(blendMode));

        Matrix matrix = new Matrix();
        Bitmap src = null;
        if (needScale) {
            src = BitmapFactory.decodeResource(activity.getResources(),
                    EffectConfig.textureResources[textureIndex]);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // When the memory score is above the threshold the texture is decoded at full size;
            // otherwise every second pixel on each axis, a quarter of the pixels. It is stretched
            // to dst either way.
            options.inSampleSize = EffectConfig.getMemoryScore() > 1.024E7 ? 1 : 2;
            src = BitmapFactory.decodeResource(activity.getResources(),
                    EffectConfig.textureResources[textureIndex], options);
        }

        // Each axis is scaled independently, so the texture always fills dst exactly.
        float bSX = (float) dst.getWidth() / (float) src.getWidth();
        float bSY = (float) dst.getHeight() / (float) src.getHeight();

        matrix.reset();

        Canvas canvas = new Canvas(dst);

        matrix.postScale(bSX, bSY);

        canvas.drawBitmap(src, matrix, blendPaint);
        // The decoded texture belongs to this method only and is released after drawing.
        if (src != null && dst != src)
            src.recycle();

    }

    String getTabTitle(int tabId) {
        // Negative ids give a fixed title. Tab 3 reads the texture button, tabs 2 and 5 read the
        // light button, and other ids index tabButtons directly, which updateTitle must already
        // have filled.
        if (tabId < 0)
            return "Effect";
        if (tabId == 3)
            tabId = 1;
        if (tabId == 2 || tabId == 5)
            tabId = 0;
        return tabButtons[tabId].getText().toString();
    }

    Bitmap loadTexture(int resourceId) {
        // This placeholder resource means no texture, and applyEffect draws nothing.
        if (resourceId == R.drawable.no_pattern_frame) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = EffectConfig.getMemoryScore() > 1.024E7 ? 1 : 2;
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceId, options);
        // The blend needs ARGB_8888, so other formats are copied and the decoded bitmap is
        // released.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (copy != bitmap) bitmap.recycle();
            bitmap = copy;
        }

        // Rotate?
        int tw = bitmap.getWidth();
        int th = bitmap.getHeight();

        // Image vertical, overlay landscape?
        if ((imageHeight > imageWidth && th < tw) ||
                (imageHeight < imageWidth && th > tw)) {
            // Orientations are matched by a 90° turn when the image is portrait and the texture
            // landscape, or the other way round; square images and square textures never turn.
            // Example: a 600×800 image with a 1200×900 texture gives a 900×1200 texture.
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) bitmap.recycle();
            bitmap = rotated;
        }

        return bitmap;
    }

    public Bitmap loadOverlay(int overlayIndex) {

        // Returns null when rendering is not allowed, and also for index 0 (none) or any index
        // outside overlayResources.
        if (!isAdded() && !forceRender)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = EffectConfig.getMemoryScore() > 1.024E7 ? 1 : 2;
        if (overlayIndex <= 0 || overlayIndex >= EffectConfig.overlayResources.length) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                EffectConfig.overlayResources[overlayIndex], options);
        // Same ARGB_8888 conversion as loadTexture; the caller owns the returned bitmap.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (copy != bitmap) bitmap.recycle();
            bitmap = copy;
        }

        return bitmap;
    }

    public interface PositionListener {
        void onPositionChanged(int position);
    }


    public void setActivity(Activity activity) {
        // Allows the fragment to render without being attached, used together with setForceRender.
        this.activity = activity;
        this.context = activity;

        // Any parameters already set are discarded and replaced with defaults.
        effectParams = new EffectParams();

    }
    public void setPreloadDisabled(boolean bool){
        // Static setting that changes the limit checks in every adapter's select callback, in all
        // instances.
        EffectConfig.preloadDisabled = bool;
    }
}
