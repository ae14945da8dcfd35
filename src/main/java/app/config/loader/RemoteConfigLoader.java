package app.config.loader;

/**
 * Fetches the remote ad and sticker configuration at start-up.
 */
public class RemoteConfigLoader {

    public RemoteConfigLoader() {
    }

    public void fetchRemoteConfig() {
    }
}
