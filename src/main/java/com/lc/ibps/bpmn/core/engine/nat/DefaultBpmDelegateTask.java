/*
 * Adapts an engine task to the platform's task delegate. Identity getters read the wrapped task
 * object directly, while variable reads and writes go by task ID through the TaskService passed
 * in. Both fields are fixed at construction, so one wrapper always speaks for the same task.
 */
package com.lc.ibps.bpmn.core.engine.nat;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

import java.util.Map;
import java.util.Set;

import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.DelegateTask;

/**
 * 引擎任务的委托对象。
 * <p>
 * 变量经引擎的 TaskService 按任务ID读写：在引擎的命令（监听器）中沿用当前命令，在命令之外各自成为一个命令。
 * 写入的变量不是任务本地变量时写到任务的执行上，后续节点可见。
 * </p>
 */
public class DefaultBpmDelegateTask implements BpmDelegateTask {

	private final DelegateTask task;

	private final TaskService taskService;

	public DefaultBpmDelegateTask(DelegateTask task, TaskService taskService) {
		this.task = task;
		this.taskService = taskService;
	}

	@Override
	public String getId() {
		return task.getId();
	}

	@Override
	public String getName() {
		return task.getName();
	}

	@Override
	public String getTaskDefinitionKey() {
		return task.getTaskDefinitionKey();
	}

	@Override
	public String getExecutionId() {
		return task.getExecutionId();
	}

	@Override
	public String getProcessInstanceId() {
		return task.getProcessInstanceId();
	}

	@Override
	public String getProcessDefinitionId() {
		return task.getProcessDefinitionId();
	}

	@Override
	public Object getVariable(String name) {
		// TaskService.getVariable looks in the task's own scope first and then in its execution's
		// scopes, so a task-local value hides an execution value of the same name.
		return taskService.getVariable(task.getId(), name);
	}

	@Override
	public Map<String, Object> getVariables() {
		// Returns one map with the task-local and execution variables together, the local value
		// winning on a name clash.
		return taskService.getVariables(task.getId());
	}

	@Override
	public void setVariable(String name, Object value) {
		// Each call goes through the engine's TaskService by ID rather than through the wrapped
		// task object.
		taskService.setVariable(task.getId(), name, value);
	}

	@Override
	public void removeVariables(Set<String> names) {
		taskService.removeVariables(task.getId(), names);
	}
}
