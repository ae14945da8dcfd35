package lib.photo.editor.feature.slim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.evrabex.photo.main.activity.SaveAndShareActivity;
import com.evrabex.photo.main.slimbody.activity.SlimBodyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.concurrent.TimeUnit;

import app.config.loader.DialogHelper;
import light.crown.face.camera.R;

/** The slim body editor on a picture made here, opened the way MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SlimToolsTest {
    private ActivityController<SlimBodyActivity> controller;

    @Test public void refinePushesAlongTheDrag() throws Exception { edit(0, a -> touch(a, 24, 0)); }
    @Test public void enhanceSwellsTheTappedPoint() throws Exception { edit(1, a -> touch(a, 0, 0)); }
    @Test public void heightStretchesABand() throws Exception { edit(2, a -> slide(a, 90)); }
    @Test public void waistPullsIn() throws Exception { edit(3, a -> slide(a, 20)); }
    @Test public void hipsPushOut() throws Exception { edit(4, a -> slide(a, 80)); }
    @Test public void skinColourPaintsTheBrushedArea() throws Exception { edit(5, a -> touch(a, 0, 24)); }

    @Test
    public void undoRedoAndBefore() throws Exception {
        SlimBodyActivity activity = edit(2, a -> slide(a, 90));
        Bitmap edited = activity.currentBitmap.copy(Bitmap.Config.ARGB_8888, false);
        activity.undoButton.performClick();
        assertTrue(activity.currentBitmap.sameAs(activity.originalBitmap));
        activity.redoButton.performClick();
        waitFor(() -> activity.currentId == 1);
        assertTrue(activity.currentBitmap.sameAs(edited));

        activity.beforeView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertSame(activity.originalBitmap, ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap());
        activity.beforeView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertSame(activity.currentBitmap, ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap());
    }

    @Test
    public void recreationRestoresTheEditsAndClosesWithoutTheOriginal() throws Exception {
        SlimBodyActivity activity = edit(2, a -> slide(a, 90));
        Bitmap edited = activity.currentBitmap.copy(Bitmap.Config.ARGB_8888, false);
        waitFor(() -> activity.getFileStreamPath("original.png").length() > 0);
        SlimBodyActivity restored = controller.recreate().get();
        waitFor(() -> !restored.inputLocked);
        assertEquals(1, restored.currentId);
        assertTrue(restored.currentBitmap.sameAs(edited));

        restored.deleteFile("original.png");
        SlimBodyActivity reopened = controller.recreate().get();
        waitFor(reopened::isFinishing);
    }

    @Test
    public void saveOpensTheShareScreen() throws Exception {
        SlimBodyActivity activity = open();
        activity.shareButton.performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("KEY_CHOOSE").startsWith("content://media/"));
        ShadowLooper.idleMainLooper();
        assertNotNull(DialogHelper.findPremiumDialog(activity));
    }

    /** Opens tool `position` from the menu, drives it, applies it and checks the saved step. */
    private SlimBodyActivity edit(int position, Consumer<SlimBodyActivity> drive) throws Exception {
        SlimBodyActivity activity = open();
        activity.toolListener.onToolSelected(position);
        assertEquals(View.GONE, activity.topBar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekbarWithTwoIcon).getVisibility());
        drive.accept(activity);
        activity.findViewById(R.id.btn_slim_tool_apply).performClick();
        assertFalse(activity.currentBitmap.sameAs(activity.originalBitmap));
        assertEquals(1, activity.lastId);
        waitFor(() -> activity.getFileStreamPath("main_1.png").length() > 0);
        assertEquals(View.VISIBLE, activity.topBar.getVisibility());
        assertFalse(activity.inputLocked);
        return activity;
    }

    private SlimBodyActivity open() throws Exception {
        int w = 120, h = 180;
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w, y = i / w;
            pixels[i] = (x / 8 + y / 8) % 2 == 0 ? Color.rgb(x * 2, y, 40) : Color.rgb(250 - x, 200, y);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "body.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlimBodyActivity.class)
                .putExtra("path", file.getPath()).putExtra("orientationImage", 0);
        controller = Robolectric.buildActivity(SlimBodyActivity.class, intent).setup();
        SlimBodyActivity activity = controller.get();
        waitFor(() -> activity.menuAdapter != null);
        return activity;
    }

    private static void slide(SlimBodyActivity activity, int progress) {
        ((SeekBar) activity.findViewById(R.id.sb_slim_amount)).setProgress(progress);
    }

    /** Puts a finger on the middle of the picture, moves it by (dx, dy) bitmap pixels in steps, lifts it. */
    private static void touch(SlimBodyActivity activity, float dx, float dy) {
        float[] p = {activity.currentBitmap.getWidth() / 2f, activity.currentBitmap.getHeight() / 2f, dx / 3, dy / 3};
        activity.imageView.getImageMatrix().mapPoints(p, 0, p, 0, 1);
        activity.imageView.getImageMatrix().mapVectors(p, 2, p, 2, 1);
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int step = Math.min(i, 3);
            activity.imageView.dispatchTouchEvent(
                    MotionEvent.obtain(0, i, action, p[0] + step * p[2], p[1] + step * p[3], 0));
        }
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }
}
