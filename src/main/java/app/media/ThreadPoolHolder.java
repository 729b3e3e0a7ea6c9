/*
 * Lazily creates a fixed three-thread pool on the first getExecutor call and returns that same
 * executor afterwards.
 */
package app.media;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolHolder {
    private static ExecutorService executor;



    public static ExecutorService getExecutor() {
        if(executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        return executor;
    }
}
