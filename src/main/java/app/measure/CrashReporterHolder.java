/*
 * Holds one Logger in a public final field, set once at construction.
 */
package app.measure;

public final class CrashReporterHolder {
    public final Logger crashReporter;
    public CrashReporterHolder(Logger crashReporter) {
        this.crashReporter = crashReporter;
    }
}
