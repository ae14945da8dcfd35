package app.model;

/**
 * A sticker or frame pack, or a single sticker image. Packs come from the remote catalogue
 * (Gson fills the fields); single stickers are built from asset paths or files on disk.
 * <p>
 * type: 0 = asset, read from path; 1 = remote pack not downloaded yet; 2 = downloaded pack, or a
 * file on disk (filePath); 3 = PIP container asset. Other values are read as an asset through
 * getAssetPath().
 */
public class AdItem {
    public String name;
    public int type;
    public boolean premium;
    public String url;
    public String path;
    public String filePath;

    /**
     * For Gson; type stays 0 unless the JSON sets it.
     */
    public AdItem() {
    }

    /**
     * An asset image; the type is stored as given.
     */
    public AdItem(int type, String assetPath) {
        this.type = type;
        this.path = assetPath;
    }

    /**
     * An image file on disk.
     */
    public AdItem(String filePath, String name, String url, String path) {
        // Type 2, the same code a downloaded pack carries.
        this.type = 2;
        this.filePath = filePath;
        this.name = name;
        this.url = url;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Same field as the type: 2 marks a pack as downloaded.
     */
    public void setStatus(int status) {
        // Writes the same field as setType, so marking a pack downloaded replaces its type 1.
        this.type = status;
    }

    public boolean isPremium() {
        return premium;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The same field as getPath.
     */
    public String getAssetPath() {
        return path;
    }
}
