package com.raltatia.sdk.domain

import android.app.Application
import android.content.Context
import app.measure.AppInfo
import app.measure.ForgetUserTask
import app.measure.ProcessIdProvider
import app.measure.RightToBeForgottenApi
import app.measure.SdkComponents
import app.measure.api.model.listener.ForgetUserListener
import com.raltatia.sdk.data.task.SdkTaskController

/**
 * Checks if the SDK is enabled.
 */
fun isEnabled(context: Context): Boolean {
    // Every public entry point registers the application first, because the SdkComponents
    // repositories read below need it. Any Context works, since only its application context is
    // kept.
    SdkComponents.instance.setApplication(context.applicationContext as Application)
    return SdkComponents.instance.sdkEnabledRepository().isEnabled()
}

/**
 * Returns the device id time.
 */
fun getDeviceIdTime(context: Context): String {
    SdkComponents.instance.setApplication(context.applicationContext as Application)
    return SdkComponents.instance.deviceIdRepository().getDeviceIdTime()
}

/**
 * Starts the SDK with the given client key.
 */
fun init(context: Context, clientKey: String) {
    SdkInitializer.start(context, clientKey)
}

fun isSdkProcess(context: Context): Boolean {
    SdkComponents.instance.setApplication(context.applicationContext as Application)
    val processIdProvider: ProcessIdProvider = SdkComponents.instance.processIdProvider()
    // The SDK process is recognised by the ":raltatia_sdk" suffix on the main process name, e.g.
    // "com.example.app:raltatia_sdk".
    return processIdProvider.currentProcessName() == "${processIdProvider.mainProcessName()}:raltatia_sdk"
}

/**
 * Forget the user and disable the SDK
 * @param context The context needed to run the SDK
 * @param listener A listener for the result
 */
fun forgetUser(context: Context, listener: ForgetUserListener) {
    SdkComponents.instance.setApplication(context.applicationContext as Application)

    // The device id is read before disable() runs below, so the forget request still carries it.
    val deviceId = SdkComponents.instance.deviceIdRepository().getDeviceIdTime()
    val packageName = context.packageName
    val appVersionCode = AppInfo.getVersionCode(context)

    // One RightToBeForgottenApi is created on first use and cached on SdkComponents, so later
    // calls reuse the same executor and config repository.
    val rightToBeForgottenApi = SdkComponents.instance._rightToBeForgottenApi
        ?: RightToBeForgottenApi(
            SdkComponents.instance.executor(),
            SdkComponents.instance.configRepository()
        ).also {
            SdkComponents.instance._rightToBeForgottenApi = it
        }

    val config = rightToBeForgottenApi.configRepository.getConfig()
    // With no config, the URL and credentials become empty strings and the task is still queued.
    val apiUrl = config?.apiUrl ?: ""
    val clientId = config?.clientId ?: ""
    val clientSecret = config?.clientSecret ?: ""

    // The task only runs later on the executor, and its outcome reaches the listener from there.
    rightToBeForgottenApi.executor.execute(
        ForgetUserTask(
            rightToBeForgottenApi,
            deviceId,
            clientId,
            clientSecret,
            packageName,
            appVersionCode,
            "78.5.6",
            apiUrl,
            listener
        )
    )

    // The SDK is disabled as soon as the task is queued, without waiting for the listener's
    // result.
    disable(context)
}

/**
 * Enables the SDK if it has been previously disabled
 */
fun enable(context: Context) {
    SdkComponents.instance.setApplication(context.applicationContext as Application)

    // An already-enabled SDK is left alone, so repeated calls do not reschedule work.
    if (isEnabled(context)) return

    SdkComponents.instance.sdkEnabledRepository().setEnabled(true)

    SdkTaskController.setSdkEnabled(context, true)

    // The startup task is rescheduled only if this process has already started initialisation and
    // the SDK config allows the SDK.
    if (SdkInitializer.getInitialisationFlag().get() && SdkInitializer.isSdkEnabled()) {
        SdkInitializer.scheduleStartupTask(context)
    }
}

/**
 * Disables the SDK
 */
fun disable(context: Context) {
    SdkComponents.instance.setApplication(context.applicationContext as Application)
    // An already-disabled SDK returns here, so tearDown runs once per enabled period.
    if (!isEnabled(context)) return

    SdkComponents.instance.sdkEnabledRepository().setEnabled(false)

    SdkTaskController.setSdkEnabled(context, false)

    SdkInitializer.tearDown(context)
}
