package lib.photo.editor.feature.slim.helper;

/**
 * One entry of the slim-body tool menu: its icon, the icon shown while it is selected, and its
 * title.
 */
public class MenuItem2 {
    /**
     * These are drawable resource IDs. MenuAdapter shows selectedIconRes while the item is
     * selected.
     */
    public final int iconRes;
    public final int selectedIconRes;
    public final String title;

    public MenuItem2(int iconRes, int selectedIconRes, String title) {
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
        this.title = title;
    }
}
