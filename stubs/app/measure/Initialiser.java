package app.measure;

import android.util.Log;

/**
 * Stand-in for the RaltaTia SDK's start-up initialisers, whose work is the measurement engine's:
 * it only logs that it ran.
 */
public final class Initialiser {

    private final String name;

    public Initialiser(String name) {
        this.name = name;
    }

    public void initialise() {
        Log.d("RaltaTia", name + " initialiser ran");
    }
}
