/*
 * Declares the sqwj download task action as a Spring component. It adds no behavior beyond the
 * base handler: the task is not completed, no execution status is reported, and the pre- and
 * post-action hooks are empty.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;

import org.springframework.stereotype.Component;

/**
 * 授权文件下载操作
 *
 */
@Component
public class TaskActionSqwjDownloadHandler extends AbstractTaskActionHandler {

	/* (non-Javadoc)
	 * @see com.lc.ibps.bpmn.handler.userTask.AbstractTaskActionHandler#isNeedCompleteTask()
	 */
	@Override
	public boolean isNeedCompleteTask() {
		return false;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.SQWJ_DOWNLOAD;
	}

	@Override
	public Short getExecStatus() {
		// Null means this action reports no execution status.
		return null;
	}


	@Override
	public void preActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def){

	}

	@Override
	public void afterActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def, String curUser) {

	}

}
