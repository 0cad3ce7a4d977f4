/*
 * An empty final class with no fields or methods.
 */
package app.measure;

public final class Stub {
}
