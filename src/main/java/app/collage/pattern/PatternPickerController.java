/*
 * Builds and switches the pages of a pattern picker: a tab strip held in adapter, and a list of
 * page adapters held in adapters. showPatterns creates the tab adapter from PatternLoader's frame
 * icons. It then fills adapters through buildFramePatterns or buildCollagePatterns, which both
 * read the items of adapter, so adapter must be set first. A tab tap reaches onTabSelected: tab 0
 * reports a removed pattern, and while adapters is non-empty, tab n shows adapters[n-1] in
 * recyclerView and swaps mainLayout for optionsLayout. Pattern taps decode the chosen image with
 * BitmapFactory and pass it to onPatternApplied, while gallery picks go through ImagePathResolver
 * and pickerCallback and end in onBitmapReady.
 */
package app.collage.pattern;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import app.model.AdItem;
import app.config.loader.model.PatternItem;
import app.helper.ImageHelper;
import app.image.picker.BitmapDecoder;
import app.image.picker.ImagePathResolver;
import app.util.ListHolder;
import app.util2.FileUtils;
import light.crown.face.camera.R;

public class PatternPickerController{

    /**
     * Reports false whatever activity is passed.
     */
    public static boolean isAvailable(FragmentActivity context)
    {
        return false;
    }

    public Activity activity;
    public ImageHelper loader;

    public PickerListener listener;

    public RecyclerView recyclerView;
    public LinearLayout mainLayout;
    public LinearLayout optionsLayout;

    public PatternPickerController(FragmentActivity context, PickerListener listener, LinearLayout mainLayout, LinearLayout optionsLayout, RecyclerView recyclerView, int selectedColor, int normalColor) {
        this.listener = listener;
        this.optionsLayout = optionsLayout;
        this.mainLayout = mainLayout;
        this.recyclerView = recyclerView;
        this.adapters = new ArrayList<>();
        // loader shows and hides progress for the gallery flow in pickerCallback.
        loader = new ImageHelper(context);
        activity = context;
    }

    public ImagePathResolver imagePicker;

    /**
     * Only RESULT_OK is handled. The resolver is created on demand, which needs a non-null
     * activity, because openImagePicker creates nothing otherwise; getPathFromIntent then reports
     * through pickerCallback.
     */
    public void onImagePicked(int resultCode, Intent data){
        if(resultCode == Activity.RESULT_OK){
            if (imagePicker == null)
                openImagePicker();
            imagePicker.getPathFromIntent(data, 0);
        }
    }

    /**
     * Receives the picker's results. onPatternApplied gets frame -1 and a null bitmap when tab 0
     * removes the pattern, 0 from collage pages, and the tapped index from frame pages.
     */
    public interface PickerListener{
        void onGalleryRequested();
        void onPageSelected(int index);
        void onPatternApplied(int frame, Bitmap image);
        void onBitmapReady(Bitmap bitmap);
    }
    /**
     * Wraps path resolution in ImageHelper progress: the progress is shown when resolving starts
     * and hidden once the path is resolved.
     */
    public ImagePathResolver.ImageResultListener pickerCallback = new ImagePathResolver.ImageResultListener() {
        @Override
        public void onResolveStarted() {
            loader.showProgress();
        }

        @Override
        public void onPathResolved() {
            loader.hideProgress();
        }

        @Override
        public void onValidImage() {
            // 800 is used as raw pixels only when no activity is known; otherwise it is converted
            // from dp. The later cast to int drops any fraction.
            float desiredSize = 800f;
            if(activity!=null)
                desiredSize = FileUtils.applyDimension(activity, COMPLEX_UNIT_DIP, 800f);
            // decodeSampledBitmap halves the size, so a converted 1600 px requests a width of 800.
            // A failed decode skips onBitmapReady.
            Bitmap sourceImage = decodeSampledBitmap(imagePicker.resolvedPath,(int)desiredSize);
            if(sourceImage != null){
                listener.onBitmapReady(sourceImage);
            }
        }
    };
    public PatternAdapter adapter;
    /**
     * Page adapters; adapters[i] is shown for tab i+1, which is why onTabSelected subtracts one.
     */
    public ArrayList<PatternBaseAdapter> adapters = new ArrayList<>();

