/*
 * Robolectric tests for the PIP frame tool and the effects panel of FrameEditorActivity. Each test
 * opens the editor from home over a synthetic photo and gets a tool fragment through
 * FrameEditorActivityTest.clickTool. It then drives the tool with list clicks, seek bars and
 * gallery picks, and checks editor.bitmap and the PIP view's bitmaps. pick stands in for the
 * gallery: it writes a PNG to the cache and answers the ACTION_GET_CONTENT request with that
 * file's URI. Most colour checks read pixel (1,1), which lies in the solid corner square that
 * photo() paints, so before any filter it holds exactly the picked colour.
 */
package app.blur.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.activity.FrameEditorActivity;
import com.evrabex.photo.main.activity.FrameEditorActivityTest;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import light.crown.face.camera.R;

/** PIP frames and the effects panel, each opened over a photo as the editor opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = FrameEditorActivityTest.FolderListing.class)
public class PipFilterTest {

    /**
     * Set at the start of each test and then used by tool() and pick(), which read its fragment
     * manager and cache directory and answer its result requests.
     */
    private FrameEditorActivity editor;

    @Test
    public void pipTemplatePicksFilterAndBlurMakeTheComposite() throws Exception {
        // The corner square and every other stripe are red.
        editor = FrameEditorActivityTest.openFromHome(photo(Color.RED));
        Bitmap before = editor.bitmap;
        PipFragment pip = FrameEditorActivityTest.clickTool(editor, R.string.tool_pip);
        // Waits until the PIP view exists and the "coordinate" preferences hold the key "coor0".
        // The next step waits the same way for "coor1" after template 1 is chosen.
        waitFor(() -> pip.pipView != null && pip.getActivity().getSharedPreferences("coordinate", 0).contains("coor0"));
        Bitmap first = pip.pipView.getBitmap();

        click(pip.getView(), R.id.rcyPip_module, 1);
        waitFor(() -> pip.getActivity().getSharedPreferences("coordinate", 0).contains("coor1"));
        assertFalse(first.sameAs(pip.pipView.getBitmap()));

        // Only the foreground changes, so the background still shows the red of the opening photo.
        // The background pick below leaves the blue foreground untouched in the same way.
        pick(pip, R.id.imvChose_foreground, Color.BLUE);
        waitFor(() -> pip.pipView.getForegroundBitmap().getPixel(1, 1) == Color.BLUE);
        assertEquals(Color.RED, pip.pipView.getBackgroundBitmap().getPixel(1, 1));
        pick(pip, R.id.imvChose_background, Color.GREEN);
        waitFor(() -> pip.pipView.getBackgroundBitmap().getPixel(1, 1) == Color.GREEN);
        assertEquals(Color.BLUE, pip.pipView.getForegroundBitmap().getPixel(1, 1));

        // The same filter ("Bright") on each layer in turn.
        TabLayout tabs = pip.getView().findViewById(R.id.tablayout_pip);
        // Tab 1 holds the foreground filter list and tab 2 the background list, as the click after
        // each selection shows. Each wait checks only that the pixel moved away from the plain
        // picked colour.
        tabs.getTabAt(1).select();
        click(pip.getView(), R.id.rcyPip_foreground, 1);
        waitFor(() -> pip.pipView.getForegroundBitmap().getPixel(1, 1) != Color.BLUE);
        tabs.getTabAt(2).select();
        click(pip.getView(), R.id.rcyPip_background, 1);
        waitFor(() -> pip.pipView.getBackgroundBitmap().getPixel(1, 1) != Color.GREEN);

        Bitmap sharp = pip.pipView.getBitmap();
        ((SeekBar) pip.getView().findViewById(R.id.seekbarBlur_pip)).setProgress(100);
        // setProgress calls the bar's change listener (with fromUser false), so the blur at 100 is
        // already in this bitmap.
        Bitmap composite = pip.pipView.getBitmap();
        assertFalse(sharp.sameAs(composite));

        // A new picture through the template's choice button is what a filter then works on.
        pick(pip, R.id.imvChose_module, Color.YELLOW);
        // A yellow picture from the template's own button lands in the foreground, replacing the
        // filtered blue.
        waitFor(() -> pip.pipView.getForegroundBitmap().getPixel(1, 1) == Color.YELLOW);
        tabs.getTabAt(1).select();
        ((RecyclerView) pip.getView().findViewById(R.id.rcyPip_foreground)).scrollToPosition(4);
        // The list is scrolled to item 4 first because click() looks up the bound view holder for
        // that position, and an item that has not been laid out would have none.
        click(pip.getView(), R.id.rcyPip_foreground, 4);
        waitFor(() -> pip.pipView.getForegroundBitmap().getPixel(1, 1) != Color.YELLOW);
        // Yellow's red channel is 255 and blue's is 0, so a red value above 200 shows the filter
        // ran on the yellow picture.
        assertTrue("the filter works on the new, yellow picture", Color.red(pip.pipView.getForegroundBitmap().getPixel(1, 1)) > 200);

        // Save should remove the tool fragment and replace editor.bitmap with the composite.
        pip.getView().findViewById(R.id.btnSave_pip).performClick();
        idle();
        assertNull(tool());
        assertFalse(editor.bitmap.sameAs(before));
        // The picture takes the composite's shape (the template's), not the photo's.
        assertEquals((float) composite.getHeight() / composite.getWidth(), (float) editor.bitmap.getHeight() / editor.bitmap.getWidth(), 0.01f);

        // Kept so the back path below can be checked with assertSame, proving the bitmap object
        // was not replaced.
        before = editor.bitmap;
        // Back while the frames are still loading; they finish loading after the tool closed.
        PausedExecutorService loading = new PausedExecutorService();
        // Routes AsyncTask work onto this paused executor, so the frame loading stays pending
        // until runAll, after the back press has already closed the tool.
        ShadowPausedAsyncTask.overrideExecutor(loading);
        FrameEditorActivityTest.<PipFragment>clickTool(editor, R.string.tool_pip).getView().findViewById(R.id.btnBack_pip).performClick();
        idle();
        // The late tasks finish only now. Neither the loading dialog nor the tool may come back,
        // and the picture stays the saved one.
        loading.runAll();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(tool());
        assertSame(before, editor.bitmap);
    }

    @Test
    public void effectsPanelTabsChangeThePhotoOkKeepsCancelReverts() throws Exception {
        // The square is grey (90,90,90) and the stripes alternate white and that grey.
        editor = FrameEditorActivityTest.openFromHome(photo(Color.rgb(90, 90, 90)));
        Bitmap photo = editor.bitmap;
        FilterFragment effects = FrameEditorActivityTest.clickTool(editor, R.string.tool_effects);
        ViewSwitcher switcher = effects.getView().findViewById(R.id.viewswitcher);

        // The beauty strength bar, moved before any filter was rendered, fades the photo.
        effects.getView().findViewById(R.id.button_beauty_filter).performClick();
        ((SeekBar) effects.getView().findViewById(R.id.beauty_filter_transparent)).setProgress(100);
        // Pixel (100,100) is on a white stripe (100 / 5 = 20, even). With the bar at 100 and no
        // filter rendered yet, its alpha reads 100.
        assertEquals(100, Color.alpha(editor.bitmap.getPixel(100, 100)));

        effects.getView().findViewById(R.id.button_light).performClick();
        Bitmap light = editor.bitmap;
        assertFalse(light.sameAs(photo));
        effects.getView().findViewById(R.id.button_lib_ok).performClick();
        // After OK the switcher shows child 1 and the light effect stays on the photo.
        assertEquals(1, switcher.getDisplayedChild());
        assertTrue(editor.bitmap.sameAs(light));

        effects.getView().findViewById(R.id.button_texture).performClick();
        click(effects.getView(), R.id.texture_RecyclerView, 1);
        assertFalse(editor.bitmap.sameAs(light));
        // Cancel drops the texture and returns to the bitmap accepted with OK, not to the original
        // photo.
        effects.getView().findViewById(R.id.button_lib_cancel).performClick();
        assertEquals(1, switcher.getDisplayedChild());
        assertTrue(editor.bitmap.sameAs(light));

        effects.getView().findViewById(R.id.button_beauty_filter).performClick();
        click(effects.getView(), R.id.beauty_RecyclerView, 1);
        // The beauty filter is applied on top, so the result matches neither the original nor the
        // light version.
        assertFalse(editor.bitmap.sameAs(photo));
        assertFalse(editor.bitmap.sameAs(light));
    }

    /**
     * Null when the tool container is empty, as it is after save or back.
     */
    private Fragment tool() {
        return editor.getSupportFragmentManager().findFragmentById(R.id.fml_frame_editor_tool);
    }

    /** A photo with a square of the given colour at the top left, on a striped rest. */
    private static Bitmap photo(int color) {
        // 200 by 240 pixels, large enough for the (100,100) check and for the lists' rendering.
        Bitmap bitmap = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        // Inside the 20 by 20 corner every pixel is the colour. Elsewhere, 5-pixel columns
        // alternate by x / 5: x = 3 gives 0 (white), and x = 7 gives 1 (colour).
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 240; y++)
                bitmap.setPixel(x, y, x < 20 && y < 20 ? color : ((x / 5) % 2 == 0 ? Color.WHITE : color));
        return bitmap;
    }

    private void pick(PipFragment pip, int button, int color) throws Exception {
        // The colour's int goes into the name, so each pick writes its own file and never reuses
        // one from an earlier pick.
        File file = new File(editor.getCacheDir(), "pick" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pip.getView().findViewById(button).performClick();
        // The tapped button must have started an activity for result. It is checked to be
        // ACTION_GET_CONTENT and answered with RESULT_OK and the file URI, as a gallery would
        // answer it.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Shadows.shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Idling first lets the list lay out its items. findViewHolderForAdapterPosition returns null
     * for a position that is not bound, and that would throw here.
     */
    private static void click(android.view.View root, int list, int position) {
        idle();
        RecyclerView recycler = root.findViewById(list);
        android.view.View item = recycler.findViewHolderForAdapterPosition(position).itemView;
        // Items with a thumbnaill child take the click there, and other items take it on the item
        // view itself.
        android.view.View thumbnail = item.findViewById(R.id.thumbnaill);
        (thumbnail != null ? thumbnail : item).performClick();
        idle();
    }

    private static void idle() {
        // Five rounds of 50 ms move the paused main looper's clock forward by up to 250 ms, so
        // delayed posts run as well as posts due now.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 1000 rounds of 20 ms of looper time plus 10 ms of real sleep, about ten seconds of
        // wall time. The sleep lets background threads progress, and the final assert fails the
        // test if the condition never came true.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue(done.getAsBoolean());
    }
}
