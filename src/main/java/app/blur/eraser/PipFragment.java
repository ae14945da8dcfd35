/*
 * Runs a picture-in-picture editor in which a PipView composes a background and a foreground
 * bitmap inside a frame image from the assets, and a matching mark image shows where the inner
 * picture sits. onCreateView binds the views and listeners, then LoadAssetsTask decodes the frame
 * and mark bitmaps off the UI thread; when it finishes, setupRecyclerViews builds the frame list
 * and the filter thumbnails and calls renderPip for the first frame. Gallery, camera and
 * result-screen picks replace the source bitmaps and rebuild the PipView, and filter picks run
 * ApplyFilterTask on the layer of the selected tab. Frame and mark lists are indexed together by
 * the frame adapter's selected position, and each mark's white-pixel bounds are cached in shared
 * preferences once computed.
 */
package app.blur.eraser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import com.imagefilter.core.EffectRepository;
import com.imagefilter.core.effect.EffectItem;
import com.imagefilter.core.effect.sub.ParamFilter;

import app.ad.cache.BitmapCache;
import app.listener.OnItemSelectedListener;
import app.beauty.BeautyEntry;
import app.adapter.BrushAdapter;
import app.collage.pattern.ThumbnailAdapter;
import app.image.picker.BitmapDecoder;
import app.image.picker.ImagePathResolver;
import app.model.AdItem;
import app.helper.ImageHelper;
import app.blur.eraser.util.MatrixUtils;
import app.util2.FileUtils;
import com.photo.editor.widget.pip.PipView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import light.crown.face.camera.R;

public class PipFragment extends Fragment {

    /**
     * Filled in the listing order of pip/container, and markBitmaps in the order of pip/mark;
     * renderPip and saveCoordinates index both lists with the same position, so the two folders
     * must list matching files in the same order.
     */
    public List<Bitmap> containerBitmaps = new ArrayList<>();
    public List<Bitmap> markBitmaps = new ArrayList<>();
    /**
     * Target of the next gallery pick: 0 replaces both layers, 1 the foreground, 2 the background;
     * it is set before pickImage and read back in onValidImage.
     */
    public int selectedTab = 0;
    public PipView.PipViewListener blurHideListener;
    /**
     * Mirrors the blur panel's visibility; toggleBlurPanel flips it, and the PipView touch
     * listener and tab changes to 0 or 1 clear it.
     */
    public boolean panelVisible = false;
    public SeekBar blurSeekBar;
    public RelativeLayout contentLayout;
    /**
     * During a tab change newTab holds the tab being shown and currentTab the tab being left,
     * which decides the slide direction.
     */
    public int newTab = 0;
    public int currentTab = 0;
    /**
     * Slide duration in milliseconds for the bottom panels.
     */
    public long animDuration = 200;
    public RecyclerView moduleList, foregroundList, backgroundList;
    public PipView pipView;
    public ConstraintLayout blurPanel, moduleBottomPanel, foregroundBottomPanel, backgroundBottomPanel;
    /**
     * The source pair is what a new PipView is built from; backgroundBitmap and foregroundBitmap
     * are what the current PipView hands back, and ApplyFilterTask filters those.
     */
    public Bitmap sourceBackground, sourceForeground, backgroundBitmap, foregroundBitmap;
    public EditorFragment.EditorCallback editorCallback;
    public ImagePathResolver imagePicker;
    public ImageButton saveButton, backButton, cameraForegroundButton, chooseModuleButton;
    public LinearLayout foregroundChoiceButton, backgroundChoiceButton, blurButton;
    public BrushAdapter moduleAdapter;
    public String[] containerNames;
    public TabLayout tabLayout;
    /**
     * panelHeight is the screen height minus 136dp; with screenWidth it sizes the frame matrix,
     * and screenWidth is also the slide distance of the panels.
     */
    public int panelHeight, screenWidth;
    public ImageHelper bitmapHelper;
    /**
     * Target file of the last camera shot, read back when request code 3 returns.
     */
    public File cameraFile;

