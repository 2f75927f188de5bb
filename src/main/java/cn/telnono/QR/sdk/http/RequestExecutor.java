/*
 * Starts a task by calling its execute, which returns after spawning the worker thread.
 */
package cn.telnono.QR.sdk.http;

/**
 * 执行请求
 */
public class RequestExecutor {
    private HttpRequest task;

    public RequestExecutor(HttpRequest task) {
        this.task = task;
    }

    /**
     * 执行请求任务
     */
    public void start() {
        task.execute();
    }
}
