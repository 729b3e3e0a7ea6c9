/*
 * Holds one eagerly created shared instance whose networkIO returns the ThreadPools executor
 * service.
 */
package com.pelnotra.bassbooster.executors;

import com.pelnotra.bassbooster.utils.ThreadPools;

import java.util.concurrent.Executor;

/**
 * The app's background executors.
 */
public class AppExecutors {
    private static final AppExecutors instance = new AppExecutors();

    public static AppExecutors getInstance() {
        return instance;
    }

    public Executor networkIO() {
        return ThreadPools.getExecutorService();
    }
}
