/*
 * Job that deletes old rows from the database tables. The retention in days comes from the general
 * settings of the current config and is passed to the repository's trim call. Afterwards the job
 * marks itself finished and, if a listener is set, reports a JobResult stamped with the current
 * wall-clock time under the job type name.
 */
package app.measure;

import app.measure.domain.schedule.job.JobType;

import org.jetbrains.annotations.NotNull;

/**
 * Job that trims the database tables.
 */
public final class TrimDatabaseJob extends BaseJob {

    @NotNull
    public final DatabaseJobResultRepository databaseJobResultRepository;
    @NotNull
    public final DateTimeRepository dateTimeRepository;

    /**
     * The enum constant's name, returned by getJobType and used as the key when the result is
     * reported.
     */
    public final String jobType = JobType.TRIM_DATABASE_TABLES.name();

    public TrimDatabaseJob(
            @NotNull DatabaseJobResultRepository databaseJobResultRepository,
            @NotNull DateTimeRepository dateTimeRepository,
            @NotNull JobIdFactory jobIdFactory
    ) {
        super(jobIdFactory);
        this.databaseJobResultRepository = databaseJobResultRepository;
        this.dateTimeRepository = dateTimeRepository;
    }

    @Override
    public String getJobType() {
        return jobType;
    }

    @Override
    public void runJob(final long id, @NotNull final String taskName, @NotNull final String dataEndpoint, final boolean inputData) {
        // The base runJob is called first, before the config is read and the tables are trimmed.
        super.runJob(id, taskName, dataEndpoint, inputData);

        final long trimDays = getConfig().settings.generalConfig.trimDays;
        databaseJobResultRepository.trimTables(trimDays);

        super.onJobFinished(id, taskName);

        // The time is read after the trim, so it marks when the work ended rather than when it
        // started.
        final JobResult parentResult = new JobResult(
                id,
                taskName,
                System.currentTimeMillis()
        );

        // With no listener set, the result is built but not delivered.
        if (jobEventListener != null) {
            jobEventListener.onJobResult(jobType, parentResult);
        }
    }
}
