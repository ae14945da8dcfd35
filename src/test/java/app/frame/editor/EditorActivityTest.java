/*
 * Robolectric tests for the collage and frame editor, from the photo pickers and the home collage
 * panel through slot gestures, the slot control bar, text and image stickers, transparency and
 * saving, to the back-press order. Before each test, four solid-colour JPEGs (red, green, blue,
 * yellow) are written to the cache and listed through MediaProvider, registered under the "media"
 * authority that the pickers query. editor(count) builds EditorActivity with the first count
 * photos, and open waits until the slot image for count has a drawable. The last controller is
 * kept so a test can finish the activity's lifecycle. StyleSettings is static and shared by all
 * tests, so each test sets the fields it relies on before opening a screen.
 */
package app.frame.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.MainActivity;
import com.evrabex.photo.main.activity.FrameEditorActivityTest;
import com.evrabex.photo.main.activity.SaveAndShareActivity;
import com.evrabex.photo.main.customphoto.ListPhotoActivity;
import com.evrabex.photo.widgets.sticker.StickerImageView;
import com.evrabex.photo.widgets.sticker.StickerTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.common.core.home.camera.CameraResultActivity;
import app.config.StyleSettings;
import app.ui.editor.controls.ImageControlFragment;
import app.ui.frame.FrameFragment;
import app.ui.sticker.StickerFragment;
import app.ui.sticker.StickerListFragment;
import light.crown.face.camera.R;

