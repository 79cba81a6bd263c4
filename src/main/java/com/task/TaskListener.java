/*
 * Receives task start, each file written (on the worker thread) and the final counts with path
 * lists.
 */
package com.task;

import java.util.ArrayList;

public interface TaskListener {
    void onTaskStarted();

    void onTaskFinished(TaskResult taskResult, int totalSuccess, int totalFailed, ArrayList<String> sourcePaths, ArrayList<String> destPaths);

    void onFileProcessed(String path);
}
