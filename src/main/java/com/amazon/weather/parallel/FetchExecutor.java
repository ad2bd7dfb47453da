/*
 * Runs weather lookups in parallel on one shared thread pool and blocks the caller until all of
 * them are done. fetch wraps each command's Runnable so that it counts down a latch sized to the
 * number of commands, then waits on that latch. Each command keeps its result in its own field,
 * and the caller reads it after fetch returns.
 */
package com.amazon.weather.parallel;

import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FetchExecutor extends ThreadPoolExecutor {
    private static final String TAG = FetchExecutor.class.getSimpleName();

    private static final int CORE_POOL_SIZE = 3;
    private static final int MAXIMUM_POOL_SIZE = 32;
    private static final long KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.MINUTES;

    private static FetchExecutor sInstance = new FetchExecutor();

    private FetchExecutor() {
        // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads past the core
        // size only when the queue is full, so at most three commands run at once and the rest
        // wait in the queue.
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_UNIT,
                new LinkedBlockingQueue<Runnable>());
    }

    public static FetchExecutor getInstance() {
        return sInstance;
    }

    // Blocking call that will run all the given commands on a background thread and return when
    // they have completed. The commands are not given any guarantee of order of execution.
    public void fetch(FetchCommand... commands) throws InterruptedException {
        final CountDownLatch countDownLatch = new CountDownLatch(commands.length);
        for (final FetchCommand command : commands) {
            Log.d(TAG, "Starting fetch of " + command);
            final long startTime = System.currentTimeMillis();

            execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any Throwable is caught so that countDown below still runs; a command
                        // that escaped with an exception would leave the latch above zero, and
                        // fetch would wait forever.
                        command.getRunnable().run();
                    } catch (Throwable t) {
                        Log.e(TAG, "Exception thrown by a " + command, t);
                    }

                    long endTime = System.currentTimeMillis();
                    countDownLatch.countDown();

                    Log.d(TAG, String.format("Successfully completed fetch of %s in %dms.", command, endTime - startTime));
                }
            });
        }

        try {
            // Returns at once when no commands are given, since the latch starts at zero. After
            // await returns, every command's writes are visible to this thread.
            countDownLatch.await();
        } catch (InterruptedException ie) {
            Log.d(TAG, String.format("Fetch of %s canceled.", Arrays.toString(commands)));
            // The caller learns that the commands may not have finished.
            throw ie;
        }
    }
}
