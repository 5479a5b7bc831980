// Stand-in for the Kingdee platform's thread pool factory: daemon threads named after the pool.
package kd.bos.threads;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    public static ThreadPool newCachedThreadPool(String name) {
        AtomicInteger count = new AtomicInteger();
        return new ThreadPool(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }));
    }
}
