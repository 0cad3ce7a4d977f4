package com.calldorado.data;

import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Calldorado SDK's dated records of the other apps' clients.
 */
public class RecordStore {

    private final Date date;
    private final List<PackageRecord> records;

    public RecordStore(Date date, List<PackageRecord> records) {
        this.date = date;
        this.records = records;
    }

    public Date getDate() {
        return date;
    }

    public PackageRecord find(String clid) {
        for (PackageRecord record : records) {
            if (record.getClid().equals(clid)) return record;
        }
        return null;
    }
}
