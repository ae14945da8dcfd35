/*
 * Builds the sticker screen from the folders under the asset folder stickers. A ViewPager holds
 * one StickerListFragment per folder, and below it a horizontal StickerAdapter strip shows the
 * first file of each folder. Strip cell i and pager page i both come from stickerFolders[i], so
 * onValueChanged can turn a strip tap straight into a page switch. initArguments fills
 * stickerFolders and stickerPaths, which initFragmentViews then reads.
 */
package app.ui.sticker;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.base.activity.BaseFragment;
import app.config.ScreenDimens;
import app.model.AdItem;
import app.listener.OnValueChangedListener;
import app.adapter.StickerFramePagerAdapter;
import app.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import light.crown.face.camera.R;

public class StickerFragment extends BaseFragment implements OnValueChangedListener {
    public String[] stickerFolders;
    public String[] stickerPaths;
    public RecyclerView recyclerView;
    public ViewPager viewPager;
    public StickerAdapter adapter;
    public StickerFramePagerAdapter pagerAdapter;

    public static StickerFragment newInstance() {
        StickerFragment stickerFragment = new StickerFragment();
        return stickerFragment;
    }

    @Override
    public void onValueChanged(int position) {
        // The tapped strip position is used directly as the page index, relying on both lists
        // keeping folder order.
        viewPager.setCurrentItem(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_sticker;
    }

    @Override
    public void initArguments() {

        try {
            stickerFolders = getActivity().getAssets().list("stickers");

        } catch (IOException e) {
            e.printStackTrace();
            // On failure a toast is shown and stickerFolders stays null.
            ToastUtils.showToast(context,"Không load được sticker");
        }

        // Cover paths are only built when at least one folder exists; otherwise stickerPaths stays
        // null.
        if (stickerFolders != null && stickerFolders.length > 0) {
            stickerPaths = new String[stickerFolders.length];
            for (int i = 0; i < stickerFolders.length; i++) {
                try {
                    String[] arr = getActivity().getAssets().list("stickers/" + stickerFolders[i]);
                    // The cover is the first name list returns for the folder: folder "cat" whose
                    // first entry is "a.png" gives "stickers/cat/a.png". If listing throws, that
                    // slot stays null.
                    stickerPaths[i] = "stickers/" + stickerFolders[i] + "/" + arr[0];
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initFragmentViews(View root) {

        pagerAdapter = new StickerFramePagerAdapter(getChildFragmentManager());
        viewPager = root.findViewById(R.id.view_pagger);
        // The pager is as tall as the two-row grid each StickerListFragment sets on its own list.
        viewPager.getLayoutParams().height = ScreenDimens.getThreeQuartersUnit();
        for (int i = 0; i < stickerFolders.length; i++) {
            // Pages are added in folder order, matching the cover order built in initArguments.
            pagerAdapter.addFragment(StickerListFragment.newAssetsInstance(stickerFolders[i]));
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        recyclerView = root.findViewById(R.id.rcv_data);
        // The strip height equals StickerAdapter's item height, so the strip holds one row of
        // covers.
        recyclerView.getLayoutParams().height = ScreenDimens.getRemainder();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        //Cải thiện hiệu suất nếu biết chắc recycview không thay đổi về kích thước
        recyclerView.setHasFixedSize(true);
        List<AdItem> stickers = new ArrayList<>();
        // Each cover path becomes one strip item in the same order, keeping strip index aligned
        // with page index.
        for (String s : stickerPaths) {
            stickers.add(new AdItem(-1,s));
        }
        adapter = new StickerAdapter(stickers, context, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {

    }

}
