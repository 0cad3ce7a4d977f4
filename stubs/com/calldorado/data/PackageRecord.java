package com.calldorado.data;

/**
 * Stand-in for the Calldorado SDK's record of another app's client and when it was last heard from.
 */
public class PackageRecord {

    private final String clid;
    private long lastSeen;

    public PackageRecord(String clid, long lastSeen) {
        this.clid = clid;
        this.lastSeen = lastSeen;
    }

    public String getClid() {
        return clid;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }
}
