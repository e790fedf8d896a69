/*
 * Carries one task-handling request. It holds the target task, or a comma list for batch handling,
 * the action and its alias, and the opinion and attachments. It also holds options for back
 * handling, direct handling and multi-instance triggers, plus the superUser and interpose flags.
 * Only getActionType computes anything, deriving the type from actionName on every call; all other
 * members simply store and return values.
 */
package com.lc.ibps.bpmn.cmd;

import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;

/**
 * 办理任务的命令。
 * <p>
 * 批量办理时 taskIds 为逗号分隔的任务ID，每个任务用命令的一份复制办理。
 * </p>
 */
public class IbpsTaskFinishCmd extends BaseActionCmd implements TaskFinishCmd {

	private static final long serialVersionUID = 1L;

	private String taskId;
	/**
	 * taskIds and taskId are separate fields, and setting one leaves the other unchanged.
	 */
	private String taskIds;
	private String actionName;
	private String actionAlias;
	private String approvalOpinion;
	private String attachments;
	private String backHandMode;
	private String directHandlerSign;
	private String triggerMultiInstance;
	private String triggerUsers;
	/**
	 * Both flags default to false until their setters are called.
	 */
	private boolean superUser;
	private boolean interpose;

	@Override
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * 批量办理的任务ID，逗号分隔。
	 */
	public String getTaskIds() {
		return taskIds;
	}

	public void setTaskIds(String taskIds) {
		this.taskIds = taskIds;
	}

	@Override
	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	/**
	 * 操作按钮的别名。
	 */
	public String getActionAlias() {
		return actionAlias;
	}

	public void setActionAlias(String actionAlias) {
		this.actionAlias = actionAlias;
	}

	/**
	 * 操作名称与某个操作类型的key相同时为该类型；同意、反对属于审批；其余为其他操作。
	 */
	@Override
	public ActionType getActionType() {
		// Every ActionType is checked first, so a type whose key equals the action name wins
		// before the agree and oppose test. Example: an action named like NodeStatus.AGREE's key
		// maps to APPROVE only when no ActionType has that same key.
		for (ActionType type : ActionType.values()) {
			if (type.getKey().equals(actionName)) {
				return type;
			}
		}
		// A null actionName matches no equals call here or above, so it ends up as OTHER.
		if (NodeStatus.AGREE.getKey().equals(actionName) || NodeStatus.OPPOSE.getKey().equals(actionName)) {
			return ActionType.APPROVE;
		}
		return ActionType.OTHER;
	}

	@Override
	public String getApprovalOpinion() {
		return approvalOpinion;
	}

	public void setApprovalOpinion(String approvalOpinion) {
		this.approvalOpinion = approvalOpinion;
	}

	/**
	 * 上传的附件（JSON数组）。
	 */
	public String getAttachments() {
		return attachments;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}

	@Override
	public String getBackHandMode() {
		return backHandMode;
	}

	public void setBackHandMode(String backHandMode) {
		this.backHandMode = backHandMode;
	}

	@Override
	public String getDirectHandlerSign() {
		return directHandlerSign;
	}

	public void setDirectHandlerSign(String directHandlerSign) {
		this.directHandlerSign = directHandlerSign;
	}

	@Override
	public String getTriggerMultiInstance() {
		return triggerMultiInstance;
	}

	public void setTriggerMultiInstance(String triggerMultiInstance) {
		this.triggerMultiInstance = triggerMultiInstance;
	}

	@Override
	public String getTriggerUsers() {
		return triggerUsers;
	}

	public void setTriggerUsers(String triggerUsers) {
		this.triggerUsers = triggerUsers;
	}

	/**
	 * 是否管理员办理，管理员不受任务锁定限制。
	 */
	public boolean isSuperUser() {
		return superUser;
	}

	public void setSuperUser(boolean superUser) {
		this.superUser = superUser;
	}

	@Override
	public boolean isInterpose() {
		return interpose;
	}

	/**
	 * Stores the flag that isInterpose returns.
	 */
	public void setIsInterpose(boolean interpose) {
		this.interpose = interpose;
	}
}
