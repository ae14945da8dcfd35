/*
 * Displays an image whose path arrives in the intent extras and wraps it, with its EXIF
 * orientation, in a single ImageItem held in items. If extras exist but carry no imagePath, the
 * screen closes at once. If there are no extras at all, it shows the launcher icon instead and
 * leaves items null.
 */
package com.evrabex.photo.main.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.util2.UnityLogger;
import app.framework.core.module.editor.item.ImageItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import light.crown.face.camera.R;

public class SaveActivity extends AppCompatActivity {

    public ArrayList<ImageItem> items;
    public String imagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_save);
        ImageView imvSaveImage = this.findViewById(R.id.imvSaveImage);
        Bundle getData = this.getIntent().getExtras();
        if (getData != null) {
            this.imagePath = getData.getString("imagePath");
            if (this.imagePath == null) {
                this.finish();
                return;
            }

            getData.getString("twitter_message");
            File result = new File(this.imagePath);
            // A path to a missing file skips the preview, but orientation reading and the
            // ImageItem still go ahead below.
            if (result.exists()) {
                UnityLogger.logDebug(result.getAbsolutePath());
                Bitmap myBitmap = BitmapFactory.decodeFile(result.getAbsolutePath());
                imvSaveImage.setImageBitmap(myBitmap);
            }

            // Stays 0 when the EXIF data cannot be read, and 0 is also the fallback
            // getAttributeInt returns when the orientation tag is absent, so both cases reach
            // ImageItem the same way.
            int orientation = 0;
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            } catch (IOException e) {
                e.printStackTrace();
            }
            this.items = new ArrayList<>();
            this.items.add(new ImageItem(this, orientation, this.imagePath));

        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 keeps one pixel in four along each side, so a 192 by 192 icon decodes
            // to 48 by 48, a sixteenth of the memory.
            options.inSampleSize = 4;
            Bitmap resultBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher, options);
            if (resultBitmap != null) {
                imvSaveImage.setImageBitmap(resultBitmap);
            }
        }
    }
}
