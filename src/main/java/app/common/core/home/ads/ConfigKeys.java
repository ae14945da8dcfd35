/*
 * Stores nine static string values, each written by its own setter; being static, they are shared
 * by the whole process.
 */
package app.common.core.home.ads;

/**
 * Holds the configuration keys set by the Application's static block. The values are kept as
 * stored (encoded); nothing here decodes them.
 */
public class ConfigKeys {
    private static String primaryKey;
    private static String secondaryKey;
    private static String tertiaryKey;
    private static String quaternaryKey;
    private static String firstToken;
    private static String secondToken;
    private static String thirdToken;
    private static String fourthToken;
    private static String fifthToken;

    /**
     * Each setter overwrites its field without checks, so a later call or a null simply replaces
     * the earlier value.
     */
    public static void setPrimaryKey(String value) {
        primaryKey = value;
    }

    public static void setSecondaryKey(String value) {
        secondaryKey = value;
    }

    public static void setTertiaryKey(String value) {
        tertiaryKey = value;
    }

    public static void setQuaternaryKey(String value) {
        quaternaryKey = value;
    }

    public static void setFirstToken(String value) {
        firstToken = value;
    }

    public static void setSecondToken(String value) {
        secondToken = value;
    }

    public static void setThirdToken(String value) {
        thirdToken = value;
    }

    public static void setFourthToken(String value) {
        fourthToken = value;
    }

    public static void setFifthToken(String value) {
        fifthToken = value;
    }
}
