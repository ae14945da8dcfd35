package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of sticker packs, one fragment each; a page added with a title (the pack's folder name)
 * can be found by it.
 */
public class StickerFramePagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public StickerFramePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        // Untitled pages get an empty title so titles stays the same length as fragments.
        // findPosition("") finds the first of them.
        addTitledFragment(fragment, "");
    }

    public void addTitledFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * Does not notify the pager; the caller must call notifyDataSetChanged.
     */
    public void clearFragments() {
        fragments.clear();
        titles.clear();
    }

    /**
     * The page with this title, or -1.
     */
    public int findPosition(String title) {
        // With duplicate titles, the first page wins.
        return titles.indexOf(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
