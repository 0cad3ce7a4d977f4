/*
 * Blocking HTTP helpers that each open one connection with 1-second connect and read timeouts.
 * Each one turns any IOException or RuntimeException into a sentinel result (-1, false or null)
 * and disconnects in finally on every path after the connection opens. probeResponseCode sends
 * HEAD and returns the status. postJson sends a UTF-8 JSON body with extra headers and reports a
 * 2xx status through isSuccessCode. fetchText reads a whole GET body into a String. On Android's
 * main thread the platform throws NetworkOnMainThreadException, a RuntimeException, so there the
 * callers get only the sentinel.
 */
package app.measure;

import android.webkit.URLUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {

    /**
     * Shared charset for writing request bodies; UploadSpeedTest also reads it.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static int probeResponseCode(String url) {
        // A URL that URLUtil rejects returns -1 without opening a connection, the same value as
        // any network failure.
        if (!URLUtil.isValidUrl(url)) {
            return -1;
        }
        int timeoutMs = 1000;
        HttpURLConnection httpConn = null;
        try {
            URL urlObj = new URL(url);
            httpConn = (HttpURLConnection) urlObj.openConnection();
            httpConn.setConnectTimeout(timeoutMs);
            httpConn.setReadTimeout(timeoutMs);
            // HEAD asks for the status and headers without a body.
            httpConn.setRequestMethod("HEAD");
            int responseCode = httpConn.getResponseCode();
            return responseCode;
        } catch (IOException | RuntimeException e) {
            return -1;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    public static boolean postJson(String urlStr, Map<String, String> headers, String content) {
        HttpsURLConnection httpsConn = null;
        try {
            java.net.URL url = new java.net.URL(urlStr);
            // A non-HTTPS URL yields a plain HttpURLConnection, so this cast throws
            // ClassCastException, which is caught and returns false.
            httpsConn = (HttpsURLConnection) url.openConnection();

            // addRequestProperty below adds values rather than replacing them, so a Content-Type
            // in headers becomes a second value. A null headers map throws NullPointerException,
            // which also ends in false.
            httpsConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            int timeoutMs = 1000;
            httpsConn.setConnectTimeout(timeoutMs);
            httpsConn.setReadTimeout(timeoutMs);
            httpsConn.setRequestMethod("POST");
            httpsConn.setDoOutput(true);

            Set<String> keys = headers.keySet();
            for (String key : keys) {
                httpsConn.addRequestProperty(key, headers.get(key));
            }

            httpsConn.connect();

            BufferedOutputStream outStream = new BufferedOutputStream(httpsConn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream, UTF8));
            writer.write(content);
            writer.flush();

            httpsConn.getResponseMessage();
            int responseCode = httpsConn.getResponseCode();

            // The range is inclusive: 201 gives true, while 302 or 404 gives false.
            return isSuccessCode(responseCode);

        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
        }
    }

    public static String fetchText(String url) {
        int timeoutMs = 1000;
        String body = null;
        Map<String, String> headers = new HashMap<>();
        HttpsURLConnection httpsConn = null;
        // An invalid URL skips the request and returns null, as any failure does. A successful
        // empty response gives "" instead.
        if (URLUtil.isValidUrl(url)) {
            try {
                java.net.URL urlObj = new java.net.URL(url);
                httpsConn = (HttpsURLConnection) urlObj.openConnection();
                httpsConn.setConnectTimeout(timeoutMs);
                httpsConn.setReadTimeout(timeoutMs);
                httpsConn.setRequestMethod("GET");

                Set<String> keySet = headers.keySet();
                for (String key : keySet) {
                    String headerValue = headers.get(key);
                    httpsConn.addRequestProperty(key, headerValue);
                }
                httpsConn.connect();

                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                InputStream inputStream = httpsConn.getInputStream();
                int bytesRead;
                // Each read blocks for at most the read timeout and returns -1 only at end of
                // stream, so the loop appends every chunk of up to 2048 bytes.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    if (bytesRead > 0) {
                        outStream.write(buffer, 0, bytesRead);
                    }
                }
                body = new String(outStream.toByteArray());
            } catch (IOException | RuntimeException e) {
            } finally {
                if (httpsConn != null) {
                    httpsConn.disconnect();
                }
            }
        }
        return body;
    }

    public static boolean isSuccessCode(int responseCode) {
        return responseCode >= 200 && responseCode <= 299;
    }
}
