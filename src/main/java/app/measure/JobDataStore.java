/*
 * Per-task storage keyed by task id for an IP, a host and traffic events, with a clear operation.
 */
package app.measure;

import java.util.List;

public interface JobDataStore {
    String getIp(long taskId);

    void putIp(long taskId, String ip);

    void clear(long taskId);

    void putTrafficEvents(long taskId, List<TrafficEvent> trafficEvents);

    String getHost(long taskId);

    List<TrafficEvent> getTrafficEvents(long taskId);

    void putHost(long taskId, String host);
}
