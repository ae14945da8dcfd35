/*
 * Drives the sticker shop end to end on a large screen, with a StubServer listening on PORT for
 * the whole class. Before each test the remote configuration is fetched again, and the main looper
 * is pumped through waitFor until ColorPalettes.settings is set and the AppConfigStore preferences
 * hold am_ba. The tests open the home screen, tap the shop button and find the shop, preview and
 * premium fragments through DialogHelper. They then check pack lists and search, a free download
 * used in the editor, the premium lock, a server outage and the update prompt. The two tests that
 * stop or reconfigure the server start it again in a finally block, so later tests still find it
 * on PORT.
 */
package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.MainActivity;
import com.evrabex.photo.main.activity.FrameEditorActivity;
import com.evrabex.photo.main.activity.FrameEditorActivityTest;
import com.evrabex.photo.main.activity.ShopActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.blur.eraser.BuyPremiumDialog;
import app.blur.eraser.PreviewFragment;
import app.blur.eraser.StickerShopFragment;
import app.config.loader.DialogHelper;
import app.config.loader.RemoteConfigLoader;
import app.model.AdItem;
import app.permission.manager.AppConfigStore;
import app.util2.ColorPalettes;
import app.util2.FileUtils;
import light.crown.face.camera.R;
import server.StubServer;

