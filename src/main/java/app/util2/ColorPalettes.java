/*
 * Holds process-wide static state that other code reads and writes: an AdSettings reference, a
 * counter and the update-prompt flag. It also holds constant tables built once, when the class
 * first initializes: a file-extension list and two arrays of colour ints. Nothing here
 * synchronizes access, so every caller shares the same mutable fields.
 */
package app.util2;

import android.graphics.Color;

import app.ads.download.AdSettings;

public class ColorPalettes {

    /**
     * Null until some other code assigns it, because nothing in this class sets it; readers should
     * expect null.
     */
    public static AdSettings settings;

    /**
     * Starts at zero by Java's default for static ints, and this class never changes it.
     */
    public static int counter;
    /**
     * The app-update prompt the remote configuration asks for: 0 none, 1 optional, 2 forced; -1
     * until the configuration has been read.
     */
    public static int appUpdate = -1;

    /**
     * The final modifier fixes only the array reference; its single "bin" slot can still be
     * overwritten by any caller.
     */
    public static final String[] fileExtensions = new String[]{
            "bin"
    };

    /**
     * Each entry is a packed ARGB int from Color.parseColor, evaluated once during class
     * initialization; a string it cannot parse would throw and make the whole class fail to load.
     * The table holds 62 entries, and "#FF9F9F" appears twice, so looking up a colour's index
     * finds only its first slot. Blank lines in the literal group entries but have no effect on
     * indexes.
     */
    public static final int[] skinTones = {
            Color.parseColor("#F2C4A1"), Color.parseColor("#F3D1B8"), Color.parseColor("#FFE4D2"), Color.parseColor("#FCD8C7"),
            Color.parseColor("#FCD0BE"), Color.parseColor("#FBC4B5"), Color.parseColor("#fff1e2"), Color.parseColor("#f4f6e1"),
            Color.parseColor("#ffe8f0"), Color.parseColor("#f6e1ed"), Color.parseColor("#f7b7b7"), Color.parseColor("#b89da0"),
            Color.parseColor("#ffd1c6"), Color.parseColor("#F2D3E1"), Color.parseColor("#F4B5CD"), Color.parseColor("#FFC4C4"),
            Color.parseColor("#F0B4C1"), Color.parseColor("#FF9F9F"), Color.parseColor("#EBA0B6"), Color.parseColor("#DA8592"),
            Color.parseColor("#FF9F9F"), Color.parseColor("#c489a9"), Color.parseColor("#DDA8A0"), Color.parseColor("#E1B899"),
            Color.parseColor("#E5C298"), Color.parseColor("#f2cfa9"), Color.parseColor("#f6bd7b"), Color.parseColor("#d7a169"),
            Color.parseColor("#E5A073"), Color.parseColor("#E79E6D"), Color.parseColor("#db7d45"), Color.parseColor("#C67856"),
            Color.parseColor("#BA6C49"), Color.parseColor("#8D5524"), Color.parseColor("#B97C6D"), Color.parseColor("#CB8442"),
            Color.parseColor("#937a60"), Color.parseColor("#C69076"), Color.parseColor("#AF6E51"), Color.parseColor("#7e4f1c"),
            Color.parseColor("#61433C"), Color.parseColor("#843722"), Color.parseColor("#5a1d1d"), Color.parseColor("#3D0C02"),
            Color.parseColor("#260701"), Color.parseColor("#8e0000"), Color.parseColor("#7f2700"), Color.parseColor("#692f51"),
            Color.parseColor("#9c4958"), Color.parseColor("#787082"), Color.parseColor("#687d9f"),

            Color.parseColor("#d4def1"), Color.parseColor("#e1f6f0"), Color.parseColor("#80dba0"), Color.parseColor("#A7B38C"),
            Color.parseColor("#757646"), Color.parseColor("#BDAC99"),

            Color.parseColor("#FF9600"), Color.parseColor("#F6E37B"),

            Color.parseColor("#302E2E"), Color.parseColor("#000000"), Color.parseColor("#FFFFFF")
    };

    /**
     * Built the same way as the array above, with 60 entries whose indexes run straight through
     * the blank-line groups.
     */
    public static final int[] hairColors = {
            Color.parseColor("#F2E7C7"), Color.parseColor("#F2DA91"), Color.parseColor("#D8C078"),
            Color.parseColor("#EFC836"), Color.parseColor("#996515"), Color.parseColor("#E6CEA8"), Color.parseColor("#DEBC99"),
            Color.parseColor("#E6BE8A"), Color.parseColor("#ffb464"), Color.parseColor("#F6B8B9"), Color.parseColor("#D29A9E"),
            Color.parseColor("#EA9AA6"), Color.parseColor("#dc95dc"), Color.parseColor("#fe5caa"), Color.parseColor("#DCABC6"),
            Color.parseColor("#E14D34"), Color.parseColor("#D92B6F"), Color.parseColor("#A5112C"), Color.parseColor("#5E041E"),

            Color.parseColor("#D8BFD8"), Color.parseColor("#72579F"), Color.parseColor("#9400D3"), Color.parseColor("#8B008B"),
            Color.parseColor("#4B0082"), Color.parseColor("#E0FFFF"), Color.parseColor("#829FC1"), Color.parseColor("#6174AF"),
            Color.parseColor("#87CEEB"), Color.parseColor("#6495ED"), Color.parseColor("#4169E1"), Color.parseColor("#1268B2"),

            Color.parseColor("#bafef7"), Color.parseColor("#bcfcda"), Color.parseColor("#daf6c2"), Color.parseColor("#b9f5ff"),
            Color.parseColor("#b9fcff"), Color.parseColor("#D0F0C0"),

            Color.parseColor("#98FB98"), Color.parseColor("#c7ea46"), Color.parseColor("#00A86B"), Color.parseColor("#50C878"),
            Color.parseColor("#39FF14"), Color.parseColor("#FDBB63"), Color.parseColor("#FDA26B"),
            Color.parseColor("#FC8862"), Color.parseColor("#FC7174"), Color.parseColor("#EB6859"), Color.parseColor("#bb6d3e"),
            Color.parseColor("#A56B46"), Color.parseColor("#905424"), Color.parseColor("#B55239"),
            Color.parseColor("#5E321F"),

            Color.parseColor("#71635A"), Color.parseColor("#3B3024"), Color.parseColor("#3D2314"), Color.parseColor("#f8f8ff"),
            Color.parseColor("#D3D3D3"), Color.parseColor("#C0C0C0"), Color.parseColor("#A9A9A9"), Color.parseColor("#CABFB1")
    };
}
