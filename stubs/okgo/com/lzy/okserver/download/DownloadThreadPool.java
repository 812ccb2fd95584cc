// Stand-in for OkServer's download thread pool (com.lzy.okserver.download.DownloadThreadPool):
// runs at most corePoolSize downloads at a time, the others wait in order.
package com.lzy.okserver.download;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadThreadPool {

    private final AtomicInteger mCount = new AtomicInteger();
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread thread = new Thread(r, "okdownload-" + mCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });

    public synchronized void setCorePoolSize(int corePoolSize) {
        if (corePoolSize <= 0) {
            return;
        }
        // The maximum may never be below the core size, so the order of the two calls depends on
        // the direction of the change.
        if (corePoolSize > mExecutor.getMaximumPoolSize()) {
            mExecutor.setMaximumPoolSize(corePoolSize);
            mExecutor.setCorePoolSize(corePoolSize);
        } else {
            mExecutor.setCorePoolSize(corePoolSize);
            mExecutor.setMaximumPoolSize(corePoolSize);
        }
    }

    Future<?> submit(Runnable task) {
        return mExecutor.submit(task);
    }
}
