package app.measure;

import java.util.concurrent.Executor;

/**
 * Stand-in for the RaltaTia SDK's right-to-be-forgotten API: the executor that runs the forget
 * request and the config that says where to send it.
 */
public final class RightToBeForgottenApi {

    private final Executor executor;
    private final ConfigRepository configRepository;

    public RightToBeForgottenApi(Executor executor, ConfigRepository configRepository) {
        this.executor = executor;
        this.configRepository = configRepository;
    }

    public Executor getExecutor() {
        return executor;
    }

    public ConfigRepository getConfigRepository() {
        return configRepository;
    }
}
