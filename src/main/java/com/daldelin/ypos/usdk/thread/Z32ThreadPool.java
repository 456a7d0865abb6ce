package com.daldelin.ypos.usdk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the TCP client's asynchronous sends on pooled threads.
 */
public class Z32ThreadPool {
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
