/*
 * Handles the task action that asks users to update attachments they uploaded earlier. execute
 * first suspends the process instance if it is running. It then sends an upload-file message to
 * the identities computed for the instance, but only when new-style messages are enabled. The task
 * is not completed, and the pre- and post-action hooks do nothing.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.FwMessageType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.FwMessageBuildUtil;
import com.lc.ibps.bpmn.utils.FwNotifyUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 通知修改以前上传的附件
 *
 */
@Component
public class TaskActionInformUpdateAttaHandler extends AbstractTaskActionHandler{

	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;

	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;

	@Resource
	@Lazy
	private BpmProcInstService bpmProcInstService;

	/**
	 * 是否使用新版本的消息通知
	 */
	@Value("${bpm.message.new-open:true}")
	private boolean isNewMessageOpen;

	/**
	 * 执行通知修改附件操作
	 * @param pluginSession
	 */
	@Override
	public Boolean execute(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine pluginDefine) {
		// Suspension runs before notify, so a missing instance throws here and no message is sent.
		suspendIfRunning(pluginSession);

		notify(pluginSession);
		return true;
	}
	/**
	 * 暂停流程操作
	 * @param pluginSession
	 */
	private void suspendIfRunning(TaskActionPluginSession pluginSession) {
		IbpsTaskFinishCmd finishCmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		String instId = finishCmd.getInstId();

		// The instance id comes from the finish command. If no instance is found,
		// ERROR_BPMN_INSTANCE_NO_FIND is raised and the whole action aborts.
		BpmInstPo bpmInstPo = bpmInstRepository.get(instId);
		if(BeanUtils.isEmpty(bpmInstPo)){
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_NO_FIND.getCode(), StateEnum.ERROR_BPMN_INSTANCE_NO_FIND.getText());
		}

		//流程运行中,就暂停当前流程执行
		if(ProcInstStatus.STATUS_RUNNING.getKey().equalsIgnoreCase(bpmInstPo.getStatus())){
			// The status is compared with the running key ignoring case. An instance that is
			// already suspended or finished is left alone, so suspendProcInst is never called for
			// it.
			bpmProcInstService.suspendProcInst(instId, bpmInstPo.getBpmnInstId());
		}
	}

	/**
	 * 消息通知操作
	 * @param pluginSession
	 */
	private void notify(TaskActionPluginSession pluginSession) {
		IbpsTaskFinishCmd finishCmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();

		// The current task must already be in the command's transit variables under the key
		// "bpmTask_"; it supplies the task, instance and definition ids used below.
		IBpmTask bpmTask= finishCmd.getTransitVars("bpmTask_");
		String taskId = bpmTask.getTaskId();
		// 通知附件,流程实例有权限的上传附件
		if(isNewMessageOpen){
			// The identity calculation type is read from configuration and defaults to "start"
			// when the property is unset. getNodeBpmIdentities uses it to choose which identities
			// of the instance receive the message.
			String calcType = AppUtil.getProperty("bpm.message.action.upload-file.identity-calc", String.class, "start");
			List<Map<String, String>> bpmIdentities = FwMessageBuildUtil.getNodeBpmIdentities(bpmTask.getProcInstId(),bpmTask.getProcDefId(), calcType);
			// With no identities there is nobody to notify, so nothing is sent. Nothing is sent
			// either when isNewMessageOpen is false.
			if(BeanUtils.isEmpty(bpmIdentities)){
				return;
			}
			FwNotifyUtil.notifyNormal(FwMessageType.BPMN_UPLOAD_FILE.getKey(), taskId, bpmIdentities);
		}
	}

	/* (non-Javadoc)
	 * @see com.lc.ibps.bpmn.handler.userTask.AbstractTaskActionHandler#isNeedCompleteTask()
	 */
	@Override
	public boolean isNeedCompleteTask() {
		// False tells the action framework that this action leaves the task pending rather than
		// finishing it.
		return false;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.INFORM_UPDATE_ATTA;
	}

	@Override
	public Short getExecStatus() {
		return null;
	}

	@Override
	public void preActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def) {

	}

	@Override
	public void afterActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def, String curUser) {

	}

}
