/*
 * Runs a photo editor for body retouching. A worker thread prepares the image: on a fresh start it
 * decodes, shrinks and rotates the file, and on recreation it reads it back from app-private
 * files. The views are then built on the main thread. Each tool picked from the menu edits
 * currentBitmap, and each applied edit is written as main_N.png. currentId is the step on screen,
 * lastId is the newest step on disk, and stepIndex is the step that undo or redo is moving to.
 * ImageFileHelper loads steps back and reports through onImageUpdated, and the share button saves
 * to the gallery after an ad callback.
 */
package com.evrabex.photo.main.slimbody.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.AppController;
import com.evrabex.photo.main.activity.SaveAndShareActivity;
import com.evrabex.photo.main.slimbody.controls.ScaleImage;
import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AppCompatActivity;

import app.permission.ads.AdManager;
import app.config.loader.DialogHelper;
import app.config.loader.PremiumUtils;
import lib.photo.editor.feature.slim.adapter.MenuAdapter;
import lib.photo.editor.feature.slim.helper.ImageFileHelper;
import lib.photo.editor.feature.slim.helper.MenuItem2;
import lib.photo.editor.feature.slim.tool.body.EnhanceTool;
import lib.photo.editor.feature.slim.tool.body.HipsTool;
import lib.photo.editor.feature.slim.tool.body.RefineTool;
import lib.photo.editor.feature.slim.tool.body.WaistTool;
import lib.photo.editor.feature.slim.tool.color.ColorTool;
import lib.photo.editor.feature.slim.tool.height.HeightTool;
import app.blur.eraser.BuyPremiumDialog;
import app.ui.font.FontManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import light.crown.face.camera.R;

/**
 * The activity is itself the click listener for the four top buttons, the touch listener for the
 * before view, and the receiver of asynchronously restored history steps.
 */
