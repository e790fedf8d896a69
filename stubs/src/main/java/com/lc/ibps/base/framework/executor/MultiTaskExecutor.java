// Small replacement of outside code: runs a batch of tasks on an executor service and gathers their results.
package com.lc.ibps.base.framework.executor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lc.ibps.base.web.context.ContextUtil;

/**
 * Tasks are added under a key, run together by {@link #start()} on the given executor service,
 * and {@link #waitForTasks()} gathers each one's result under its key. {@link #clearTask()}
 * readies the executor for the next batch.
 *
 * @param <T> what a task returns
 */
public class MultiTaskExecutor<T> {

	private static final Logger logger = LoggerFactory.getLogger(MultiTaskExecutor.class);

	private final String name;
	private final ExecutorService executorService;

	private final List<Map.Entry<String, Callable<T>>> tasks = new ArrayList<>();
	private final List<Map.Entry<String, Future<T>>> futures = new ArrayList<>();
	private final Map<String, T> results = new LinkedHashMap<>();

	public MultiTaskExecutor(String name, ExecutorService executorService) {
		this.name = name;
		this.executorService = executorService;
	}

	public void addTask(String key, Callable<T> task) {
		tasks.add(new AbstractMap.SimpleEntry<>(key, task));
	}

	/**
	 * Hands every task added since the last start to the executor service, with the context of
	 * the calling thread.
	 */
	public void start() {
		for (Map.Entry<String, Callable<T>> task : tasks) {
			FutureTask<T> future = new FutureTask<>(task.getValue());
			executorService.execute(ContextUtil.handOver(future));
			futures.add(new AbstractMap.SimpleEntry<>(task.getKey(), future));
		}
		tasks.clear();
	}

	/**
	 * Waits until every started task has ended and keeps its result under its key. Of two tasks
	 * under one key, a non-null result is kept over a null one. A task that throws is logged and
	 * gives no result.
	 */
	public void waitForTasks() {
		for (Map.Entry<String, Future<T>> future : futures) {
			T result;
			try {
				result = future.getValue().get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				logger.error("{}: waiting for task {} was interrupted", name, future.getKey());
				continue;
			} catch (ExecutionException e) {
				logger.error("{}: task {} failed: {}", name, future.getKey(), e.getCause().getMessage(), e.getCause());
				continue;
			}
			if (results.get(future.getKey()) == null) {
				results.put(future.getKey(), result);
			}
		}
		futures.clear();
	}

	/**
	 * The results gathered so far, by task key.
	 */
	public Map<String, T> getResults() {
		return results;
	}

	/**
	 * Drops the tasks not yet started and the results gathered.
	 */
	public void clearTask() {
		tasks.clear();
		futures.clear();
		results.clear();
	}
}
