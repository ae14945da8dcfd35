/*
 * Static screen-size helpers. updateScreenMetrics stores the activity's height and width in two
 * static fields and saves them through SizePrefs. Each getter derives a pixel size from those
 * fields with integer arithmetic. Until updateScreenMetrics runs, both fields are 0.
 */
package app.config;

import android.app.Activity;

import app.prefs.SizePrefs;

import app.util.ToastUtils;

public class ScreenDimens {
    public static int screenWidth;
    public static int contentHeight;

    public static int getSmallMargin() {
        // Screen width less a twentieth; for example 1080 gives 1080 - 54 = 1026. getBorderMargin
        // computes the same value.
        return screenWidth - screenWidth / 20;
    }

    public static int getThreeQuartersUnit() {
        // Divides before multiplying, so the remainder is dropped first: a half unit of 490 gives
        // 490 / 4 = 122, then 366.
        return (getHalfWidthUnit() / 4 * 3);
    }

    public static int getHalfWidthUnit() {
        // Truncates toward zero: 1080 / 2.2 = 490.9 gives 490.
        return (int) (screenWidth / 2.2);
    }

    public static int getCenteredOffset() {
        return contentHeight - screenWidth / 2;
    }

    public static int getSixthWidth() {
        return screenWidth / 6;
    }

    public static int getRemainder() {
        int total = getHalfWidthUnit();
        int part = (total / 4) * 3;
        // The part getThreeQuartersUnit leaves out: 490 - 366 = 124, so the two always add back up
        // to getHalfWidthUnit.
        return (total - part);
    }

    public static int getRightLimit() {
        // Mixes StyleSettings.cropHeight with the screen width, so both must have been set;
        // getBottomLimit does the same with cropWidth.
        return StyleSettings.cropHeight - screenWidth / 20;
    }

    public static int getSmallPadding() {
        return screenWidth / 15;
    }

    public static int getTinyPadding() {
        return screenWidth / 19;
    }

    public static int getThirdWidth() {
        double val = screenWidth;
        // 1080 / 3.5 = 308.57, truncated to 308.
        return (int) (val / 3.5);
    }

    public static int getBorderMargin() {
        return screenWidth - screenWidth / 20;
    }

    public static int getInnerWidth() {
        // Width less padding on both sides: 1080 - 2 * 72 = 936.
        return screenWidth - getSmallPadding() * 2;
    }

    public static int getBottomLimit() {
        return StyleSettings.cropWidth - screenWidth / 20;
    }

    /**
     * The frame strip: one row of the square getThirdWidth() tiles that FrameAdapter makes.
     */
    public static int getFrameListHeight() {
        return getThirdWidth();
    }

    /**
     * The sticker pager plus its tab strip (getThreeQuartersUnit + getRemainder).
     */
    public static int getStickerListHeight() {
        return getHalfWidthUnit();
    }

    /**
     * The text panel: the screen less the font grid's half width.
     */
    public static int getTextPanelHeight() {
        return getCenteredOffset();
    }

    public static int getTransparentPanelHeight() {
        return getSixthWidth();
    }

    /**
     * Editor canvas before a frame is measured, the same as FrameEditorFragment's first size.
     */
    public static int getEditorHeight() {
        return getSmallMargin();
    }

    public static int getEditorWidth() {
        return getBorderMargin();
    }

    public static void updateScreenMetrics(Activity activity)
    {
        contentHeight = ToastUtils.getScreenHeight(activity);
        screenWidth = ToastUtils.getScreenWidth(activity);
        SizePrefs.saveWidth(ScreenDimens.screenWidth);
        SizePrefs.saveHeight(ScreenDimens.contentHeight);
    }
}
