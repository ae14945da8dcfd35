/*
 * Hosts a full-screen editor in which the user erases or restores parts of an image with a brush,
 * and it also supports a blur mode, a colour-splash mode and a sticker-mask mode. The caller
 * supplies the bitmaps, sticker view, offsets and callback through setters before the view is
 * created. onCreateView then wires the views, tabs and buttons, scales the bitmaps to the screen
 * width and builds the BlurEraserView for the current mode. Slider events from the child fragments
 * adjust the brush and persist size and hardness to SharedPreferences. Save and back are reported
 * through EditorCallback.
 */
package app.blur.eraser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrabex.photo.main.activity.FrameEditorActivity;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.blur.eraser.util.MatrixUtils;
import app.ad.cache.ui.blur.BlurEraserView;
import app.ui.font.FontManager;
import app.ad.cache.permission.sticker.view.StickerView2;
import app.permission.tools.EraserViewCallback;

import light.crown.face.camera.R;

public class BlurEraserFragment extends Fragment
{
    // Set on tab switch so the next slider callback is ignored
    public boolean ignoreSizeChange = false;
    /**
     * Pair of ignoreSizeChange; when true, the next hardness callback is dropped and the flag is
     * reset to false.
     */
    public boolean ignoreHardnessChange = false;
    
    /**
     * Holds "blur", "colorSplash" or "eraser_sticker"; any other value takes the brush-bitmap
     * branch in applyEditorMode.
     */
    public String mode;

    public FragmentActivity hostActivity;
    public View rootView;
    public Context appContext;

    public ImageView imageView;
    /**
     * originalBitmap is replaced by a screen-width copy in scaleBitmapsToScreen; brushBitmap is
     * optional and is scaled only when set.
     */
    public Bitmap brushBitmap, originalBitmap;

    /**
     * Created in applyEditorMode, so it stays null until onCreateView has run; onDetach calls
     * release on it.
     */
    public BlurEraserView editorView;

    public TabLayout tabLayout;
    public FrameLayout contentFrame;
    public CutBlurFragment blurSlider;
    /**
     * The eraser tab's child fragment, which owns the size and hardness sliders and receives the
     * undo state from editorView.
     */
    public EraserFragment undoHelper;
    public EraserFragment.EraserListener eraserListener;
    public CutBlurFragment.BlurListener blurListener;
    public EditorCallback listener;

    public ImageButton backButton, saveButton;
    public RelativeLayout contentLayout;
    public LinearLayout toggleButton;
    public TextView textTitle;

    /**
     * Built only in the eraser_sticker branch of applyEditorMode; the save handler inverts it to
     * map the mask back onto the sticker.
     */
    public Matrix matrix;
    /**
     * Subtracted from the sticker matrix so sticker coordinates line up with the editor canvas.
     */
    public float offsetX, offsetY;
    public StickerView2 stickerView;

