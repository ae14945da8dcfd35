package app.config.loader;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.blur.eraser.BuyPremiumDialog;
import app.blur.eraser.PreviewFragment;
import app.blur.eraser.StickerShopFragment;
import app.common.core.home.editor.panel.DialogPanel;
import app.model.AdItem;

/**
 * Places the overlay fragments (gallery panel, sticker shop, pack preview, buy premium dialog)
 * into a container of the activity under a fixed tag, and finds them again by that tag.
 */
public class DialogHelper {
    /**
     * attach and find must use the same tag. replace drops whatever the container held, so one
     * overlay shows there at a time.
     */
    private static final String TAG_PANEL = "DialogPanel";
    private static final String TAG_STICKER_SHOP = "StickerShopFragment";
    private static final String TAG_PREVIEW = "PreviewFragment";
    private static final String TAG_PREMIUM_DIALOG = "BuyPremiumDialog";

    /**
     * Adds the gallery panel to the container and returns it; the flag is passed by the caller
     * but has no use known here.
     */
    public static DialogPanel attachPanel(FragmentActivity activity, int containerId, boolean flag) {
        // The caller sets the panel's flags after this returns, which works because DialogPanel
        // applies them in onViewCreated.
        DialogPanel panel = new DialogPanel();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, panel, TAG_PANEL)
                .commitAllowingStateLoss();
        return panel;
    }

    public static DialogPanel findPanel(FragmentActivity activity) {
        return (DialogPanel) activity.getSupportFragmentManager().findFragmentByTag(TAG_PANEL);
    }

    public static void attachStickerShop(FragmentActivity activity, int containerId,
                                         StickerShopFragment.ShopListener listener) {
        StickerShopFragment shop = new StickerShopFragment();
        shop.setShopListener(listener);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, shop, TAG_STICKER_SHOP)
                .commitAllowingStateLoss();
    }

    public static StickerShopFragment findStickerShop(FragmentActivity activity) {
        return (StickerShopFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG_STICKER_SHOP);
    }

    /**
     * Opens the preview pager at pos over the list.
     */
    public static void showPreviewFragment(FragmentActivity activity, int containerId, List<AdItem> items,
                                           int pos, boolean isFrame) {
        PreviewFragment preview = PreviewFragment.newInstance(pos, isFrame);
        // Items are set before the commit so they are present when the pager's view is built.
        preview.setItems(items);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, preview, TAG_PREVIEW)
                .commitAllowingStateLoss();
    }

    public static PreviewFragment findPreviewFragment(FragmentActivity activity) {
        return (PreviewFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG_PREVIEW);
    }

    /**
     * The listener may be null.
     */
    public static void showPremiumDialog(FragmentActivity activity, int containerId, boolean lightBg,
                                         BuyPremiumDialog.DismissListener listener) {
        BuyPremiumDialog dialog = BuyPremiumDialog.newInstance(lightBg);
        dialog.setDismissListener(listener);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, dialog, TAG_PREMIUM_DIALOG)
                .commitAllowingStateLoss();
    }

    public static BuyPremiumDialog findPremiumDialog(FragmentActivity activity) {
        return (BuyPremiumDialog) activity.getSupportFragmentManager().findFragmentByTag(TAG_PREMIUM_DIALOG);
    }
}
