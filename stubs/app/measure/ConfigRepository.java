package app.measure;

/**
 * Stand-in for the RaltaTia SDK's config store. The SDK's config comes from decoding the client
 * key, which stays undecoded here, so there is no config.
 */
public final class ConfigRepository {

    /** The API settings a config carries. */
    public static final class Config {
        public final String apiUrl;
        public final String clientId;
        public final String clientSecret;

        public Config(String apiUrl, String clientId, String clientSecret) {
            this.apiUrl = apiUrl;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
        }
    }

    public Config getConfig() {
        return null;
    }
}
