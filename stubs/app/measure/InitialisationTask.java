package app.measure;

/**
 * Stand-in for the RaltaTia SDK's initialisation in its own process: the measurement engine is not
 * rebuilt, so it only reports that its components are ready.
 */
public final class InitialisationTask implements Runnable {

    private final Runnable onInitialised;

    public InitialisationTask(SdkComponents components, String apiConfigSecret, Runnable onInitialised) {
        this.onInitialised = onInitialised;
    }

    @Override
    public void run() {
        onInitialised.run();
    }
}
