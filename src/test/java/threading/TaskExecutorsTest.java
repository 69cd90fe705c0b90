/*
 * Checks the pool from createThreadPool and the main-thread executor, whose tasks run only when
 * Robolectric's main looper is idled.
 */
package threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorsTest {

    @Test
    public void poolIsSizedByCoresAndLetsIdleThreadsGo() throws Exception {
        int cores = Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskExecutors.createThreadPool();
        // With 4 cores, for example, the pool keeps 5 core threads and grows to at most 9.
        assertEquals(cores + 1, pool.getCorePoolSize());
        assertEquals(cores * 2 + 1, pool.getMaximumPoolSize());
        assertTrue(pool.allowsCoreThreadTimeOut());
        // The timed get makes a stuck pool fail the test rather than hang it.
        assertEquals(Integer.valueOf(3), pool.submit(() -> 3).get(10, TimeUnit.SECONDS));
        pool.shutdown();
    }

    @Test
    public void mainExecutorPostsEvenFromTheMainThread() {
        List<String> order = new ArrayList<>();
        TaskExecutors.getMainExecutor().execute(() -> order.add("task"));
        order.add("caller");
        // The task runs only here, after "caller", so execute posted it even though the test runs
        // on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("caller", "task"), order);
    }
}