/** The collage and frame editor, from the photo pickers through every tool to the share screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = FrameEditorActivityTest.FolderListing.class)
public class EditorActivityTest {

    /** The device's photos, as the media store lists them to ListPhotoActivity and DialogPanel. */
    public static class MediaProvider extends ContentProvider {
        static final ArrayList<String> PHOTOS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and order, and returns one DATA column with a row per
         * path in list order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : PHOTOS) cursor.addRow(new Object[]{path});
            return cursor;
        }
        /**
         * The provider only answers queries. Writes change nothing and report no rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Paths in colour order: index 0 red, 1 green, 2 blue, 3 yellow. The assertions compare
     * against these indices.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    /** The last editor opened, to take it through its lifecycle. */
    private ActivityController<EditorActivity> controller;

    @Before
    public void makePhotos() throws Exception {
        // One file per colour, so a slot or a saved pixel can be told apart by its colour.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < colors.length; i++) {
            // 160 by 120 gives the 4:3 ratio that cameraResultEditsTheSinglePhoto checks.
            Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(file.getPath());
        }
        MediaProvider.PHOTOS.clear();
        MediaProvider.PHOTOS.addAll(photos);
        // Media-store queries use the "media" authority, so the pickers' queries reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Static, so it is reset before every test rather than relying on any earlier test.
        StyleSettings.shadowEnabled = false;
    }

    @Test
    public void listPhotoPicksSeveralPhotosForTheCollage() {
        // IMAGE_PATH preselects photo 2. Tapping items 0 and 1 then adds photos 0 and 1 after it,
        // which gives the list [2, 0, 1] asserted below.
        Intent start = new Intent().putExtra("KEY_CHOOSE", 1).putExtra("KEY_MAX_COUNT", 4).putExtra("IMAGE_PATH", photos.get(2));
        ListPhotoActivity picker = Robolectric.buildActivity(ListPhotoActivity.class, start.setClass(RuntimeEnvironment.getApplication(), ListPhotoActivity.class)).setup().get();
        tapItem(picker.findViewById(R.id.rcv_photos), 0);
        tapItem(picker.findViewById(R.id.rcv_photos), 1);
        picker.findViewById(R.id.btn_done).performClick();
        Intent next = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(photos.get(2), photos.get(0), photos.get(1)), next.getStringArrayListExtra("KEY_LIST"));
        assertEquals(StyleSettings.styleBold, StyleSettings.rotation);

        // Three photos choose frame f5.png and fill slot 3.
        EditorActivity editor = open(next);
        assertEquals("f5.png", StyleSettings.defaultFileName);
        assertNotNull(editor.editorFragment.slotImage3.getDrawable());
    }

    @Test
    public void listPhotoWithOnePhotoOpensTheSingleFrame() {
        // With KEY_MAX_COUNT 1, Done stays disabled until a pick. The second tap (item 3) replaces
        // the first, so only photo 3 is passed on.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ListPhotoActivity.class).putExtra("KEY_CHOOSE", 3).putExtra("KEY_MAX_COUNT", 1);
        ListPhotoActivity picker = Robolectric.buildActivity(ListPhotoActivity.class, start).setup().get();
        assertFalse(picker.findViewById(R.id.btn_done).isEnabled());
        tapItem(picker.findViewById(R.id.rcv_photos), 0);
        tapItem(picker.findViewById(R.id.rcv_photos), 3);
        picker.findViewById(R.id.btn_done).performClick();
        Intent next = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(Arrays.asList(photos.get(3)), next.getStringArrayListExtra("KEY_LIST"));

        EditorActivity editor = open(next);
        // A single photo picks frame f1.png, which has no second slot.
        assertEquals("f1.png", StyleSettings.defaultFileName);
        assertNull(editor.editorFragment.slotImage2);
        assertNotNull(editor.editorFragment.slotImage1.getDrawable());
    }

    @Test
    public void collagePanelOnHomeOpensTheEditor() {
        // Granted up front so the home collage panel can list the device's photos.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_collage).performClick();
        idle();
        RecyclerView grid = home.findViewById(R.id.rcv_photos);
        tapItem(grid, 1);
        tapItem(grid, 3);
        home.findViewById(R.id.btn_done).performClick();
        idle();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(photos.get(1), photos.get(3)), next.getStringArrayListExtra("KEY_LIST"));
        // The panel's grid is gone from home once Done has been pressed.
        assertNull(home.findViewById(R.id.rcv_photos));
        assertNotNull(open(next).editorFragment.slotImage2.getDrawable());
    }

    @Test
    public void cameraResultEditsTheSinglePhoto() {
        // The camera screen reads its photo path from StyleSettings.text, and rotation is set here
        // before it opens.
        StyleSettings.rotation = StyleSettings.styleNormal;
        StyleSettings.text = photos.get(1);
        CameraResultActivity camera = Robolectric.buildActivity(CameraResultActivity.class).setup().get();
        waitFor(() -> camera.editorFragment.slotImage1.getDrawable() != null);
        // 160 / 120 is about 1.33, so the slot shows the photo at its own aspect ratio.
        assertEquals(160 * 1f / 120, ratio(camera.editorFragment.slotImage1), 0.05f);
    }

    @Test
    public void frameStripChangesTheFrame() {
        EditorActivity editor = editor(3);
        editor.findViewById(R.id.img_frame).performClick();
        idle();
        FrameFragment frames = (FrameFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragment_list_frame);
        // Looks up f7.png by name, so the test does not depend on the order of the frame list.
        tapItem(frames.recyclerView, Arrays.asList(frames.frameNames).indexOf("f7.png"));
        waitFor(() -> editor.editorFragment.slotImage3 != null && editor.editorFragment.slotImage3.getDrawable() != null);
        assertEquals("f7.png", StyleSettings.defaultFileName);
        // Only three photos are loaded into this frame, so its fourth slot has no photo and its
        // choose button is visible.
        assertEquals(View.VISIBLE, editor.editorFragment.chooseView4.getVisibility());
    }

    @Test
    public void emptySlotIsFilledFromTheGallery() {
        EditorActivity editor = editor(2);
        FrameEditorFragment fragment = editor.editorFragment;
        // The touch selects slot 2, and delete then empties it, setting index 1 of uriList to
        // Uri.EMPTY. The slot's choose view then asks for a picture, and the answer is photo 3.
        touch(fragment.slotImage2, MotionEvent.ACTION_DOWN, 10, 10);
        control(editor, R.id.button_collage_context_delete);
        assertEquals(Uri.EMPTY, fragment.uriList.get(1));
        fragment.chooseView2.performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        Shadows.shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photos.get(3)))));
        waitFor(() -> fragment.slotImage2.getDrawable() != null);
        assertEquals(Uri.fromFile(new File(photos.get(3))), fragment.uriList.get(1));
    }

    @Test
    public void dragPinchAndRotateMovePhoto() {
        EditorActivity editor = editor(3);
        ImageView slot = editor.editorFragment.slotImage1;
        // Copied so the comparison after the drag uses the values from before it.
        Matrix before = new Matrix(slot.getImageMatrix());
        touch(slot, MotionEvent.ACTION_DOWN, 50, 50);
        touch(slot, MotionEvent.ACTION_MOVE, 80, 70);
        touch(slot, MotionEvent.ACTION_UP, 80, 70);
        // Dragging from (50,50) to (80,70) is 30 pixels along x, so the x translation grows by 30.
        assertEquals(30, value(slot.getImageMatrix(), Matrix.MTRANS_X) - value(before, Matrix.MTRANS_X), 0.01f);
        // A two-finger twist doubles and turns the photo, on slot 1 and on slot 3 (its own listener).
        for (ImageView twisted : new ImageView[]{slot, editor.editorFragment.slotImage3}) {
            // Finger 0 stays at (50,50) while finger 1 goes from (150,50) to (50,250). The
            // distance grows from 100 to 200 (scale 2), and the vector turns from (100,0) to
            // (0,200) (90 degrees).
            float[][] start = {{50, 50}, {150, 50}};
            float[][] end = {{50, 50}, {50, 250}};
            // Puts pointer index 1 into the action's index bits, so the event reads as the second
            // finger going down.
            twisted.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), start));
            twisted.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, end));
            float[] v = new float[9];
            twisted.getImageMatrix().getValues(v);
            // For a scale s and rotation a, v[0] is s·cos a and v[3] is s·sin a, so the hypot
            // gives 2 and the atan2 gives 90 degrees.
            assertEquals(2f, (float) Math.hypot(v[0], v[3]), 0.01f);
            assertEquals(90f, (float) Math.toDegrees(Math.atan2(v[3], v[0])), 0.5f);
        }
    }

    @Test
    public void slotControlsActOnTheSelectedSlot() {
        EditorActivity editor = editor(3);
        FrameEditorFragment fragment = editor.editorFragment;
        // Touching slot 1 selects it, and the control bar appears after idling.
        touch(fragment.slotImage1, MotionEvent.ACTION_DOWN, 10, 10);
        idle();
        assertEquals(View.VISIBLE, editor.controlImageView.getVisibility());
        int[] buttons = {R.id.btn_rotate, R.id.button_collage_context_flip_horizontal, R.id.button_collage_context_flip_vertical,
                R.id.button_collage_context_zoom_in, R.id.button_collage_context_zoom_out, R.id.btn_move_right,
                R.id.btn_move_left, R.id.btn_move_up, R.id.btn_move_down};
        for (int id : buttons) {
            // The move arrows follow the move button, so it is pressed once just before the first
            // arrow, btn_move_right.
            if (id == R.id.btn_move_right) control(editor, R.id.button_collage_move);
            Matrix before = new Matrix(fragment.slotMatrix1);
            control(editor, id);
            assertNotEquals(before, fragment.slotMatrix1);
        }
        // Fit and center may change the matrix only after posted work runs, so these are polled
        // rather than checked at once.
        for (int id : new int[]{R.id.button_collage_context_fit, R.id.button_collage_context_center}) {
            Matrix before = new Matrix(fragment.slotMatrix1);
            control(editor, id);
            waitFor(() -> !before.equals(fragment.slotMatrix1));
        }
        Uri first = fragment.uriList.get(0);
        // Swap starts on slot 1 and completes when slot 3 is touched, which moves slot 1's photo
        // into index 2.
        control(editor, R.id.button_collage_context_swap);
        touch(fragment.slotImage3, MotionEvent.ACTION_DOWN, 10, 10);
        idle();
        assertEquals(first, fragment.uriList.get(2));
        // After the swap the controls act on the target slot, which the highlight now shows.
        Matrix before = new Matrix(fragment.slotMatrix3);
        control(editor, R.id.btn_rotate);
        assertNotEquals(before, fragment.slotMatrix3);
        // Deleting the target slot empties it, shows its choose view and hides the control bar.
        control(editor, R.id.button_collage_context_delete);
        assertEquals(Uri.EMPTY, fragment.uriList.get(2));
        assertEquals(View.VISIBLE, fragment.chooseView3.getVisibility());
        assertEquals(View.GONE, editor.controlImageView.getVisibility());
    }

    @Test
    public void backgroundTapDeselects() {
        EditorActivity editor = editor(2);
        FrameEditorFragment fragment = editor.editorFragment;
        touch(fragment.slotImage1, MotionEvent.ACTION_DOWN, 10, 10);
        // Swap mode is armed and then cancelled by the background tap. The later touch on slot 2
        // selects it instead of swapping, so index 1 still holds photo 1.
        control(editor, R.id.button_collage_context_swap);
        editor.findViewById(R.id.lo_parent_fragment).performClick();
        idle();
        assertEquals(View.GONE, editor.controlImageView.getVisibility());
        assertEquals(View.INVISIBLE, fragment.selectedView1.getVisibility());
        touch(fragment.slotImage2, MotionEvent.ACTION_DOWN, 10, 10);
        idle();
        assertEquals(View.VISIBLE, editor.controlImageView.getVisibility());
        assertEquals(Uri.fromFile(new File(photos.get(1))), fragment.uriList.get(1));
    }

    @Test
    public void textStickerTakesFontColourAndAlignment() {
        EditorActivity editor = editor(2);
        editor.findViewById(R.id.img_add_text).performClick();
        idle();
        EditText text = editor.textEditorFragment.editText;
        text.setText("Hello");
        editor.findViewById(R.id.btn_change_color).performClick();
        idle();
        // Item 2 of the colour list. The expected colour is parsed from the same array at index 2.
        tapItem(editor.findViewById(R.id.fragment_color).findViewById(R.id.rcv_data), 2);
        editor.findViewById(R.id.btn_change_font).performClick();
        idle();
        tapItem(editor.findViewById(R.id.fragment_font).findViewById(R.id.rcv_data), 0);
        editor.findViewById(R.id.btn_paragraph).performClick();
        editor.findViewById(R.id.btn_right).performClick();
        idle();
        int red = Color.parseColor(editor.getResources().getStringArray(R.array.list_colors)[2]);
        assertEquals(red, text.getCurrentTextColor());
        // OK turns the text into a sticker inside groupView and closes the panel, leaving the
        // flipper on noTab.
        editor.findViewById(R.id.text_ok).performClick();
        idle();
        StickerTextView sticker = (StickerTextView) editor.editorFragment.stickerViews.get(0);
        assertEquals("Hello", sticker.textView.getText().toString());
        assertEquals(red, sticker.textView.getCurrentTextColor());
        assertEquals(Gravity.RIGHT, sticker.textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(editor.editorFragment.groupView, sticker.getParent());
        assertEquals(editor.noTab, editor.flipper.getDisplayedChild());
        // Editing the sticker while the text panel is open keeps the panel open, on that sticker.
        editor.findViewById(R.id.img_add_text).performClick();
        idle();
        // The sticker's top-right button edits it, which reopens the text tab bound to that
        // sticker.
        sticker.topRightButton.performClick();
        idle();
        assertEquals(editor.addTextTab, editor.flipper.getDisplayedChild());
        assertEquals(sticker, editor.textEditorFragment.stickerView);
    }

    @Test
    public void stickerTabPutsTheTappedStickerOnThePicture() {
        EditorActivity editor = editor(2);
        editor.findViewById(R.id.img_add_sticker).performClick();
        idle();
        StickerFragment stickers = (StickerFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragment_list_sticker);
        // Selects the page by folder name. The loop then finds the child fragment whose "assets"
        // argument names that folder, because the pager can hold several page fragments at once.
        stickers.viewPager.setCurrentItem(Arrays.asList(stickers.stickerFolders).indexOf("editor_shapes"));
        idle();
        for (androidx.fragment.app.Fragment page : stickers.getChildFragmentManager().getFragments()) {
            if ("editor_shapes".equals(page.getArguments().getString("assets"))) {
                tapItem(((StickerListFragment) page).recyclerView, 0);
            }
        }
        StickerImageView sticker = (StickerImageView) editor.editorFragment.stickerViews.get(0);
        assertNotNull(sticker.imageView.getDrawable());
        assertEquals(editor.editorFragment.groupView, sticker.getParent());
    }

    @Test
    public void transparencySetsTheLastTouchedPhotosAlpha() {
        EditorActivity editor = editor(2);
        // The touch makes slot 2 the last touched slot. A progress of 40 then gives it alpha 0.4,
        // while slot 1 keeps 1.
        touch(editor.editorFragment.slotImage2, MotionEvent.ACTION_DOWN, 10, 10);
        editor.findViewById(R.id.img_transparent).performClick();
        idle();
        ((SeekBar) editor.findViewById(R.id.seek_bar)).setProgress(40);
        idle();
        assertEquals(0.4f, editor.editorFragment.slotImage2.getAlpha(), 0.001f);
        assertEquals(1f, editor.editorFragment.slotImage1.getAlpha(), 0.001f);
    }

    @Test
    public void saveWritesTheCompositeAndOpensShare() throws Exception {
        EditorActivity editor = editor(2);
        // Save should start the share screen with the written file's path in the KEY_CHOOSE extra.
        Shadows.shadowOf(editor).clickMenuItem(R.id.save_frame);
        Intent next = Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(next.getStringExtra("KEY_CHOOSE")));
        assertEquals(StyleSettings.canvasWidth, saved.getWidth());
        // Middle column, a quarter of the way down, is expected to show the red first photo.
        // Thresholds are used instead of an exact colour because the photos are JPEGs and are
        // scaled.
        int top = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 4);
        assertTrue(Color.red(top) > 200 && Color.green(top) < 60);
    }

    @Test
    public void backClosesPanelThenControlsThenScreen() {
        EditorActivity editor = editor(2);
        editor.findViewById(R.id.img_frame).performClick();
        // With the frame panel open, the first back press closes only the panel.
        editor.onBackPressed();
        assertEquals(editor.noTab, editor.flipper.getDisplayedChild());
        assertFalse(editor.isFinishing());
        touch(editor.editorFragment.slotImage2, MotionEvent.ACTION_DOWN, 10, 10);
        idle();
        // The second back press clears the slot selection, and only the third finishes the screen.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.controlImageView.getVisibility());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // Once the screen is gone, none of its fragments' receivers is still registered.
        ImageControlFragment controls = (ImageControlFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragment_control_image);
        // The receivers are looked up only after the activity has gone through pause, stop and
        // destroy.
        controller.pause().stop().destroy();
        ArrayList<BroadcastReceiver> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper registered : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            receivers.add(registered.getBroadcastReceiver());
        }
        assertFalse("editor action receiver still registered", receivers.contains(editor.editorFragment.receiver));
        assertFalse("swap receiver still registered", receivers.contains(controls.hideSwapReceiver));
    }

    private EditorActivity editor(int count) {
        // Set before opening, because the editor reads this static during setup.
        StyleSettings.rotation = StyleSettings.styleBold;
        Intent intent = new Intent().putStringArrayListExtra("KEY_LIST", new ArrayList<>(photos.subList(0, count)));
        return open(intent);
    }

    private EditorActivity open(Intent intent) {
        // Sets the component, so callers may pass an intent with only extras or one captured from
        // a picker.
        intent.setClass(RuntimeEnvironment.getApplication(), EditorActivity.class);
        controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        EditorActivity editor = controller.get();
        int count = intent.getStringArrayListExtra("KEY_LIST").size();
        // Waits until getSlotImageAt(count) exists and has a drawable. The caller then gets an
        // editor whose photos have loaded.
        waitFor(() -> editor.editorFragment.getSlotImageAt(count) != null && editor.editorFragment.getSlotImageAt(count).getDrawable() != null);
        return editor;
    }

    private void control(EditorActivity editor, int id) {
        // The button is looked up inside the control bar, and idling runs whatever its click
        // posts.
        editor.controlImageView.findViewById(id).performClick();
        idle();
    }

    private static void tapItem(RecyclerView list, int position) {
        idle();
        // Scrolling and idling make sure a view holder is bound at the position before it is
        // clicked.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with no meta state, timed now, dispatched straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static MotionEvent twoFingers(int action, float[][] points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 and 1 match the order of the points.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers, x and y precision 1, and no button, device, flag or source values.
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float value(Matrix matrix, int index) {
        float[] v = new float[9];
        matrix.getValues(v);
        return v[index];
    }

    private static float ratio(ImageView view) {
        return view.getDrawable().getIntrinsicWidth() * 1f / view.getDrawable().getIntrinsicHeight();
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            // With no duration, each pass runs only what is due now. Five passes catch work that
            // is posted by earlier work.
            ShadowLooper.idleMainLooper();
        }
    }

    private static void waitFor(BooleanSupplier done) {
        // Unlike PipFilterTest's wait, this does not move the looper clock forward, so delayed
        // posts run only as real time passes. About ten seconds at most before the final assert
        // fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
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
