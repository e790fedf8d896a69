/*
 * Builds a fixed-size pool of daemon threads for batch work, sized from the task count and the
 * processor count. The thread counter is static, so thread names stay unique across every pool
 * made here.
 */
package com.lc.ibps.bpmn.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 批量处理用的线程池。
 */
public class MultiTaskExcutorUtil {

	private static final AtomicInteger THREAD_NO = new AtomicInteger();

	/**
	 * 按任务数创建线程池，线程数不超过处理器数的两倍。
	 * 线程空闲60秒后结束，线程池用完后不需关闭。
	 *
	 * @param count 任务数
	 */
	public static ExecutorService getDefaultExcutorService(int count) {
		// The size is the task count, capped at twice the processors and floored at 1. On 8
		// processors, 3 tasks give 3 threads, 50 tasks give 16, and 0 or a negative count gives 1.
		int size = Math.max(1, Math.min(count, Runtime.getRuntime().availableProcessors() * 2));
		ThreadFactory threadFactory = runnable -> {
			Thread thread = new Thread(runnable, "bpm-task-executor-" + THREAD_NO.incrementAndGet());
			// Daemon threads do not keep the JVM running once other threads end.
			thread.setDaemon(true);
			return thread;
		};
		// The queue is unbounded, so tasks beyond the pool size wait in line rather than being
		// rejected.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), threadFactory);
		// Core threads may also end after 60 idle seconds, so a pool that is never shut down still
		// lets its threads go.
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
}
