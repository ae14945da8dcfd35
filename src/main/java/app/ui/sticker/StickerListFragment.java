/*
 * Shows one folder of stickers as a two-row horizontal grid through StickerListAdapter. The folder
 * comes from the asset folder stickers or from a directory on storage. The two factory methods
 * store the folder under the argument key "assets" or "sdcard", and initFragmentViews uses the
 * storage directory whenever "sdcard" is set and not empty. The EditorCallback comes from the host
 * activity in onAttach and is handed to the adapter when the views are built.
 */
package app.ui.sticker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.BaseFragment;
import app.config.ScreenDimens;
import app.model.AdItem;
import app.model.EditorCallback;
import app.util2.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import light.crown.face.camera.R;

public class StickerListFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public StickerListAdapter adapter;
    public EditorCallback listener;

    /**
     * folder is a name relative to the asset folder stickers, as StickerFragment passes it.
     */
    public static StickerListFragment newAssetsInstance(String folder) {
        Bundle args = new Bundle();
        args.putString("assets", folder);
        StickerListFragment fragment = new StickerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * folderPath is a directory path on storage, read with java.io.File.
     */
    public static StickerListFragment newSdcardInstance(String folderPath) {
        Bundle args = new Bundle();
        args.putString("sdcard", folderPath);
        StickerListFragment fragment = new StickerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_list_frame;
    }

    @Override
    public void initArguments() {

    }

    @Override
    public void initFragmentViews(View root) {
        String folder = getArguments().getString("assets");
        String sdcardPath = getArguments().getString("sdcard");
        List<AdItem> stickers = new ArrayList<>();
        // A missing or empty "sdcard" argument selects the assets branch.
        if(sdcardPath == null || sdcardPath.equals("")) {
            try {
                String[] arr = getActivity().getAssets().list("stickers/" + folder);
                for (String s : arr) {
                    // Type 0: an asset sticker, which StickerListAdapter loads from its path.
                    stickers.add(new AdItem(0,"stickers/" + folder + "/" + s));
                }
            } catch (IOException e) {
                // If the asset listing throws, the list stays empty and the grid shows nothing.
                e.printStackTrace();
            }
        }else{
            File dir = new File(sdcardPath);
            // A path that is not a directory leaves the list empty.
            if (dir.isDirectory()) {
                File[] listFile = dir.listFiles();
                if (listFile != null && listFile.length > 0) {
                    // File compares by path name, so stickers appear in name order.
                    Arrays.sort(listFile);
                    for (int i = 0; i < listFile.length; i++) {
                        String path = listFile[i].getName();
                        // Only names that FileUtils.isImageFile accepts are added; any other file
                        // is skipped.
                        if (FileUtils.isImageFile(path)) {
                            stickers.add(new AdItem(listFile[i].getAbsolutePath(),"","",""));
                        }
                    }
                }
            }
        }
        // listener can be null here, which StickerListAdapter checks before each tap.
        adapter = new StickerListAdapter(stickers,context,listener);
        recyclerView = root.findViewById(R.id.rcv_data);
        // The height of getThreeQuartersUnit holds two rows of items that are each half of it
        // tall.
        recyclerView.getLayoutParams().height = ScreenDimens.getThreeQuartersUnit();
        // In a horizontal grid the span count of 2 counts rows, so items fill both rows of a
        // column before moving right.
        LinearLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        //Cải thiện hiệu suất nếu biết chắc recycview không thay đổi về kích thước
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement EditorCallback, the cast exception is swallowed and
            // listener stays null, so taps are ignored.
            listener = (EditorCallback) context;
        } catch (ClassCastException e) {

        }
    }
}
