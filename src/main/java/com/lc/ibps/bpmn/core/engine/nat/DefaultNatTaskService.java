/*
 * Looks up engine tasks and completes them, either along the process model's own transitions or
 * straight to a named node. A named destination runs CompleteToDestinationCmd in the engine's
 * command context. That command checks the target, fires the task's completion, deletes the task
 * and sends the execution along a JumpTransition built for this one jump.
 */
package com.lc.ibps.bpmn.core.engine.nat;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.nat.task.NatTaskService;

import javax.annotation.Resource;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ManagementService;
import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.TaskListener;
import org.activiti.engine.delegate.event.ActivitiEventType;
import org.activiti.engine.delegate.event.impl.ActivitiEventBuilder;
import org.activiti.engine.impl.cmd.NeedsActiveTaskCmd;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.process.TransitionImpl;
import org.activiti.engine.task.Task;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 引擎任务服务，经引擎的 TaskService 完成，与业务数据在同一个 Spring 事务中。
 */
@Service
public class DefaultNatTaskService implements NatTaskService {

	@Resource
	@Lazy
	private TaskService taskService;
	@Resource
	@Lazy
	private ManagementService managementService;

	@Override
	public BpmDelegateTask getByTaskId(String taskId) {
		// A null result for an unknown ID is returned as null rather than wrapped.
		Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
		// The engine's tasks are its task entities, which are delegate tasks as well.
		return task == null ? null : new DefaultBpmDelegateTask((DelegateTask) task, taskService);
	}

	@Override
	public void completeTask(String taskId, String destination) {
		// A blank destination completes the task the engine's usual way, following the outgoing
		// sequence flows.
		if (StringUtil.isBlank(destination)) {
			taskService.complete(taskId);
		} else {
			managementService.executeCommand(new CompleteToDestinationCmd(taskId, destination));
		}
	}

	/**
	 * 完成任务并流转到给定的节点：任务的完成同引擎的完成（完成事件、删除任务），
	 * 之后执行不按流程图的连线离开，而是经一条只用这一次的连线到目标节点。
	 */
	private static class CompleteToDestinationCmd extends NeedsActiveTaskCmd<Void> {

		private static final long serialVersionUID = 1L;

		private final String destination;

		CompleteToDestinationCmd(String taskId, String destination) {
			// NeedsActiveTaskCmd loads the task by this ID and throws for a null ID, a missing
			// task or a suspended task before execute runs.
			super(taskId);
			this.destination = destination;
		}

		@Override
		protected Void execute(CommandContext commandContext, TaskEntity task) {
			ExecutionEntity execution = task.getExecution();
			// The target is resolved before anything changes, so an unknown node leaves the task
			// untouched.
			ActivityImpl target = execution.getProcessDefinition().findActivity(destination);
			if (target == null) {
				throw new ActivitiException("No node " + destination + " in process definition " + execution.getProcessDefinitionId());
			}
			// Runs the task's complete listeners, as a normal completion would.
			task.fireEvent(TaskListener.EVENTNAME_COMPLETE);
			// The TASK_COMPLETED event is sent only when the engine's event dispatcher is enabled.
			if (commandContext.getProcessEngineConfiguration().getEventDispatcher().isEnabled()) {
				commandContext.getProcessEngineConfiguration().getEventDispatcher().dispatchEvent(
						ActivitiEventBuilder.createEntityEvent(ActivitiEventType.TASK_COMPLETED, task));
			}
			// Passing false means the delete does not cascade to the task's history.
			commandContext.getTaskEntityManager().deleteTask(task, TaskEntity.DELETE_REASON_COMPLETED, false);
			// Detached so the execution no longer holds the deleted task when it leaves the node.
			execution.removeTask(task);
			// take leaves the task's current node by this transition and enters the target,
			// running the engine's leave and enter steps in between.
			execution.take(new JumpTransition(execution.getActivity(), target));
			return null;
		}
	}

	/**
	 * A transition from the task's node to the target node that is not added to the process
	 * model, so other executions of the same definition never see it.
	 */
	private static class JumpTransition extends TransitionImpl {

		private static final long serialVersionUID = 1L;

		JumpTransition(ActivityImpl source, ActivityImpl destination) {
			// Passes no id and no skip expression; the definition is given only so that the
			// transition belongs to the running model.
			super(null, null, source.getProcessDefinition());
			this.source = source;
			this.destination = destination;
		}
	}
}
