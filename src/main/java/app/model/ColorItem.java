package app.model;

/**
 * One swatch of the text colour grid.
 */
public class ColorItem {
    private final String color;
    private final boolean selected;

    /**
     * The string is not checked here; Color.parseColor throws on a malformed one.
     */
    public ColorItem(String color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    /**
     * The colour as a "#RRGGBB" string, as Color.parseColor reads it.
     */
    public String getColor() {
        return color;
    }
}
