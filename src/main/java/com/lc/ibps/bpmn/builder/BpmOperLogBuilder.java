/*
 * Creates operation log rows without saving them. Every public overload passes through the private
 * build, which sets the type, content, user and current time. Instance or task links are added
 * afterwards when given. For a finish command, the action name becomes the type and the matching
 * node status text becomes the content.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;

import java.util.Date;

/**
 * 流程操作日志构造器：日志的内容为操作的名称。
 */
public class BpmOperLogBuilder {

	/**
	 * 流程实例上的操作。
	 * @param instance 流程实例，为空时日志不记实例
	 * @param operType 操作类型
	 * @param curUser 操作人
	 * @return 日志
	 */
	public static BpmOperLogPo build(IBpmProcInst instance, BpmOperTypeEnum operType, String curUser) {
		// The enum key becomes the operation type and its value becomes the content text.
		BpmOperLogPo po = build(operType.getKey(), operType.getValue(), curUser);
		if (instance != null) {
			po.setProcInstId(instance.getId());
			po.setProcDefId(instance.getProcDefId());
		}
		return po;
	}

	/**
	 * 任务上的操作。
	 * @param task 任务，为空时日志不记任务
	 * @param operType 操作类型
	 * @param curUser 操作人
	 * @return 日志
	 */
	public static BpmOperLogPo build(IBpmTask task, BpmOperTypeEnum operType, String curUser) {
		BpmOperLogPo po = build(operType.getKey(), operType.getValue(), curUser);
		setTask(po, task);
		return po;
	}

	/**
	 * 办理任务：操作类型为办理的动作名。
	 * @param task 任务
	 * @param cmd 办理命令
	 * @return 日志
	 */
	public static BpmOperLogPo build(IBpmTask task, TaskFinishCmd cmd) {
		// fromKey yields null for an action name that is no NodeStatus key.
		NodeStatus status = NodeStatus.fromKey(cmd.getActionName());
		// Example: an action whose name is a NodeStatus key gets that status's display value as
		// content. An unknown name such as foo gives both type and content foo.
		BpmOperLogPo po = build(cmd.getActionName(), status == null ? cmd.getActionName() : status.getValue(), cmd.getCurUser());
		setTask(po, task);
		return po;
	}

	private static BpmOperLogPo build(String operType, String content, String curUser) {
		BpmOperLogPo po = new BpmOperLogPo();
		po.setOperType(operType);
		po.setContent(content);
		po.setCreateBy(curUser);
		// The timestamp is taken when the row is built, not when it is saved.
		po.setCreateTime(new Date());
		return po;
	}

	/**
	 * A null task leaves the instance, definition, task and node ids unset. For a task, the
	 * instance and definition come from the task itself.
	 */
	private static void setTask(BpmOperLogPo po, IBpmTask task) {
		if (task == null) {
			return;
		}
		po.setProcInstId(task.getProcInstId());
		po.setProcDefId(task.getProcDefId());
		po.setTaskId(task.getId());
		po.setNodeId(task.getNodeId());
	}
}
