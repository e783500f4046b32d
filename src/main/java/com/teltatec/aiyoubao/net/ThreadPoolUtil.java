/*
 * Hands out lazily created, shared executors: one scheduled single-thread service, a long pool, a
 * short pool, single-thread pools keyed by name, and a cached pool under a fixed key. Each
 * ThreadPoolProxy only stores sizes until execute or getPool builds its ThreadPoolExecutor. That
 * executor is rebuilt after a shutdown, so stopping a proxy does not retire it. Proxy creation is
 * guarded by per-kind locks, while the scheduled service is created and cleared without locking.
 */
package com.teltatec.aiyoubao.net;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/***********
 * 说明:线程池
 ***********/
public class ThreadPoolUtil {
    /**
     * Name used by the no-argument getSinglePool, so all of its callers share one worker thread.
     */
    public static final String DEFAULT_SINGLE_POOL_NAME = "DEFAULT_SINGLE_POOL_NAME";

    private static ThreadPoolProxy mLongPool;
    private static ThreadPoolProxy mShortPool;
    private static Object mLongLock = new Object();
    private static Object mShortLock = new Object();
    /**
     * Created by getTimeService and cleared by cancelTimeService, so the next get after a cancel
     * builds a fresh service.
     */
    private static ScheduledExecutorService executorService;


    public static ScheduledExecutorService getTimeService() {
        if (executorService == null) {
            executorService = Executors.newScheduledThreadPool(1);
        }
        return executorService;
    }

    public static void cancelTimeService() {
        if (executorService != null) {
            // shutdownNow interrupts running tasks and drops pending ones before the field is
            // cleared.
            executorService.shutdownNow();
            executorService = null;
        }
    }

    public static ThreadPoolProxy getLongPool() {
        synchronized (mLongLock) {
            if (mLongPool == null) {
                // Core of 5 and maximum of twice the processor count, but never below the core.
                // Example: 4 processors give a maximum of 8. The queue is unbounded, so threads
                // beyond the core are not added.
                mLongPool = new ThreadPoolProxy(5, Math.max(5, 2 * Runtime.getRuntime().availableProcessors()), 5);
            }
        }
        return mLongPool;
    }

    public static ThreadPoolProxy getShortPool() {
        synchronized (mShortLock) {
            if (mShortPool == null) {
                // Two threads with an unbounded queue, so a third concurrent task waits rather
                // than starting a new thread.
                mShortPool = new ThreadPoolProxy(2, 2, 5);
            }
        }
        return mShortPool;
    }

    /**
     * One proxy per name, guarded by mSingleLock; getMsgPoll stores its cached pool here too, so
     * getSinglePool("OneToOne-msg") returns that cached proxy.
     */
    private static Map<String, ThreadPoolProxy> mMap = new HashMap<String, ThreadPoolProxy>();
    private static Object mSingleLock = new Object();


    public static ThreadPoolProxy getSinglePool() {
        return getSinglePool(DEFAULT_SINGLE_POOL_NAME);
    }

    public static ThreadPoolProxy getSinglePool(String name) {
        ThreadPoolProxy threadPool;
        synchronized (mSingleLock) {
            threadPool = mMap.get(name);
            if (threadPool == null) {
                // With a single thread, tasks submitted under one name run one at a time in
                // submission order.
                threadPool = new ThreadPoolProxy(1, 1, 5);
                mMap.put(name, threadPool);
            }
        }
        return threadPool;
    }

    public static ThreadPoolProxy getMsgPoll() {
        ThreadPoolProxy threadPool;
        synchronized (mSingleLock) {
            threadPool = mMap.get("OneToOne-msg");
            if (threadPool == null) {
                // Core 0 with a 60-second keep-alive over a SynchronousQueue: a task that finds no
                // idle thread gets a new one, and idle threads end after a minute.
                threadPool = new ThreadPoolProxy(0, Integer.MAX_VALUE, 60, true);
                mMap.put("OneToOne-msg", threadPool);
            }
        }
        return threadPool;
    }

