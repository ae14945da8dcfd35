/*
 * Home screen activity that turns button taps into image-picking, camera, crop and editing flows.
 * Most buttons first go through AdManager.runAfterAd and then a PermissionHelper request that
 * carries request code 409 and a source-type number. In onActivityResult, source types 9, -3 and
 * -4 send the image to UCrop and then to CutActivity. Other source types go through the
 * ImagePathResolver, whose listener opens ListPhotoActivity, FrameEditorActivity or
 * SlimBodyActivity. Camera captures return under 509 and are read back from a fixed temp file
 * name. Fields such as sourceType, orientation, the selection fields and picker.resolvedPath are
 * set by one step and read by a later one.
 */
package com.evrabex.photo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrabex.photo.AppController;
import com.evrabex.photo.main.activity.FrameEditorActivity;
import com.evrabex.photo.main.activity.GalleryActivity;
import com.evrabex.photo.main.customphoto.ListPhotoActivity;
import com.evrabex.photo.main.cut.CutActivity;
import com.evrabex.photo.main.slimbody.activity.SlimBodyActivity;
import com.yalantis.ucrop.UCrop;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import permissions.dispatcher.PermissionRequest;

import app.base.activity.BaseContentActivity;
import app.base.activity.BaseActivity.LayoutMode;
import app.permission.PermissionHelper;
import app.permission.ActionCallback;
import app.permission.ads.AdManager;
import app.common.core.home.camera.CameraResultActivity;
import app.util2.ActivityHelper;
import app.util2.ColorPalettes;
import app.util2.FileUtils;
import app.config.loader.DialogHelper;
import app.common.core.home.editor.helper.ImageValidator;
import app.config.loader.PremiumUtils;
import app.image.picker.ImagePathResolver;
import app.common.core.home.editor.panel.DialogPanel;
import app.model.AdItem;
import app.model.EditorCallback;
import app.ads.download.ProcessResponseReceiver;
import app.blur.eraser.BuyPremiumDialog;
import app.blur.eraser.StickerShopFragment;
import app.ad.network.AdFragment;
import app.config.ScreenDimens;
import app.config.StyleSettings;
import app.helper.ImageHelper;
import app.util.ToastUtils;
import app.common.core.tools.UriHelper;
import app.util.ListHolder;

import java.io.File;
import java.io.IOException;

import light.crown.face.camera.R;

public class MainActivity extends BaseContentActivity implements ActionCallback, EditorCallback {

