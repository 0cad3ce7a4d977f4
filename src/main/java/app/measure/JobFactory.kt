/*
 * Builds job, task and trigger lists from the service locator's providers, turning single optional
 * lookups into lists of zero or one element.
 */
package app.measure

import app.measure.api.model.job.JobType
import app.measure.api.model.trigger.TriggerType
import java.util.Locale

class JobFactory(val serviceLocator: ServiceLocator) {

    fun findJobs(id: String, taskId: String): List<Job> {
        val jobType = JobType.fromId(id)
        val job = if (jobType != null) {
            serviceLocator.jobProvider().getJob(jobType, taskId)
        } else {
            null
        }

        // An unknown id and a provider miss both give an empty list rather than null.
        return if (job != null) listOf(job) else listOf()
    }

    fun resolveTasks(task: Task): Task {
        serviceLocator.dateTimeRepository()
        val timeUTCMillis = System.currentTimeMillis()

        val resolvedJobs = ArrayList<Job>()
        // Jobs whose names the provider cannot resolve are dropped, and the rest keep their
        // original order.
        task.jobs.forEach { job ->
            serviceLocator.jobProvider().getJobByName(job.name, task.name)?.let { resolvedJobs.add(it) }
        }

        return task.copy(
            timeUTCMillis = timeUTCMillis,
            jobs = resolvedJobs
        )
    }

    fun createTriggers(triggerType: TriggerType): List<Trigger> {
        val trigger = serviceLocator.triggerFactory().create(triggerType)
        return if (trigger != null) listOf(trigger) else listOf()
    }

    fun buildManualJobTag(jobId: String): String {
        // Locale.US keeps the lowercasing the same on every device locale; for example, id "ABC"
        // gives "manual-sdk-job-abc".
        return "manual-sdk-job-$jobId".lowercase(Locale.US)
    }
}
