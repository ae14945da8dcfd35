package app.config.loader.model;

/**
 * One cell of the collage pattern picker: a built-in drawable, or an image file (or, for a folder
 * tab, the folder) on storage.
 */
public class PatternItem {
    public boolean isFile;
    public int resId;
    public String path;
    public String title;
    public boolean showTitle;

    /**
     * Built-in drawable: path and title stay null, so hasTitle() is false.
     */
    public PatternItem(int resId) {
        this.resId = resId;
        this.isFile = false;
    }

    /**
     * A file item; title is its group name, which is shown only when showTitle is set.
     */
    public PatternItem(String path, String title, boolean showTitle) {
        this.isFile = true;
        this.path = path;
        this.title = title;
        this.showTitle = showTitle;
    }

    /**
     * Both are needed: a file item may carry its group title while it is hidden.
     */
    public boolean hasTitle() {
        return showTitle && title != null;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return path;
    }
}
