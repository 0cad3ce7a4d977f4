/*
 * Upload connection that opens the same connection as its parent, then sets a TlsSocketFactory as
 * its SSL socket factory before returning it.
 */
package app.measure;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Variation of the upload connection that uses a different SSL socket factory.
 */
public class HttpsUploadConnection extends ChunkedPayload {

    public HttpsUploadConnection(UploadEndpoint endpoint,
            long totalSize) {
        super(endpoint, totalSize);
    }

    @Override
    public HttpURLConnection openConnection() {
        // The cast assumes the parent opened an HTTPS URL; a plain HTTP connection would throw
        // ClassCastException here.
        HttpsURLConnection conn = (HttpsURLConnection) super.openConnection();
        try {
            conn.setSSLSocketFactory(new TlsSocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
        }
        return conn;
    }
}