    public static class ThreadPoolProxy {
        private ThreadPoolExecutor mPool;
        private int mCorePoolSize;
        private int mMaximumPoolSize;
        private long mKeepAliveTime;
        /**
         * Chooses the executor shape in getPool, and with it the keep-alive unit: milliseconds for
         * queued pools, seconds for cached ones.
         */
        private boolean mIsCachePoll = false;

        public ThreadPoolExecutor getPool() {
            // Rebuilding when the pool is shut down lets a proxy keep working after stop or
            // shutdown.
            if (mPool == null || mPool.isShutdown()) {
                if (!mIsCachePoll) {
                    // The queue is unbounded, so this pool never grows past the core size however
                    // many tasks wait.
                    mPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, mKeepAliveTime, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
                } else {
                    mPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize,
                            mKeepAliveTime, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>());
                }
            }
            return mPool;
        }


        private ThreadPoolProxy(int mCorePoolSize, int mMaximumPoolSize, long mKeepAliveTime) {
            this.mCorePoolSize = mCorePoolSize;
            this.mMaximumPoolSize = mMaximumPoolSize;
            this.mKeepAliveTime = mKeepAliveTime;
        }

        private ThreadPoolProxy(int corePoolSize, int maximumPoolSize,
                                long keepAliveTime, boolean isCache) {
            this.mCorePoolSize = corePoolSize;
            this.mMaximumPoolSize = maximumPoolSize;
            this.mKeepAliveTime = keepAliveTime;
            this.mIsCachePoll = isCache;
        }

        /**
         * Null tasks are ignored; the lock keeps concurrent callers on one proxy from building two
         * executors.
         */
        public synchronized void execute(Runnable runnable) {
            if (runnable == null) {
                return;
            }

            // A cached proxy takes its pool from getPool(); the others build the queued form here.
            if (!mIsCachePoll && (mPool == null || mPool.isShutdown())) {
                // 核心池大小 maximumPoolSize 最大线程池大小 如果对尺寸有限制用，要注意
                // keepAliveTime 线程没有任务时最多保持多久时间会终止
                // unit 时间单位
                // workQueue 阻塞队列 用来存储等待执行的任务 这里的阻塞队列有LinkedBlockingQueue和ArrayBlockingQueue等 与池大小有关
                // ThreadPoolExecutor.AbortPolicy() 用来说明任务拒绝策略 为默认情况 表示无法处理新任务时抛出异常
                mPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize,
                        mKeepAliveTime, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        Executors.defaultThreadFactory(),
                        new ThreadPoolExecutor.AbortPolicy());
            }

            getPool().execute(runnable);
        }

        /**
         * Only tasks still waiting in the queue are removed; running tasks continue, and a cached
         * pool's SynchronousQueue holds nothing to remove.
         */
        public synchronized void cancel(Runnable runnable) {
            if (mPool != null) {
                if (!mPool.isShutdown() || mPool.isTerminating()) {
                    mPool.getQueue().remove(runnable);
                }
            }
        }

        /**
         * True only while r waits in the queue; it is false once r has started or if no executor
         * has been built yet.
         */
        public synchronized boolean contains(Runnable r) {
            if (mPool != null) {
                if (!mPool.isShutdown() || mPool.isTerminating()) {
                    return mPool.getQueue().contains(r);
                }
            }
            return false;
        }

        /**
         * Same effect as shutdown but unsynchronized; queued tasks are discarded and running ones
         * interrupted, and the next execute builds a new executor.
         */
        public void stop() {
            if (mPool != null) {
                if (!mPool.isShutdown() || mPool.isTerminating()) {
                    mPool.shutdownNow();
                }
            }
        }

        public synchronized void shutdown() {
            if (mPool != null) {
                if (!mPool.isShutdown() || mPool.isTerminating()) {
                    mPool.shutdownNow();
                }
            }
        }
    }

}
