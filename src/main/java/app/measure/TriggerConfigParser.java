/*
 * Turns a trigger JSON object into a TriggerConfig. "delay_in_ms" is required, while "triggers" is
 * optional and becomes an empty list when absent. Any exception while parsing is logged through
 * the crash reporter, and a fallback config with zero delay is returned instead of the exception.
 */
package app.measure;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TriggerConfigParser {

    @NotNull
    public final Logger crashReporter;

    public TriggerConfigParser(@NotNull Logger crashReporter) {
        this.crashReporter = crashReporter;
    }

    /**
     * Map input of [JSONObject] to [TriggerConfig].
     */
    @NotNull
    public TriggerConfig parseTriggerConfig(@NotNull JSONObject input) {
        try {
            // getLong throws when the key is missing or cannot be read as a number, which sends
            // control to the fallback below.
            final long delayInMs = input.getLong("delay_in_ms");
            final JSONArray triggersArray = input.optJSONArray("triggers");
            final List triggers =
                    triggersArray != null
                    ? DataUtils.toList(triggersArray)
                    : CollectionsKt.emptyList();
            return new TriggerConfig(delayInMs, triggers);
        } catch (Exception exception) {
            crashReporter.logThrowable(exception);
            // The fallback uses the other TriggerConfig constructor and passes null for the
            // triggers, unlike the empty list used on the success path.
            return new TriggerConfig(0L, null, 3);
        }
    }
}
