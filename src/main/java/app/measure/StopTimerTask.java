/*
 * Timer task that ends a throughput test when it fires. With stopOnRun set, it flags the test as
 * timed out, stops it, hands the test result to the test's listener if there is one, then calls
 * onFinished. Otherwise it does nothing.
 */
package app.measure;

import app.measure.core.measurement.throughput.test.ThroughputTest;

import java.util.TimerTask;

public class StopTimerTask extends TimerTask {
    public final ThroughputTest test;
    public final boolean stopOnRun;

    public StopTimerTask(ThroughputTest test, boolean stopOnRun) {
        super();
        this.test = test;
        this.stopOnRun = stopOnRun;
    }

    @Override
    public void run() {
        if (stopOnRun) {
            ThroughputTest test = this.test;
            test.timedOut = true;
            test.stopTest();
            ThroughputTest.Listener listener = test.listener;
            if (listener != null) {
                listener.onTestStopped(test.testResult);
            }
            test.onFinished();
        }
    }
}
