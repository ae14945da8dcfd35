/*
 * Holds the settings for one ad load: a key, label, tag and note, an enabled flag and a retry
 * count. A config can be filled directly through the public fields or the static setters, or
 * assembled with the nested Builder. The Builder's build() creates a fresh AdConfig and copies
 * every builder field into it through those static setters. The Builder has fluent methods only
 * for the key and label, so its other fields are set by assigning them directly before build().
 */
package app.ad.loader;

public class AdConfig {
    public String adKey;
    public String adLabel;
    public String adTag;
    public String adNote;
    public boolean enabled;
    public int maxRetries;

    public static Builder newBuilder() {
        return new Builder();
    }

    public AdConfig() {

    }

    /**
     * Each static setter writes one field of the given config and returns the value passed in, so
     * a call can also be used as an expression.
     */
    public static String setAdKey(AdConfig adConfig, String adKey) {
        adConfig.adKey = adKey;
        return adKey;
    }

    public static String setAdLabel(AdConfig adConfig, String adLabel) {
        adConfig.adLabel = adLabel;
        return adLabel;
    }

    public static String setAdTag(AdConfig adConfig, String adTag) {
        adConfig.adTag = adTag;
        return adTag;
    }

    public static String setAdNote(AdConfig adConfig, String adNote) {
        adConfig.adNote = adNote;
        return adNote;
    }

    public static boolean setEnabled(AdConfig adConfig, boolean enabled) {
        adConfig.enabled = enabled;
        return enabled;
    }

    public static int setMaxRetries(AdConfig adConfig, int maxRetries) {
        adConfig.maxRetries = maxRetries;
        return maxRetries;
    }


    public static class Builder {
        public String adKey;
        public String adLabel;
        public String adTag;
        public String adNote;
        public boolean enabled;
        /**
         * Starts at 0, so a built config has maxRetries 0 unless the builder field is assigned
         * first.
         */
        public int maxRetries = 0;

        public Builder() {
        }

        /**
         * Copies every builder field, including unset ones as null, false or 0, into a new object,
         * so changing the builder afterwards does not alter configs already built.
         */
        public AdConfig build() {
            AdConfig adConfig = new AdConfig();
            setAdKey(adConfig, adKey);
            setAdLabel(adConfig, adLabel);
            setAdTag(adConfig, adTag);
            setAdNote(adConfig, adNote);
            setEnabled(adConfig, enabled);
            setMaxRetries(adConfig, maxRetries);
            return adConfig;
        }

        public Builder withAdKey(String adKey) {
            this.adKey = adKey;
            return this;
        }

        public Builder withAdLabel(String adLabel) {
            this.adLabel = adLabel;
            return this;
        }

    }


}
