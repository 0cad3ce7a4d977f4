/*
 * Job that fetches the config and records the fetch start time in a result. It sends that result
 * to an optional listener, then marks the job finished. Finally it reports completion with the
 * same result. Base execute runs before the fetch and base finish after the first callback.
 */
package app.measure;

import com.raltatia.sdk.domain.ConfigDownloader;

import kotlin.jvm.internal.Intrinsics;

/**
 * Task that updates the config from its endpoint and reports the result.
 */
public final class UpdateConfigTask extends BaseJob {

    public UpdateConfigResult updateConfigResult;
    public final ConfigDownloader updateConfigUseCase;
    public final DateTimeRepository dateTimeRepository;
    public final String jobName;

    public UpdateConfigTask(ConfigDownloader updateConfigUseCase, DateTimeRepository dateTimeRepository, JobIdFactory jobIdFactory) {
        super(jobIdFactory);
        Intrinsics.checkNotNullParameter(updateConfigUseCase, "configUpdater");
        Intrinsics.checkNotNullParameter(dateTimeRepository, "dateTimeRepository");
        Intrinsics.checkNotNullParameter(jobIdFactory, "jobIdFactory");
        this.updateConfigUseCase = updateConfigUseCase;
        this.dateTimeRepository = dateTimeRepository;
        // The job name is the name of the UPDATE_CONFIG constant, so it is the same for every
        // instance.
        jobName = app.measure.job.schedule.type.JobType.UPDATE_CONFIG.name();
    }

    @Override
    public String getJobName() {
        return jobName;
    }

    @Override
    public void execute(long id, String taskName, String dataEndpoint, boolean isManualExecution) {
        Intrinsics.checkNotNullParameter(taskName, "taskName");
        Intrinsics.checkNotNullParameter(dataEndpoint, "dataEndpoint");
        super.execute(id, taskName, dataEndpoint, isManualExecution);
        this.dateTimeRepository.getClass();
        // The timestamp is taken before fetchConfig, so the result records when the update
        // started, not when it ended.
        long currentTimeMillis = System.currentTimeMillis();
        this.updateConfigUseCase.fetchConfig();
        // The result pairs the base job's job id and task id with that start time.
        UpdateConfigResult result = new UpdateConfigResult(this.jobId, getTaskId(), currentTimeMillis);
        this.updateConfigResult = result;
        JobResultListener listener = this.resultListener;
        if (listener != null) {
            listener.onResult(this.jobName, result);
        }
        Intrinsics.checkNotNullParameter(taskName, "taskName");
        // finish runs after the result callback, so the listener gets onResult before onFinished,
        // and both carry the same result object.
        super.finish(id, taskName);
        JobResultListener finishedListener = this.resultListener;
        if (finishedListener != null) {
            finishedListener.onFinished(this.jobName, this.updateConfigResult);
        }
    }
}
