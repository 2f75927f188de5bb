/*
 * Wraps one task; run calls its execute, which starts the request thread.
 */
package com.zenlara.network.task;

public class TaskRunner {

    private BaseTask task;

    public TaskRunner(BaseTask restTask) {
        this.task = restTask;
    }

    public void run() {
        task.execute();
    }

}