    /**
     * The tool over the photo; the callback gets the composite or the cancel.
     */
    public static PipFragment newInstance(Bitmap photo, EditorFragment.EditorCallback callback) {
        // Setting both layers before any view exists makes the first PipView show the same photo
        // as background and foreground.
        PipFragment fragment = new PipFragment();
        fragment.setSourceImage(photo);
        fragment.setCallback(callback);
        return fragment;
    }

    /**
     * Runs on the worker thread of LoadAssetsTask. Any exception ends loading silently, so the
     * lists may hold fewer bitmaps than the folders list files.
     */
    public final void loadContainerBitmaps() {
        try {
            AssetManager assetManager = getActivity().getAssets();
            String[] containerFiles = assetManager.list("pip/container");
            for (int i = 0; i < containerFiles.length; i++) {
                Bitmap bitmap = BitmapDecoder.decodeAsset(getContext(), "pip/container/" + containerFiles[i], -1);
                containerBitmaps.add(bitmap);
            }
            String[] markFiles = getActivity().getAssets().list("pip/mark");
            for (int i = 0; i < markFiles.length; i++) {
                Bitmap bitmap = BitmapDecoder.decodeAsset(getContext(), "pip/mark/" + markFiles[i], -1);
                markBitmaps.add(bitmap);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hands control back to the caller with no result.
     */
    public void finishEditing() {
        this.editorCallback.onCancel();
    }

    public final void bindListeners() {
        backButton.setOnClickListener(view -> {
            finishEditing();
        });

        // Passes the composite of the PipView that is current at the moment of the click.
        saveButton.setOnClickListener(view -> editorCallback.onSave(pipView.getBitmap()));

        chooseModuleButton.setOnClickListener(v -> {
            // Tags 0 to 2 double as request codes, so these results reach the else branch of
            // onActivityResult.
            selectedTab = 0;
            pickImage(selectedTab);
        });

        foregroundChoiceButton.setOnClickListener(v -> {
            selectedTab = 1;
            pickImage(selectedTab);
        });

        backgroundChoiceButton.setOnClickListener(v -> {
            selectedTab = 2;
            pickImage(selectedTab);
        });

        // A camera shot replaces the foreground (request code 3, read back from cameraFile).
        cameraForegroundButton.setOnClickListener(v -> {
            // A fresh temp file per shot; its uri is given to the camera app with write permission
            // so it can store the full-size image there.
            cameraFile = FileUtils.createTempFile("pip_camera.jpg", getContext(), "", "");
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(getContext(), cameraFile, false)).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 3);
        });

        blurButton.setOnClickListener(v -> toggleBlurPanel());

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress value goes straight to the view; it starts at 50, set in
                // onCreateView.
                pipView.setBlur(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // onActivityResult passes gallery data to this resolver, which calls back in order:
        // progress shown, image handled by tab, progress hidden.
        imagePicker = new ImagePathResolver(getContext());
        imagePicker.setListener(new ImagePathResolver.ImageResultListener() {
            @Override
            public void onResolveStarted() {
                bitmapHelper.showProgress();
            }

            @Override
            public void onValidImage() {
                // Case 0 keeps the existing PipView and swaps its source, then re-reads its layers
                // for later filtering.
                switch (selectedTab) {
                    case 0: {
                        Bitmap b = BitmapFactory.decodeFile(imagePicker.resolvedPath);
                        setSourceImage(b);
                        pipView.setSourceBitmap(b);
                        backgroundBitmap = pipView.getBackgroundBitmap();
                        foregroundBitmap = pipView.getForegroundBitmap();
                        break;
                    }
                    case 1: {
                        // Only the foreground changes; the old view is removed and the field
                        // cleared before renderPip builds a new one with the current frame and the
                        // kept background.
                        sourceForeground = BitmapFactory.decodeFile(imagePicker.resolvedPath);
                        contentLayout.removeView(pipView);
                        pipView = null;
                        renderPip();
                        break;
                    }
                    case 2: {
                        sourceBackground = BitmapFactory.decodeFile(imagePicker.resolvedPath);
                        contentLayout.removeView(pipView);
                        pipView = null;
                        renderPip();
                        break;
                    }
                }
            }

            @Override
            public void onPathResolved() {
                bitmapHelper.hideProgress();
            }
        });
        // Attached to each new PipView in renderPip, so bindListeners has to run before the first
        // renderPip or the view gets a null listener.
        blurHideListener = new PipView.PipViewListener() {
            @Override
            public void onHideBlurPanel() {
                blurPanel.setVisibility(View.GONE);
                panelVisible = false;
            }
        };
    }

    /**
     * The tag becomes the request code, and selectedTab already holds it when the result arrives.
     */
    public final void pickImage(int tag) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, tag);
    }

