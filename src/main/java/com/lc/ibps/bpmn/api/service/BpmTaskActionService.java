package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;

/**
 * 任务办理服务。
 */
public interface BpmTaskActionService {

	/**
	 * 办理任务。
	 *
	 * @return 办理成功返回true
	 */
	boolean finishTask(TaskFinishCmd cmd);
}