/** The sticker shop on a large screen, with the stub server of the server_url setting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-large")
public class ShopTest {
    /** The port of R.string.server_url. */
    public static final int PORT = 18511;

    /**
     * Runs once before any test, so the configuration fetched in configLoaded has a server to
     * answer it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(PORT);
    }

    /**
     * Runs after all tests. The tests that stop the server start it again before they return, so
     * it is up when this stop is called.
     */
    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** Lets the main looper run network and worker callbacks until done holds, for at most 10 s. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        // 200 rounds of 50 ms give the 10 s limit. Idling the main looper after each sleep lets
        // callbacks posted from network and worker threads run on the test thread. The condition
        // is checked before the loop, so a condition that already holds returns at once.
        for (int i = 0; i < 200 && !ok; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            ok = done.getAsBoolean();
        }
        // Gives the last check, so callers wrap it in assertTrue to fail on a timeout rather than
        // pass silently.
        return ok;
    }

    /** Fetches the configuration afresh, as AppController.onCreate does, and waits for it. */
    @Before
    public void configLoaded() throws Exception {
        // Cleared first so the wait below can only pass once this fetch has set it again, and not
        // on a value left by an earlier test.
        ColorPalettes.settings = null;
        new RemoteConfigLoader().fetchRemoteConfig();
        // Waits for both results of the fetch: the parsed settings and the am_ba entry stored in
        // the AppConfigStore preferences.
        assertTrue(waitFor(() -> ColorPalettes.settings != null && RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppConfigStore.PREFS_NAME, 0).contains("am_ba")));
    }

    /**
     * Set by openShop and by updatePromptOptionalThenForced. The helpers and the later asserts use
     * it to find fragments and the activities it started.
     */
    private MainActivity home;

    private StickerShopFragment openShop() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_sticker_shop).performClick();
        // Idling lets the fragment transaction posted by the click run before the lookup. When no
        // shop fragment was added the lookup gives null, which serverDownLeavesTheShopWaiting
        // relies on.
        ShadowLooper.idleMainLooper();
        return DialogHelper.findStickerShop(home);
    }

    /**
     * Waits for the given shop list to fill, taps its first pack and returns the download button
     * on the first preview page, found by the tag preview0 inside the preview fragment's pager.
     */
    private TextView openPreview(StickerShopFragment shop, int row) throws Exception {
        RecyclerView list = shop.getView().findViewById(row);
        // The list fills asynchronously; without this wait getChildAt(0) would give null and the
        // click would throw.
        assertTrue(waitFor(() -> list.getChildCount() > 0));
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        PreviewFragment preview = DialogHelper.findPreviewFragment(home);
        return preview.viewPager.findViewWithTag("preview0").findViewById(R.id.txt_preview_download);
    }

    @Test
    public void shopListsThePacksOfTheCatalogue() throws Exception {
        StickerShopFragment shop = openShop();
        // The stub catalogue holds two free packs and one premium pack. Nothing is downloaded yet,
        // so the downloaded row is hidden.
        assertEquals(2, shop.freeAdapter.getItemCount());
        assertEquals(1, shop.premiumAdapter.getItemCount());
        assertEquals(View.GONE, shop.downloadedList.getVisibility());
        ((EditText) shop.getView().findViewById(R.id.edt_sticker_shop_search)).setText("hea");
        // With the stub data, "hea" matches one free pack and no premium pack. The filtered lists
        // arrive later, so the test waits for them.
        assertTrue(waitFor(() -> shop.freeAdapter.getItemCount() == 1 && shop.premiumAdapter.getItemCount() == 0));
        shop.getView().findViewById(R.id.btn_back).performClick();
        ShadowLooper.idleMainLooper();
        // Back removes the shop fragment from the home screen.
        assertNull(DialogHelper.findStickerShop(home));
    }

    @Test
    @Config(shadows = FrameEditorActivityTest.FolderListing.class)
    public void freePackDownloadsAndShowsInTheStickerPicker() throws Exception {
        StickerShopFragment shop = openShop();
        // Kept so its type can be checked after the download: the test expects type 2 once the
        // button reads USE.
        AdItem cats = ColorPalettes.settings.getItems().get(0);
        TextView button = openPreview(shop, R.id.rcv_shop_free_list);
        assertEquals("DOWNLOAD", button.getText().toString());
        button.performClick();
        // The download runs off the main thread, and the button text becomes USE when it finishes.
        assertTrue(waitFor(() -> "USE".equals(button.getText().toString())));
        assertEquals(2, cats.getType());
        assertEquals(View.VISIBLE, shop.downloadedList.getVisibility());
        assertEquals(1, shop.downloadedAdapter.getItemCount());
        File pack = new File(FileUtils.getDirectory(home, "/s/", ""), "Cats");
        // The pack is stored in a Cats folder under the app's /s/ directory, and three .bin files
        // are expected there.
        assertEquals(3, pack.list((dir, name) -> name.endsWith(".bin")).length);

        // USE: pick a photo, and the editor opens its sticker picker on the pack.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        // A real 60x40 PNG is written so that the Uri returned from the picker points at an image
        // that can be decoded.
        File photo = new File(home.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        button.performClick();
        // In the USE state the button starts the photo picker for a result. Answering it with the
        // photo's file Uri lets the home screen go on to the editor.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(home).getNextStartedActivityForResult();
        Shadows.shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A one-element array lets the lambda store the intent it found.
        Intent[] next = new Intent[1];
        // The first started activity is the picker itself.
        assertTrue(waitFor(() -> (next[0] = Shadows.shadowOf(home).getNextStartedActivity()) != null
                && next[0].getComponent() != null));
        // The editor is built from the intent the home screen started, so it receives the same
        // extras.
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, next[0]).setup().get();
        ShadowLooper.idleMainLooper();
        // The sticker picker's current page must be the Cats page, and its sticker file must come
        // from the downloaded folder.
        int page = editor.stickerFragment.pager.getCurrentItem();
        assertEquals(page, editor.stickerFragment.pagerAdapter.findPosition("Cats"));
        assertTrue(editor.stickerFragment.stickers.get(page).getFilePath().startsWith(pack.getPath()));
    }

    @Test
    public void premiumPackAsksToBuyAndStaysLocked() throws Exception {
        StickerShopFragment shop = openShop();
        TextView button = openPreview(shop, R.id.rcv_shop_premium_list);
        // A premium pack shows the upgrade text in place of DOWNLOAD.
        assertEquals(home.getString(R.string.upgrade_premium), button.getText().toString());
        button.performClick();
        ShadowLooper.idleMainLooper();
        BuyPremiumDialog dialog = DialogHelper.findPremiumDialog(home);
        assertTrue(dialog.isVisible());
        // Tapping monthly and then cancel closes the dialog without a purchase. The button
        // therefore keeps the upgrade text, item 2 keeps type 1 and no Crowns folder is created.
        dialog.getView().findViewById(R.id.btn_buy_premium_dialog_monthly).performClick();
        dialog.getView().findViewById(R.id.btn_buy_premium_dialog_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(DialogHelper.findPremiumDialog(home));
        assertEquals(home.getString(R.string.upgrade_premium), button.getText().toString());
        assertEquals(1, ColorPalettes.settings.getItems().get(2).getType());
        assertFalse(new File(FileUtils.getDirectory(home, "/s/", ""), "Crowns").exists());
    }

    @Test
    public void serverDownLeavesTheShopWaiting() throws Exception {
        // Stopped first so that every request in this test fails. The finally block starts it
        // again for the tests that follow.
        StubServer.stop();
        try {
            ColorPalettes.settings = null;
            // Set to -1 so that the wait below can only pass once the failed fetch has set
            // appUpdate to 0.
            ColorPalettes.appUpdate = -1;
            // With no catalogue, the shop button adds no shop fragment.
            assertNull(openShop());
            new RemoteConfigLoader().fetchRemoteConfig();
            // The failure reaches the home screen's receiver; the catalogue stays unloaded.
            assertTrue(waitFor(() -> ColorPalettes.appUpdate == 0));
            assertNull(ColorPalettes.settings);
            assertEquals(home.getString(R.string.wait_for_data), ShadowToast.getTextOfLatestToast());
            // A ShopActivity started directly also finishes at once while the catalogue is
            // missing.
            assertTrue(Robolectric.buildActivity(ShopActivity.class).setup().get().isFinishing());
        } finally {
            StubServer.start(PORT);
        }
    }

    @Test
    public void updatePromptOptionalThenForced() throws Exception {
        try {
            // Optional: the answer reaches the home screen's receiver.
            StubServer.serve("/config/ads.json", "[{\"light.crown.face.camera\": {\"status\": 1, \"version_code\": 99}}]");
            ColorPalettes.appUpdate = -1;
            home = Robolectric.buildActivity(MainActivity.class).setup().get();
            new RemoteConfigLoader().fetchRemoteConfig();
            assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(optional.isShowing());
            assertNotNull(optional.getButton(AlertDialog.BUTTON_NEGATIVE));

            // Forced: the answer comes before the home screen opens.
            StubServer.serve("/config/ads.json", "[{\"light.crown.face.camera\": {\"status\": 2, \"version_code\": 99}}]");
            new RemoteConfigLoader().fetchRemoteConfig();
            // Waiting for appUpdate to reach 2 ensures that the answer was stored before the home
            // screen is created.
            assertTrue(waitFor(() -> ColorPalettes.appUpdate == 2));
            home = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(forced != optional && forced.isShowing());
            assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        } finally {
            // Stopped and started again, so the next test finds the server on PORT.
            StubServer.stop();
            StubServer.start(PORT);
        }
    }
}
