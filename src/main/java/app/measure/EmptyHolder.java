/*
 * Declares no fields or methods, so instances carry no state.
 */
package app.measure;

public final class EmptyHolder {
}
