package app.measure;

/**
 * Callbacks for network changes: connected and disconnected events plus matching retry calls, each
 * carrying a NetworkStateRepository state object.
 */
public interface NetworkListener {

    void onConnectedEvent(NetworkStateRepository.ConnectedState networkStateInfo);

    void onDisconnectedEvent(NetworkStateRepository.DisconnectedState stateInfo);

    void onConnectedRetry(NetworkStateRepository.ConnectedState networkStateInfo);

    void onDisconnectedRetry(NetworkStateRepository.DisconnectedState stateInfo);
}
