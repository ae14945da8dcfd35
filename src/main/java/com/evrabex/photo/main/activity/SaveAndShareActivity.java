/*
 * Presents one saved image and offers ways to use it: a zoomable full-screen preview, sharing
 * through the system chooser or straight to a chosen app, setting it as wallpaper, and going home
 * or back to editing. initViews sets imagePath from the KEY_CHOOSE extra, and the preview, share
 * and wallpaper actions all read that field. Sharing to a specific app first checks that its
 * package is installed, then starts the share from the AdManager.runAfterAd callback. Setting the
 * wallpaper decodes the file and calls WallpaperManager on a background task while loadingView is
 * shown.
 */
package com.evrabex.photo.main.activity;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.common.core.tools.UriHelper;
import app.config.ScreenDimens;
import app.permission.ActionCallback;
import app.permission.ads.AdManager;
import app.util2.DialogHelper;
import app.util2.FileUtils;
import app.base.activity.BaseContentActivity;
import app.base.activity.BaseActivity.LayoutMode;
import app.util.ToastUtils;

import com.evrabex.photo.main.MainActivity;
import com.evrabex.photo.widgets.imageview.TouchImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

import light.crown.face.camera.R;

public class SaveAndShareActivity extends BaseContentActivity {

    /**
     * Package names passed to shareToApp; they are used both for the installed check and as the
     * explicit target of the share intent.
     */
    public String messengerPackage = "com.facebook.orca";
    public String instagramPackage = "com.instagram.android";
    public String whatsappPackage = "com.whatsapp";
    public String twitterPackage = "com.twitter.android";
    public String facebookPackage = "com.facebook.katana";
    public String snapchatPackage = "com.snapchat.android";

    /**
     * Always a file path once initViews has run, because content Uris are converted below;
     * File-based loading, the preview and sharing depend on that.
     */
    public String imagePath;

    public ImageView imgChoose;
    /**
     * shareText is the caption for the apps that get shareText, twitterText the hashtag caption
     * for the Twitter and Instagram buttons; both are built once in initViews.
     */
    public String twitterText, shareText;
    public View loadingView;

