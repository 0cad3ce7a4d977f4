/*
 * Converts a PipelineTask to a Bundle and back, storing its id, its task string and six schedule
 * values under fixed keys. decode reverses encode key for key. A bundle without the initial-delay
 * key gets the default schedule instead of one rebuilt from the stored numbers.
 */
package app.measure;

import android.annotation.TargetApi;
import android.os.Bundle;

import com.raltatia.sdk.domain.schedule.Schedule;

import kotlin.jvm.internal.Intrinsics;

/**
 * Encodes and decodes a {@link PipelineTask} to and from an Android Bundle.
 */
@TargetApi(21)
public final class BundleCodec implements Codec {
    @Override
    public Object encode(Object obj) {
        // A cast of null succeeds, so the null check on the next line is what rejects a missing
        // input; a non-PipelineTask argument fails here with ClassCastException.
        PipelineTask pipelineTask = (PipelineTask) obj;
        Intrinsics.checkNotNullParameter(pipelineTask, "input");
        Bundle bundle = new Bundle();
        bundle.putLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID",
                pipelineTask.id);
        bundle.putString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK",
                pipelineTask.task);
        // Only these six schedule values are written, and decode rebuilds a Schedule from the same
        // six keys.
        Schedule schedule = pipelineTask.schedule;
        bundle.putLong("key_initial_delay", schedule.getInitialDelayInMillis());
        bundle.putLong("key_repeat_period", schedule.getRepeatPeriodInMillis());
        bundle.putLong("key_last_successful_execution_time",
                schedule.getLastSuccessfulExecutionTime());
        bundle.putInt("key_repeat_count", schedule.getRepeatCount());
        bundle.putLong("key_schedule_execution_time", schedule.getScheduleExecutionTime());
        bundle.putInt("key_current_execution_count", schedule.getCurrentExecutionCount());
        return bundle;
    }

    @Override
    public Object decode(Object obj) {
        String task;
        Bundle bundle = (Bundle) obj;
        Intrinsics.checkNotNullParameter(bundle, "input");
        long pipelineId = bundle.getLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID");
        String storedTask = bundle.getString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK");
        // A missing task string decodes to the empty string, so the task in the result is never
        // null.
        if (storedTask == null) {
            task = "";
        } else {
            task = storedTask;
        }
        Intrinsics.checkNotNullExpressionValue(task, "input.getString(SDK_INTE\u2026XTRA_PIPELINE_TASK) ?: \"\"");
        // The initial-delay key alone decides whether a stored schedule is rebuilt. The other
        // schedule keys are then read without checks, and Bundle getters return 0 for any that are
        // absent.
        if (bundle.containsKey("key_initial_delay")) {
            // Schedule fields that the bundle does not carry are passed as zero, false or null.
            Schedule schedule = new Schedule(null, 0L, bundle.getLong("key_initial_delay"),
                    bundle.getLong("key_repeat_period"), bundle.getInt("key_repeat_count"),
                    0L, bundle.getLong("key_last_successful_execution_time"),
                    bundle.getLong("key_schedule_execution_time"), 0L,
                    bundle.getInt("key_current_execution_count"), false, false, false, false, 15651, null);
            return new PipelineTask(pipelineId, task, schedule);
        }
        Schedule defaultSchedule = Schedule.Companion.getDefault();
        return new PipelineTask(pipelineId, task, defaultSchedule);
    }
}
