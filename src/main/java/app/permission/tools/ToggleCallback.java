package app.permission.tools;

/**
 * A panel whose eraser and redraw buttons swap their actions while the brush mask is inverted.
 */
public interface ToggleCallback {
    /**
     * isToggle is true while the mask is inverted, which swaps the two buttons.
     */
    void applyToggle(boolean isToggle);
}
