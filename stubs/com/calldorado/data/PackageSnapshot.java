package com.calldorado.data;

import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Calldorado SDK's dated list of the apps that carry the SDK.
 */
public class PackageSnapshot {

    private final Date date;
    private final List<PackageEntry> entries;

    public PackageSnapshot(Date date, List<PackageEntry> entries) {
        this.date = date;
        this.entries = entries;
    }

    public Date getDate() {
        return date;
    }

    public List<PackageEntry> getEntries() {
        return entries;
    }
}
