/*
 * Lets the user pick photos from the device's media store in a three-column grid and passes the
 * picked paths, in pick order, to the collage editor. initViews reads the extras, loads the paths
 * with queryPhotos, pre-picks IMAGE_PATH and then builds the grid. The activity and PhotoAdapter
 * hold the same picked list, so the adapter's taps change what Done sends. After each tap the
 * adapter's listener calls showCount, which refreshes the counter and whether Done is enabled.
 */
package com.evrabex.photo.main.customphoto;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import app.base.activity.BaseActivity;
import app.base.activity.BaseContentActivity;
import app.config.StyleSettings;
import app.frame.editor.EditorActivity;
import app.listener.OnValueChangedListener;
import app.util.ToastUtils;
import light.crown.face.camera.R;

/**
 * Photo picker started with the int extras KEY_CHOOSE (1 = frame with several photos, 3 =
 * single) and KEY_MAX_COUNT, and optionally the String IMAGE_PATH, which starts out picked. It
 * lists the device's photos; Done opens the collage editor with the picked ones.
 */
public class ListPhotoActivity extends BaseContentActivity {

    /**
     * Paths shown in the grid, in media-store order, with IMAGE_PATH put in front when the store
     * does not already list it.
     */
    public ArrayList<String> photos;
    /**
     * Shared with PhotoAdapter, not copied; its order is the pick order, and each tile shows its
     * index here plus one.
     */
    public ArrayList<String> picked = new ArrayList<>();
    public int maxCount;
    public TextView countView;
    public View doneButton;

    @Override
    public int getContentLayoutRes() {
        return R.layout.activity_list_photo;
    }

    @Override
    public BaseActivity.LayoutMode getLayoutMode() {
        return BaseActivity.LayoutMode.NAVI;
    }

    @Override
    public void setupContent() {
    }

    @Override
    public void initViews() {
        setTitleRes(R.string.list_photo_title);
        // Defaults to 1 when the extra is absent, which makes a tap on another photo move the pick
        // instead of being ignored.
        maxCount = getIntent().getIntExtra("KEY_MAX_COUNT", 1);
        photos = queryPhotos(this);
        String imagePath = getIntent().getStringExtra("IMAGE_PATH");
        if (imagePath != null) {
            // Prepended only when absent so it is not listed twice; if the store already has it,
            // it stays where it is but is still picked.
            if (!photos.contains(imagePath)) {
                photos.add(0, imagePath);
            }
            picked.add(imagePath);
        }
        countView = findViewById(R.id.tv_count);
        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(ListPhotoActivity.this, picked);
            }
        });
        RecyclerView grid = findViewById(R.id.rcv_photos);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter receives the activity's own picked list, so the Done handler above sees
        // every toggle without any copying back.
        grid.setAdapter(new PhotoAdapter(photos, picked, maxCount, new OnValueChangedListener() {
            @Override
            public void onValueChanged(int count) {
                showCount();
            }
        }));
        // Called once before any tap so a pre-picked IMAGE_PATH already shows in the count and
        // enables Done.
        showCount();
    }

    @Override
    public void initData() {
    }

    public final void showCount() {
        // Fills the string resource with the picked count and maxCount; Done is disabled while the
        // list is empty, so the editor cannot be opened with no photos.
        countView.setText(getString(R.string.list_photo_count, picked.size(), maxCount));
        doneButton.setEnabled(!picked.isEmpty());
    }

    /**
     * The file paths of the device's photos, newest first; none when the media store cannot be
     * read.
     */
    public static ArrayList<String> queryPhotos(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        // Asks only for the DATA column with no selection, so every external image is returned,
        // sorted by DATE_ADDED descending.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The resolver can return a null cursor, in which case the list stays empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Rows with no file path are skipped.
                if (cursor.getString(0) != null) {
                    paths.add(cursor.getString(0));
                }
            }
            cursor.close();
        }
        return paths;
    }

    /**
     * The collage editor lays the picked photos into the frame slots, in the order they were
     * picked.
     */
    public static void openEditor(Context context, ArrayList<String> picked) {
        // Sets the shared static StyleSettings.rotation to styleBold before each launch.
        StyleSettings.rotation = StyleSettings.styleBold;
        Bundle bundle = new Bundle();
        // A copy goes into the bundle under KEY_LIST, so later changes to picked do not touch what
        // the editor receives.
        bundle.putStringArrayList("KEY_LIST", new ArrayList<>(picked));
        ToastUtils.launchActivityWithExtras(context, EditorActivity.class, bundle);
    }

    /**
     * A grid of photos; a tap picks or unpicks one. With a single photo to pick, a tap on another
     * moves the pick; otherwise taps beyond maxCount are ignored. The listener gets the new count.
     */
    public static class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
        public ArrayList<String> photos;
        public ArrayList<String> picked;
        public int maxCount;
        public OnValueChangedListener listener;

        public PhotoAdapter(ArrayList<String> photos, ArrayList<String> picked, int maxCount, OnValueChangedListener listener) {
            this.photos = photos;
            this.picked = picked;
            this.maxCount = maxCount;
            this.listener = listener;
        }

        public class PhotoHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public TextView mark;

            public PhotoHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.img_photo);
                mark = itemView.findViewById(R.id.tv_pick_index);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition maps this reused holder to the photo it currently
                        // shows.
                        togglePick(photos.get(getAdapterPosition()));
                    }
                });
            }
        }

        /**
         * Example with maxCount 3 and picked [a, b, c]: a tap on d is ignored, and a tap on b
         * gives [a, c], so c's number drops from 3 to 2. With maxCount 1 and picked [a], a tap on
         * b gives [b].
         */
        public final void togglePick(String path) {
            if (picked.contains(path)) {
                picked.remove(path);
            } else if (picked.size() < maxCount) {
                picked.add(path);
            } else if (maxCount == 1) {
                picked.set(0, path);
            }
            // Rebinds every tile because a removal renumbers all later picks, not just the tapped
            // one.
            notifyDataSetChanged();
            // Fires even when the tap changed nothing.
            listener.onValueChanged(picked.size());
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_photo, parent, false);
            // A third of the grid's width, which matches the three columns and makes the tiles
            // square.
            view.getLayoutParams().height = parent.getWidth() / 3;
            return new PhotoHolder(view);
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            // Picasso decodes each file to a 240 by 240 centre-cropped thumbnail instead of the
            // full picture.
            Picasso.with(holder.image.getContext()).load(new File(photos.get(position)))
                    .resize(240, 240).centerCrop().into(holder.image);
            int index = picked.indexOf(photos.get(position));
            holder.mark.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            // For an unpicked photo, indexOf gives -1, so the text becomes "0", but the mark is
            // hidden then.
            holder.mark.setText(String.valueOf(index + 1));
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
