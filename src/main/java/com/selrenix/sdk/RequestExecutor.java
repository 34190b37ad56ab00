/*
 * Wraps a single-thread pool with a bounded queue of 10 tasks. DiscardPolicy drops any excess
 * submission silently. For example, with one task running and ten queued, the twelfth submission
 * is lost without an exception. Because core and maximum sizes are both 1, the 60 s keep-alive
 * never removes the worker unless core timeout is enabled.
 */
package com.selrenix.sdk;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RequestExecutor {

    public final int queueCapacity;
    public final int corePoolSize;
    public final int maximumPoolSize;
    private ThreadPoolExecutor scheduledPoolExecutor;

    public RequestExecutor() {
        // 用来缓存任务的队列的容量，如果当前缓存的任务超过了队列的容量，线程池会根据策略，拒绝掉threadPoolExecutor.execute提交的任务。
        this.queueCapacity = 10;

        // 核心线程池的大小，即在线程池中同时运行的核心线程的个数。
        this.corePoolSize = 1;

        // 最大线程池的大小。当缓存队列存满了，并且正在执行的线程等于corePoolSize时，则会新建线程并执行新提交的任务，直到正在执行的线程达到最大线程池的大小。
        this.maximumPoolSize = 1;

        // 当线程池的线程大于核心线程的时候，如果某个线程空闲的时间超过存活时间，这个空闲线程就会被回收。
        long keepAliveTime = 60L;
        // The pool's threads are created lazily, when the first task is submitted.
        this.scheduledPoolExecutor =
                new ThreadPoolExecutor(
                        // 核心线程池大小
                        this.corePoolSize,
                        // 最大线程池的大小
                        this.maximumPoolSize,
                        // 核心线程池以上的工作线程空闲后保持存活的时间 60 s
                        keepAliveTime, TimeUnit.SECONDS,
                        // 缓冲工作队列，当任务来不及处理时先放到队列中
                        new ArrayBlockingQueue<Runnable>(this.queueCapacity),
                        // 拒绝策略: 队列已满时，丢弃新提交的任务，不抛出异常
                        new ThreadPoolExecutor.DiscardPolicy());
    }
}