    /**
     * Called with the tab being left while newTab holds the new one; the old panel leaves left
     * when moving to a higher tab and right otherwise. Example: from tab 0 to 2, 0 < 2, so
     * moduleBottomPanel goes to -screenWidth; from 2 to 1 the background panel goes to
     * +screenWidth.
     */
    public final void updateTabPanel(int tabIndex) {
        if (tabIndex < newTab) {
            switch (tabIndex) {
                case 0: {
                    slideViewOut(moduleBottomPanel);
                    break;
                }
                case 1: {
                    slideViewOut(foregroundBottomPanel);
                    break;
                }
                case 2: {
                    slideViewOut(backgroundBottomPanel);
                    break;
                }
            }
        } else {
            switch (tabIndex) {
                case 0: {
                    slideViewIn(moduleBottomPanel);
                    break;
                }
                case 1: {
                    slideViewIn(foregroundBottomPanel);
                    break;
                }
                case 2: {
                    slideViewIn(backgroundBottomPanel);
                    break;
                }
            }
        }
    }

    // Finds the bounding box of the white pixels in the mark bitmap and stores it as JSON.
    public final void saveCoordinates(int containerIndex) {
        // Filled as xMin, yMin, xMax, yMax in that order.
        float[] minXy = new float[4];
        Bitmap markBitmap = markBitmaps.get(containerIndex);
        // The first white pixel seeds all four bounds, so the start values below are stored
        // unchanged only when the mark has no pure white pixel.
        boolean firstMatch = true;
        float xMin = 0, yMin = 100, xMax = 0, yMax = 11;
        // Scans column by column and widens the box for each pixel whose red, green and blue are
        // all 255, with alpha ignored. Example: white at (3,7) then (10,2) seeds [3,7,3,7], then x
        // 10 raises xMax and y 2 lowers yMin, giving [3,2,10,7].
        for (int x = 0; x < markBitmap.getWidth(); x++) {
            for (int y = 0; y < markBitmap.getHeight(); y++) {
                int pixel = markBitmap.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                if (r == 255 && g == 255 && b == 255) {
                    if (firstMatch) {
                        xMax = xMin = x;
                        yMax = yMin = y;
                        firstMatch = false;
                    }
                    if (x < xMin) xMin = x;
                    else if (x > xMax) xMax = x;
                    if (y < yMin) yMin = y;
                    else if (y > yMax) yMax = y;
                }
            }
        }
        minXy[0] = xMin;
        minXy[1] = yMin;
        minXy[2] = xMax;
        minXy[3] = yMax;
        // Stored as a JSON float array under coor plus the frame index in the private coordinate
        // preferences; commit returns after writing, and doInBackground reads the same key
        // straight afterwards.
        SharedPreferences preferences = getActivity().getSharedPreferences("coordinate", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(minXy);
        edit.putString("coor" + containerIndex, json);
        edit.commit();
    }


    /**
     * Both layers start from the same picture; renderPip later builds the view from these two
     * fields.
     */
    public void setSourceImage(Bitmap bitmap) {
        sourceForeground = Bitmap.createBitmap(bitmap);
        sourceBackground = Bitmap.createBitmap(bitmap);
    }

    /**
     * Selects the first frame and builds the first PipView; it needs moduleAdapter and the loaded
     * frame and mark bitmaps.
     */
    public final void resetModuleSelection() {
        moduleAdapter.selectPosition(0);
        renderPip();
    }

    public void setCallback(EditorFragment.EditorCallback callback) {
        this.editorCallback = callback;
    }

    /**
     * newTab is set to the newly selected tab before updateTabPanel runs, while currentTab
     * still holds the old one. currentTab is only updated at the end.
     */
    public final void setupTabs() {
        // Each branch makes the new panel visible before sliding it, and tabs 0 and 1 also hide
        // the blur panel while tab 2 leaves it as it was.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                newTab = tabPosition;
                if (tabPosition == 0) {
                    moduleBottomPanel.setVisibility(View.VISIBLE);
                    updateTabPanel(currentTab);
                    // Tab 0 has no lower tab, so its panel slides in from the left.
                    slideViewBackIn(moduleBottomPanel);
                    blurPanel.setVisibility(View.GONE);
                    panelVisible = false;
                } else if (tabPosition == 1) {
                    foregroundBottomPanel.setVisibility(View.VISIBLE);
                    updateTabPanel(currentTab);
                    // Coming from a lower tab the panel enters from the right, otherwise from the
                    // left; example from 0 to 1: 0 < 1, so slideViewFromRight.
                    if (currentTab < newTab)
                        slideViewFromRight(foregroundBottomPanel);
                    else
                        slideViewBackIn(foregroundBottomPanel);
                    blurPanel.setVisibility(View.GONE);
                    panelVisible = false;
                } else if (tabPosition == 2) {
                    backgroundBottomPanel.setVisibility(View.VISIBLE);
                    updateTabPanel(currentTab);
                    if (currentTab < newTab)
                        slideViewFromRight(backgroundBottomPanel);
                    else
                        slideViewBackIn(backgroundBottomPanel);
                }
                // Updated only after the animations so updateTabPanel and the direction checks
                // above still saw the old tab.
                currentTab = newTab;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Snaps the view to its place, then animates it a full screen width to the right, off-screen.
     */
    public final void slideViewIn(View view) {
        view.animate().translationX(0).setDuration(0).start();
        view.animate().translationX(screenWidth).setDuration(animDuration).start();
    }

    /**
     * Same as slideViewIn but moves the view off to the left.
     */
    public final void slideViewOut(View view) {
        view.animate().translationX(0).setDuration(0).start();
        view.animate().translationX(-screenWidth).setDuration(animDuration).start();
    }

    /**
     * Starts one screen width to the left and animates back into place.
     */
    public final void slideViewBackIn(View view) {
        view.animate().translationX(-screenWidth).setDuration(0).start();
        view.animate().translationX(0).setDuration(animDuration).start();
    }

    /**
     * Starts one screen width to the right and animates back into place.
     */
    public final void slideViewFromRight(View view) {
        view.animate().translationX(screenWidth).setDuration(0).start();
        view.animate().translationX(0).setDuration(animDuration).start();
    }


    public final void toggleBlurPanel() {
        if (panelVisible) {
            blurPanel.setVisibility(View.GONE);
            panelVisible = false;
        } else {
            blurPanel.setVisibility(View.VISIBLE);
            panelVisible = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored, so a cancelled pick or shot leaves the images as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            // 999 comes from a screen that leaves its result in the private file temp.png, and 3
            // from the camera, which writes cameraFile. All other request codes are the pickImage
            // tags 0 to 2, which selectedTab already holds.
            if (requestCode == 999) {
                try {
                    // The position extra chooses the frame, 0 if absent, before renderPip reads
                    // the adapter's selection.
                    int position = data.getIntExtra("position", 0);
                    moduleAdapter.selectPosition(position);
                    // Reads temp.png from the app's private files; an IOException is logged and
                    // the current view stays.
                    FileInputStream fis = getActivity().openFileInput("temp.png");
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                    sourceForeground = Bitmap.createBitmap(bitmap);
                    sourceBackground = Bitmap.createBitmap(bitmap);
                    renderPip();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 3) {
                // Only the foreground is replaced, decoded from the file the camera wrote.
                sourceForeground = BitmapFactory.decodeFile(cameraFile.getPath());
                contentLayout.removeView(pipView);
                renderPip();
            } else {
                // The resolver turns the gallery result into a path and then calls onValidImage,
                // which acts on selectedTab.
                imagePicker.getPathFromIntent(data, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // All view lookups below must finish before setupTabs and bindListeners, which attach
        // listeners to these views.
        View view = inflater.inflate(R.layout.pip_fragment, container, false);

        bitmapHelper = new ImageHelper(getActivity());
        moduleList = view.findViewById(R.id.rcyPip_module);
        foregroundList = view.findViewById(R.id.rcyPip_foreground);
        backgroundList = view.findViewById(R.id.rcyPip_background);

        contentLayout = view.findViewById(R.id.layoutContent);
        saveButton = view.findViewById(R.id.btnSave_pip);
        backButton = view.findViewById(R.id.btnBack_pip);
        cameraForegroundButton = view.findViewById(R.id.camera_foreground);
        blurButton = view.findViewById(R.id.blur_foreground);
        chooseModuleButton = view.findViewById(R.id.imvChose_module);
        foregroundChoiceButton = view.findViewById(R.id.imvChose_foreground);
        backgroundChoiceButton = view.findViewById(R.id.imvChose_background);

        moduleBottomPanel = view.findViewById(R.id.bottom_module);
        foregroundBottomPanel = view.findViewById(R.id.bottom_foreground);
        backgroundBottomPanel = view.findViewById(R.id.bottom_background);
        blurPanel = view.findViewById(R.id.layoutBlur);
        tabLayout = view.findViewById(R.id.tablayout_pip);
        blurSeekBar = view.findViewById(R.id.seekbarBlur_pip);
        // Set before bindListeners adds the seek bar listener, so this start value does not call
        // setBlur.
        blurSeekBar.setProgress(50);
        setupTabs();

        // Example: on a screen 1920 px tall at density 3, 136dp is 408 px, so panelHeight is 1512.
        panelHeight = (int) (getActivity().getResources().getDisplayMetrics().heightPixels - dpToPx(136));
        screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;

        bindListeners();
        // The task runs its work off the UI thread and then calls setupRecyclerViews, which builds
        // the first PipView.
        new LoadAssetsTask(this).execute();

        return view;
    }

    public final void setupRecyclerViews() {
        // Lists pip/container again in the same order as containerBitmaps, so an adapter position
        // indexes both bitmap lists.
        List<AdItem> items = buildContainerItems(getContext());
        moduleAdapter = new BrushAdapter(items, getContext(), R.layout.item_pip);
        moduleAdapter.setHeaderEnabled(false);
        moduleAdapter.setItemListener(new BrushAdapter.BrushItemListener() {
            @Override
            public void onItemClicked(AdItem item, int position) {
                // A frame click removes the old view and rebuilds it with the same source layers
                // in the new frame.
                moduleAdapter.selectPosition(position);
                contentLayout.removeView(pipView);
                renderPip();
            }
        });

        LinearLayoutManager moduleList_linearLayoutManager = new LinearLayoutManager(getContext());
        moduleList_linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        moduleList.setLayoutManager(moduleList_linearLayoutManager);
        moduleList.setAdapter(moduleAdapter);
        // Builds the first PipView; it must come before the thumbnail loop below, which reads that
        // view's layers.
        resetModuleSelection();
        List<EffectItem> effects = EffectRepository.loadAll(getContext());
        // Put at index 0 so the first thumbnail is the None entry.
        EffectItem none = new EffectItem();
        none.setName("None");
        none.addFilter(new ParamFilter(0));
        effects.add(0, none);

        // The shared static cache is emptied before this screen's entries are queued and scaled.
        BitmapCache.clear();
        if (effects != null && effects.size() > 0) {
            for (EffectItem item : new ArrayList<>(effects)) {
                BeautyEntry entry = new BeautyEntry();
                // The condition is true for every tab except 2, so thumbnails show the foreground
                // unless the background tab is selected when loading ends.
                if (tabLayout.getSelectedTabPosition() == 1 || tabLayout.getSelectedTabPosition() != 2)
                    entry.bitmap = pipView.getForegroundBitmap();
                else
                    entry.bitmap = pipView.getBackgroundBitmap();
                entry.effect = item;
                BitmapCache.enqueue(entry);
            }
            // One scaled list feeds both the foreground and background adapters.
            List<BeautyEntry> beautys = BitmapCache.scaleAll(getContext());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            foregroundList.setLayoutManager(linearLayoutManager);
            OnItemSelectedListener<EffectItem> onItemSelectedListener = new OnItemSelectedListener<EffectItem>() {
                @Override
                public void onItemSelected(EffectItem effect, int pos) {
                    // Which layer gets the filter is decided inside ApplyFilterTask by the
                    // selected tab, not by the list that was tapped.
                    new ApplyFilterTask().execute(effect);
                }
            };
            RecyclerView.Adapter<RecyclerView.ViewHolder> pipThumbnailAdapter = new ThumbnailAdapter(beautys, getContext(), onItemSelectedListener);
            foregroundList.setAdapter(pipThumbnailAdapter);
            foregroundList.setItemAnimator(new DefaultItemAnimator());
            pipThumbnailAdapter.notifyDataSetChanged();
            LinearLayoutManager linearLayoutManager_back = new LinearLayoutManager(getContext());
            linearLayoutManager_back.setOrientation(LinearLayoutManager.HORIZONTAL);
            backgroundList.setLayoutManager(linearLayoutManager_back);
            // Each list has its own adapter, so each layer keeps its own selected filter.
            backgroundList.setAdapter(new ThumbnailAdapter(beautys, getContext(), onItemSelectedListener));
            backgroundList.setItemAnimator(new DefaultItemAnimator());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called when the fragment is destroyed, on whichever PipView was created last; none
        // exists yet if the assets were still loading.
        if (pipView != null) pipView.release();
    }

    /**
     * Each call creates and adds a new PipView and points the pipView field at it; callers that
     * replace the view remove the old one first.
     */
    public final void renderPip() {
        int selectedPosition = moduleAdapter.getSelectedPosition();
        pipView = new PipView(getContext(), sourceBackground, sourceForeground, containerBitmaps.get(selectedPosition), markBitmaps.get(selectedPosition));
        contentLayout.addView(pipView);
        // The matrix is computed from the frame bitmap's size and the space given by panelHeight
        // and screenWidth.
        pipView.setMatrix(MatrixUtils.computeMatrix(containerBitmaps.get(selectedPosition), panelHeight, screenWidth));
        pipView.setOnTouchListener(this.blurHideListener);
        // Runs after pipView is assigned because both the direct path and the async callback write
        // coordinates to the pipView field.
        applySavedCoordinates(selectedPosition);
        // Cached so ApplyFilterTask can filter the layers of this view.
        backgroundBitmap = pipView.getBackgroundBitmap();
        foregroundBitmap = pipView.getForegroundBitmap();
    }

    // Uses the stored coordinates when present, otherwise computes them in the background first.
    public void applySavedCoordinates(int containerIndex) {
        // A one-element array lets onPreExecute create the dialog and onPostExecute dismiss it
        // inside the anonymous task.
        ProgressDialog[] dialog = new ProgressDialog[1];
        AsyncTask<Integer, Void, float[]> task = new AsyncTask<Integer, Void, float[]>() {

            @Override
            public float[] doInBackground(Integer... positions) {
                int position = positions[0];
                // Computes and stores the bounds, then reads them back from the same key, so the
                // result is the stored JSON parsed again.
                saveCoordinates(position);
                Gson gson = new Gson();
                SharedPreferences preferences = getActivity().getSharedPreferences("coordinate", Activity.MODE_PRIVATE);
                String json1 = preferences.getString("coor" + containerIndex, "");
                float[] minXY = gson.fromJson(json1, float[].class);
                return minXY;
            }

            @Override
            public void onPostExecute(float[] coors) {
                super.onPostExecute(coors);
                // Applies to whichever PipView the field holds when the task completes.
                pipView.setCoorOfRecthCover(coors);
                dialog[0].dismiss();

            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog[0] = new ProgressDialog(getContext());
                dialog[0].setMessage("Loading");
                dialog[0].show();
            }
        };
        Gson gson = new Gson();
        SharedPreferences preferences = getActivity().getSharedPreferences("coordinate", Activity.MODE_PRIVATE);
        String json = preferences.getString("coor" + containerIndex, "");
        // getString returns the empty default when no bounds are stored for this frame, which
        // triggers the background scan; otherwise the stored array is applied at once.
        if (json.equals("")) {
            task.execute(containerIndex);
        } else {
            float[] coordinates = gson.fromJson(json, float[].class);
            pipView.setCoorOfRecthCover(coordinates);
        }
    }

    /**
     * Also keeps the folder listing in containerNames. A failing item is logged and skipped, and a
     * failing listing leaves the list empty.
     */
    public final List<AdItem> buildContainerItems(Context context) {
        List<AdItem> items = new ArrayList<>();
        try {
            AssetManager assetManager = context.getAssets();
            containerNames = assetManager.list("pip/container");
            if (containerNames != null && containerNames.length > 0) {
                for (int i = 0; i < containerNames.length; i++) {
                    try {
                        AdItem item = new AdItem(-1, "pip/container/" + containerNames[i]);
                        item.setType(3);
                        items.add(item);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
        return items;
    }


    /**
     * Holds the fragment weakly so a finished task does not keep a closed fragment alive. Results
     * are applied only if it still exists and is not closed.
     */
    public class LoadAssetsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Read in onPostExecute to check whether the fragment still exists before using it.
         */
        public WeakReference<PipFragment> fragmentRef;
        public ProgressDialog dialog;

        public LoadAssetsTask(PipFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public Void doInBackground(Void... params) {
            // Decodes all frame and mark bitmaps while the progress dialog is shown.
            loadContainerBitmaps();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            PipFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The dialog is dismissed before the isAdded check, so it closes even when the
                // fragment has left its activity.
                dialog.dismiss();
                if (fragment.isAdded()) {
                    // Builds the lists and the first PipView on the UI thread once the bitmaps are
                    // loaded.
                    setupRecyclerViews();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Loading");
            dialog.show();
        }
    }

    /**
     * Filters the layer of the selected tab on a worker thread and hands the result to the
     * PipView.
     */
    public class ApplyFilterTask extends AsyncTask<EffectItem, Void, Bitmap> {
        public ProgressDialog dialog;

        @Override
        public Bitmap doInBackground(EffectItem... params) {
            Bitmap bitmap;
            Bitmap newBitmap;
            if (tabLayout.getSelectedTabPosition() == 1) {
                bitmap = foregroundBitmap;
                // A mutable ARGB_8888 copy is filtered so the cached layer bitmap stays as the
                // view returned it.
                newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else if (tabLayout.getSelectedTabPosition() == 2) {
                bitmap = backgroundBitmap;
                newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                // On tab 0 no layer is chosen and apply receives null.
                newBitmap = null;
            }
            // params holds the one effect passed from onItemSelected.
            return params[0].apply(newBitmap);
        }

        @Override
        public void onPostExecute(Bitmap modifiedBitmap) {
            super.onPostExecute(modifiedBitmap);
            // The result goes to the layer of the tab selected at completion; on tab 0 it is not
            // applied.
            if (tabLayout.getSelectedTabPosition() == 1) {
                pipView.setForeground(modifiedBitmap);
            } else if (tabLayout.getSelectedTabPosition() == 2) {
                pipView.setBackground(modifiedBitmap);
            }
            dialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getContext());
            dialog.setMessage("Loading");
            dialog.show();
        }
    }

    /**
     * Converts with the display density; example: at density 2.0, 136dp becomes 272 px.
     */
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
