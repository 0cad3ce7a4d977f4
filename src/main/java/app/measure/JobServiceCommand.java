/*
 * Finishes the job of a bound JobService when the command framework calls finishJob. The
 * parameters must be JobCommandParameters, which wrap the JobParameters and pass their transient
 * extras to the base parameters. Reading the service reference happens under a private lock, and a
 * null service makes finishJob do nothing.
 */
package app.measure;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;

import org.jetbrains.annotations.NotNull;

/**
 * Command that finishes the job of the bound [JobService].
 */
@SuppressLint("NewApi")
public final class JobServiceCommand extends Command {

	public JobService jobService = null;

	public final Object lock = new Object();

	public JobServiceCommand(@NotNull ServiceLocator serviceLocator) {
		super(serviceLocator);
	}

	@Override
	public void finishJob(@NotNull Command.Parameters commandParameters) {
		// Any other Parameters subtype fails here with a ClassCastException.
		JobCommandParameters jobCommandParameters = (JobCommandParameters) commandParameters;

		synchronized (lock) {
			JobService jobService = this.jobService;
			if (jobService != null) {
				// Passing false tells the JobService that the job should not be rescheduled.
				jobService.jobFinished(jobCommandParameters.jobParameters, false);
			}
		}
	}

	public static final class JobCommandParameters extends Command.Parameters {
		public final JobParameters jobParameters;

		public JobCommandParameters(@NotNull JobParameters params) {
			super(params.getTransientExtras());
			this.jobParameters = params;
		}
	}
}
