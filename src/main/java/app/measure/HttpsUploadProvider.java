package app.measure;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

/**
 * An HTTP upload provider whose connections use TlsSocketFactory.
 */
public class HttpsUploadProvider extends HttpUploadProvider {

    public HttpsUploadProvider(UploadEndpoint urlFactory) {
        super(urlFactory);
    }

    @Override
    public HttpURLConnection openConnection() {
        HttpsURLConnection httpsConn = (HttpsURLConnection) super.openConnection();
        try {
            // If the factory cannot be built, the connection keeps its existing socket factory.
            httpsConn.setSSLSocketFactory(new TlsSocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            // ignore
        }
        return httpsConn;
    }
}
