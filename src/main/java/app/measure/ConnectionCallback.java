/*
 * Callbacks for an HTTP connection's outcome and completion, plus hooks that wrap its response
 * stream and write its request body.
 */
package app.measure;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public interface ConnectionCallback {

    void onSuccess(String url);

    void onFailure(IOException e);

    void onComplete();

    InputStream wrapInputStream(HttpURLConnection urlConnection, InputStream inputStream);

    void writeBody(HttpURLConnection conn, byte[] body);
}