    /**
     * Resolves the label resource from the application info, so the name follows the app's own
     * label string and its locale.
     */
    public static String getAppName(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    @Override
    public LayoutMode getLayoutMode() {
        return LayoutMode.NAVI;
    }

    @Override
    public int getContentLayoutRes() {
        return R.layout.activity_share;
    }

    @Override
    public void setupContent() {
    }

    @Override
    public void initViews() {
        Bundle bundle = getIntent().getExtras();
        this.imagePath = bundle.getString("KEY_CHOOSE");
        // SlimBodyActivity hands over a MediaStore Uri string; the screen works on the file behind it.
        if (imagePath.startsWith("content:")) imagePath = UriHelper.getPathFromUri(this, Uri.parse(imagePath));
        imgChoose = findViewById(R.id.img_choose);
        // The caption is the localized created-with line, the app name, then a store link made
        // from this package name.
        this.shareText = "\n\n" + this.getString(R.string.save_image_created) + " " + getAppName(this) + ".\n\n https://play.google.com/store/apps/details?id=" + getPackageName();
        this.twitterText = this.getString(R.string.hashtag_twitter) + " ";

        // custom layout params
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgChoose.getLayoutParams();
        // Setting the height to the inner width makes the preview area square at the screen's
        // usable width.
        layoutParams.height = ScreenDimens.getInnerWidth();
        layoutParams.weight = ScreenDimens.getInnerWidth();
        layoutParams.setMargins(ScreenDimens.getSmallPadding(), ScreenDimens.getSmallPadding(), ScreenDimens.getSmallPadding(), ScreenDimens.getSmallPadding());
        imgChoose.setLayoutParams(layoutParams);

        File file = new File(imagePath);
        if (file.exists()) {
            // Tagging the request with this activity groups it, so Picasso can pause or cancel all
            // of this screen's loads by that tag; a failed load shows the placeholder colour.
            RequestCreator requestCreator = Picasso.with(this).load(file);
            requestCreator.tag(this);
            requestCreator.error(R.color.place_holder_even);
            requestCreator.into(imgChoose);
        }

        // load banner
        FrameLayout bannerAdView = findViewById(R.id.fml_save_sponsored);
        AdManager.showBanner(this, bannerAdView, 2);

        loadingView = findViewById(R.id.rlt_save_loading);
        ProgressBar progressBar = findViewById(R.id.pgb_save_loading);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        // SRC_IN tints the spinner white while keeping its shape.
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // Tapping the thumbnail opens the full-screen preview built in showPreviewDialog.
        imgChoose.setOnClickListener(v -> showPreviewDialog(imgChoose.getContext()));
    }

    @Override
    public void initData() {
        setTitleText(getString(R.string.save));
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);

        // The home item uses a custom action view, which does not fire the menu callback by
        // itself, so its click is forwarded into onOptionsItemSelected through
        // performIdentifierAction.
        final MenuItem item = menu.findItem(R.id.save_home);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(item.getItemId(), 0);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_home) {
            // Going home waits for the ad step to finish; only then does the callback close this
            // screen and bring MainActivity forward.
            AdManager.runAfterAd(SaveAndShareActivity.this, new ActionCallback() {
                @Override
                public void onAction() {
                    SaveAndShareActivity.this.finish();
                    Intent newIntent = new Intent(SaveAndShareActivity.this.getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP reuses an existing MainActivity and drops the screens above it
                    // instead of stacking a second copy.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newIntent);
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showPreviewDialog(Context context) {
        Dialog dialog;

        // inflate the layout into a view
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the Dialog below becomes its container.
        View view = inflater.inflate(R.layout.dialog_view_image_previewer, null);

        // initialize views
        TouchImageView imageView = view.findViewById(R.id.imvPreviewer);
        ImageView imvClose = view.findViewById(R.id.imvClose);

        File file = new File(imagePath);

        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Decoded at full size in ARGB_8888 so the zoomable view has the full image to scale;
            // if decoding returns null, the viewer stays blank instead of failing.
            Bitmap myBitmap = BitmapFactory.decodeFile(imagePath, options);
            if (myBitmap != null) imageView.setImageBitmap(myBitmap);
        }

        // create Dialog
        dialog = new Dialog(context, R.style.ImagePreviewerTheme);
        dialog.setContentView(view);
        dialog.show();

        // handle events
        imvClose.setOnClickListener(v -> dialog.cancel());
        // Raised above the image view so the close button stays tappable when the zoomable image
        // fills the dialog.
        imvClose.bringToFront();
    }

    public void onInstagram(View v) {
        // This share gets the hashtag caption, not shareText.
        shareToApp(instagramPackage, twitterText, "Instagram");
    }

    public void onEditMore(View v) {
        finish();
        Intent newIntent = new Intent(this.getApplicationContext(), MainActivity.class);
        // editMore tells MainActivity it was reopened to keep editing; the CLEAR_TOP flag below
        // reuses the existing instance.
        newIntent.putExtra("editMore", true);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
    }


    public void onSetWallpaper(View v) {
        DialogHelper.showDialog(SaveAndShareActivity.this, null,
                "Do you want to set wallpaper?", "Ok",
                true, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms; the task shows the loading overlay,
                        // then reports success or failure with a toast.
                        new SetWallpaperTask().execute();
                    }
                });
    }

    public void onMessenger(View v) {
        // A null caption makes shareToPackage skip EXTRA_TEXT, so this share sends the image
        // alone.
        shareToApp(messengerPackage, null, "Messenger");
    }

    public void onWhatsapp(View v) {
        shareToApp(whatsappPackage, shareText, "Whatsapp");
    }

    public void onSnapchat(View v) {
        shareToApp(snapchatPackage, shareText, "Snapchat");
    }

    public void onFacebook(View v) {
        shareToApp(facebookPackage, null, "Facebook");
    }

    public void onTwitter(View v) {
        // Twitter has its own check-then-share path because it shares through
        // FileUtils.shareToTwitter, not shareToPackage.
        if (!ToastUtils.isPackageInstalled(twitterPackage, getPackageManager())) {
            Toast.makeText(
                    this,
                    String.format(getString(R.string.no_messager_app), "Twitter"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        AdManager.runAfterAd(
                SaveAndShareActivity.this,
                new ActionCallback() {
                    @Override
                    public void onAction() {
                        FileUtils.shareToTwitter(SaveAndShareActivity.this, twitterText, imagePath);
                    }
                });
    }

    public void onShare(View v) {
        shareImage(imagePath);
    }


    /**
     * Sends the image through the system chooser, which lets the user pick any app that accepts
     * image/jpeg; a null fileName does nothing.
     */
    public final void shareImage(String fileName) {
        Intent shareIntent;
        try {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("image/jpeg");
            if (fileName != null) {
                File file = new File(fileName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // The file goes out as a Uri from FileUtils.getShareUri, and the read-grant flag
                // on Android N and later lets the receiving app open it.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getShareUri(this, file, false));
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        } catch (Exception ex) {
            Toast toast = Toast.makeText(this, getString(R.string.no_email_intent), Toast.LENGTH_LONG);
            // Centered, with the toast's default offsets halved.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    /**
     * Sends the image straight to one app, after the ad step. A caption is attached only when it
     * is non-empty, so null and "" both send the image alone.
     */
    public final void shareToPackage(final String packageName, final String caption) {
        AdManager.runAfterAd(SaveAndShareActivity.this, new ActionCallback() {
            @Override
            public void onAction() {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    share.putExtra(Intent.EXTRA_STREAM, FileUtils.getShareUri(SaveAndShareActivity.this, new File(imagePath), false));
                    if (!TextUtils.isEmpty(caption)) {
                        share.putExtra(Intent.EXTRA_TEXT, caption);
                    }
                    // setPackage limits the intent to that one app; if it cannot handle it,
                    // startActivity throws, and the catch shows the no-app message.
                    share.setPackage(packageName);
                    startActivity(share);

                } catch (Exception ex) {
                    Toast toast = Toast.makeText(SaveAndShareActivity.this, getString(R.string.no_app_install),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
            }
        });
    }

    /**
     * The installed check runs before the ad step, so a missing app gets a short toast without an
     * ad being shown.
     */
    public final void shareToApp(String packageName, String caption, String appName) {
        if (!ToastUtils.isPackageInstalled(packageName, getPackageManager())) {
            Toast.makeText(
                    this,
                    String.format(getString(R.string.no_messager_app), appName),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        shareToPackage(packageName, caption);
    }


    /**
     * Inner class so it can read imagePath and loadingView. Its Boolean result is true only when
     * the file existed, decoded and was set without an IOException.
     */
    public class SetWallpaperTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            boolean isDone = false;
            File file = new File(imagePath);

            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                if (bitmap != null) {
                    WallpaperManager mWallpaperManager = WallpaperManager.getInstance(activity);
                    try {
                        // An IOException here leaves isDone false, which turns into the error
                        // toast in onPostExecute.
                        mWallpaperManager.setBitmap(bitmap);
                        isDone = true;
                    } catch (IOException ignored) {
                    }
                }
            }
            return isDone;
        }

        @Override
        public void onPostExecute(Boolean isDone) {
            // Runs on the main thread, hides the overlay shown in onPreExecute and picks the
            // success or error message from isDone.
            loadingView.setVisibility(View.GONE);
            ToastUtils.showToast(activity, isDone ? R.string.photo_has_been_set_wallpaper : R.string.error_set_wallpaper);
        }
    }
}
