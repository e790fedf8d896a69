package com.lc.ibps.bpmn.api.service;

/**
 * 流程任务管理服务。
 */
public interface BpmTaskManagerService {

	/**
	 * 结束多个任务所在的流程。
	 *
	 * @param taskIds 任务ID，逗号分隔；为空时按业务ID查找任务
	 * @param bizIds 业务ID，逗号分隔
	 * @param messageType 消息类型
	 * @param cause 结束原因
	 * @param curUser 操作人
	 */
	void endProcessByTaskIds(String taskIds, String bizIds, String messageType, String cause, String curUser) throws Exception;
}
