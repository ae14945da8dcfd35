/*
 * Shows sticker packs as pages of a ViewPager with a horizontal strip of pack icons above it, and
 * keeps the two on the same index. setupViews creates both adapters and finds the pager before it
 * calls populateStickers, because that method needs all three. populateStickers rebuilds the pages
 * and icons from pack folders on storage, then from asset folders under stickers, and returns the
 * page to open. A swipe moves the strip highlight through the page listener, and a strip tap
 * arrives in onValueChanged and moves the pager. When the shop returns, the packs are rebuilt and
 * the pack it named is selected.
 */
package app.blur.eraser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrabex.photo.main.activity.ShopActivity;

import app.adapter.StickerFramePagerAdapter;
import app.util.ToastUtils;
import app.config.ScreenDimens;
import app.listener.OnValueChangedListener;
import app.model.AdItem;
import app.ui.sticker.StickerAdapter;
import app.ui.sticker.StickerListFragment;
import app.util2.ColorPalettes;
import app.util2.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import light.crown.face.camera.R;

public class StickerFrameFragment extends Fragment implements OnValueChangedListener {
    /**
     * Request code that onActivityResult matches to pick out the shop's result.
     */
    public static final int SHOP_REQUEST = 1001;

    /**
     * Icon items for the strip; each populateStickers call replaces this with a new list and hands
     * that list to frameAdapter.
     */
    public List<AdItem> stickers;

    /**
     * Folder names under the stickers asset directory; this stays null if the listing fails, and
     * populateStickers then adds no asset packs.
     */
    public String[] assetNames;
    public StickerFramePagerAdapter pagerAdapter;
    public StickerAdapter frameAdapter;
    public ViewPager pager;
    public RecyclerView stickerList;

