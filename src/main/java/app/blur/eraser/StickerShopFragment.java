/*
 * Builds a shop screen from the pack list in ColorPalettes.settings, split into free, premium and
 * downloaded horizontal rows that one search field filters together. createAdapter wires each row:
 * tapping an item of type 1 opens a preview over the shop, and any other item goes to the activity
 * through EditorCallback. The host activity is kept from onCreate and used for the window, the
 * keyboard, the preview and the ad fragment transaction. onBackPressed either closes a visible
 * preview or removes this fragment, and refreshDownloadedSection rebuilds the downloaded row when
 * its items change.
 */
package app.blur.eraser;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.ad.network.AdFragment;
import app.adapter.BrushAdapter;
import app.permission.ads.AdManager;
import app.ads.sponsored.SponsoredAdListener;
import app.config.loader.DialogHelper;
import app.decoration.SpaceItemDecoration;
import app.ui.font.FontManager;
import app.model.AdItem;
import app.model.EditorCallback;
import app.util2.ColorPalettes;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import light.crown.face.camera.R;

public class StickerShopFragment extends Fragment {
    public BrushAdapter freeAdapter;
    public BrushAdapter premiumAdapter;
    public BrushAdapter downloadedAdapter;
    /**
     * Null when the attached context is not an EditorCallback; taps on items not of type 1 then do
     * nothing.
     */
    public EditorCallback listener;
    public TextView hotTitle;
    public RecyclerView downloadedList;
    public TextView downloadedTitle;
    /**
     * Activity captured in onCreate and read again in onCreateView if still null; the window,
     * keyboard and fragment transactions all go through it.
     */
    public FragmentActivity host;
    /**
     * Set through setShopListener; the back button does nothing while this is null.
     */
    public ShopListener shopListener;
    public interface ShopListener {
        void onBackClicked();
    }

    /**
     * Opens the preview in the host's fml_preview_thumb_fragment container, starting at pos within
     * the tapped row's list.
     */
    public final void showPreview(List<AdItem> list, int pos, boolean isNew) {
        DialogHelper.showPreviewFragment(this.host, R.id.fml_preview_thumb_fragment, list, pos, isNew);
    }

