/*
 * Runs actions asynchronously on the Handler's thread: execute wraps each one in an ActionRunnable
 * and posts it, ignoring the boolean that post returns.
 */
package app.measure;

import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HandlerExecutor implements ActionExecutor {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Function0<Unit> action) {
        this.handler.post(new ActionRunnable(action));
    }
}
