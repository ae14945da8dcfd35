/*
 * Process-wide text and image style state kept in static fields, with defaults for text, image,
 * font, colours, shadow and rotation. Several defaults are read from resources and assets through
 * AppController when the class is first loaded, so loading it needs AppController.getInstance() to
 * be usable. cropWidth, cropHeight, canvasWidth and canvasHeight stay 0 until set elsewhere.
 */
package app.config;

import android.content.res.ColorStateList;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;

import com.evrabex.photo.AppController;

import light.crown.face.camera.R;

public class StyleSettings {

    public static String text = "";
    public static String defaultText = AppController.getInstance().getResources().getString(R.string.i_love_you);

    public static Uri imageUri;
    public static String defaultFileName = "f1.png" ;
    public static int defaultImageRes = R.drawable.f1;

    public static ColorStateList textColors;
    public static float defaultTextSize = 40;

    public static String fontName = "";
    /**
     * Loaded once at class load; setTypeface or loadTypeface replaces it.
     */
    public static Typeface typeface = Typeface.createFromAsset(AppController.getInstance().getAssets(), "font_text/ahundredmiles.ttf");

    public static int styleNormal = 1;
    public static int styleBold = 2;
    public static int styleItalic = 3;

    public static int alignment = 0;
    public static int textGravity = Gravity.CENTER;

    public static int defaultTextColor = AppController.getInstance().getResources().getColor(R.color.white);
    public static int defaultColorRes = R.color.white;

    public static int cropWidth;
    public static int cropHeight;

    public static int canvasHeight ;
    public static int canvasWidth;

    public static Shader textShader = null;
    public static int defaultTextureRes = R.drawable.m1;

    /**
     * 0xFFFFFFFF is opaque white in ARGB form, as is outlineColor.
     */
    public static int shadowColor = 0xFFFFFFFF;
    public static int outlineColor = 0xFFFFFFFF;
    public static float strokeWidth;

    public static boolean shadowEnabled;
    public static float shadowRadius = 5;
    public static float shadowDx = 5;
    public static float shadowDy = 5;

    public static int defaultOutlineColor = AppController.getInstance().getResources().getColor(R.color.white);
    public static int rotation = 0;

    public static void setTypeface(Typeface tf) {
        typeface = tf;
    }
    public static void loadTypeface(String path) {
        // path is taken relative to the font_text asset folder; for example "x.ttf" loads
        // font_text/x.ttf.
        typeface = Typeface.createFromAsset(AppController.getInstance().getAssets(), "font_text/" + path);
    }
}