public class SlimBodyActivity extends AppCompatActivity
    implements View.OnClickListener, View.OnTouchListener, ImageFileHelper.ImageUpdateListener {
  /**
   * Unedited image after downscaling and rotation; shown while the before view is pressed, copied
   * back on undo to step 0, and stored as original.png.
   */
  public Bitmap originalBitmap;
  public ScaleImage imageView;

  /**
   * Open tool panel, or null; it is closed with false when replaced or on back, and with true from
   * saveHistoryStep.
   */
  public ToolPanel currentTool;
  /**
   * Rebuilt over currentBitmap on every applyEdit call.
   */
  public Canvas canvas;

  /**
   * Step 0 means the original with no file; steps 1..lastId live in main_<n>.png in the app's
   * files directory.
   */
  public int currentId, lastId;
  /**
   * Can run ahead of currentId while a restore is pending; onImageUpdated rolls it back to fromId
   * if the restore yields no bitmap.
   */
  public int stepIndex;

  public Bitmap currentBitmap;
  public View shareButton, backButton;
  public Snackbar snackbar;
  public FrameLayout beforeView, loadingView;
  /**
   * Result of ImageFileHelper.saveImage; an empty value means the save failed, and shareImage
   * parses it as the stream URI.
   */
  public String savedUri;

  /**
   * Code from the "orientationImage" extra (default 0), turned into a rotation angle in
   * ImageLoadTask.
   */
  public int orientation;
  public String imagePath;
  public MenuAdapter menuAdapter;
  public ConstraintLayout topBar;
  public List<MenuItem2> menuItems;
  /**
   * From the "HairColor" extra; when set, initViews opens ColorTool straight away and hides the
   * tool menu.
   */
  public boolean hairColorMode;
  public RecyclerView menuRecycler;
  public Button undoButton, redoButton;
  /**
   * Created during construction on the main thread, so runnables posted from the loader threads
   * run there.
   */
  public Handler handler = new Handler();
  /**
   * Blocks clicks and back handling; true from construction until initViews, and set again
   * whenever a tool is selected.
   */
  public boolean inputLocked;
  public MenuAdapter.MenuSelectListener toolListener;

  public SlimBodyActivity() {
    this.inputLocked = true;
    this.toolListener = new ToolSelectionHandler();
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    // Each label's index matches the tool built for the same index in ToolSelectionHandler: refine
    // 0, enhance 1, height 2, waist 3, hips 4, skin colour 5.
    setContentView(R.layout.activity_slimbody);
    this.menuItems = new ArrayList<>();
    this.menuItems.add(new MenuItem2(
        R.drawable.ic_refine, R.drawable.ic_refine_selected, getString(R.string.refine)));
    this.menuItems.add(new MenuItem2(
        R.drawable.ic_enhance, R.drawable.ic_enhance_selected, getString(R.string.enhance)));
    this.menuItems.add(new MenuItem2(
        R.drawable.ic_height, R.drawable.ic_height_selected, getString(R.string.height)));
    this.menuItems.add(new MenuItem2(
        R.drawable.ic_waist, R.drawable.ic_waist_selected, getString(R.string.waist)));
    this.menuItems.add(new MenuItem2(
        R.drawable.ic_hips, R.drawable.ic_hips_selected, getString(R.string.hips)));
    this.menuItems.add(new MenuItem2(
        R.drawable.ic_skincolor, R.drawable.ic_skincolor_selected, getString(R.string.skin_color)));

    this.hairColorMode = getIntent().getBooleanExtra("HairColor", false);

    AdManager.showBanner(this, findViewById(R.id.fml_slim_sponsored), 1);

    Thread thread;
    // A fresh start clears leftover .jpg and .png files in the files directory, so old history
    // steps or original.png cannot be picked up.
    if (bundle == null) {
      for (String fileName : getFilesDir().list()) {
        if (fileName.endsWith(".jpg") || fileName.endsWith(".png")) {
          deleteFile(fileName);
        }
      }
      this.orientation = getIntent().getIntExtra("orientationImage", 0);
      this.imagePath = getIntent().getStringExtra("path");
      thread = new Thread(new ImageLoadTask());
    } else {
      this.lastId = bundle.getInt("mIdLast");
      int idCurrent = bundle.getInt("mIdCurrent");
      this.stepIndex = idCurrent;
      this.currentId = idCurrent;
      thread = new Thread(new StateRestoreTask());
    }
    // Decoding happens off the main thread; input stays locked until the task posts initViews.
    thread.start();
  }

  @Override
  public void onImageUpdated(Bitmap bitmap, int fromId, int toId) {
    if (bitmap == null) {
      this.stepIndex = fromId;
    } else if ((toId > fromId && this.currentId < toId) || (toId < fromId && toId < this.currentId)) {
      // The old bitmap is recycled before replacement, and the image view gets the new one right
      // after.
      this.currentBitmap.recycle();
      // Tools draw into currentBitmap through a Canvas, so an immutable decode is swapped for a
      // mutable ARGB_8888 copy.
      if (!bitmap.isMutable()) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.currentBitmap = copy;
        bitmap.recycle();
        bitmap = copy;
      }
      this.currentBitmap = bitmap;
      this.imageView.setImageBitmap(bitmap);
      this.currentId = toId;
      this.stepIndex = toId;
      // Clears zoom and pan so the new step is shown whole.
      this.imageView.reset();
    }
  }

  /**
   * Records the edit now in currentBitmap as a new step and drops any redo branch. Example: lastId
   * 5, currentId 2 after undos → currentId becomes 3, main_3..main_5 are deleted, and lastId,
   * currentId and stepIndex all become 3.
   */
  public void saveHistoryStep() {
    logEvent("Tool - V");
    int i = this.currentId + 1;
    this.currentId = i;
    if (i <= this.lastId) {
      while (i <= this.lastId) {
        deleteFile("main_" + i + ".png");
        i++;
      }
    }
    this.lastId = this.currentId;
    this.stepIndex = this.currentId;

    // The writer thread gets its own copy, because currentBitmap keeps being edited or recycled;
    // the copy is recycled only after compress succeeds.
    Bitmap copy = this.currentBitmap.copy(Bitmap.Config.ARGB_8888, true);

    // The tool is told its edit was applied before the file write starts; the write runs in the
    // background so the UI does not wait.
    this.currentTool.close(true);
    final String fileName = "main_" + this.currentId + ".png";
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          OutputStream out = SlimBodyActivity.this.openFileOutput(fileName, MODE_PRIVATE);
          copy.compress(Bitmap.CompressFormat.PNG, 100, out);
          out.close();
          copy.recycle();
        } catch (Exception e) {
          Log.d("My", "Error (save Bitmap): " + e.getMessage());
        }
      }
    }).start();
  }

  public void resetTool() {
    this.menuAdapter.clearSelection();
    this.currentTool = null;
  }

  /**
   * Runs on the main thread once currentBitmap is set by either loader task, then unlocks input
   * and hides the loading view.
   */
  public void initViews() {
    this.imageView = findViewById(R.id.mScaleImage);
    this.loadingView = findViewById(R.id.loading);
    this.topBar = findViewById(R.id.mTopUtils);
    this.shareButton = findViewById(R.id.mShare);
    this.backButton = findViewById(R.id.mBack);
    this.beforeView = findViewById(R.id.mBefore);
    this.menuRecycler = findViewById(R.id.menuHome);
    this.undoButton = findViewById(R.id.mUndoButton);
    this.redoButton = findViewById(R.id.mRedoButton);
    this.imageView.setImageBitmap(this.currentBitmap);
    this.inputLocked = false;
    this.loadingView.setVisibility(View.GONE);
    // The bar is only prepared and stored here; its Share action calls shareImage.
    Snackbar bar = Snackbar.make(findViewById(R.id.page),
        "Saved Successfully in Folder: " + Environment.getExternalStorageDirectory().toString()
            + getString(R.string.directory),
        Snackbar.LENGTH_LONG);
    bar.setAction("Share", new View.OnClickListener() {
      public void onClick(View view) {
        SlimBodyActivity.this.shareImage();
      }
    });
    bar.setActionTextColor(Color.parseColor("#fa326b"));
    this.snackbar = bar;
    bar.getView().setBackgroundColor(Color.parseColor("#262626"));
    this.menuRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    this.menuAdapter = new MenuAdapter(this.menuItems, this);
    this.menuAdapter.setSelectListener(this.toolListener);
    this.menuRecycler.setAdapter(this.menuAdapter);
    this.shareButton.setOnClickListener(this);
    this.backButton.setOnClickListener(this);
    this.undoButton.setOnClickListener(this);
    this.redoButton.setOnClickListener(this);
    this.beforeView.setOnTouchListener(this);
    TextView textView = findViewById(R.id.txt_slim_body_title);
    textView.setTypeface(FontManager.getInstance().typeface);

    logEvent("Page - Edit zone");

    View skinColorLabel = findViewById(R.id.rlt_slim_skin_color_transparent);
    View colorLabel = findViewById(R.id.rlt_slim_color_transparent);
    View drawLabel = findViewById(R.id.rlt_slim_skin_color_draw);
    View hairColorLabel = findViewById(R.id.rlt_slim_hair_color_transparent);
    RelativeLayout paletteBar = findViewById(R.id.ll_editor_skin_draw_erase);
    RelativeLayout sliderBar = findViewById(R.id.seekbarWithTwoIcon);
    // Hair mode opens ColorTool at once, hides the tool menu, shows the hair and colour labels,
    // and returns before the body-mode label setup.
    if (this.hairColorMode) {
      this.currentTool = new ColorTool(this.currentBitmap, this, this.imageView);
      findViewById(R.id.containerMenuHome).setVisibility(View.GONE);
      skinColorLabel.setVisibility(View.GONE);
      colorLabel.setVisibility(View.VISIBLE);
      drawLabel.setVisibility(View.GONE);
      hairColorLabel.setVisibility(View.VISIBLE);
      paletteBar.setBackgroundColor(ContextCompat.getColor(this, R.color.editor_sub_menu));
      sliderBar.setBackgroundColor(ContextCompat.getColor(this, R.color.editor_title));
      textView.setText("HAIR COLOR");
      return;
    }
    // Body mode shows the skin colour labels and hides the hair labels.
    skinColorLabel.setVisibility(View.VISIBLE);
    colorLabel.setVisibility(View.GONE);
    drawLabel.setVisibility(View.VISIBLE);
    hairColorLabel.setVisibility(View.GONE);
  }

  // Draws the edited bitmap over the current one and records a history step.
  public void applyEdit(Bitmap bitmap) {
    // The edit is drawn at the origin without scaling, so a bitmap the size of currentBitmap
    // covers it exactly; saveHistoryStep then stores the result.
    this.canvas = new Canvas(this.currentBitmap);
    canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
    saveHistoryStep();
  }

  @Override
  public void onBackPressed() {
    BuyPremiumDialog premiumDialog = DialogHelper.findPremiumDialog(this);
    if (premiumDialog != null && premiumDialog.isVisible()) {
      premiumDialog.closeDialog();
    } else if (!this.inputLocked) {
      if (this.topBar.getVisibility() == View.VISIBLE) {
        super.onBackPressed();
        return;
      }
      ToolPanel tool = this.currentTool;
      if (tool != null) {
        tool.close(false);
      }
    }
  }

  @Override
  public void onClick(View view) {
    // The id checks are nested: mBack finishes, mRedoButton redoes, and in the inner branch mShare
    // saves and mUndoButton undoes.
    if (!this.inputLocked) {
      int id = view.getId();
      if (id != R.id.mBack) {
        if (id != R.id.mRedoButton) {
          if (id == R.id.mShare) {
            if (getApplication() instanceof AppController) {
              boolean z = ((AppController) getApplication()).unlocked;
            }
            // In hair mode the open ColorTool's commitColor runs before the save is started.
            PremiumUtils.checkPremium(this);
            if (this.hairColorMode) {
              ToolPanel toolPanel = this.currentTool;
              if (toolPanel instanceof ColorTool) {
                ((ColorTool) toolPanel).commitColor();
              }
            }
            logEvent("Photo saved");
            // Each share tap raises the stored "numberOfSavedPhoto" count by one in the
            // package-named preferences.
            SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            saveWithAd();
            edit.putInt("numberOfSavedPhoto", 1 + preferences.getInt("numberOfSavedPhoto", 0));
            edit.apply();
          } else if (id == R.id.mUndoButton) {
            // For step > 1 the earlier file is loaded asynchronously: stepIndex 3 → 2 calls
            // restoreStep(3, 2, "main_2.png"), and the result arrives in onImageUpdated. Step 1
            // has no file before it, so a copy of originalBitmap is restored right away. At step 0
            // nothing happens.
            int step = this.stepIndex;
            if (step > 1) {
              this.stepIndex = step - 1;
              ImageFileHelper.restoreStep(step, this.stepIndex,
                  "main_" + this.stepIndex + ".png", this, this);
              logEvent("Tool - Back");
            } else if (step == 1) {
              this.stepIndex = 0;
              this.currentId = 0;
              this.currentBitmap.recycle();
              this.currentBitmap = this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
              this.imageView.setImageBitmap(this.currentBitmap);
              logEvent("Tool - Back");
              this.imageView.reset();
            }
          }
        } else if (this.stepIndex < this.lastId) {
          StringBuilder sb = new StringBuilder();
          sb.append("main_");
          int nextStep = this.stepIndex + 1;
          this.stepIndex = nextStep;
          sb.append(nextStep);
          sb.append(".png");
          ImageFileHelper.restoreStep(this.stepIndex - 1, this.stepIndex, sb.toString(), this,
              this);
          logEvent("Tool - Forward");
        }
      } else if (!this.inputLocked) {
        finish();
      }
    }
  }

  public void shareImage() {
    logEvent("Share buttons - tap");
    // Sends the saved gallery URI through a system chooser as image/jpeg.
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("image/jpeg");
    intent.putExtra(Intent.EXTRA_STREAM,
        Uri.parse(this.savedUri));
    startActivity(Intent.createChooser(intent, "Share to"));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Deletes every history file up to lastId. Files past a redo branch were already removed in
    // saveHistoryStep. A configuration change keeps them: the new instance restores from them.
    if (!isChangingConfigurations()) {
      for (int i = 0; i <= this.lastId; i++) {
        deleteFile("main_" + i + ".png");
      }
      deleteFile("original.png");
    }
    if (this.originalBitmap != null) {
      this.originalBitmap.recycle();
    }
    if (this.currentBitmap != null) {
      this.currentBitmap.recycle();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      findViewById(R.id.page).onCancelPendingInputEvents();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    bundle.putInt("mIdCurrent", this.currentId);
    bundle.putInt("mIdLast", this.lastId);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Returns true so the before view gets the whole gesture, including the up event that restores
    // the edited image.
    int action = motionEvent.getAction();
    // While the finger is down, the original is shown for comparison; lifting it (or a cancel)
    // brings back currentBitmap.
    if (action != MotionEvent.ACTION_CANCEL && action == MotionEvent.ACTION_DOWN) {
      this.imageView.setImageBitmap(this.originalBitmap);
    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      this.imageView.setImageBitmap(this.currentBitmap);
    }
    return true;
  }

  /**
   * Static accessor that ImageLoadTask uses to read the orientation code.
   */
  public static int getOrientation(SlimBodyActivity slimBodyActivity) {
    return slimBodyActivity.orientation;
  }

  /**
   * Contract for tool panels: close(true) after the edit is saved as a history step, close(false)
   * when it is discarded.
   */
  public interface ToolPanel {
    void close(boolean applied);
  }

  /**
   * The gallery file name is photoedit_<yyyyMMdd_HHmmss>_<n>, where n is Math.random()*100
   * truncated, so 0..99. An empty URI shows an error toast on the UI thread; otherwise
   * SaveAndShareActivity opens with the URI under "KEY_CHOOSE".
   */
  public void saveToGallery(boolean showInterstitial) {
    this.loadingView.setVisibility(View.VISIBLE);
    String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    int suffix = (int) (Math.random() * 100.0d);
    this.savedUri = ImageFileHelper.saveImage(getContentResolver(), this.currentBitmap,
        "photoedit_" + timestamp + "_" + suffix, getString(R.string.directory));
    if (TextUtils.isEmpty(this.savedUri)) {
      runOnUiThread(new Runnable() {
        public void run() {
          Toast.makeText(SlimBodyActivity.this, SlimBodyActivity.this.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
        }
      });
    } else {
    	Intent intent = new Intent(this, SaveAndShareActivity.class);
          Bundle mBundle = new Bundle();
          mBundle.putString("KEY_CHOOSE", savedUri);
          intent.putExtras(mBundle);
          startActivity(intent);
    }
    
    this.loadingView.setVisibility(View.GONE);
  }

  /**
   * Runs on a worker thread for a fresh start and ends by posting initViews, or finishes the
   * activity on any failure.
   */
  public class ImageLoadTask implements Runnable {

    @Override
    public void run() {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inMutable = true;
      try {
        int orientation = getOrientation(SlimBodyActivity.this);
        int degrees = 0;
        // Codes 3, 6 and 8 map to 180, 90 and 270 degrees; any other value means no rotation.
        if (orientation == 3) {
          degrees = 180;
        } else if (orientation == 6) {
          degrees = 90;
        } else if (orientation == 8) {
          degrees = 270;
        }
        Bitmap decoded = BitmapFactory.decodeFile(imagePath, options);
        if (decoded == null) {
          finish();
          return;
        }
        int width = decoded.getWidth();
        int height = decoded.getHeight();
        // The longer side is capped at 1500 px with the aspect kept. Example: 4000×3000 → scale
        // 0.375 → 1500×1125.
        if (Math.max(width, height) > 1500.0f) {
          float scale = 1500.0f / Math.max(width, height);
          int scaledWidth = (int) (width * scale);
          int scaledHeight = (int) (scale * height);
          originalBitmap = Bitmap.createScaledBitmap(decoded, scaledWidth, scaledHeight, true);
          decoded.recycle();
          height = scaledHeight;
          width = scaledWidth;
        } else {
          originalBitmap = decoded;
        }
        // width and height hold the post-scaling size here, so the rotation covers the whole
        // bitmap.
        if (degrees != 0) {
          Matrix matrix = new Matrix();
          matrix.postRotate(degrees);
          Bitmap rotated =
              Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix,
                  true);
          originalBitmap.recycle();
          originalBitmap = rotated;
        }
        if (originalBitmap == null) {
          finish();
          return;
        }
        if (!originalBitmap.isMutable()) {
          Bitmap copy = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
          originalBitmap.recycle();
          originalBitmap = copy;
        }
        // A source file whose parent is the app's external Pictures directory is deleted after
        // decoding.
        File file = new File(imagePath);
        if (file.getParentFile()
            .equals(getExternalFilesDir(Environment.DIRECTORY_PICTURES))
            && file.delete()) {
          logEvent("Camera - Tap");
        }
        // Edits go to a separate copy, so originalBitmap stays unedited for before view and undo.
        currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Thread(new Runnable() {

          public void run() {
            try {
              // Written with JPEG compression under a .png name; StateRestoreTask reads it back
              // with BitmapFactory, which decodes by content.
              OutputStream out = openFileOutput("original.png", MODE_PRIVATE);
              originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
              out.close();
            } catch (Exception e) {
              Log.d("My", "Error (save Original): " + e.getMessage());
            }
          }
        }).start();
        handler.post(new Runnable() {
          public void run() {
            initViews();
          }
        });
      } catch (Throwable e) {
        finish();
      }
    }
  }

  /**
   * Handles recreation: it deletes tool_<n>.jpg or tool_<n>.png for n = 1, 2, … until neither
   * exists, reloads the bitmaps, and posts initViews. i never becomes null, so only break or
   * return ends the loop.
   */
  public class StateRestoreTask implements Runnable {

    @Override
    public void run() {
      Integer i = 1;
      int index = 0;
      while (i != null) {
        try {
          index++;
          if (!deleteFile("tool_" + index + ".jpg")) {
            // Stop once no more tool files are left.
            if (!deleteFile("tool_" + index + ".png")) {
              break;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          handler.post(new Runnable() {
            public void run() {
              finish();
            }
          });
          return;
        }
      }
      try {
        // original.png is decoded on the worker thread; the current step is decoded inside the
        // posted runnable on the main thread.
        FileInputStream originalStream = new FileInputStream(new File(getFilesDir(), "original.png"));
        final Bitmap original = BitmapFactory.decodeStream(originalStream);
        originalStream.close();
        handler.post(new Runnable() {
          @Override
          public void run() {
            originalBitmap = original;
            try {
              FileInputStream fis =
                  new FileInputStream(new File(getFilesDir(), "main_" + currentId + ".png"));
              currentBitmap = BitmapFactory.decodeStream(fis);
              fis.close();
              // Step 0 has no main_0.png, and a missing or undecodable step file also lands here
              // or in the catch; both fall back to the original at step 0.
              if (currentBitmap == null) {
                currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                currentId = 0;
                stepIndex = 0;
              }
            } catch (IOException e) {
              currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
              currentId = 0;
              stepIndex = 0;
              e.printStackTrace();
            }
            initViews();
          }
        });
      } catch (IOException e) {
        // Without original.png nothing can be rebuilt, so the activity finishes.
        finish();
      }
    }
  }

  /**
   * Locks input, closes any open tool without applying it, then builds the tool for the index on
   * the shared currentBitmap and imageView; an unknown index builds nothing.
   */
  public class ToolSelectionHandler implements MenuAdapter.MenuSelectListener {

    @Override
    public void onToolSelected(int toolId) {
      inputLocked = true;
      logEvent("Tool - open");
      if (currentTool != null) {
        currentTool.close(false);
      }
      switch (toolId) {
        case 0:
          currentTool = new RefineTool(currentBitmap, SlimBodyActivity.this, imageView);
          return;
        case 1:
          currentTool = new EnhanceTool(currentBitmap, SlimBodyActivity.this, imageView);
          return;
        case 2:
          currentTool = new HeightTool(currentBitmap, SlimBodyActivity.this, imageView);
          return;
        case 3:
          currentTool = new WaistTool(currentBitmap, SlimBodyActivity.this, imageView);
          return;
        case 4:
          currentTool = new HipsTool(currentBitmap, SlimBodyActivity.this, imageView);
          return;
        case 5:
          currentTool = new ColorTool(currentBitmap, SlimBodyActivity.this, imageView);
          return;
        default:
          return;
      }
    }
  }

  public void logEvent(String eventName) {
    // Event logging is disabled.
  }

  public final void saveWithAd() {
    // Saving runs as the ad manager's callback.
    AdManager.runAfterAd(this, () -> saveToGallery(false));
  }
}