    public File cameraFile;
    public ImageHelper progressHelper;
    public ImagePathResolver picker;
    public String selectedSticker;
    /**
     * -1 means no sticker is chosen; resetSelection and openFrameEditor both put it back to -1.
     */
    public int selectedStickerPos = -1;
    /**
     * -1 means unset; the edit, camera and sticker paths set -2 before asking for an image, and
     * openFrameEditor passes the value on as selectedFrameType.
     */
    public int selectedFrameType = -1;
    public ProcessResponseReceiver processReceiver;
    /**
     * EXIF orientation of the last returned image, or 0 when it can't be read; it is sent to the
     * editors as orientationImage.
     */
    public int orientation = 0;
    /**
     * Set by pickImageForFrame. The picker listener and the 409 branch choose the next screen from
     * it: 1 and 4 open SlimBodyActivity (4 with HairColor), 2 opens the photo list, 3 opens the
     * frame editor, and 9, -3 and -4 crop and then cut.
     */
    public int sourceType;
    public Handler cameraHandler = new Handler();
    // Polls every second until the captured image file exists, then opens the camera result screen
    public Runnable cameraCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (cameraFile.exists()) {
                // Rotation is reset to normal before the result screen opens, the same as in the
                // request-10 branch of onActivityResult.
                StyleSettings.rotation = StyleSettings.styleNormal;
                ToastUtils.launchActivity(activity, CameraResultActivity.class);
                cameraHandler.removeCallbacks(MainActivity.this.cameraCheckRunnable);
                Log.e("camera", "image exists");
            } else {
                Log.e("camera", "image =null");
                cameraHandler.postDelayed(MainActivity.this.cameraCheckRunnable, 1000L);
            }
        }
    };

    @Override
    public int getContentLayoutRes() {
        return R.layout.activity_main_2;
    }

    @Override
    public void initViews() {

        // Created first because the result handling and the listener read picker; onActivityResult
        // also rebuilds it if it is null.
        initPicker();
        AdManager.showBanner(this, findViewById(R.id.fml_main_sponsored), 1);
        ToastUtils.init(this);
        ScreenDimens.updateScreenMetrics(this);

        progressHelper = new ImageHelper(this);
        ImageView btnShop = findViewById(R.id.btn_sticker_shop);
        // On screens FileUtils doesn't count as large, the shop button is hidden but keeps its
        // space (INVISIBLE, not GONE).
        if (!FileUtils.isLargeScreen(this)) {
            btnShop.setVisibility(View.INVISIBLE);
        }

        initLayout();

        // The ad fragment is added only if this layout has its container; -1 tells showAdFragment
        // there is no main container to toggle.
        if (findViewById(R.id.fml_home_ads_app) != null) {
            AdFragment fragment = AdFragment.newInstanceWithLayout(false, R.layout.ads_fragment2);
            showAdFragment(fragment, R.id.fml_home_ads_app, -1, this);
        }

        ((AppController) getApplication()).registerCallback(new MainActivity.AppCallback() {

        });

        // The receiver is registered only when appUpdate is -1; onDestroy relies on
        // processReceiver staying null in the other case.
        if (ColorPalettes.appUpdate == -1) {
            IntentFilter filter = new IntentFilter("com.evrabex.photoframe.PROCESS_RESPONSE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            processReceiver = new ProcessResponseReceiver();
            // Both a success and a failure end in checkAppUpdate, so the update dialog only waits
            // until some response arrives.
            processReceiver.setListener(new ProcessResponseReceiver.ResponseListener() {
                @Override
                public void onSuccess() {
                    onReceiverStart();
                }

                @Override
                public void onFailure() {
                    checkAppUpdate();
                }
            });
            registerReceiver(processReceiver, filter);
        } else {
            // With no receiver registered, the update check runs at once.
            checkAppUpdate();
        }
    }

    /**
     * A success response runs the same update check as a failure.
     */
    public final void onReceiverStart() {
        checkAppUpdate();
    }

    public final void initLayout() {

    }

    public final void checkAppUpdate() {
        // 2 shows a dialog that has no dismiss button and closes the activity after Update. 1
        // shows a dismissable dialog only once, because appUpdate is reset to 0 before it is
        // shown. Any other value shows nothing.
        int appUpdate = ColorPalettes.appUpdate;

        if (appUpdate == 2) {
            showUpdateDialog(true);
        } else if (appUpdate == 1) {
            ColorPalettes.appUpdate = 0;
            showUpdateDialog(false);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onAction() {

    }

    /**
     * Denial and rationale both show the same education dialog, whose buttons resume or cancel the
     * pending request.
     */
    public void onPermissionDenied(PermissionRequest request) {
        showPermissionDialog(request);
    }

    public void onPermissionRationale(PermissionRequest request) {
        showPermissionDialog(request);
    }

    /**
     * Maps sourceType to the CutActivity "from" extra: 9 becomes -5, and -3 and -4 pass through
     * unchanged. Null data or any other source type starts nothing; the cut screen returns under
     * 404.
     */
    public final void startCutFromResult(Intent data) {
        if (data != null) {
            Intent intent = null;
            int from = 0;
            if (sourceType == 9) {
                intent = new Intent(getApplicationContext(), CutActivity.class);
                from = -5;
            } else if (sourceType == -3) {
                intent = new Intent(getApplicationContext(), CutActivity.class);
                from = -3;
            } else if (sourceType == -4) {
                intent = new Intent(getApplicationContext(), CutActivity.class);
                from = -4;
            }

            if (intent != null) {
                intent.putExtra("from", from);
                startActivityForResult(intent, 404);
            }
        }
    }

    /**
     * onResolveStarted and onPathResolved only show and hide the progress view; onValidImage sends
     * picker.resolvedPath to a screen chosen by sourceType.
     */
    public void initPicker() {
        picker = new ImagePathResolver(this);
        picker.setListener(new ImagePathResolver.ImageResultListener() {
            @Override
            public void onValidImage() {
                // Source 2 opens the photo list with this image already given, in choose mode 1
                // and with room for up to 4 photos.
                if (sourceType == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("IMAGE_PATH", picker.resolvedPath);
                    bundle.putInt("KEY_CHOOSE", 1);
                    bundle.putInt("KEY_MAX_COUNT", 4);

                    ToastUtils.launchActivityWithExtras(activity, ListPhotoActivity.class, bundle);
                } else if (sourceType == 3) {
                    openFrameEditor();
                } else if (sourceType == 1) {
                    Intent intent = new Intent(getApplicationContext(), SlimBodyActivity.class);
                    intent.putExtra("path", picker.resolvedPath);
                    intent.putExtra("orientationImage", orientation);
                    // Screens started with 404 fall through every branch of onActivityResult; only
                    // the orientation read at its top runs for them.
                    startActivityForResult(intent, 404);
                } else if (sourceType == 4) {
                    Intent intent = new Intent(getApplicationContext(), SlimBodyActivity.class);
                    intent.putExtra("path", picker.resolvedPath);
                    intent.putExtra("orientationImage", orientation);
                    intent.putExtra("HairColor", true);
                    startActivityForResult(intent, 404);
                }
            }

            @Override
            public void onPathResolved() {
                progressHelper.hideProgress();
            }

            @Override
            public void onResolveStarted() {
                progressHelper.showProgress();
            }
        });
    }

    /**
     * requestCode comes back to onActivityResult, which expects 509 for this
     * flow.
     */
    public void openCamera(int requestCode) {
        // From API 24 (N) on, the file comes from FileUtils.createTempFile and the read-grant flag
        // is set; before that, a fixed name in external storage is used. The 509 branch of
        // onActivityResult rebuilds the path the same way, so the two places must stay in step.
        try {
            ActivityHelper.showProgress(this, "Home-Camera");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File f;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                f = FileUtils.createTempFile("tmppic141218.jpg", this, "", "");
            } else {
                f = new File(Environment.getExternalStorageDirectory(),
                        "tmppic141218.jpg");
            }
            // "output" is MediaStore.EXTRA_OUTPUT, so the camera app writes the full image to this
            // Uri instead of returning it in the result intent.
            intent.putExtra("output",
                    FileUtils.getFileUri(this, f, false));
            startActivityForResult(
                    intent,
                    requestCode);
        } catch (ActivityNotFoundException exception) {
            // Only a missing camera app is caught; a toast is shown in place of the capture.
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.no_camera),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Clears any sticker choice, marks frame type -2, and asks for the save permission with 409
     * and source 3; the picker listener sends source 3 to openFrameEditor.
     */
    public void startPhotoEdit() {
        resetSelection();
        selectedFrameType = -2;
        PermissionHelper.requestSave(this, 409, 3);
        ActivityHelper.showProgress(this, "Home-Edit");
    }

    /**
     * On large screens, the ad container is shown, the main container is hidden, and the fragment
     * replaces whatever the ad container held. Otherwise the visibility is swapped the other way
     * and no fragment is added. Either view may be missing, and -1 skips the main-container
     * lookup.
     */
    public void showAdFragment(AdFragment fragment, int actionContainerId, int mainContainerId, FragmentActivity activity) {
        View actionContainer = activity.findViewById(actionContainerId);
        View mainContainer = null;
        if (mainContainerId != -1) {
            mainContainer = activity.findViewById(mainContainerId);
        }
        if (FileUtils.isLargeScreen(activity)) {
            if (actionContainer != null) {
                actionContainer.setVisibility(View.VISIBLE);
            }
            if (mainContainer != null) {
                mainContainer.setVisibility(View.GONE);
            }
            FragmentTransaction transaction = activity.getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(actionContainerId, fragment, null);
            transaction.commit();
        } else {
            if (actionContainer != null) {
                actionContainer.setVisibility(View.GONE);
            }
            if (mainContainer != null) {
                mainContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setupContent() {
    }

    @Override
    public LayoutMode getLayoutMode() {
        return LayoutMode.NONE;
    }

    public void openGallery() {
        ToastUtils.launchActivity(activity, GalleryActivity.class);
    }

    public void openCollage(boolean showHeader, boolean showFooter, boolean animated) {
        PermissionHelper.requestExport(this, showHeader, showFooter, animated);
    }

    /**
     * Attaches the panel over the gallery container; with no footer, the panel is also set to
     * MODE_DEFAULT.
     */
    public void showGalleryFragment(boolean showHeader, boolean showFooter, boolean animated) {
        DialogPanel panel = DialogHelper.attachPanel(this,
                R.id.fml_main_gallery_fragment_container, true);
        panel.setShowHeader(showHeader);
        panel.setShowFooter(showFooter);
        panel.setAnimated(animated);
        if (!showFooter) {
            panel.setMode(DialogPanel.MODE_DEFAULT);
        }
    }

    /**
     * sourceType is stored before the chooser starts, so the result handling for requestCode can
     * route the image by it.
     */
    public void pickImageForFrame(int requestCode, int sourceType) {
        this.sourceType = sourceType;
        ActivityHelper.showProgress(this, "Home-Frame");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                    requestCode);
        } catch (ActivityNotFoundException exception) {
            Toast toast = Toast.makeText(this, getString(R.string.save_image_lib_no_gallery),
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Needs the settings items to be loaded; otherwise only a wait toast is shown. The shop is
     * attached inside the ad callback.
     */
    public final void openStickerShop() {
        if (ColorPalettes.settings != null && ColorPalettes.settings.getItems() != null) {
            AdManager.runAfterAd(this, new ActionCallback() {
                @Override
                public void onAction() {
                    DialogHelper.attachStickerShop(MainActivity.this,
                            R.id.fml_main_sticker_shop_fragment, new StickerShopFragment.ShopListener() {
                                @Override
                                public void onBackClicked() {
                                    StickerShopFragment shop =
                                            DialogHelper.findStickerShop(MainActivity.this);
                                    if (shop != null) {
                                        FragmentTransaction transaction =
                                                getSupportFragmentManager().beginTransaction();
                                        transaction.remove(shop);
                                        // commitAllowingStateLoss lets the removal go through even
                                        // after the activity's state has been saved, where
                                        // commit() would throw.
                                        transaction.commitAllowingStateLoss();
                                    }
                                }
                            });
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.wait_for_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries the market: scheme first and falls back to the Play Store web page when no app handles
     * it; if that also fails, a toast is shown.
     */
    public void openStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException exc) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(this, "Can't open browser to go to store", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the three selection fields to their unset values, so a new flow doesn't carry over
     * an earlier sticker or frame type.
     */
    public final void resetSelection() {
        selectedSticker = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
    }

    /**
     * Opens the photo list in choose mode 3, limited to one photo and with no image path, unlike
     * the source-2 route.
     */
    public void chooseSinglePhoto() {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_CHOOSE", 3);
        bundle.putInt("KEY_MAX_COUNT", 1);
        ToastUtils.launchActivityWithExtras(activity, ListPhotoActivity.class, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 509 is skipped because the camera writes to its own file, which that
        // branch reads. Other results may come with no data.
        if (resultCode == Activity.RESULT_OK && requestCode != 509) {
            // orientation is refreshed from any OK result that carries a Uri, before the branches
            // below read it; an unreadable EXIF leaves it at 0.
            if (data != null && data.getData() != null) {
                String path = UriHelper.getPathFromUri(this, data.getData());
                try {
                    orientation = FileUtils.readExifOrientation(path);
                } catch (IOException e) {
                    orientation = 0;
                    e.printStackTrace();
                }
            }
        }

        // Rebuilt if missing, so the 409 and 509 branches below can use picker.
        if (picker == null) {
            initPicker();
        }

        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                startCutFromResult(data);
            }
        } else if (requestCode == 409) {
            if (resultCode == Activity.RESULT_OK) {
                // Cut sources go to UCrop first; the crop comes back as UCrop.REQUEST_CROP and
                // goes to startCutFromResult. Other sources let the resolver turn the intent into
                // a path.
                if (sourceType == 9
                        || sourceType == -3
                        || sourceType == -4) {
                    startCrop(data.getData());
                } else {
                    picker.getPathFromIntent(data, 0);
                }
            }
        } else if (requestCode == 509) {
            // Rebuilds the capture file exactly as openCamera did and reads its EXIF orientation.
            // The frame editor opens only when ImageValidator returns non-null for the max size
            // from calculateMaxSize.
            File f;
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    f = FileUtils.createTempFile("tmppic141218.jpg", this, "", "");
                } else {
                    f = new File(Environment.getExternalStorageDirectory(),
                            "tmppic141218.jpg");
                }
                Uri uri = FileUtils.getFileUri(this, f, true);
                try {
                    orientation = FileUtils.readExifOrientation(f.getAbsolutePath());
                } catch (IOException e) {
                    orientation = 0;
                    e.printStackTrace();
                }
                // The Uri's path component becomes resolvedPath, which openFrameEditor sends as
                // selectedImagePath.
                picker.resolvedPath = uri.getPath();

                if (picker.resolvedPath != null && ImageValidator.validate(new File(picker.resolvedPath),
                        FileUtils.calculateMaxSize(this, 1, 1500.0F)) != null) {
                    openFrameEditor();
                }
            }
        } else if (requestCode == 10) {
            // Request 10 opens the camera result screen with rotation reset, the same as
            // cameraCheckRunnable.
            if (resultCode == Activity.RESULT_OK) {
                StyleSettings.rotation = StyleSettings.styleNormal;
                ToastUtils.launchActivity(activity, CameraResultActivity.class);
            }
        }
    }

    /**
     * Back closes the first visible overlay in this order: panel, sticker shop, premium dialog.
     * With none visible, the first press sets exitPending and shows a toast. A second press within
     * 2000 ms exits through super; otherwise the delayed runnable clears the flag.
     */
    @Override
    public void onBackPressed() {
        DialogPanel panel = DialogHelper.findPanel(this);
        StickerShopFragment stickerShop = DialogHelper.findStickerShop(this);
        BuyPremiumDialog premiumDialog = DialogHelper.findPremiumDialog(this);
        if (panel != null && panel.isVisible()) {
            panel.dismissPanel();
        } else if (stickerShop != null && stickerShop.isVisible()) {
            stickerShop.onBackPressed();
        } else if (premiumDialog != null && premiumDialog.isVisible()) {

            premiumDialog.closeDialog();
        } else {
            if (exitPending) {
                super.onBackPressed();
            } else {
                exitPending = true;
                ToastUtils.showToast(activity, R.string.please_click_back_to_exit);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        exitPending = false;
                    }
                }, 2000L);
            }
        }
    }

    /**
     * runAfterAd delays the action, so frame type -2 is set and the camera is opened with 509 only
     * when the callback runs.
     */
    public void onCamera(View view) {
        AdManager.runAfterAd(this, new ActionCallback() {
            @Override
            public void onAction() {
                selectedFrameType = -2;
                openCamera(509);
            }
        });
    }

    public void onCart(View view) {
        openStore();
    }

    public void onClickCollection(View view) {
        AdManager.runAfterAd(this, new ActionCallback() {
            @Override
            public void onAction() {
                PermissionHelper.requestWrite(MainActivity.this);
            }
        });
    }

    public void onCollage(View view) {
        AdManager.runAfterAd(this, new ActionCallback() {
            @Override
            public void onAction() {
                openCollage(false, false, false);
            }
        });
    }

    /**
     * The three cut buttons differ only in the source type passed (9, -3, -4); startCutFromResult
     * later turns it into the "from" extra (-5, -3, -4).
     */
    public void onCut(View view) {
        PermissionHelper.requestSave(this, 409, 9);
    }

    public void onCutEdit(View view) {
        PermissionHelper.requestSave(this, 409, -3);
    }

    public void onCutPhoto(View view) {
        PermissionHelper.requestSave(this, 409, -4);
    }

    @Override
    public void onDestroy() {
        if (processReceiver != null) {
            unregisterReceiver(processReceiver);
        }
        super.onDestroy();
    }

    /**
     * Shows the premium screen and, in the same callback, asks for the save permission with source
     * 1, which the picker listener sends to SlimBodyActivity.
     */
    public void onFrame(View view) {
        AdManager.runAfterAd(this, new ActionCallback() {
            @Override
            public void onAction() {
                boolean unlocked = false;
                if (getApplication() instanceof AppController) {
                    unlocked = ((AppController) getApplication()).unlocked;
                }
                PremiumUtils.showPremium(MainActivity.this);
                PermissionHelper.requestSave(MainActivity.this, 409, 1);

            }
        });
    }

    public void onPhoto(View view) {
        AdManager.runAfterAd(this, new ActionCallback() {
            @Override
            public void onAction() {
                startPhotoEdit();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void onShare(View view) {
        AdManager.runAfterAd(this, new ActionCallback() {
            @Override
            public void onAction() {
                PermissionHelper.requestMedia(MainActivity.this);
            }
        });
    }

    public void onStickerShop(View view) {
        openStickerShop();
    }

    /**
     * After the reset, a type-1 sticker stops here, so picking one only clears the earlier choice.
     * Other stickers are kept with their position and continue like startPhotoEdit, but without
     * its progress call.
     */
    @Override
    public void onStickerSelected(AdItem sticker, int position) {
        resetSelection();
        if (sticker.getType() != 1) {
            selectedSticker = sticker.getName();
            selectedStickerPos = position;
            selectedFrameType = -2;
            PermissionHelper.requestSave(this, 409, 3);
        }
    }

    @Override
    public void onItemDownloaded(AdItem item, int position) {
        // Nothing happens if the shop fragment isn't attached. Premium and free items use separate
        // refresh calls, both with the same position.
        StickerShopFragment shop = DialogHelper.findStickerShop(this);
        if (shop != null) {
            if (item.isPremium()) {
                shop.refreshPremiumItem(position);
            } else {
                shop.refreshFreeItem(position);
            }
            // Status 2 is set after the item is redrawn, and then the downloaded section is
            // refreshed.
            item.setStatus(2);
            shop.refreshDownloadedSection();
        }
    }

    @Override
    public void onEditorReset() {
    }

    public interface AppCallback {

    }

    /**
     * The dialog can't be cancelled, so the user must choose: the positive button resumes the
     * permission request and the negative one cancels it.
     */
    public final void showPermissionDialog(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setTitle(R.string.permission_education_title)
                .setCancelable(false)
                .setMessage(R.string.permission_education_message)
                .show();
    }

    /**
     * finish true makes a forced update: there is no negative button, and Update opens the store
     * and then closes this activity. finish false adds a negative button whose handler does
     * nothing, so the dialog just closes.
     */
    public final void showUpdateDialog(final boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.update_app_title));
        builder.setMessage(getString(R.string.update_app_message));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStore();
                dialog.cancel();
                if (finish) {
                    MainActivity.this.finish();
                }
            }
        });
        if (!finish) {
            builder.setNegativeButton(R.string.negative_dialog_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }
        builder.show();

    }

    public boolean exitPending = false;

    /**
     * Crops into temp.png in the app's private files directory; UCrop returns under
     * UCrop.REQUEST_CROP, which onActivityResult handles.
     */
    public final void startCrop(Uri data) {
        UCrop uCrop = UCrop.of(data, Uri.fromFile(getFileStreamPath("temp.png")));

        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * Puts the resolved path, orientation and sticker/frame selection into the editor intent. The
     * selection fields are cleared after the launch, so a later flow starts unset.
     */
    public void openFrameEditor() {
        int maxSize = FileUtils.calculateMaxSize(this, 1, 1500.0F);
        Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", picker.resolvedPath);
        intent.putExtra("isSession", false);

        intent.putExtra("MAX_SIZE", maxSize);
        intent.putExtra("orientationImage", orientation);

        // With ListHolder.secondList null, the literal "sticker" is put first; a real
        // selectedSticker on the next lines overwrites it.
        if (ListHolder.secondList == null) {
            intent.putExtra("selectedSticker", "sticker");
        }
        if (selectedSticker != null) {
            intent.putExtra("selectedSticker", selectedSticker);
            intent.putExtra("selectedStickerPos", selectedStickerPos);
        }
        intent.putExtra("selectedFrameType", selectedFrameType);
        FileUtils.releaseResources(this);
        startActivityForResult(intent, 404);
        selectedSticker = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
    }
}
