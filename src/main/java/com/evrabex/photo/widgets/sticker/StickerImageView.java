package com.evrabex.photo.widgets.sticker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import app.model.AdItem;

/**
 * An image sticker, a third of the screen wide to start with; the top-right handle mirrors it.
 */
public class StickerImageView extends StickerView {

    public ImageView imageView;

    public StickerImageView(Context context) {
        super(context);
    }

    public void init() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setMainView(imageView);
        // A square box a third of the screen wide.
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // Makes the image fill the new box, as after a scale.
        onScaled(size, size);
    }

    /**
     * Shows the sticker's picture: a file on disk for type 2, otherwise its asset path.
     */
    public void setSticker(AdItem item) {
        // decodeFile gives null for an unreadable file, which clears the image.
        if (item.getType() == 2) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(item.getFilePath()));
            return;
        }
        try (InputStream in = getContext().getAssets().open(item.getAssetPath())) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A missing asset leaves the previous image in place.
            e.printStackTrace();
        }
    }
}
