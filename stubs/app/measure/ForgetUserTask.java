package app.measure;

import android.util.Log;

import app.measure.api.model.listener.ForgetUserListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the RaltaTia SDK's forget-user request: posts the device and app identity to the
 * configured API URL and reports whether the server took it. With no API URL, which is the case
 * while the client key stays undecoded, it reports failure without sending anything.
 */
public final class ForgetUserTask implements Runnable {

    private final String deviceIdTime;
    private final String clientId;
    private final String clientSecret;
    private final String packageName;
    private final int appVersionCode;
    private final String sdkVersionCode;
    private final String apiUrl;
    private final ForgetUserListener listener;

    public ForgetUserTask(RightToBeForgottenApi api, String deviceIdTime, String clientId, String clientSecret,
                          String packageName, int appVersionCode, String sdkVersionCode, String apiUrl,
                          ForgetUserListener listener) {
        this.deviceIdTime = deviceIdTime;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.packageName = packageName;
        this.appVersionCode = appVersionCode;
        this.sdkVersionCode = sdkVersionCode;
        this.apiUrl = apiUrl;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onResult(!apiUrl.isEmpty() && send());
    }

    private boolean send() {
        HttpURLConnection connection = null;
        try {
            byte[] body = new JSONObject()
                    .put("deviceIdTime", deviceIdTime)
                    .put("clientId", clientId)
                    .put("clientSecret", clientSecret)
                    .put("packageName", packageName)
                    .put("appVersionCode", appVersionCode)
                    .put("sdkVersionCode", sdkVersionCode)
                    .toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(apiUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException | JSONException e) {
            Log.d("RaltaTia", "forget user request failed: " + e);
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
