/*
 * Holds a non-null service locator and an enabled flag in final fields that are set once at
 * construction.
 */
package app.measure;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceConfig {

    public final ServiceLocator serviceLocator;
    public final boolean enabled;

    public ServiceConfig(ServiceLocator serviceLocator, boolean enabled) {
        Intrinsics.checkNotNullParameter(serviceLocator, "serviceLocator");
        this.serviceLocator = serviceLocator;
        this.enabled = enabled;
    }
}
