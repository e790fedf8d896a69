/*
 * Keeps three thread-local stores: instance ID to action command, instance ID to the tasks created
 * in the current action, and one map of communication variables. The command and task maps are
 * created lazily per thread on first access, so lookups never see a null map; the communication
 * slot reads null until it is set.
 */
package com.lc.ibps.bpmn.api.context;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 流程操作在当前线程上的上下文。
 * <p>
 * 按流程实例ID（BPM实例ID）保存操作命令和本次操作中创建的任务；外部子流程启动时保存父流程传来的通信变量。
 * 引擎的监听器与发起操作的服务在同一线程上执行，由此取回同一个命令对象。
 * 数据按线程保存，各线程互不影响；任务由调用方用 clearTaskByInstId 清除，通信变量用 setCommuVars(null) 清除。
 * </p>
 */
public class BpmnContextUtil {

	private static final ThreadLocal<Map<String, ActionCmd>> ACTION_CMDS = ThreadLocal.withInitial(HashMap::new);

	private static final ThreadLocal<Map<String, Set<IBpmTask>>> TASKS = ThreadLocal.withInitial(HashMap::new);

	private static final ThreadLocal<Map<String, Object>> COMMU_VARS = new ThreadLocal<>();

	/**
	 * 按命令的流程实例ID保存命令，同一实例的旧命令被替换。
	 */
	public static void setActionCmd(ActionCmd cmd) {
		// getInstId() is the key, so the ID must be set on the command before it is stored; a
		// command without one goes under the null key, which HashMap accepts.
		ACTION_CMDS.get().put(cmd.getInstId(), cmd);
	}

	/**
	 * 取流程实例的命令，即保存时的同一对象；没有时返回null。
	 */
	public static ActionCmd getActionCmd(String instId) {
		return ACTION_CMDS.get().get(instId);
	}

	/**
	 * 外部子流程启动时父流程传来的通信变量；顶层流程启动时为null。
	 */
	public static Map<String, Object> getCommuVars() {
		return COMMU_VARS.get();
	}

	/**
	 * 设置通信变量，传入null即清除。
	 */
	public static void setCommuVars(Map<String, Object> commuVars) {
		if (commuVars == null) {
			// remove drops the thread's entry entirely; getCommuVars then reads null just as
			// before anything was set.
			COMMU_VARS.remove();
		} else {
			COMMU_VARS.set(commuVars);
		}
	}

	/**
	 * 记下流程实例在本次操作中创建的任务。
	 */
	public static void addTask(String instId, IBpmTask task) {
		// computeIfAbsent creates the instance's LinkedHashSet on first use to keep creation
		// order; re-adding a task already in the set by equals leaves the order unchanged.
		TASKS.get().computeIfAbsent(instId, k -> new LinkedHashSet<>()).add(task);
	}

	/**
	 * 流程实例在本次操作中创建的任务，按创建顺序；没有时返回null。
	 */
	public static Set<IBpmTask> getByInstId(String instId) {
		// Returns the live set, so caller changes affect later calls; the result is null, not an
		// empty set, when nothing was recorded.
		return TASKS.get().get(instId);
	}

	/**
	 * 清除流程实例记下的任务。
	 */
	public static void clearTaskByInstId(String instId) {
		TASKS.get().remove(instId);
	}
}
