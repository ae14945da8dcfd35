/*
 * Starts the app as a phone would, with a StubServer on port 18511 for the whole class. The test
 * builds SplashActivity, advances the main looper by 2 s, and follows the intent the splash
 * started to MainActivity. It then checks that all ten home buttons are shown. show prints each
 * activity's visible views that carry app resource ids to standard output, and draws the window
 * into a PNG under target/ for inspection.
 */
package com.evrabex.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrabex.photo.main.MainActivity;
import com.evrabex.photo.main.activity.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import light.crown.face.camera.R;

/** The start, as a phone runs it: AppController, the splash, then after 2 s the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartTest {

    /** The app's configuration and pack server (a stand-in on this machine) is up before the app starts. */
    @BeforeClass
    public static void startServer() throws Exception {
        server.StubServer.start(18511);
    }

    @AfterClass
    public static void stopServer() {
        server.StubServer.stop();
    }

    @Test
    public void startReachesHomeScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "splash");
        assertEquals("© Photo Editor", ((TextView) splash.findViewById(R.id.txt_splash_copy_right)).getText().toString());

        // Advancing the looper by 2000 ms runs the splash's delayed step, which starts the home
        // screen and finishes the splash.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building the home screen from the splash's intent gives it the same extras it receives
        // on a device.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        show(home, "home");
        int[] buttons = {R.id.btn_camera, R.id.btn_photo, R.id.btn_frame, R.id.btn_cut, R.id.btn_cut_edit,
                R.id.btn_cut_photo, R.id.btn_collection, R.id.btn_collage, R.id.btn_share, R.id.btn_cart};
        for (int id : buttons) {
            assertTrue(home.findViewById(id).isShown());
        }
    }

    /** Prints the activity and each visible view's id and text, and draws the screen into target/. */
    static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root);
        // Math.max keeps both sides at least 1, because createBitmap throws for a width or height
        // of 0, as a window that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If target/ does not exist, the stream
        // throws FileNotFoundException.
        File png = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   drawn: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden. Returning here therefore skips
        // the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // Prints only views with an id from the app's own resources, whose top byte is the app
        // package id 0x7f. Framework ids and views without an id (NO_ID is -1) are skipped, and
        // getResourceEntryName is never called on an id it cannot name.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("   " + view.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")" + text);
        }
        // Walks depth-first in child order, so the output follows the layout tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