    public final void setupViews(View view) {
        try {
            assetNames = getActivity().getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(getContext(), getResources().getText(R.string.not_load_sticker).toString());
        }
        // Name of the pack to open first; with no arguments or no key it is null, which matches no
        // folder, so page 0 opens.
        String selectedSticker = getArguments() != null ? getArguments().getString("selectedSticker", null) : null;
        pager = view.findViewById(R.id.vpg_fragment_sticker_frame);
        pager.getLayoutParams().height = ScreenDimens.getThreeQuartersUnit();

        // Both adapters must exist before populateStickers, which clears pagerAdapter, fills both
        // and passes the new icon list to frameAdapter.
        frameAdapter = new StickerAdapter(stickers, getActivity(), this);
        pagerAdapter = new StickerFramePagerAdapter(getFragmentManager());
        int selpos = populateStickers(selectedSticker);
        // Swiping keeps the strip highlight on the same index as the visible page.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                frameAdapter.setSelectedPosition(position);
            }
        });

        LinearLayout lnrHeader = view.findViewById(R.id.ll_sticker_header);
        lnrHeader.getLayoutParams().height = ScreenDimens.getRemainder();
        // The shop entry of the strip; a pack used or downloaded there comes back in onActivityResult.
        view.findViewById(R.id.imv_sticker_frame_shop).setOnClickListener(v ->
                startActivityForResult(new Intent(getActivity(), ShopActivity.class).putExtra("is_frame_shop", false), SHOP_REQUEST));
        stickerList = view.findViewById(R.id.rcv_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        stickerList.setLayoutManager(layoutManager);
        stickerList.setHasFixedSize(true);
        stickerList.setAdapter(frameAdapter);
        // This runs last so the strip already has its layout manager and adapter when it scrolls
        // to the chosen index.
        selectPage(selpos);
    }

    public final boolean isInstalled(String sticker) {
        // Without a loaded pack list every folder counts as installed
        if (ColorPalettes.settings == null || ColorPalettes.settings.getItems() == null)
            return true;

        // Folder names hold spaces as %20, pack names hold plain spaces.
        for (AdItem item : ColorPalettes.settings.getItems())
            if (item.getName().equals(sticker.replaceAll("%20", " ")))
                return true;
        return false;
    }

    /**
     * Turns %20 into spaces, as isInstalled does; a null selection never matches.
     */
    public final boolean matchesSelection(String selectedSticker, String folderName) {
        String name = folderName.replaceAll("%20", " ");
        return selectedSticker != null && selectedSticker.equals(name);
    }

    /**
     * Storage packs come first, in listFiles order, then asset packs in listed order. Returns the
     * page index of the last storage folder matching selectedSticker, or 0. For example, with
     * three valid folders where the second matches, getCount is 2 right after its page is added,
     * which gives 1.
     */
    public int populateStickers(String selectedSticker) {
        int selpos = 0;
        this.stickers = new ArrayList();
        pagerAdapter.clearFragments();
        // The pager is detached while its fragments are cleared and added again, and attached
        // again at the end.
        pager.setAdapter(null);
        File[] stickerArray = FileUtils.getDirectory(getActivity(), "/s/", "").listFiles();
        for (int i = 0; i < stickerArray.length; i++) {
            // A folder counts only if it is in the loaded pack list (or no list is loaded) and
            // holds more than one entry.
            if (stickerArray[i].isDirectory() && isInstalled(stickerArray[i].getName()) && stickerArray[i].listFiles().length > 1) {
                if (FileUtils.isValidPack(stickerArray[i])) {
                    AdItem iconItem;
                    pagerAdapter.addTitledFragment(StickerListFragment.newSdcardInstance(stickerArray[i].getAbsolutePath()), stickerArray[i].getName());
                    // getCount minus one is the index of the page just added.
                    if (matchesSelection(selectedSticker, stickerArray[i].getName()))
                        selpos = pagerAdapter.getCount() - 1;
                    if (stickerArray[i].getAbsolutePath() != null && !stickerArray[i].getAbsolutePath().equals("")) {
                        if (stickerArray[i].isDirectory()) {
                            File[] list = stickerArray[i].listFiles();
                            if (list != null && list.length > 0) {
                                // The first image in the pack serves as its icon
                                for (File sub : list) {
                                    if (FileUtils.isImageFile(sub.getName())) {
                                        iconItem = new AdItem(sub.getAbsolutePath(), "", "", "");
                                        this.stickers.add(iconItem);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Invalid pack: remove its folder and its .dat file
                    FileUtils.deleteDirectory(stickerArray[i].getAbsolutePath());
                    File file = new File(stickerArray[i].getAbsolutePath() + ".dat");
                    if (file.exists())
                        file.delete();
                }
            }
        }

        if (assetNames != null && assetNames.length > 0) {
            for (int i = 0; i < assetNames.length; i++) {
                // A listing failure skips only this asset folder; the other asset packs are still
                // added.
                try {
                    String[] files = getActivity().getAssets().list("stickers/" + assetNames[i]);
                    // The first file listed in the asset folder becomes the pack's icon path.
                    AdItem iconItem = new AdItem(-1, "stickers/" + assetNames[i] + "/" + files[0]);

                    this.stickers.add(iconItem);
                    pagerAdapter.addFragment(StickerListFragment.newAssetsInstance(assetNames[i]));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        frameAdapter.setStickers(this.stickers);
        pager.setAdapter(pagerAdapter);
        return selpos;
    }

    /**
     * The null checks let this run before setupViews has built the adapters.
     */
    public void refreshAdapters() {
        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
        if (frameAdapter != null) frameAdapter.notifyDataSetChanged();
    }

    /**
     * frameAdapter was given this fragment as its listener, so a strip tap passes its index here,
     * and that index is also the page index.
     */
    @Override
    public void onValueChanged(int position) {
        frameAdapter.setSelectedPosition(position);
        pager.setCurrentItem(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sticker_frame, container, false);

        setupViews(view);
        return view;
    }

    /**
     * The shop returns the pack used or downloaded as is_use_sticker (and is_download_completed
     * after a download). The packs are listed again, so a new download is among them, and that pack
     * opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHOP_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra gives null, and populateStickers then returns 0, so the first page
            // opens.
            selectPage(populateStickers(data.getStringExtra("is_use_sticker")));
        }
    }

    public void onLoadComplete() {
    }

    /**
     * Moves the pager, the strip highlight and the strip scroll to one index; each step is skipped
     * while its view or adapter is not built.
     */
    public void selectPage(int pos) {
        if (pager != null) pager.setCurrentItem(pos);
        if (frameAdapter != null) frameAdapter.setSelectedPosition(pos);
        if (stickerList != null) stickerList.scrollToPosition(pos);
    }

    /**
     * A negative index from findPosition counts as no match and is ignored; nothing happens before
     * setupViews creates pagerAdapter.
     */
    public void selectSticker(String sticker) {
        if (pagerAdapter != null) {
            int index = pagerAdapter.findPosition(sticker);
            if (index >= 0) selectPage(index);

        }
    }
}