    /**
     * Stores the mode in the arguments so it survives re-creation; onCreate reads it back into the
     * mode field.
     */
    public static BlurEraserFragment newInstance(String mode)
    {
        BlurEraserFragment fragment = new BlurEraserFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps a host set earlier and only falls back to getActivity() when none was set.
     */
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (hostActivity == null)
        {
            hostActivity = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // If arguments exist but lack the key, the mode becomes the literal string "null" and
            // is handled by the default branch of applyEditorMode.
            mode = getArguments().getString("mode", "null");
        }

        if (hostActivity == null)
        {
            hostActivity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The caller must already have called setOriginalBitmap, because scaleBitmapsToScreen
        // reads it here.
        rootView = inflater.inflate(R.layout.fragment_blur_eraser, container, false);

        // Takes the context from the container, so this fragment expects to be inflated into a
        // parent view.
        appContext = container.getContext();
        // Order matters: initViews creates undoHelper, which applyEditorMode (reached via
        // scaleBitmapsToScreen) attaches to editorView.
        initViews();
        setupButtons();
        scaleBitmapsToScreen();

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
        rootView = null;
        // Assumes onCreateView ran, since editorView is only created there.
        editorView.release();
    }

    // =========================
    // Init
    // =========================
    public final void initViews()
    {
        textTitle = rootView.findViewById(R.id.textView_header);
        textTitle.setTypeface(FontManager.getInstance().typeface);

        contentFrame = rootView.findViewById(R.id.content);
        backButton = rootView.findViewById(R.id.btnBack);
        saveButton = rootView.findViewById(R.id.btnSave);
        contentLayout = rootView.findViewById(R.id.linear);
        imageView = rootView.findViewById(R.id.copedImage);
        tabLayout = rootView.findViewById(R.id.tablayout_cut);
        toggleButton = rootView.findViewById(R.id.btn_toggle);

        // Listeners are built before the tabs so that setupTabs hands real listener objects to the
        // child fragments, not nulls.
        setupListeners();
        setupTabs(tabLayout);

        // Runs after the first layout pass, when view heights are known and editorView already
        // exists.
        contentFrame.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // The listener removes itself on both API branches, so the fit logic runs
                        // only once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            contentFrame.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                        else
                        {
                            contentFrame.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }


                        int screenWidth = hostActivity.getWindowManager()
                                .getDefaultDisplay()
                                .getWidth();

                        // Screen height minus the options frame, tab bar and title. Example: 2000
                        // - 300 - 150 - 120 = 1430 px for the image.
                        int availableHeight = hostActivity.getWindowManager().getDefaultDisplay().getHeight() - contentFrame.getHeight() - tabLayout.getHeight() - textTitle.getHeight();
                        int originalHeight = originalBitmap.getHeight();
                        // A bitmap taller than the space is scaled down and centred horizontally;
                        // otherwise it is only centred vertically. Example: height 1716 in 1430 px
                        // gives scale 0.8333; width 1080 on a 1080 screen gives translateX = (1080
                        // - 900) / 2 = 90.
                        if (originalHeight > availableHeight)
                        {
                            float scale = (float) availableHeight / originalHeight;
                            editorView.setScale(scale);

                            int scaledWidth = originalBitmap.getWidth();
                            float translateX = (screenWidth - scaledWidth * scale) / 2;
                            editorView.setTranslate(translateX);
                        }
                        else
                        {
                            editorView.setCavasMatrix(computeCenterOffset());
                        }
                    }
                });


        // Any mode other than blur drops the second tab, which holds the blur slider.
        if (!mode.equals("blur"))
        {
            tabLayout.removeTabAt(1);
        }
    }

    public final void setupTabs(TabLayout tabLayout)
    {
        // Restores the last saved size (key type 0) and hardness (type 1) into the eraser sliders.
        undoHelper = EraserFragment.newInstance(getSavedSetting(0), getSavedSetting(1));
        undoHelper.setListener(eraserListener);

        blurSlider = new CutBlurFragment();
        // Starts the blur slider at 100.
        blurSlider.onBlurChanged(100);
        blurSlider.setBlurListener(blurListener);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                int pos = tab.getPosition();
                // Position 0 is the eraser tab, where restore mode is switched off again. Any
                // other position shows the blur slider.
                if (pos == 0)
                {
                    editorView.setRestore(false);
                    showFragment(undoHelper);
                }
                else
                {
                    showFragment(blurSlider);
                    // Showing the blur tab can trigger a stray slider callback; these flags make
                    // the next size and hardness events get skipped instead of overwriting the
                    // saved values.
                    ignoreHardnessChange = true;
                    ignoreSizeChange = true;
                }
                // Removes any brush preview left on screen from the previous tab.
                detachBrushView();
            }
        });

        showFragment(undoHelper);
    }

    public void showFragment(Fragment fragment)
    {
        FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
        // Both child fragments share one tag and replace each other in the same container, so only
        // one is attached at a time.
        transaction.replace(R.id.content, fragment, "fragmentBlur");
        transaction.commit();
    }

    public void notifyListener()
    {
        if (listener != null)
        {
            listener.onBack();
        }
    }

    public final void setupButtons()
    {
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Bitmap resultBitmap;
                // In sticker mode the painted mask lives in editor coordinates. The inverted
                // matrix redraws it into a bitmap the size of the sticker, so the mask can be
                // applied to the unscaled sticker.
                if (mode.equals("eraser_sticker"))
                {
                    Bitmap maskBitmap = editorView.getMaskBitmap();
                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
                    Matrix invertMatrix = new Matrix();
                    matrix.invert(invertMatrix);
                    Bitmap maskResult = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
                    Canvas canvas = new Canvas(maskResult);
                    canvas.setMatrix(invertMatrix);
                    canvas.drawBitmap(maskBitmap, 0, 0, null);

                    resultBitmap = Bitmap.createBitmap(maskResult.getWidth(), maskResult.getHeight(), maskResult.getConfig());
                    Canvas resultCanvas = new Canvas(resultBitmap);
                    resultCanvas.drawBitmap(maskResult, 0, 0, null);
                    Paint maskPaint = new Paint();
                    // SRC_IN keeps sticker pixels only where the mask drawn just before has alpha,
                    // so erased areas become transparent.
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    maskPaint.setAntiAlias(true);
                    resultCanvas.drawBitmap(stickerView.getSavedStickerBitmap(), 0, 0, maskPaint);
                    // maskResult is only an intermediate; resultBitmap now holds the composite.
                    maskResult.recycle();
                }
                else
                {
                    resultBitmap = editorView.getResultBitmap();
                }
                if (listener != null)
                {
                    listener.onSave(resultBitmap);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onBack();
                }
            }
        });
        toggleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The intent is sent through LocalBroadcastManager, so it reaches only receivers
                // in this app's process.
                Intent intent = new Intent("toggle-broadcastintent");
                intent.setAction("toggle-broadcastintent");
                // Flips the editor between modes 1 and 2. The isToggle extra is true when
                // switching to 2 and false when switching back to 1.
                if (editorView.getMode() == 1)
                {
                    editorView.setMode(2);
                    intent.putExtra("isToggle", true);
                }
                else
                {
                    editorView.setMode(1);
                    intent.putExtra("isToggle", false);
                }
                if (hostActivity != null)
                {
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(intent);
                }
            }
        });
    }

    public final void setupListeners()
    {
        eraserListener = new EraserFragment.EraserListener()
        {
            @Override
            public void attachView(EraserViewCallback view)
            {
            }

            @Override
            public void setDrawingEnabled(boolean enabled)
            {
                // The child fragment enables or disables zoom on the editor through this callback.
                editorView.setStateZoom(enabled);
            }

            @Override
            public void onHardnessChanged(int value)
            {
                // Every change that is not skipped updates the editor, persists the value and
                // redraws the preview circle.
                if (!ignoreHardnessChange)
                {
                    editorView.setBlurRadius(value);
                    saveSetting(1, value);
                    refreshBrush(1, value);
                }
                else
                {
                    ignoreHardnessChange = false;
                }
            }

            @Override
            public void onHardnessCommitted()
            {
                // Letting go of the slider hides the brush preview.
                removeView(imageView);
            }

            @Override
            public void onSizeChanged(int value)
            {
                if (!ignoreSizeChange)
                {
                    // Same flow as hardness, but for stroke width stored under type 0.
                    editorView.setStrokeWidth(value);
                    saveSetting(0, value);
                    refreshBrush(0, value);
                }
                else
                {
                    ignoreSizeChange = false;
                }
            }

            @Override
            public void onSizeCommitted()
            {
                removeView(imageView);
            }

            @Override
            public void onRedrawSelected()
            {
                // Redraw switches the editor into restore mode; eraser switches it back.
                editorView.setRestore(true);
            }

            @Override
            public void onEraserSelected()
            {
                editorView.setRestore(false);
            }
        };
        blurListener = new CutBlurFragment.BlurListener()
        {
            @Override
            public void onBlur(int value)
            {
                // Forwards the blur slider value straight to the editor.
                editorView.setBlurBitmap(value);
            }
        };
    }

    // =========================
    // Save setting
    // =========================
    public final int getSavedSetting(int type)
    {
        SharedPreferences pref = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Type 0 maps to "size" and any other type maps to "hardness". Both default to 50 in the
        // private "setting" file.
        return pref.getInt(type == 0 ? "size" : "hardness", 50);
    }

    public final void saveSetting(int type, int value)
    {
        SharedPreferences pref = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(type == 0 ? "size" : "hardness", value);
        // apply() writes asynchronously, so a read right afterwards in the same process still sees
        // the new value through the shared in-memory preferences.
        editor.apply();
    }

    // =========================
    // Brush
    // =========================
    public Bitmap createBlurCircleBitmap(int size)
    {
        // Maps the hardness slider value onto a soft-edged preview. Example: size 40 gives
        // diameter 20, then 70, then newDiameter 30 and ratio 0.03. Values 0 and 1 become diameter
        // 4 and then 54.
        int diameter = size / 2;
        if (diameter < 1) diameter = 4;
        diameter += 50;
        int newDiameter = 100 - diameter;
        float ratio = newDiameter * 0.001f;
        // The preview's extent comes from the saved brush size, not from the hardness argument. A
        // saved size of 50 gives a 100 px square with radius 50 and, for ratio 0.03, an inner
        // radius of 48.5.
        int bitmapSize = getSavedSetting(0) * 2;

        float radius = bitmapSize / 2;
        float innerRadius = radius - radius * ratio;
        Bitmap original = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(original);

        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(radius, radius, innerRadius, paint);

        Bitmap blurredBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
        Canvas blurredCanvas = new Canvas(blurredBitmap);

        Path circlePath = new Path();
        circlePath.addCircle(radius, radius, innerRadius, Path.Direction.CW);

        blurredCanvas.drawBitmap(original, 0, 0, null);
        // The circle is drawn filled first. Then its outline is stroked with the erasing paint,
        // which clears a band around the edge whose softness depends on hardness.
        blurredCanvas.drawPath(circlePath, createBrushPaint(diameter));

        // Stores (diameter - 50) * 2. Example: size 40 stores 40; sizes 0 and 1 store 8.
        saveSetting(1, (diameter - 50) * 2);
        return blurredBitmap;
    }

    public Bitmap createSolidCircleBitmap(int size)
    {
        // Sizes below 5 are clamped to 5. The bitmap adds 10 px, so a size-30 circle sits in a 40
        // px square with a 5 px margin.
        if (size < 5) size = 5;
        Bitmap bitmap = Bitmap.createBitmap(size + 10, size + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);

        // Persists the possibly clamped size, so later reads of setting 0 use that value.
        saveSetting(0, size);
        return bitmap;
    }

    public final Paint createBrushPaint(int hardness)
    {
        int size = getSavedSetting(0);
        Paint paint = new Paint();

        // Alpha 0 with DST_IN clears the destination wherever the stroke covers it, so this paint
        // erases instead of painting.
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        BlurMaskFilter blurMask = null;

        // Only hardness strictly between 0 and 100 gets a blur mask; 0 or below and 100 or above
        // give a hard-edged stroke.
        if (hardness < 100 && hardness > 0)
        {
            if (hardness > 0)
            {
                // Softer edges for lower hardness. Example: size 50 and hardness 70 give 50 * 30 *
                // 1.8 / 200 = 13.5 px.
                float blurRadius = size * (100 - hardness) * 1.8f / 200.0f;

                blurMask = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
            }
            else
            {
                float defaultBlurRadius = (1.8f * size) / 2.0f;

                blurMask = new BlurMaskFilter(defaultBlurRadius, BlurMaskFilter.Blur.NORMAL);
            }
        }
        paint.setMaskFilter(blurMask);
        return paint;
    }

    // =========================
    // Mode / Setup
    // =========================
    public final void applyEditorMode()
    {
        // Each branch builds editorView from the already screen-scaled originalBitmap. The third
        // constructor argument is a blur flag, a prepared mask, or the brush bitmap.
        if (mode.equals("blur"))
        {
            editorView = new BlurEraserView(getContext(), originalBitmap, Boolean.TRUE);
        }
        else if (mode.equals("colorSplash"))
        {
            textTitle.setText("Color Splash");
            editorView = new BlurEraserView(getContext(), originalBitmap, Boolean.FALSE);
            rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
            saveButton.setImageResource(R.drawable.ic_done);
            saveButton.setColorFilter(androidx.core.content.ContextCompat.getColor(hostActivity, R.color.button_tint));
        }
        else if (mode.equals("eraser_sticker"))
        {
            // The mask has the same size and config as the scaled original, so it overlays it one
            // to one.
            Bitmap maskBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas canvas = new Canvas(maskBitmap);

            matrix = new Matrix();
            matrix.set(stickerView.getStickerData().getMatrix());
            // Starts from the sticker's own transform and shifts it by the offset supplied through
            // setOffset.
            matrix.postTranslate(-offsetX, -offsetY);

            // The scale comes from the host's editor matrix, so this branch needs the host to be a
            // FrameEditorActivity.
            float scale = MatrixUtils.computeScale(((FrameEditorActivity) hostActivity).editorMatrix);
            float[] values = {0, 0};
            // Maps the point (0,0) through the matrix to find where the sticker's origin lands,
            // then scales around that point so the origin stays fixed.
            matrix.mapPoints(values);
            matrix.postScale(scale, scale, values[0], values[1]);
            canvas.setMatrix(matrix);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            // Draws the sticker at its stored left and top through the combined matrix. This
            // yields the initial mask handed to the editor.
            canvas.drawBitmap(stickerView.getSavedStickerBitmap(), stickerView.stickerData.left, stickerView.stickerData.top, paint);
            editorView = new BlurEraserView(getContext(), originalBitmap, maskBitmap);

            rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
        }
        else
        {
            rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
            editorView = new BlurEraserView(getContext(), originalBitmap, brushBitmap);
        }

        // undoHelper must already exist from setupTabs; it tracks undo state and forwards undo and
        // redo clicks to the editor.
        editorView.setOnUndoStateListener(undoHelper);
        // Loads the persisted size and hardness into the new editor before it is shown.
        editorView.setStrokeWidth(getSavedSetting(0));
        editorView.setBlurRadius(getSavedSetting(1));
        undoHelper.setUndoRedoListener(editorView.getOnUndoClick());
        addView(editorView);
    }

    public final void scaleBitmapsToScreen()
    {
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();

        // Keeps the aspect ratio while fitting the width to the screen. Example: 800x600 on a 1080
        // px screen gives ratio 1.333 and 1080x810.
        double ratio = (double) originalWidth / originalHeight;
        int screenWidth = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
        double scaledHeightDouble = screenWidth / ratio;
        int scaledHeight = (int) scaledHeightDouble;
        originalBitmap = Bitmap.createScaledBitmap(originalBitmap, screenWidth, scaledHeight, false);

        // The brush bitmap, if any, is scaled to the same screen width with its own aspect ratio.
        if (brushBitmap != null)
        {
            int brushWidth = brushBitmap.getWidth();
            int brushHeight = brushBitmap.getHeight();

            double brushRatio = (double) brushWidth / brushHeight;
            int screenWidth2 = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
            double brushScaledHeight = screenWidth2 / brushRatio;
            int brushScaledHeightInt = (int) brushScaledHeight;
            brushBitmap = Bitmap.createScaledBitmap(brushBitmap, screenWidth2, brushScaledHeightInt, false);
        }

        // The editor is built only after scaling, so it works with screen-sized bitmaps.
        applyEditorMode();
    }

    // =========================
    // State control
    // =========================
    public final void removeView(View view)
    {
        contentLayout.removeView(view);
    }

    public final void addView(View view)
    {
        contentLayout.addView(view);
    }

    // =========================
    // Brush view handling
    // =========================
    public final void detachBrushView()
    {
        // Removes the preview only if it is currently a child. The child count is read again on
        // each pass after a removal.
        for (int i = 0; i < contentLayout.getChildCount(); i++)
        {
            View child = contentLayout.getChildAt(i);
            if (child == imageView)
            {
                removeView(imageView);
            }
        }
    }

    public final void refreshBrush(int type, int size)
    {
        // The preview is detached first, because adding a view that already has a parent throws
        // IllegalStateException.
        removeView(imageView);

        // Type 0 draws a solid circle for size; any other type draws the soft-edged circle for
        // hardness.
        Bitmap brush = (type == 0)
                ? createSolidCircleBitmap(size)
                : createBlurCircleBitmap(size);

        imageView.setImageBitmap(brush);
        addView(imageView);
    }

    // =========================
    // Center calculation
    // =========================
    public final float computeCenterOffset()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        hostActivity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // Subtracts the tab bar, options frame and header from the full display height.
        int availableHeight = height - tabLayout.getHeight() - contentFrame.getHeight() - rootView.findViewById(R.id.pip_header_cut).getHeight();
        // The division is done on ints before conversion to float. Example: 1430 - 810 = 620 gives
        // 310, and an odd 621 would also give 310.
        return (availableHeight - originalBitmap.getHeight()) / 2;
    }

    /**
     * The host implements this to receive the finished bitmap or a request to leave the editor.
     */
    public interface EditorCallback
    {
        void onBack();

        void onSave(Bitmap image);
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView scales and uses
     * this bitmap.
     */
    public void setOriginalBitmap(Bitmap bitmap)
    {
        originalBitmap = bitmap;
    }

    public void setListener(EditorCallback listener)
    {
        this.listener = listener;
    }

    public void setBrushBitmap(Bitmap brushBitmap)
    {
        this.brushBitmap = brushBitmap;
    }

    /**
     * Used only in eraser_sticker mode, where it shifts the sticker matrix into editor
     * coordinates.
     */
    public void setOffset(float x, float y)
    {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Required in eraser_sticker mode, both to build the initial mask and to compose the saved
     * result.
     */
    public void setStickerView(StickerView2 stickerView2)
    {
        stickerView = stickerView2;
    }
}
