/*
 * Schedules a task through the platform JobScheduler as a one-off job run by
 * LongRunningJobService, with the task encoded into a Bundle of extras. Every task uses the same
 * fixed job id. Scheduling therefore replaces any pending job, and each cancel call removes that
 * job whatever task is passed. The delay is the task's next run time minus the current clock,
 * clamped at zero.
 */
package app.measure;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.raltatia.sdk.data.task.LongRunningJobService;

import kotlin.jvm.internal.Intrinsics;

@TargetApi(21)
public final class JobSchedulerTaskScheduler implements TaskScheduler {

    public final Context context;
    public final DeviceSdkInfo deviceSdk;
    public final JobScheduler jobScheduler;
    public final Codec<PipelineTask, Bundle> taskMapper;
    public final Logger crashReporter;

    public JobSchedulerTaskScheduler(Context context, DeviceSdkInfo deviceSdk, JobScheduler jobScheduler,
            Codec<PipelineTask, Bundle> taskMapper, Logger crashReporter) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(deviceSdk, "deviceSdk");
        Intrinsics.checkNotNullParameter(jobScheduler, "jobScheduler");
        Intrinsics.checkNotNullParameter(taskMapper, "jobSchedulerTaskMapper");
        Intrinsics.checkNotNullParameter(crashReporter, "crashReporter");
        Intrinsics.checkNotNullParameter(deviceSdk, "deviceSdk");
        Intrinsics.checkNotNullParameter(jobScheduler, "jobScheduler");
        Intrinsics.checkNotNullParameter(taskMapper, "jobSchedulerTaskMapper");
        Intrinsics.checkNotNullParameter(crashReporter, "crashReporter");
        this.deviceSdk = deviceSdk;
        this.jobScheduler = jobScheduler;
        this.taskMapper = taskMapper;
        this.crashReporter = crashReporter;
        this.context = context;
    }

    public int getJobId(Task task) {
        Intrinsics.checkNotNullParameter(task, "task");
        return 1122115566;
    }

    @Override
    public void scheduleJob(Task task, boolean isRescheduling) {
        Intrinsics.checkNotNullParameter(task, "task");
        ComponentName componentName = new ComponentName(this.context, LongRunningJobService.class);
        Bundle extras = this.taskMapper.encode(new PipelineTask(task));
        long delayMillis = getDelayMillis(task);
        JobScheduler jobScheduler = this.jobScheduler;
        getJobId(task);
        // Cancelling first replaces a pending job with this id instead of leaving the old one
        // queued.
        jobScheduler.cancel(1122115566);
        JobInfo.Builder builder = new JobInfo.Builder(1122115566, componentName);
        if (delayMillis > 0) {
            builder.setMinimumLatency(delayMillis);
        }
        // The deadline is 3000 ms past the delay, so the job runs at the latest about three
        // seconds after its earliest start; a delay of 0 gives a 3000 ms deadline.
        builder.setOverrideDeadline(delayMillis + 3000);
        // Not persisted, so the job does not survive a device reboot.
        builder.setPersisted(false);
        // Transient extras exist only from Android 8.0; on older devices the job is scheduled
        // without the encoded task.
        if (this.deviceSdk.isOreoOrAbove()) {
            builder.setTransientExtras(extras);
        }
        int schedule = jobScheduler.schedule(builder.build());
        // JobScheduler.schedule returns 0 on failure; that case is only logged as a warning, and
        // nothing is thrown.
        if (schedule == 0) {
            String errorMessage = "Error scheduling in base execution pipeline - " + schedule;
            this.crashReporter.logWarning(errorMessage);
        }
    }

    public final long getDelayMillis(Task task) {
        long p = task.schedule.getNextRunTimeMillis();
        ServiceRegistry.INSTANCE.getDateTimeRepository().getClass();
        // Example: a next run at 10,000 ms with the clock at 7,500 gives 2,500. A time already
        // past gives a negative value, which is clamped to 0 so the job may start at once.
        long currentTimeMillis = p - System.currentTimeMillis();
        if (currentTimeMillis < 0) {
            return 0;
        }
        return currentTimeMillis;
    }

    @Override
    public void cancelJob(Task task) {
        Intrinsics.checkNotNullParameter(task, "task");
        JobScheduler jobScheduler = this.jobScheduler;
        getJobId(task);
        jobScheduler.cancel(1122115566);
    }

    @Override
    public void cancelTask(Task task) {
        Intrinsics.checkNotNullParameter(task, "task");
        JobScheduler jobScheduler = this.jobScheduler;
        getJobId(task);
        jobScheduler.cancel(1122115566);
    }
}
