package com.calldorado.data;

/**
 * Stand-in for the Calldorado SDK's entry of an app that carries the SDK, with its value.
 */
public class PackageEntry {

    private final String packageName;
    private final String value;

    public PackageEntry(String packageName, String value) {
        this.packageName = packageName;
        this.value = value;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getValue() {
        return value;
    }
}
