package com.calldorado.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Calldorado SDK's sync answer: a snapshot of apps ("packages": date in ms and
 * entries of name and value) and the client records ("records": date and entries of clid and
 * lastSeen); either may be missing.
 */
public class SyncResult {

    private final PackageSnapshot snapshot;
    private final RecordStore recordStore;

    private SyncResult(PackageSnapshot snapshot, RecordStore recordStore) {
        this.snapshot = snapshot;
        this.recordStore = recordStore;
    }

    public static SyncResult fromJson(JSONObject json) {
        PackageSnapshot snapshot = null;
        JSONObject packages = json.optJSONObject("packages");
        if (packages != null) {
            List<PackageEntry> entries = new ArrayList<>();
            JSONArray array = packages.optJSONArray("entries");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject entry = array.optJSONObject(i);
                entries.add(new PackageEntry(entry.optString("name"), entry.optString("value")));
            }
            snapshot = new PackageSnapshot(new Date(packages.optLong("date")), entries);
        }
        RecordStore recordStore = null;
        JSONObject records = json.optJSONObject("records");
        if (records != null) {
            List<PackageRecord> list = new ArrayList<>();
            JSONArray array = records.optJSONArray("entries");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject entry = array.optJSONObject(i);
                list.add(new PackageRecord(entry.optString("clid"), entry.optLong("lastSeen")));
            }
            recordStore = new RecordStore(new Date(records.optLong("date")), list);
        }
        return new SyncResult(snapshot, recordStore);
    }

    public PackageSnapshot getSnapshot() {
        return snapshot;
    }

    public RecordStore getRecordStore() {
        return recordStore;
    }
}