    public final void buildCollagePatterns(Activity activity, int sizeInPixels, int offset) {
        // Six, one page per row of collagePatterns.
        final int size = PatternLoader.collagePatterns.length;
        this.adapters.clear();
        // In collage mode index 0 is always this OptionsAdapter, so tab 1 opens it, and its index
        // taps report through onPageSelected.
        this.adapters.add(new OptionsAdapter(new PatternAdapter.SelectionListener() {
            public void onItemClicked(PatternItem value, int index) {
            }

            public void onIndexClicked(int index) {
                if (listener != null) {
                    listener.onPageSelected(index);
                }
            }
        }, sizeInPixels, offset));
        // adapter must already hold the tab items. Each file-backed tab whose folder has images
        // adds one page ahead of the built-in groups.
        int tabCount = adapter.items.size();
        for (int i = 0; i < tabCount; i++) {
            if (adapter.items.get(i).isFile) {
                final ArrayList<PatternItem> items = PatternLoader.loadPatternsFromDir(adapter.items.get(i).path, adapter.items.get(i).getTitle());
                // A folder with no images adds no page, which shifts every later page one tab
                // earlier.
                if (items != null && !items.isEmpty()) {
                    this.adapters.add(new PatternAdapter(activity, items, new PatternAdapter.SelectionListener() {
                        public void onIndexClicked(int index) {
                        }

                        public void onItemClicked(PatternItem value, int index) {
                            if (listener != null) {
                                Bitmap bitmap;
                                if (value.isFile) {
                                    bitmap = BitmapFactory.decodeFile(value.path);
                                } else {
                                    bitmap = BitmapFactory.decodeResource(activity.getResources(), value.resId);
                                }
                                // Collage pages always report frame 0. decodeFile and
                                // decodeResource return null on failure, and that null is passed
                                // on.
                                listener.onPatternApplied(0, bitmap);
                            }
                        }
                    }, sizeInPixels, offset, true, true, R.layout.item_collage_pattern));
                }
            }
        }
        for (int group = 0; group < size; group++) {
            final ArrayList<PatternItem> patterns = new ArrayList<>();
            // Each resource id becomes a PatternItem, in array order.
            for (int pattern : PatternLoader.collagePatterns[group]) {
                patterns.add(new PatternItem(pattern));
            }
            this.adapters.add(new PatternAdapter(activity, patterns, new PatternAdapter.SelectionListener() {
                public void onIndexClicked(int index) {
                }

                public void onItemClicked(PatternItem value, int index) {
                    Bitmap bitmap;
                    if (value.isFile) {
                        bitmap = BitmapFactory.decodeFile(value.path);
                    } else {
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), value.resId);
                    }
                    listener.onPatternApplied(0, bitmap);
                }
            }, sizeInPixels, offset, true, true, R.layout.item_collage_pattern));
        }
        // The tab count must be one more than the page count. With no file tabs, 1 options page +
        // 6 groups = 7 pages fit 8 tabs, the frameIcons count, so the tabs stay; any other count
        // resets the tabs to the frame icons.
        if (adapter.items.size() != adapters.size() + 1) {
            adapter.setItems(PatternLoader.getFramePatterns(activity));
        }
    }

    public final void buildFramePatterns(Activity activity, int sizeInPixels, int offset) {
        // Frame mode has no options page, so adapters[0] is the first file-backed page and tab 1
        // opens it.
        this.adapters.clear();
        int size = adapter.items.size();
        for (int i = 0; i < size; i++) {
            if (adapter.items.get(i).isFile) {
                ArrayList<PatternItem> items = PatternLoader.loadPatternsFromDir(adapter.items.get(i).path, adapter.items.get(i).getTitle());
                // For a folder with no images, copyFile is called with the item's image file and
                // its path, and no page is added for that tab.
                if (items == null || items.isEmpty()) {
                    FileUtils.copyFile(new File(adapter.items.get(i).getImagePath()), adapter.items.get(i).path);
                } else {
                    this.adapters.add(new PatternAdapter(activity, items, new PatternAdapter.SelectionListener() {
                        public void onIndexClicked(int index) {
                            return;
                        }
                        public void onItemClicked(PatternItem value, int index)
                        {
                            if (listener != null) {
                                Bitmap bitmap;
                                if (value.isFile)
                                {
                                    bitmap = BitmapFactory.decodeFile(value.path);
                                }
                                else
                                {
                                    bitmap = BitmapFactory.decodeResource(activity.getResources(), value.resId);
                                }
                                // Frame pages report the tapped index, where collage pages report
                                // 0.
                                listener.onPatternApplied(index, bitmap);
                            }
                        }
                    }, sizeInPixels, offset, true, true, R.layout.item_frame_pattern));
                }
            }
        }
        // When ListHolder.secondList is set, the paths of its entries form one last page, grouped
        // as "_default_frame".
        if (ListHolder.secondList != null) {
            ArrayList<PatternItem> defaultFrames = new ArrayList<>();
            for (AdItem adItem : ListHolder.secondList) {
                defaultFrames.add(new PatternItem(adItem.path, "_default_frame", false));
            }
            this.adapters.add(new PatternAdapter(activity, defaultFrames, new PatternAdapter.SelectionListener() {

                public void onIndexClicked(int index) {
                }

                public void onItemClicked(PatternItem value, int index) {
                    if (listener != null) {
                        Bitmap bitmap;
                        if (value.isFile) {
                            bitmap = BitmapFactory.decodeFile(value.path);
                        } else {
                            bitmap = BitmapFactory.decodeResource(activity.getResources(), value.resId);
                        }
                        listener.onPatternApplied(index, bitmap);
                    }
                }
            }, sizeInPixels, offset, true, true, R.layout.item_frame_pattern));
        }
        // Same count rule as in collage mode: eight frame-icon tabs against a single default-frame
        // page (8 != 2) replace the tab strip's items with an empty list.
        if (adapter.items.size() != adapters.size() + 1) {
            adapter.setItems(PatternLoader.getEmptyPatterns(activity));
        }
    }

    public void showPatterns(FragmentActivity context, int previewSize, int padding, boolean frameOpen) {
        // passItem and selectOnClick are false, so a tab tap only sends its index to onTabSelected
        // and the tab highlight does not move.
        this.adapter = new PatternAdapter(context, PatternLoader.getFramePatterns(context), new PatternAdapter.SelectionListener() {
            public void onItemClicked(PatternItem value, int index) {
            }

            public void onIndexClicked(int index) {
                onTabSelected(index);
            }
        }, previewSize, padding, false, false, frameOpen ? R.layout.item_frame_pattern : R.layout.item_collage_pattern);
        // Sets the tab selection to -1 so no tab starts highlighted.
        this.adapter.clearSelection();
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (frameOpen) {
            // Frame mode sets no adapter on recyclerView here; a page is attached on the first tap
            // on a non-zero tab.
            buildFramePatterns(context, previewSize, padding);
            return;
        }
        // In collage mode the recycler view starts on this OptionsAdapter, a separate instance
        // from the one buildCollagePatterns puts in adapters[0].
        this.recyclerView.setAdapter(new OptionsAdapter(new PatternAdapter.SelectionListener() {
            public void onItemClicked(PatternItem value, int index) {
            }

            public void onIndexClicked(int index) {
                if (listener != null) {
                    listener.onPageSelected(index);
                }
            }
        }, previewSize, padding));
        buildCollagePatterns(context, previewSize, padding);
    }

    public Bitmap cachedBitmap;

    /**
     * The bitmap is sampled to half the requested size. The previous cached bitmap is not
     * recycled, as it may already have been handed to onBitmapReady and still be in use.
     */
    public final Bitmap decodeSampledBitmap(String imagePath, int size) {
        // Integer division floors odd sizes, so 801 gives 400.
        int reqWidth = size/2;
        Bitmap bitmap = BitmapDecoder.decodeSampled(imagePath, reqWidth);
        // A failed decode returns null and leaves cachedBitmap as it was.
        if (bitmap == null) {
            return null;
        }
        // cachedBitmap always holds the last successful decode.
        cachedBitmap = bitmap;
        return cachedBitmap;
    }

    /**
     * Without an activity this leaves imagePicker unchanged, possibly null.
     */
    public void openImagePicker() {
        if (activity != null) {
            this.imagePicker = new ImagePathResolver(activity);
            this.imagePicker.setListener(pickerCallback);
        }
    }

    public void onTabSelected(int tabID) {
        if (this.listener != null)
        {
            // onGalleryRequested fires on every tap while a listener is set, before either branch
            // runs.
            this.listener.onGalleryRequested();
            // tab 0 removes the pattern, the others open their page of patterns
            if (tabID == 0)
            {
                this.listener.onPatternApplied(-1, null);
            }
            else if (tabID != 0)
            {
                // With no pages built, a non-zero tab does nothing more. Otherwise tabID - 1 must
                // be below adapters.size().
                if ((this.adapters != null) && (!this.adapters.isEmpty()))
                {
                    tabID--;
                    // Re-tapping the tab already shown keeps its adapter and only clears and
                    // redraws it. A different tab swaps its adapter in and clears that adapter's
                    // old selection.
                    if (this.adapters.get(tabID) != this.recyclerView.getAdapter())
                    {
                        this.recyclerView.setAdapter(this.adapters.get(tabID));
                        this.adapters.get(tabID).clearSelection();
                    }
                    else
                    {
                        this.adapters.get(tabID).clearSelection();
                        this.adapters.get(tabID).notifyDataSetChanged();
                    }
                    // Shows the options layout and hides the main one, each only when it was
                    // supplied.
                    if (this.optionsLayout != null) {
                        this.optionsLayout.setVisibility(View.VISIBLE);
                    }
                    if (this.mainLayout != null) {
                        this.mainLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
