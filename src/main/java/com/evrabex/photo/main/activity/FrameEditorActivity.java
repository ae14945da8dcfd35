package com.evrabex.photo.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.ad.cache.permission.sticker.view.StickerView2;
import app.blur.eraser.BlurEraserFragment;
import app.blur.eraser.EditorFragment;
import app.blur.eraser.FilterFragment;
import app.blur.eraser.GlitchFragment;
import app.blur.eraser.MotionFragment;
import app.blur.eraser.PipFragment;
import app.blur.eraser.StickerFrameFragment;
import app.blur.eraser.util.MatrixUtils;
import app.config.AppDirectory;
import app.dispersion.ui.DispersionFragment;
import app.effect.blur.EffectBlurFragment;
import app.image.picker.BitmapDecoder;
import app.model.AdItem;
import app.model.EditorCallback;
import app.permission.ads.AdManager;
import app.util.BitmapScaler;
import app.util.ToastUtils;

import light.crown.face.camera.R;

/**
 * The photo editor, started for result 404 with the extras selectedImagePath, isSession,
 * MAX_SIZE, orientationImage, selectedSticker, selectedStickerPos and selectedFrameType. It shows
 * the photo fitted in its view and opens one tool at a time from the tool bar: full-screen tools
 * go into fml_frame_editor_tool, the sticker panel under the picture. A tool's apply replaces the
 * picture, its cancel closes it. Save writes the picture and opens the share screen.
 */
