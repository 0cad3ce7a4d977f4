/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package app.measure;

public interface JobMarker {
}
