/*
 * Contract for giving a base URL, a key and opened HTTP connections.
 */
package app.measure;

import java.net.HttpURLConnection;

public interface HttpConnector {
    String getBaseUrl();
    String getKey();
    HttpURLConnection openConnection();
}
