package app.measure.api.model.listener;

/**
 * Stand-in for the RaltaTia SDK's listener of a forget-user request.
 */
public interface ForgetUserListener {
    void onResult(boolean result);
}
