/*
 * Application subclass that stores itself as a static singleton and starts the app-wide services
 * when the process starts. A static initializer hands fixed key strings to ConfigKeys when the
 * class loads, before any instance exists. onCreate then records the instance and creates the
 * AdLoader kept in analytics. It installs a VmPolicy built with no detections set, and then runs
 * preferences, ad setup, the remote config fetch and font setup, in that order.
 */
package com.evrabex.photo;

import android.app.Application;
import android.os.StrictMode;

import com.evrabex.photo.main.MainActivity;

import app.ad.loader.AdLoader;
import app.ad.loader.BillingStandIn;
import app.permission.ads.AdManager;
import app.common.core.home.ads.ConfigKeys;
import app.config.loader.RemoteConfigLoader;
import app.prefs.PrefsManager;
import app.ui.font.FontManager;
import app.util.UiHelper;

import light.crown.face.camera.R;

public class AppController extends Application{
    /**
     * Set in onCreate; getInstance() returns null until the Application has been created.
     */
    public static AppController instance;

    public AdLoader analytics;

    public boolean unlocked = false;

    static {
        // Runs once when the class loads, so ConfigKeys already holds these values before
        // onCreate's setup calls run.
        ConfigKeys.setPrimaryKey("n4wRSH6JNZU8GdwCaK0fK0PUYZ+WwiD3K8qAFrelrIQdBVr1sX3gZL0f7ghlrRKT");
        ConfigKeys.setSecondaryKey("n4wRSH6JNZU8GdwCaK0fK28LKjBcYpWAFq3ZK4UWkYmuM5sjIyqMtYrqrtA33k52");
        ConfigKeys.setTertiaryKey("n4wRSH6JNZU8GdwCaK0fKy7t0a1ZpHgRVPnU/Hf3KZ/76sII+CIBo1+F5O4HTs/R");
        ConfigKeys.setQuaternaryKey("n4wRSH6JNZU8GdwCaK0fK2AmFtlzVLtqg72itpPYXBWNDJCLD+8kQ782BSveeQNE");
        ConfigKeys.setFirstToken("");
        ConfigKeys.setSecondToken("");
        ConfigKeys.setThirdToken("");
        ConfigKeys.setFourthToken("");
        ConfigKeys.setFifthToken("");
        UiHelper.doNothing();
    }

    public String pendingMessage = "";

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls below, so anything they reach through getInstance() gets
        // this object rather than null.
        instance = this;
        // The billing client; the stand-in always answers unpaid.
        analytics = new BillingStandIn();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        PrefsManager.init(this);
        AdManager.setup(getApplicationContext(), getString(R.string.store_app_name),
                true, true, false);
        new RemoteConfigLoader().fetchRemoteConfig();
        FontManager.getInstance().init(this);
        init();
    }

    public void registerCallback(MainActivity.AppCallback callback) {
    }

    public final void init() {
    }


}
