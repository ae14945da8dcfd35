/*
 * Shows each regular file in the app's data directory as a three-column grid, in reverse name
 * order, and opens the share screen for the one tapped. initViews lists the directory, fills
 * photoPaths and hands that same list to PhotoAdapter. The adapter reports a tap back through
 * onValueChanged with a position, which is looked up in photoPaths, so the list and the adapter's
 * rows must stay in step. initData sets the title text and wires the back button.
 */
package com.evrabex.photo.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppDirectory;
import app.listener.OnValueChangedListener;
import app.permission.ads.AdManager;
import app.framework.core.module.gallery.PhotoAdapter;
import app.base.activity.BaseContentActivity;
import app.base.activity.BaseActivity.LayoutMode;
import app.util.ToastUtils;
import app.ui.font.FontManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import light.crown.face.camera.R;

public class GalleryActivity extends BaseContentActivity implements OnValueChangedListener {
    public RecyclerView recyclerView;
    /**
     * Paths in display order, so index i here is adapter position i; it only ever holds files,
     * never directories.
     */
    public ArrayList<String> photoPaths = new ArrayList<>();
    public PhotoAdapter adapter;

    @Override
    public void onValueChanged(int position) {
        Bundle bundle = new Bundle();
        // SaveAndShareActivity reads the path back from this same KEY_CHOOSE key in its initViews.
        bundle.putString("KEY_CHOOSE", this.photoPaths.get(position));
        ToastUtils.launchActivityWithExtras(activity, SaveAndShareActivity.class, bundle);
    }

    @Override
    public LayoutMode getLayoutMode() {
        return LayoutMode.NONE;
    }

    @Override
    public int getContentLayoutRes() {
        return R.layout.layout_list;
    }

    @Override
    public void setupContent() {
    }

    @Override
    public void initViews() {
        ToastUtils.init(this);

        // load banner
        FrameLayout bannerAdView = findViewById(R.id.fml_list_photo_sponsored);
        AdManager.showBanner(this, bannerAdView, 1);

        recyclerView = findViewById(R.id.rcv_data);
        // The count label is hidden for this screen.
        findViewById(R.id.tv_count).setVisibility(View.GONE);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(FontManager.getInstance().typeface);

        // load data
        File dataFile = new File(AppDirectory.appDataPath);
        // listFiles returns null when the path is not a readable directory; the early return then
        // leaves the grid with no adapter, so the screen shows empty.
        File[] imgFiles = dataFile.listFiles();
        if (imgFiles == null) return;
        // File compares by pathname, so reversing it orders names descending; for example a.jpg,
        // c.jpg and b.jpg come out as c.jpg, b.jpg, a.jpg.
        Arrays.sort(imgFiles, Collections.reverseOrder());
        // get File List
        if (imgFiles.length > 0) {
            for (int index = 0; index < imgFiles.length; index++) {
                // Subdirectories are skipped here, so a folder inside the data directory never
                // gets a grid cell or a position.
                if (imgFiles[index].isFile()) {
                    photoPaths.add(imgFiles[index].getPath());
                }
            }
            adapter = new PhotoAdapter(photoPaths, activity, this);
            // GridLayoutManager is a LinearLayoutManager, which is why the wider type holds it; 3
            // is the number of columns, and the vertical orientation fills rows left to right,
            // then scrolls downward.
            LinearLayoutManager layoutManager = new GridLayoutManager(activity, 3);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void initData() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.gallery);

        View btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
