/*
 * Starts the SDK according to which process it runs in, and tears it down on disable. In the main
 * process, start initialises the task controller and registers a process lifecycle listener. In
 * the SDK process it submits one InitialisationTask to the executor; that task's callback runs the
 * startup initialiser, schedules the startup task and then runs the post-startup initialiser. In
 * any other process, or when the process id provider is unavailable, start does nothing beyond
 * setting the application.
 */
package com.raltatia.sdk.domain

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.measure.InitialisationTask
import app.measure.ProcessIdProvider
import app.measure.SdkComponents
import com.raltatia.sdk.data.task.SdkTaskController
import java.util.concurrent.atomic.AtomicBoolean

internal object SdkInitializer {

    /**
     * Set by the first SDK-process start so that initialisation is submitted only once; tearDown
     * leaves it set.
     */
    private val initialisationStarted = AtomicBoolean(false)

    fun start(context: Context, apiConfigSecret: String) {
        val application = context.applicationContext as Application
        SdkComponents.instance.setApplication(application)

        if (!SdkComponents.instance.processIdProvider().isAvailable()) return


        if (isMainProcess()) {
            SdkTaskController.initialise(
                context,
                apiConfigSecret
            )

            addLifecycleListener(SdkComponents.instance.applicationLifecycleListener())
        } else if (isSdkProcess(context)
            && initialisationStarted.compareAndSet(false, true)
        ) {
            synchronized(SdkComponents.instance) {
                SdkComponents.instance.executor().apply {
                    execute(InitialisationTask(
                        SdkComponents.instance,
                        apiConfigSecret
                    ) { onServiceLocatorInitialised(context = context) })
                }
            }
        }
    }

    private fun addLifecycleListener(listener: ApplicationLifecycleListener) {
        // Any Error from getting the lifecycle owner or registering the listener is swallowed, so
        // start continues without a listener.
        try {
            SdkTaskController.addLifecycleListener(ProcessLifecycleOwner.get() as ProcessLifecycleOwner, listener)
        } catch (e: Error) {
        }
    }

    private fun removeLifecycleListener(listener: ApplicationLifecycleListener) {
        try {
            SdkTaskController.removeLifecycleListener(ProcessLifecycleOwner.get() as ProcessLifecycleOwner, listener)
        } catch (e: Error) {
        }
    }

    private fun onServiceLocatorInitialised(context: Context) {
        SdkComponents.instance.run {
            startupInitialiser().initialise()

            // A user who disabled the SDK gets no startup task.
            if (isEnabled(context)) {
                SdkInitializer.scheduleStartupTask(context)
            }

            postStartupInitialiser().initialise()
        }
    }

    fun isMainProcess(): Boolean {
        val processIdProvider: ProcessIdProvider = SdkComponents.instance.processIdProvider()
        return processIdProvider.currentProcessName() == processIdProvider.mainProcessName()
    }

    fun getInitialisationFlag(): AtomicBoolean = initialisationStarted

    /**
     * Reads the config provider's flag, which is separate from the user enable flag kept by
     * sdkEnabledRepository.
     */
    fun isSdkEnabled(): Boolean {
        return SdkComponents.instance.sdkConfigProvider().isSdkEnabled()
    }

    fun scheduleStartupTask(context: Context) {
        if (isSdkEnabled()) {
            SdkTaskController.scheduleStartupTask(context)
        }
    }

    /**
     * Disables SDK tasks
     */
    fun tearDown(context: Context) {
        // Stops the task controller first, then detaches the lifecycle listener registered by
        // start. Errors from removal are swallowed, as they are on registration.
        SdkTaskController.stop(context)
        removeLifecycleListener(SdkComponents.instance.applicationLifecycleListener())
    }
}
