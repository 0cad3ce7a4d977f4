/*
 * When run, checks a scheduled task's conditions and tells the checker's listener, if one is set,
 * that they are not met; a task without conditions is also reported as not met.
 */
package app.measure;

public final class ConditionCheckRunnable implements Runnable {
    public final TaskConditionChecker conditionChecker;
    public final ScheduledTask task;

    public ConditionCheckRunnable(TaskConditionChecker conditionChecker, ScheduledTask task) {
        this.conditionChecker = conditionChecker;
        this.task = task;
    }

    @Override
    public final void run() {
        if (!(this.task.hasConditions() && this.conditionChecker.areConditionsMet(this.task))) {
            ConditionChecker.Listener listener = this.conditionChecker.listener;
            if (listener != null) {
                listener.onConditionsNotMet();
            }
        }
    }
}
