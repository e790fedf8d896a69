// Small replacement of outside code: timing the steps of an operation and logging them.
package com.lc.ibps.base.core.monitor;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.util.StopWatch;

/**
 * Stop watches of the current thread. The "local" ones are kept by the id their caller gives, so
 * nested or repeated operations time their own steps; the others by the step name. Each times a
 * series of tasks and, when stopped, logs them at its level.
 */
public class StopWatchUtil {

	private static final Logger logger = LoggerFactory.getLogger(StopWatchUtil.class);

	private static final ThreadLocal<Map<String, Watch>> LOCAL_WATCHES = ThreadLocal.withInitial(HashMap::new);
	private static final ThreadLocal<Map<String, Watch>> STEP_WATCHES = ThreadLocal.withInitial(HashMap::new);

	private static class Watch {
		private final StopWatch stopWatch;
		private final Level level;

		Watch(String id, Level level) {
			this.stopWatch = new StopWatch(id);
			this.level = level;
		}
	}

	/**
	 * Starts a watch kept under the id, with its first task.
	 */
	public static void initAndStartLocal(String id, Level level, String step, String taskName) {
		Watch watch = new Watch(step, level);
		watch.stopWatch.start(taskName);
		LOCAL_WATCHES.get().put(id, watch);
	}

	/**
	 * Ends the running task of the watch under the id and starts the next one.
	 */
	public static void stopAndStartNewLocal(String id, String step, String taskName) {
		Watch watch = LOCAL_WATCHES.get().get(id);
		if (watch == null) {
			return;
		}
		if (watch.stopWatch.isRunning()) {
			watch.stopWatch.stop();
		}
		watch.stopWatch.start(taskName);
	}

	/**
	 * Stops the watch under the id, logs its tasks and drops it.
	 */
	public static void stopAndPrintLocal(String id, String step) {
		print(LOCAL_WATCHES.get().remove(id));
	}

	/**
	 * Starts a watch kept under the step name, with its first task.
	 */
	public static void initAndStart(String id, Level level, String step, String taskName) {
		Watch watch = new Watch(id, level);
		watch.stopWatch.start(taskName);
		STEP_WATCHES.get().put(step, watch);
	}

	/**
	 * Stops the watch under the step name, logs its tasks and drops it.
	 */
	public static void stopAndPrintAndClean(String step) {
		print(STEP_WATCHES.get().remove(step));
	}

	private static void print(Watch watch) {
		if (watch == null) {
			return;
		}
		if (watch.stopWatch.isRunning()) {
			watch.stopWatch.stop();
		}
		switch (watch.level) {
		case ERROR:
			logger.error("{}", watch.stopWatch.prettyPrint());
			break;
		case WARN:
			logger.warn("{}", watch.stopWatch.prettyPrint());
			break;
		case INFO:
			logger.info("{}", watch.stopWatch.prettyPrint());
			break;
		case DEBUG:
			if (logger.isDebugEnabled()) {
				logger.debug("{}", watch.stopWatch.prettyPrint());
			}
			break;
		default:
			if (logger.isTraceEnabled()) {
				logger.trace("{}", watch.stopWatch.prettyPrint());
			}
		}
	}
}