    /**
     * Empty hook run on every item tap, before the preview or the callback.
     */
    public final void onSelectionStart() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement EditorCallback leaves listener null instead of
            // failing the attach.
            this.listener = (EditorCallback) context;
        } catch (ClassCastException unused) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.host = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_shop, viewGroup, false);
        if (this.host == null) {
            this.host = getActivity();
        }
        // Keep the keyboard hidden until the search field is used
        this.host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.hotTitle = inflate.findViewById(R.id.txt_shop_hot);
        // If the sponsored ad fails to load, the hot title above it is hidden; a loaded ad changes
        // nothing here.
        AdManager.loadSponsoredAd(this.host, inflate.findViewById(R.id.fml_sticker_shop_sponsored), 2, new SponsoredAdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed() {
                StickerShopFragment.this.hotTitle.setVisibility(View.GONE);
            }
        });
        List<AdItem> freeStickers = getFreeStickers();
        // An empty row hides only its title; the free and premium adapters are still created, so
        // the search watcher can filter them without null checks.
        if (freeStickers.size() <= 0) {
            inflate.findViewById(R.id.txt_main_favorite_title).setVisibility(View.GONE);
        }
        this.freeAdapter = createAdapter(inflate.findViewById(R.id.rcv_shop_free_list), this.host, freeStickers);
        List<AdItem> premiumStickers = getPremiumStickers();
        if (premiumStickers.size() <= 0) {
            inflate.findViewById(R.id.txt_main_sticker_pack_title).setVisibility(View.GONE);
        }
        this.premiumAdapter = createAdapter(inflate.findViewById(R.id.rcv_shop_premium_list), this.host, premiumStickers);
        TextView textView = inflate.findViewById(R.id.tv_title);
        textView.setTypeface(FontManager.getInstance().typeface);
        textView.setText("STICKER SHOP");
        inflate.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StickerShopFragment.this.shopListener != null) {
                    StickerShopFragment.this.shopListener.onBackClicked();
                }
            }
        });
        this.downloadedList = inflate.findViewById(R.id.rcv_shop_downloaded_list);
        this.downloadedTitle = inflate.findViewById(R.id.txt_main_downloaded_title);
        // The downloaded adapter exists only when there are downloaded items, so later code checks
        // it for null; refreshDownloadedSection may create it later.
        if (getDownloadedStickers().size() > 0) {

            this.downloadedAdapter = createAdapter(this.downloadedList, this.host, getDownloadedStickers());
        } else {
            this.downloadedTitle.setVisibility(View.GONE);
            this.downloadedList.setVisibility(View.GONE);
        }
        EditText editText = inflate.findViewById(R.id.edt_sticker_shop_search);
        editText.clearFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each keystroke filters every built row with the whole current text.
                StickerShopFragment.this.freeAdapter.getFilter().filter(charSequence);
                StickerShopFragment.this.premiumAdapter.getFilter().filter(charSequence);
                if (StickerShopFragment.this.downloadedAdapter != null) {
                    StickerShopFragment.this.downloadedAdapter.getFilter().filter(charSequence);
                }
            }
        });
        // Consumes the search action after hiding the keyboard; other actions return false and get
        // default handling.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // IME search action
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ToastUtils.hideKeyboard(StickerShopFragment.this.host);
                return true;
            }
            return false;
        });
        loadAds(inflate);
        return inflate;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns true after removing this fragment when no preview is showing. Otherwise it only
     * dismisses the preview and returns false, so a second back press is needed to leave the shop.
     * commitAllowingStateLoss lets the removal go through even after the activity state has been
     * saved.
     */
    public boolean onBackPressed() {
        ToastUtils.hideKeyboard(this.host);
        PreviewFragment preview = DialogHelper.findPreviewFragment(getActivity());
        if (preview == null || !preview.isVisible()) {
            FragmentTransaction transaction = this.host.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
            return true;
        }
        preview.dismissPreview();
        return false;
    }


    /**
     * Sets rcv up as a horizontal row with spacing from a dimension resource (read in pixels and
     * cut to an int), binds a BrushAdapter over list and returns it. Item taps and badges both
     * branch on type 1 versus any other type.
     */
    public final BrushAdapter createAdapter(RecyclerView rcv, Context context, List<AdItem> list) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        int dimension = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
        rcv.setLayoutManager(linearLayoutManager);

        rcv.addItemDecoration(new SpaceItemDecoration(dimension, 1));
        BrushAdapter brushAdapter = new BrushAdapter(list, context, R.layout.item_sticker_main);
        brushAdapter.setHasStableIds(true);
        brushAdapter.setShowBadge(true);
        brushAdapter.setOnItemClickListener(new BrushAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AdItem adItem, List<AdItem> list, int pos) {
                if (StickerShopFragment.this.host != null) {
                    ToastUtils.hideKeyboard(StickerShopFragment.this.host);
                }
                StickerShopFragment.this.onSelectionStart();
                // Type 1 items open the preview with isNew false; other items go straight to the
                // editor host.
                if (adItem.getType() == 1) {
                    StickerShopFragment.this.showPreview(list, pos, false);
                } else if (StickerShopFragment.this.listener != null) {
                    StickerShopFragment.this.listener.onStickerSelected(adItem, pos);
                }
            }
        });
        brushAdapter.setOnItemBindListener(new BrushAdapter.OnItemBindListener() {
            @Override
            public void onItemBind(AdItem adItem, BrushAdapter.StickerViewHolder stickerViewHolder) {
                int badge;
                // For type 1, isPremium picks the premium badge or the video badge; every other
                // type gets the downloaded badge, so a type 2 item always shows
                // ic_sticker_downloaded.
                if (adItem.getType() == 1) {
                    badge = adItem.isPremium() ? R.drawable.ic_sticker_premium : R.drawable.ic_sticker_video;
                } else {
                    badge = R.drawable.ic_sticker_downloaded;
                }
                stickerViewHolder.setBadge(badge);
            }
        });
        rcv.setAdapter(brushAdapter);
        return brushAdapter;
    }

    /**
     * Type 2 items, in the order of the settings list. Like the other two getters, this needs
     * ColorPalettes.settings and its items to be set before it is called.
     */
    public final List<AdItem> getDownloadedStickers() {
        ArrayList arrayList = new ArrayList();
        for (AdItem next : ColorPalettes.settings.getItems()) {
            if (next.getType() == 2) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    /**
     * Every non-premium item of any type, so a non-premium downloaded item shows both in this row
     * and in the downloaded row.
     */
    public final List<AdItem> getFreeStickers() {
        ArrayList arrayList = new ArrayList();
        for (AdItem next : ColorPalettes.settings.getItems()) {
            if (!next.isPremium()) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    public final List<AdItem> getPremiumStickers() {
        ArrayList arrayList = new ArrayList();
        for (AdItem next : ColorPalettes.settings.getItems()) {
            if (next.isPremium()) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    /**
     * Four cases: an existing adapter gets the new items and its row is shown, or the row is
     * hidden when none remain; with no adapter, one is created if items now exist, otherwise the
     * row stays hidden. An emptied row keeps its adapter, so a later call reuses it.
     */
    public void refreshDownloadedSection() {
        BrushAdapter brushAdapter = this.downloadedAdapter;
        if (brushAdapter != null) {
            if (getDownloadedStickers().size() > 0) {
                this.downloadedTitle.setVisibility(View.VISIBLE);
                this.downloadedList.setVisibility(View.VISIBLE);
                brushAdapter.setItems(getDownloadedStickers());
                brushAdapter.notifyDataSetChanged();
                return;
            }
            this.downloadedTitle.setVisibility(View.GONE);
            this.downloadedList.setVisibility(View.GONE);
        } else if (getDownloadedStickers().size() > 0) {
            this.downloadedAdapter = createAdapter(this.downloadedList, this.host, getDownloadedStickers());
            this.downloadedTitle.setVisibility(View.VISIBLE);
            this.downloadedList.setVisibility(View.VISIBLE);
        } else {
            this.downloadedTitle.setVisibility(View.GONE);
            this.downloadedList.setVisibility(View.GONE);
        }
    }

    public final void loadAds(View view) {
        // With no settings, or with settings not enabled, the ad slot is hidden and no fragment is
        // added.
        if (ColorPalettes.settings == null || !ColorPalettes.settings.isEnabled()) {
            view.findViewById(R.id.viewAdsSponsor).setVisibility(View.GONE);
            return;
        }
        FragmentTransaction transaction = this.host.getSupportFragmentManager().beginTransaction();
        // replace under the adsFragment tag swaps out any fragment already in the container
        // instead of stacking another.
        transaction.replace(R.id.viewAdsSponsor, AdFragment.newInstance(false), "adsFragment");
        transaction.commitAllowingStateLoss();
    }

    public void setShopListener(ShopListener listener) {
        this.shopListener = listener;
    }

    /**
     * Both refresh helpers do nothing until onCreateView has built the matching adapter.
     */
    public void refreshFreeItem(int pos) {
        RecyclerView.Adapter adapter = this.freeAdapter;
        if (adapter != null) {
            adapter.notifyItemChanged(pos);
        }
    }

    public void refreshPremiumItem(int pos) {
        RecyclerView.Adapter adapter = this.premiumAdapter;
        if (adapter != null) {
            adapter.notifyItemChanged(pos);
        }
    }
}
