/*
 * Lazily creates one fixed pool of three threads on the first call and returns that same executor
 * on every later call.
 */
package com.pelnotra.bassbooster.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
    private static ExecutorService executorService;

    public static ExecutorService getExecutorService() {
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(3);
        }
        return executorService;
    }
}
