/*
 * Keeps the SDK's current configuration in memory and stores it as JSON in the key-value store
 * reached through the service locator. loadConfig reads the stored JSON and parses it with the
 * config mapper. A parse error is logged, the stored copy is cleared, the "back" timestamp is
 * reset and defaults are used. saveConfigResponse writes a new config in the same JSON shape and
 * replaces the in-memory copy. Settings and task lookups read only the in-memory config, while
 * timestamps and the SDK-enabled flag live in the same store.
 */
package app.measure;

import java.util.Iterator;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigManager implements ConfigRepository {

    @NotNull
    public final ServiceLocator serviceLocator;

    @NotNull
    public SdkConfig config;

    /**
     * The default config is set before loadConfig, so the field already holds a value while
     * loading runs; loadConfig then overwrites it in each branch that returns normally.
     */
    public ConfigManager(@NotNull ServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
        final Settings defaultSettings = Settings.Companion.createDefault();
        final TaskConfigs defaultTaskConfigs = new TaskConfigs(new TaskConfig(null, 1), DefaultTasks.tasks);
        config = new SdkConfig("", -1, -1, "", "", defaultSettings, defaultTaskConfigs);
        loadConfig();
    }

    @Override
    public void loadConfig() {
        final String persistedContent = serviceLocator.getKeyValueRepository().getString(
                "sdk_config_json-back",
                null
        );

        final SdkConfig persistedConfig;

        // When nothing is stored, the code goes straight to the defaults below without logging or
        // writing to the store.
        if (persistedContent != null) {
            final ConfigResponse configMapResponse =
                    serviceLocator.getConfigMapper().parse(persistedContent);

            if (configMapResponse instanceof ConfigResponse.Success) {
                persistedConfig = ((ConfigResponse.Success) configMapResponse).config;
            } else if (configMapResponse instanceof ConfigResponse.Error) {
                String response = "response.message: " + ((ConfigResponse.Error) configMapResponse).message;

                serviceLocator.getCrashReporter().logError(
                        "ConfigRepositoryImpl: initialiseConfig()",
                        ((ConfigResponse.Error) configMapResponse).message
                );

                // Writes null over the unreadable JSON and sets the "back" timestamp to -1 before
                // falling back to defaults.
                serviceLocator.getKeyValueRepository().putString(
                        "sdk_config_json-back",
                        null
                );

                resetBackTimestamp();
                final Settings defaultSettings = Settings.Companion.createDefault();
                final TaskConfigs defaultTaskConfigs = new TaskConfigs(new TaskConfig(null, 1), DefaultTasks.tasks);
                persistedConfig = new SdkConfig("", -1, -1, "", "", defaultSettings, defaultTaskConfigs);
            } else {
                // Reached only if the mapper returns a ConfigResponse that is neither Success nor
                // Error; the exception leaves config as it was.
                throw new NoWhenBranchMatchedException();
            }
        } else {
            final Settings defaultSettings = Settings.Companion.createDefault();
            final TaskConfigs defaultTaskConfigs = new TaskConfigs(new TaskConfig(null, 1), DefaultTasks.tasks);
            persistedConfig = new SdkConfig("", -1, -1, "", "", defaultSettings, defaultTaskConfigs);
        }
        config = persistedConfig;
    }

    @NotNull
    @Override
    public SdkConfig getConfig() {
        return config;
    }

    @Override
    public boolean hasConfig() {
        // Default configs carry an empty hash, so this stays false until a config with a non-empty
        // hash is loaded or saved.
        return config.configHash.length() > 0;
    }

    @Override
    public long getTimestamp(@NotNull String type) {
        // Gives -1 when nothing is stored under that key, which is the same value
        // resetBackTimestamp writes.
        return serviceLocator.getKeyValueRepository().getLong(type, -1L);
    }

    @Override
    public void setTimestamp(@NotNull String type, long timestamp) {
        serviceLocator.getKeyValueRepository().putLong(type, timestamp);
    }

    @Override
    public void resetBackTimestamp() {
        setTimestamp("back", -1L);
    }

    @NotNull
    @Override
    public Settings getSettings() {
        return config.settings;
    }

    @NotNull
    @Override
    public TaskConfigs getTaskConfigs() {
        return config.taskConfigs;
    }

    @NotNull
    @Override
    public SdkConfig findTaskConfig(@NotNull String kClass) {
        // Tasks are scanned in order, and the settings of the first item whose name equals kClass
        // exactly are taken.
        Settings settingsInTaskConfigs = null;

        Iterator<TaskItemConfig> iterator = config.taskConfigs.tasks.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            } else {
                TaskItemConfig itemTaskConfig = iterator.next();
                if (Intrinsics.areEqual(itemTaskConfig.name, kClass)) {
                    settingsInTaskConfigs = itemTaskConfig.settings;
                    break;
                }
            }
        }

        // Falls back to the global settings when no task matches or the matched task has null
        // settings; with tasks "A" and "B" and kClass "C", the global settings are used.
        if (settingsInTaskConfigs == null) {
            settingsInTaskConfigs = config.settings;
        }

        // The chosen settings go to SdkConfig.copy together with the current config; the in-memory
        // config field is not reassigned.
        return SdkConfig.copy(
                config,
                null,
                0,
                0,
                null,
                null,
                settingsInTaskConfigs,
                null,
                95
        );
    }

    @Override
    public boolean hasTask(@NotNull String taskName) {
        final TaskConfigs taskConfigs = config.taskConfigs;

        // A linear scan that stops at the first exact name match; an empty task list gives false.
        for (TaskItemConfig itemTaskConfig : taskConfigs.tasks) {
            if (Intrinsics.areEqual(itemTaskConfig.name, taskName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void saveConfigResponse(@NotNull ConfigResponse.Success configMapResponse) throws JSONException {
        final ConfigMapper configMapper = serviceLocator.getConfigMapper();
        final SdkConfig newConfig = configMapResponse.config;
        // The serialised settings form the base object, and the task config and task list are
        // added to it as "task_config" and "tasks".
        final JSONObject configJson = SettingsMapper.toJson(configMapper.settingsMapper, newConfig.settings, null, 2);
        final TaskConfigsMapper taskConfigsMapper = configMapper.taskConfigsMapper;
        final TaskConfigs taskConfigs = newConfig.taskConfigs;
        configJson.put("task_config", taskConfigsMapper.taskConfigMapper.convert(taskConfigs.taskConfig));
        final TaskItemMapper taskItemMapper = taskConfigsMapper.taskItemMapper;
        JSONArray tasksJson;
        try {
            tasksJson = new JSONArray();
            for (TaskItemConfig task : taskConfigs.tasks) {
                tasksJson.put(taskItemMapper.toJson(task));
            }
        } catch (JSONException exception) {
            taskItemMapper.serviceLocator.getCrashReporter().logThrowable(exception);
            tasksJson = new JSONArray();
        }
        configJson.put("tasks", tasksJson);

        // Builds {"content": {metadata, "config": {...}}}, the shape that loadConfig later hands
        // to the mapper.
        final JSONObject contentJson = new JSONObject();
        contentJson.put("lastModifiedAt", newConfig.lastModifiedAt);
        contentJson.put("metaId", newConfig.metaId);
        contentJson.put("config_id", newConfig.configId);
        contentJson.put("config_hash", newConfig.configHash);
        contentJson.put("cohort_id", newConfig.cohortId);
        contentJson.put("config", configJson);

        final JSONObject rootJson = new JSONObject();
        rootJson.put("content", contentJson);
        final String json = rootJson.toString();

        // The field is replaced only after the JSON has been built, so a JSONException thrown by
        // an earlier put leaves both the field and the stored copy unchanged.
        final boolean isSuccess = (json.length() > 0);
        if (isSuccess) {
            config = configMapResponse.config;
            serviceLocator.getKeyValueRepository().putString(
                    "sdk_config_json-back",
                    json
            );
        }
    }

    @Override
    public void storeSdkVersion() {
        serviceLocator.getKeyValueRepository().putString("sdk_version", "78.5.6");
    }

    @Override
    public void setSdkEnabled(boolean isEnabled) {
        serviceLocator.getKeyValueRepository().putBoolean("sdk_enabled", isEnabled);
    }

    @Override
    public boolean isSdkEnabled() {
        // Reports enabled when the flag has never been written.
        return serviceLocator.getKeyValueRepository().getBoolean("sdk_enabled", true);
    }

    @Override
    public void refreshSdkEnabled() {
        // Reads the stored flag, with true as the default, and writes that value back, so a
        // missing flag becomes an explicit true.
        setSdkEnabled(serviceLocator.getKeyValueRepository().getBoolean(
                "sdk_enabled",
                true
        ));

        String isSdkEnabled = "Is SDK enabled: " + isSdkEnabled();
    }
}