public class FrameEditorActivity extends AppCompatActivity implements EditorCallback {
    // Matrix of the edited picture on screen (fit-centre in its view); the blur eraser reads its scale.
    public Matrix editorMatrix = new Matrix();
    // The picture being edited, and the photo as it was opened (what the effect eraser brings back).
    public Bitmap bitmap, originalBitmap;
    public String selectedSticker;
    public int selectedStickerPos, selectedFrameType;
    public ImageView photoView;
    public StickerView2 stickerView;
    public View eraseButton, toolBar;
    public StickerFrameFragment stickerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        selectedSticker = intent.getStringExtra("selectedSticker");
        selectedStickerPos = intent.getIntExtra("selectedStickerPos", -1);
        selectedFrameType = intent.getIntExtra("selectedFrameType", -1);
        // MAX_SIZE defaults to 1500, and orientation 0 means no rotation.
        bitmap = loadPhoto(intent.getStringExtra("selectedImagePath"), intent.getIntExtra("MAX_SIZE", 1500), intent.getIntExtra("orientationImage", 0));
        // An unreadable photo ends the screen before the layout is set, so no view is ever touched
        // without a picture.
        if (bitmap == null) {
            finish();
            return;
        }
        // Both fields start as the same bitmap. Applied results and filter copies replace only
        // bitmap, so originalBitmap keeps the photo as it was opened.
        originalBitmap = bitmap;
        setContentView(R.layout.activity_frame_editor);
        photoView = findViewById(R.id.img_frame_editor_photo);
        stickerView = findViewById(R.id.stv_frame_editor_sticker);
        eraseButton = findViewById(R.id.btn_frame_editor_erase);
        toolBar = findViewById(R.id.hsv_frame_editor_tools);
        photoView.setImageBitmap(bitmap);
        // The picture is fitted again whenever its view is laid out.
        photoView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> fitPicture());
        findViewById(R.id.btn_frame_editor_back).setOnClickListener(v -> onBackPressed());
        // While the sticker panel is open the tick applies the stickers; otherwise it saves.
        findViewById(R.id.btn_frame_editor_save).setOnClickListener(v -> {
            if (stickerFragment != null) {
                applyStickers();
            } else {
                save();
            }
        });
        eraseButton.setOnClickListener(v -> showStickerEraser());

        addTool(R.string.tool_blur, () -> showBlurFragment("blur", bitmap, null));
        addTool(R.string.tool_color_splash, () -> showBlurFragment("colorSplash", bitmap, null));
        // Here the brush editor runs over the untouched photo, and the current picture is the
        // layer its brush erases.
        addTool(R.string.tool_effect_eraser, () -> showBlurFragment("effect", originalBitmap, bitmap));
        addTool(R.string.tool_effect_blur, this::showEffectBlur);
        addTool(R.string.tool_stickers, this::showStickers);
        addTool(R.string.tool_dispersion, () -> {
            DispersionFragment fragment = new DispersionFragment();
            fragment.setSourceBitmap(bitmap);
            fragment.setCallback(toolResult);
            showTool(fragment);
        });
        addTool(R.string.tool_motion, () -> {
            MotionFragment fragment = MotionFragment.newInstance();
            fragment.setBitmap(bitmap);
            fragment.setActionListener(toolResult);
            showTool(fragment);
        });
        addTool(R.string.tool_glitch, () -> {
            GlitchFragment fragment = new GlitchFragment();
            fragment.setBitmap(bitmap);
            fragment.setListener(toolResult);
            showTool(fragment);
        });
        addTool(R.string.tool_pip, () -> showTool(PipFragment.newInstance(bitmap, toolResult)));
        addTool(R.string.tool_effects, () -> showTool(FilterFragment.newInstance(bitmap, new FilterFragment.ImageListener() {
            @Override
            public void onImageUpdated(Bitmap image) {
                onImageReady(image);
            }

            @Override
            public void onImageReady(Bitmap result) {
                // The panel redraws its bitmap in place, so the picture keeps a copy.
                bitmap = result.copy(Bitmap.Config.ARGB_8888, true);
                photoView.setImageBitmap(bitmap);
            }
        })));

        // MainActivity sends selectedStickerPos only with a pack picked in the shop: that pack opens.
        if (intent.hasExtra("selectedStickerPos")) {
            showStickers();
        }
    }

    /**
     * The result callback of the full-screen tools: apply replaces the picture, cancel closes the tool.
     */
    public class ToolResult implements MotionFragment.ActionListener, DispersionFragment.ActionListener, EditorFragment.EditorCallback {
        @Override
        public void onApply(Bitmap result) {
            applyResult(result);
        }

        @Override
        public void onSave(Bitmap result) {
            applyResult(result);
        }

        @Override
        public void onCancel() {
            closeTool();
        }
    }

    public ToolResult toolResult = new ToolResult();

    /**
     * Decodes the photo with its longer side within maxSize and turns it upright by its EXIF
     * orientation code (6, 3, 8: 90, 180, 270 degrees). Null when the file is not an image.
     */
    public Bitmap loadPhoto(String path, int maxSize, int orientation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles only while a further halving still leaves the longer side at or
        // above maxSize. For example, 4000 px with maxSize 1500: 2000 ≥ 1500 gives 2, then 1000 <
        // 1500 stops, so it decodes at 2000 px.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap photo = BitmapFactory.decodeFile(path, options);
        if (photo == null) {
            return null;
        }
        // A power-of-two sample can still leave the decode above maxSize (2000 in the example), so
        // a second scaling pass follows.
        if (Math.max(photo.getWidth(), photo.getHeight()) > maxSize) {
            photo = BitmapScaler.scale(photo, maxSize, maxSize);
        }
        Matrix matrix = new Matrix();
        // Any code other than 6, 3 or 8 gets no rotation.
        matrix.postRotate(orientation == 6 ? 90 : orientation == 3 ? 180 : orientation == 8 ? 270 : 0);
        return Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
    }

    public void fitPicture() {
        // computeMatrix takes the height before the width; CutView calls it in the same order.
        editorMatrix.set(MatrixUtils.computeMatrix(bitmap, photoView.getHeight(), photoView.getWidth()));
        photoView.setImageMatrix(editorMatrix);
        // The sticker view gets the picture's on-screen scale, so stickers keep in step with the
        // fitted picture.
        stickerView.setScale(MatrixUtils.computeScale(editorMatrix));
    }

    /**
     * One tool bar button, which opens a tool.
     */
    public void addTool(int label, Runnable open) {
        // Buttons are appended in call order, so the order of the addTool calls is the tool bar
        // order.
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> open.run());
        ((ViewGroup) findViewById(R.id.ll_frame_editor_tools)).addView(button);
    }

    public void showTool(Fragment tool) {
        // Tools are added, not replaced, so a tool opened from another stacks on it.
        // findFragmentById then returns the one added last.
        getSupportFragmentManager().beginTransaction().add(R.id.fml_frame_editor_tool, tool).commit();
    }

    /**
     * Closes the tool on top; a brush editor opened from the effect blur leaves the effect blur
     * open. The brush editor's panels ("fragmentBlur") go with it.
     */
    public void closeTool() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment top = fm.findFragmentById(R.id.fml_frame_editor_tool);
        Fragment panel = fm.findFragmentByTag("fragmentBlur");
        FragmentTransaction transaction = fm.beginTransaction().remove(top);
        // The "fragmentBlur" panels are removed only together with a brush editor; closing any
        // other tool leaves them.
        if (top instanceof BlurEraserFragment && panel != null) {
            transaction.remove(panel);
        }
        transaction.commit();
    }

    /**
     * The picture becomes the tool's result, at the picture's width in the result's own shape, and
     * every full-screen tool closes.
     */
    public void applyResult(Bitmap result) {
        int width = bitmap.getWidth();
        // The width is kept and the height follows the result's aspect ratio. For example, a
        // picture 1500 wide and a result of 1000×750 gives 1500×1125.
        bitmap = Bitmap.createScaledBitmap(result, width, Math.round(width * (float) result.getHeight() / result.getWidth()), true);
        photoView.setImageBitmap(bitmap);
        fitPicture();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // This removes every stacked tool in the container, such as an effect blur under its brush
        // editor, plus the panels. The sticker panel lives in another container and is not
        // touched.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment.getId() == R.id.fml_frame_editor_tool || "fragmentBlur".equals(fragment.getTag())) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
    }

    /**
     * Opens the brush editor in the given mode ("blur", "colorSplash", "effect") over bitmap; in
     * "effect" mode blurredBitmap is the layer the brush erases.
     */
    public void showBlurFragment(String type, Bitmap bitmap, Bitmap blurredBitmap) {
        BlurEraserFragment fragment = BlurEraserFragment.newInstance(type);
        fragment.setOriginalBitmap(bitmap);
        fragment.setBrushBitmap(blurredBitmap);
        fragment.setListener(new BlurEraserFragment.EditorCallback() {
            @Override
            public void onBack() {
                closeTool();
            }

            @Override
            public void onSave(Bitmap image) {
                applyResult(image);
            }
        });
        showTool(fragment);
    }

    public void showEffectBlur() {
        EffectBlurFragment fragment = EffectBlurFragment.newInstance();
        fragment.setBitmap(bitmap);
        fragment.setCallback(new MotionFragment.ActionListener() {
            @Override
            public void onApply(Bitmap result) {
                applyResult(result);
            }

            @Override
            public void onCancel() {
                closeTool();
            }
        });
        showTool(fragment);
    }

    /**
     * Opens the sticker panel on the pack named by selectedSticker; the tick then draws the
     * stickers into the picture.
     */
    public void showStickers() {
        stickerFragment = new StickerFrameFragment();
        Bundle args = new Bundle();
        args.putString("selectedSticker", selectedSticker);
        stickerFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fml_frame_editor_sticker, stickerFragment).commit();
        // The tool bar is hidden while the panel is open, so no other tool can be opened until
        // closeStickers shows it again.
        toolBar.setVisibility(View.GONE);
        eraseButton.setVisibility(View.VISIBLE);
    }

    public void closeStickers() {
        stickerView.clear();
        // The pack pages live in this activity's fragment manager; emptying the pager removes them.
        stickerFragment.pager.setAdapter(null);
        getSupportFragmentManager().beginTransaction().remove(stickerFragment).commit();
        // Clearing the field sends the tick back to save and sends back to leaving the screen.
        stickerFragment = null;
        toolBar.setVisibility(View.VISIBLE);
        eraseButton.setVisibility(View.GONE);
    }

    public void applyStickers() {
        // The stickers are drawn on a copy, so the shown picture stays as it is until applyResult
        // replaces it.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Matrix toPicture = new Matrix();
        // Sticker matrices are in view coordinates, and the inverse of the fit matrix maps them to
        // picture pixels.
        editorMatrix.invert(toPicture);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        for (StickerView2.StickerData sticker : stickerView.stickers) {
            Matrix matrix = stickerView.getDrawMatrix(sticker);
            // postConcat applies the sticker's own placement first and the screen-to-picture step
            // after it.
            matrix.postConcat(toPicture);
            canvas.drawBitmap(sticker.bitmap, matrix, paint);
        }
        // The stickers are already drawn into result, so clearing the sticker view here loses
        // nothing. applyResult does not close the sticker panel itself.
        closeStickers();
        applyResult(result);
    }

    /**
     * A sticker tapped in the panel goes on the middle of the picture, a third of its width wide.
     */
    @Override
    public void onStickerSelected(AdItem item, int position) {
        // Type 2 items are read from a file path, and all others from the assets.
        Bitmap sticker = item.getType() == 2 ? BitmapFactory.decodeFile(item.getFilePath())
                : BitmapDecoder.decodeAsset(this, item.getAssetPath(), -1);
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The picture's bounds are mapped to the screen. For example, 1500×1000 fitted to a
        // 1080-wide view is 1080 wide on screen, so the sticker starts 360 wide.
        editorMatrix.mapRect(shown);
        stickerView.addSticker(sticker, shown.centerX(), shown.centerY(), shown.width() / 3);
    }

    @Override
    public void onItemDownloaded(AdItem item, int position) {
    }

    /**
     * Opens the brush editor on the selected sticker. Its backdrop is the picture view as shown,
     * so the sticker's place on the screen needs no offset.
     */
    public void showStickerEraser() {
        // Nothing opens when no sticker is selected.
        if (stickerView.stickerData == null) {
            return;
        }
        View canvasView = findViewById(R.id.fml_frame_editor_canvas);
        // The backdrop is the size of the canvas container, and photoView draws into it from its
        // own origin.
        Bitmap shown = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        photoView.draw(new Canvas(shown));
        BlurEraserFragment fragment = BlurEraserFragment.newInstance("eraser_sticker");
        fragment.setOriginalBitmap(shown);
        fragment.setStickerView(stickerView);
        fragment.setOffset(0, 0);
        fragment.setListener(new BlurEraserFragment.EditorCallback() {
            @Override
            public void onBack() {
                closeTool();
            }

            @Override
            public void onSave(Bitmap image) {
                // Only the sticker's bitmap changes; the picture stays as it is.
                stickerView.setStickerBitmap(image);
                closeTool();
            }
        });
        showTool(fragment);
    }

    /**
     * Writes the picture as a JPEG into AppDirectory.appDataPath and opens the share screen with
     * its path, after the interstitial gate.
     */
    public void save() {
        // The name carries the time in milliseconds, so each save writes a new file.
        AdManager.runAfterAd(this, () -> saveAndShare(this, bitmap, Bitmap.CompressFormat.JPEG, "photo_" + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * Writes the picture under this name into AppDirectory.appDataPath and opens the share screen
     * with its path; nothing opens when the file can't be written.
     */
    public static void saveAndShare(Activity activity, Bitmap picture, Bitmap.CompressFormat format, String name) {
        File dir = new File(AppDirectory.appDataPath);
        // The result of mkdirs is not checked; a directory that can't be made shows up as an
        // IOException when the file is opened.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value of 100 has no effect on PNG, which CutActivity also passes here.
            picture.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Bundle bundle = new Bundle();
        // SaveAndShareActivity gets the written file's path under KEY_CHOOSE.
        bundle.putString("KEY_CHOOSE", file.getPath());
        ToastUtils.launchActivityWithExtras(activity, SaveAndShareActivity.class, bundle);
    }

    /**
     * Back closes the open tool first, then the sticker panel, then leaves.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentById(R.id.fml_frame_editor_tool) != null) {
            closeTool();
        } else if (stickerFragment != null) {
            closeStickers();
        } else {
            super.onBackPressed();
        }
    }
}
