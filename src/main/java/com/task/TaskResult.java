/*
 * Three outcomes, used both for a single file and for a whole run.
 */
package com.task;

/**
 * Outcome of one file, and of a whole run, of the hide and restore tasks.
 */
public enum TaskResult {
    SUCCESS, FAIL, CANCELLED
}
