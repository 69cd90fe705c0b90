/*
 * Supplies a thread pool sized from the CPU count and an executor that posts to the main thread.
 * For example, with 4 CPUs the core size is 5 and the maximum is 9. Because the queue holds 128
 * tasks, threads beyond the core are started only after it fills, and core threads end after one
 * idle second.
 */
package threading;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class TaskExecutors
{
    private static final TaskExecutors instance = new TaskExecutors();
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    static final int corePoolSize = cpuCount + 1;
    static final int maxPoolSize = cpuCount * 2 + 1;
    private final Executor mainExecutor;

    private TaskExecutors()
    {
        this.mainExecutor = new MainThreadExecutor();
    }

    public static ExecutorService createThreadPool()
    {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue(128));
        setCoreThreadTimeout(executor, true);
        return executor;
    }

    public static void setCoreThreadTimeout(ThreadPoolExecutor executor, boolean allowTimeout)
    {
        // allowCoreThreadTimeOut exists from Gingerbread on, so older versions keep their core
        // threads alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            executor.allowCoreThreadTimeOut(allowTimeout);
        }
    }

    public static Executor getMainExecutor()
    {
        return instance.mainExecutor;
    }


    // Posts every task to the main thread's looper
    private static class MainThreadExecutor
            implements Executor
    {
        @Override
        public void execute(Runnable command)
        {
            // Each task goes to the main looper's queue and runs after tasks posted earlier.
            new Handler(Looper.getMainLooper()).post(command);
        }
    }
}
