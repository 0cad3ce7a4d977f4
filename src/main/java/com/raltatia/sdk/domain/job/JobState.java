/*
 * States a job can be in: ready, started, stopped, finished, error.
 */
package com.raltatia.sdk.domain.job;

public enum JobState {
    READY, STARTED, STOPPED, FINISHED, ERROR
}
