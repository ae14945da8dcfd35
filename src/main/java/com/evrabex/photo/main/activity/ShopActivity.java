/*
 * Hosts the sticker shop fragment full-screen and returns the user's choice to the caller as an
 * activity result. The fragment's back button and its selection and download callbacks come back
 * through EditorCallback and ShopListener. stickerName and downloadCompleted record what happened,
 * and setResultData turns them into the result just before the screen closes, whether through
 * closeShop or a back press.
 */
package com.evrabex.photo.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.model.AdItem;
import app.model.EditorCallback;
import app.config.loader.DialogHelper;
import app.blur.eraser.StickerShopFragment;
import app.util2.ColorPalettes;

import light.crown.face.camera.R;

public class ShopActivity extends AppCompatActivity implements EditorCallback {

    public String stickerName;
    /**
     * Set once any item finishes downloading and never cleared, so the caller hears about a
     * download even if nothing was chosen afterward.
     */
    public boolean downloadCompleted;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_shop);
        if (getIntent() != null) {
            getIntent().getBooleanExtra("is_frame_shop", false);
        }
        // The shop lists the loaded catalogue; until it has loaded there is nothing to show.
        if (ColorPalettes.settings == null || ColorPalettes.settings.getItems() == null) {
            Toast.makeText(this, getString(R.string.wait_for_data), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        DialogHelper.attachStickerShop(this, R.id.fml_shop_fragment_container,
                new StickerShopFragment.ShopListener() {
            @Override
            public void onBackClicked() {
                finishFromFragment(ShopActivity.this);
            }
        });
    }

    /**
     * Removes the fragment, records the result and finishes. State loss is allowed because this
     * may run after state has been saved, and the activity is closing anyway.
     */
    public final void closeShop() {
        StickerShopFragment shopFragment = DialogHelper.findStickerShop(this);

        if (shopFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(shopFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        // The result must be set before finish, so the caller receives it.
        setResultData();

        this.finish();
    }

    @Override
    public void onBackPressed() {
        StickerShopFragment shopFragment = DialogHelper.findStickerShop(this);
        // The activity handles back itself when there is no visible fragment, or when the
        // fragment's onBackPressed returns true; otherwise the fragment keeps the press.
        if (shopFragment == null || !shopFragment.isVisible()
                || shopFragment.onBackPressed()) {
            setResultData();
            super.onBackPressed();
        }
    }

    public static void finishFromFragment(ShopActivity activity) {
        activity.closeShop();
    }

    @Override
    public void onStickerSelected(AdItem data, int position) {
        this.stickerName = data.getName();
        closeShop();
    }

    @Override
    public void onItemDownloaded(AdItem data, int position) {
        // A download updates the shop in place and leaves it open. The row is refreshed in the
        // premium or free list, then in the downloaded section, after the item's status changes.
        downloadCompleted = true;
        this.stickerName = data.getName();
        StickerShopFragment shopFragment =
                DialogHelper.findStickerShop(this);

        if (shopFragment != null) {
            if (data.isPremium()) {
                shopFragment.refreshPremiumItem(position);
            } else {
                shopFragment.refreshFreeItem(position);
            }
            data.setStatus(2);
            shopFragment.refreshDownloadedSection();
        }
    }

    /**
     * No result is set when nothing was downloaded and no name is set, so the caller then gets the
     * default canceled result. For example, downloading item X sets both fields, and leaving
     * returns stickerName X with is_download_completed true.
     */
    public final void setResultData() {
        if (!downloadCompleted && (stickerName == null || stickerName.equals(""))) {
            return;
        }
        Intent returnIntent = new Intent()
                .putExtra("is_use_sticker", stickerName)
                .putExtra("is_download_completed", downloadCompleted);
        setResult(Activity.RESULT_OK, returnIntent);
    }
}
