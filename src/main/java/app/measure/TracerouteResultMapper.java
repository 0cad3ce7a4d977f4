/*
 * Flattens a TracerouteResult into a HashMap under fixed key names. TIME is always put. The
 * traceroute and events values are stored as their toString() text, and each optional value goes
 * through DataUtils.putIfNotNull.
 */
package app.measure;

import java.util.HashMap;

public final class TracerouteResultMapper
        implements Converter {

    public TracerouteResultMapper () {}

    @Override
    public Object convert(Object input) {
        // Any input that is not a TracerouteResult fails here with a ClassCastException.
        TracerouteResult from = (TracerouteResult) input;
        HashMap map = new HashMap();

        map.put("TIME", from.time);
        DataUtils.putIfNotNull(
                map,
                "TRACEROUTE",
                from.traceroute != null ? from.traceroute.toString() : null
        );
        DataUtils.putIfNotNull(
                map, "TR_EVENTS",
                from.events != null ? from.events.toString() : null
        );
        DataUtils.putIfNotNull(
                map,
                "TR_ENDPOINT",
                from.endpoint
        );
        DataUtils.putIfNotNull(
                map,
                "TR_IP_ADDRESS",
                from.ipAddress
        );

        return map;
    }

}
