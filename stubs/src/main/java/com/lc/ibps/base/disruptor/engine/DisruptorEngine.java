// Small replacement of outside code: runs published work in the background, in order.
package com.lc.ibps.base.disruptor.engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.disruptor.model.DisruptorModel;

/**
 * One worker thread runs each published model's work on its input, one after another in the
 * order published, under the model's logging context. A failing work is logged.
 */
@Component
public class DisruptorEngine {

	private static final Logger logger = LoggerFactory.getLogger(DisruptorEngine.class);

	private static volatile boolean running;

	private ExecutorService worker;

	/**
	 * Whether the engine is up, so work may be published to it.
	 */
	public static boolean isDisruptorInvoke() {
		return running;
	}

	@PostConstruct
	public void start() {
		worker = Executors.newSingleThreadExecutor(r -> {
			Thread thread = new Thread(r, "disruptor-worker");
			thread.setDaemon(true);
			return thread;
		});
		running = true;
	}

	/**
	 * Stops taking work and lets the work already published finish (for at most a minute).
	 */
	@PreDestroy
	public void shutdown() throws InterruptedException {
		running = false;
		worker.shutdown();
		worker.awaitTermination(1, TimeUnit.MINUTES);
	}

	public <T> void publishEvent(DisruptorModel<T> model) {
		worker.execute(() -> {
			LogUtil.setMDC(model.getContext());
			try {
				model.getExecution().apply(model.getExecutionInput());
			} catch (Exception e) {
				logger.error("disruptor work failed: {}", e.getMessage(), e);
			} finally {
				LogUtil.setMDC(null);
			}
		});
	}
}
