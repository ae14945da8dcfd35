/*
 * Robolectric tests for the home screen's promo card, the shop screen's card and the ad settings
 * kept in preferences. A stub server on ShopTest.PORT is started once for the class and stopped
 * after it, and each test first reloads the configuration through ShopTest's own setup. The server
 * is static state shared by every test, so the test that takes the feed down must restart it
 * before returning.
 */
package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.evrabex.photo.main.MainActivity;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.ad.network.AdFragment;
import app.permission.manager.AppConfigStore;
import app.shop.ShopTest;
import light.crown.face.camera.R;
import server.StubServer;

/** The promo card and the stored ad configuration, with the stub server of the server_url setting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-large")
public class AdsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(ShopTest.PORT);
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Borrows ShopTest's setup, so each test starts with the configuration loaded and its values
     * written to preferences for adIdsOfTheConfigurationAreStored to read.
     */
    @Before
    public void configLoaded() throws Exception {
        new ShopTest().configLoaded();
    }

    /**
     * Needs the card's view to exist, so call it only after the hosting activity has been set up.
     */
    private static TextView headline(AdFragment card) {
        return card.getView().findViewById(R.id.ad_headline);
    }

    @Test
    public void promoCardsShowTheFeedAndOpenTheLink() throws Exception {
        // setup() takes the activity through create, start and resume, so the card fragment in the
        // layout is attached before it is looked up.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdFragment card = (AdFragment) home.getSupportFragmentManager().findFragmentById(R.id.fml_home_ads_app);
        // The first promo is this app itself, so the card shows the second.
        assertTrue(ShopTest.waitFor(() -> "Collage Maker".equals(headline(card).getText().toString())));
        // A tap on the call-to-action button should start an ACTION_VIEW intent, which
        // getNextStartedActivity takes off Robolectric's record of started intents.
        card.getView().findViewById(R.id.ad_call_to_action).performClick();
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:" + ShopTest.PORT + "/ads/collage.html", open.getDataString());

        home.findViewById(R.id.btn_sticker_shop).performClick();
        // Runs the pending fragment transaction so the shop's card can be found by its tag on the
        // next line.
        ShadowLooper.idleMainLooper();
        AdFragment shopCard = (AdFragment) home.getSupportFragmentManager().findFragmentByTag("adsFragment");
        assertTrue(ShopTest.waitFor(() -> "Collage Maker".equals(headline(shopCard).getText().toString())));
    }

    @Test
    public void feedDownLeavesTheCardEmpty() throws Exception {
        // The feed request must fail, so the server goes down before the activity is built; the
        // finally block brings it back for the later tests that share it.
        StubServer.stop();
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            AdFragment card = (AdFragment) home.getSupportFragmentManager().findFragmentById(R.id.fml_home_ads_app);
            // The real sleep gives the failed request time to come back, and idling then delivers
            // its result on the main thread before the visibility check.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, card.bannerContainer.getVisibility());
            assertTrue(headline(card).getText().toString().isEmpty());
        } finally {
            StubServer.start(ShopTest.PORT);
        }
    }

    @Test
    public void adIdsOfTheConfigurationAreStored() {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppConfigStore.PREFS_NAME, 0);
        assertEquals("am-banner-0001", prefs.getString("am_ba", null));
        assertEquals("fb-native-0001", prefs.getString("fb_na", null));
        assertEquals("sa-0001", prefs.getString("sa_id", null));
        // disable_sa drops "sa" from the kept network list.
        assertEquals(Arrays.asList("am", "fb"), AppConfigStore.getInstance().getAdTypes());
    }
}
