/*
 * Adapts a Kotlin Function0 to Runnable, so run invokes the action and drops its result.
 */
package app.measure;

import kotlin.jvm.functions.Function0;

public final class ActionRunnable implements Runnable {
    public final Function0 action;

    public ActionRunnable(Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
