/*
 * Holds the built-in pattern resources and turns them, or the image files in a folder, into lists
 * of PatternItem. frameIcons supplies the tab strip that PatternPickerController shows, and
 * collagePatterns supplies one group of resource ids per collage page. getFramePatterns wraps each
 * icon in a PatternItem in array order, and getEmptyPatterns gives a fresh empty list.
 * loadPatternsFromDir builds file-backed items from a folder's image files, sorted by path. The
 * static block fills both arrays once, when the class is first used.
 */
package app.collage.pattern;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.config.loader.model.PatternItem;
import app.util2.FileUtils;
import light.crown.face.camera.R;

public class PatternLoader {
    /**
     * Eight tab icons. Index 0 is the tab that onTabSelected treats as removing the pattern. Six
     * pattern_icon_g entries follow from index 2, the same count as the rows of collagePatterns.
     */
    public static final int[] frameIcons;
    /**
     * Six groups of drawable ids. The first group holds 16 and each of the others holds 12, for 76
     * in all. Rows differ in length, so read each row's own length.
     */
    public static final int[][] collagePatterns;

    static {
        frameIcons = new int[]{
                R.drawable.no_pattern,
                R.drawable.ic_color_pen,
                R.drawable.pattern_icon_g1,
                R.drawable.pattern_icon_g2,
                R.drawable.pattern_icon_g3,
                R.drawable.pattern_icon_g4,
                R.drawable.pattern_icon_g5,
                R.drawable.pattern_icon_g6
        };
        collagePatterns = new int[][]{
                {
                        R.drawable.pattern_g1_01,
                        R.drawable.pattern_g1_02,
                        R.drawable.pattern_g1_03,
                        R.drawable.pattern_g1_04,
                        R.drawable.pattern_g1_05,
                        R.drawable.pattern_g1_06,
                        R.drawable.pattern_g1_07,
                        R.drawable.pattern_g1_08,
                        R.drawable.pattern_g1_09,
                        R.drawable.pattern_g1_10,
                        R.drawable.pattern_g1_11,
                        R.drawable.pattern_g1_12,
                        R.drawable.pattern_g1_13,
                        R.drawable.pattern_g1_14,
                        R.drawable.pattern_g1_15,
                        R.drawable.pattern_g1_16
                },
                {
                        R.drawable.pattern_g2_01,
                        R.drawable.pattern_g2_02,
                        R.drawable.pattern_g2_03,
                        R.drawable.pattern_g2_04,
                        R.drawable.pattern_g2_05,
                        R.drawable.pattern_g2_06,
                        R.drawable.pattern_g2_07,
                        R.drawable.pattern_g2_08,
                        R.drawable.pattern_g2_09,
                        R.drawable.pattern_g2_10,
                        R.drawable.pattern_g2_11,
                        R.drawable.pattern_g2_12},
                {
                        R.drawable.pattern_g3_01,
                        R.drawable.pattern_g3_02,
                        R.drawable.pattern_g3_03,
                        R.drawable.pattern_g3_04,
                        R.drawable.pattern_g3_05,
                        R.drawable.pattern_g3_06,
                        R.drawable.pattern_g3_07,
                        R.drawable.pattern_g3_08,
                        R.drawable.pattern_g3_09,
                        R.drawable.pattern_g3_10,
                        R.drawable.pattern_g3_11,
                        R.drawable.pattern_g3_12
                },
                {
                        R.drawable.pattern_g4_01,
                        R.drawable.pattern_g4_02,
                        R.drawable.pattern_g4_03,
                        R.drawable.pattern_g4_04,
                        R.drawable.pattern_g4_05,
                        R.drawable.pattern_g4_06,
                        R.drawable.pattern_g4_07,
                        R.drawable.pattern_g4_08,
                        R.drawable.pattern_g4_09,
                        R.drawable.pattern_g4_10,
                        R.drawable.pattern_g4_11,
                        R.drawable.pattern_g4_12
                },
                {
                        R.drawable.pattern_g5_01,
                        R.drawable.pattern_g5_02,
                        R.drawable.pattern_g5_03,
                        R.drawable.pattern_g5_04,
                        R.drawable.pattern_g5_05,
                        R.drawable.pattern_g5_06,
                        R.drawable.pattern_g5_07,
                        R.drawable.pattern_g5_08,
                        R.drawable.pattern_g5_09,
                        R.drawable.pattern_g5_10,
                        R.drawable.pattern_g5_11,
                        R.drawable.pattern_g5_12
                },
                {
                        R.drawable.pattern_g6_01,
                        R.drawable.pattern_g6_02,
                        R.drawable.pattern_g6_03,
                        R.drawable.pattern_g6_04,
                        R.drawable.pattern_g6_05,
                        R.drawable.pattern_g6_06,
                        R.drawable.pattern_g6_07,
                        R.drawable.pattern_g6_08,
                        R.drawable.pattern_g6_09,
                        R.drawable.pattern_g6_10,
                        R.drawable.pattern_g6_11,
                        R.drawable.pattern_g6_12}};
    }

    public static ArrayList<PatternItem> getFramePatterns(Context context) {
        ArrayList<PatternItem> patterns = new ArrayList<>();
        patterns.add(new PatternItem(frameIcons[0]));
        patterns.add(new PatternItem(frameIcons[1]));
        // Starting at 2 after adding 0 and 1 by hand still yields all eight icons in array order,
        // so the result always has frameIcons.length items.
        for (int i = 2; i < frameIcons.length; i++) {
            patterns.add(new PatternItem(frameIcons[i]));
        }
        return patterns;
    }

    public static ArrayList<PatternItem> getEmptyPatterns(Context c) {
        // A new list on each call, so a caller that adds to it changes no other caller's list.
        ArrayList<PatternItem> patterns = new ArrayList<>();
        return patterns;
    }

    public static ArrayList<PatternItem> loadPatternsFromDir(String folder, String group) {
        ArrayList<PatternItem> list = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory. That case and an empty
        // folder both give an empty list, never null.
        File[] files = new File(folder).listFiles();
        if (files != null && files.length > 0) {
            // File sorts by path string, so names order as text: "01.png" comes before "10.png",
            // but "2.png" comes after "10.png".
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                // Only names that FileUtils.isImageFile accepts become items; every other entry in
                // the folder is skipped.
                if (FileUtils.isImageFile(files[i].getName())) {
                    // Each item carries the file's absolute path and the group title passed in, in
                    // sorted order.
                    list.add(new PatternItem(files[i].getAbsolutePath(), group, false));
                }
            }
        }
        return list;
    }
}
