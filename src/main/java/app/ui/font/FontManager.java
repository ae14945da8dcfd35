package app.ui.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Holds the UI typeface, loaded once from assets by init. Until then, or when the asset is
 * missing, typeface is null, which setTypeface treats as the default font.
 */
public class FontManager {

    private static final String FONT_PATH = "font_text/ahundredmiles.ttf";

    private static FontManager instance;

    public Typeface typeface;

    public static FontManager getInstance() {
        // Created on first use; typeface stays null until init is called.
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public void init(Context context) {
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        } catch (RuntimeException e) {
            typeface = null;
        }
    }
}
