/*
 * Handles the upload-attachment task action. execute reads the attachment JSON from the finish
 * command, turns a JSON array into attachment records and saves them in one batch. The task is not
 * completed, so the user stays on it after uploading.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmInstAttachment;
import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 上传流程实例附件
 *
 */
@Component
public class TaskActionUploadAttaHandler extends AbstractTaskActionHandler{

	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;

	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;

	@Resource
	@Lazy
	private BpmInstAttachment bpmInstAttachment;

	/**
	 * 执行上传附件操作
	 * @param pluginSession
	 */
	@Override
	public Boolean execute(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine pluginDefine) {
		IbpsTaskFinishCmd finishCmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		String attachments = finishCmd.getAttachments();
		// Input that JacksonUtil does not recognise as a JSON array is skipped without saving
		// anything, and execute still returns true.
		if(JacksonUtil.isJsonArray(attachments)){
			// Each array element maps to one BpmInstAttachmentPo. An empty array gives an empty
			// list, which is still passed to createBatchs.
			List<BpmInstAttachmentPo> bpmInstAttachmentPos = JacksonUtil.getDTOList(attachments, BpmInstAttachmentPo.class);

			// 批量保存上传的附件
			bpmInstAttachment.createBatchs(bpmInstAttachmentPos);
		}
		return true;
	}


	@Override
	public boolean isNeedCompleteTask() {
		// Uploading attachments leaves the task pending, so the action does not move the process
		// forward.
		return false;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.UPLOAD_ATTA;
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
