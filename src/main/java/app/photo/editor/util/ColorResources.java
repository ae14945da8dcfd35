package app.photo.editor.util;

import light.crown.face.camera.R;

/**
 * Icons of the dispersion function buttons, in the order stretch, size, fade, blur: idle and
 * selected (one placeholder shape each for now).
 */
public class ColorResources {
    /**
     * Both arrays are indexed by the same button position, 0 stretch to 3 blur, so they must keep
     * equal length.
     */
    public static int[] buttonIcons = {R.drawable.ic_dispersion_tool, R.drawable.ic_dispersion_tool,
            R.drawable.ic_dispersion_tool, R.drawable.ic_dispersion_tool};
    public static int[] activeButtonIcons = {R.drawable.ic_dispersion_tool_selected, R.drawable.ic_dispersion_tool_selected,
            R.drawable.ic_dispersion_tool_selected, R.drawable.ic_dispersion_tool_selected};
}
