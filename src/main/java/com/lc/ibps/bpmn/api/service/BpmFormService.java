package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

/**
 * 流程表单服务。
 */
public interface BpmFormService {

	/**
	 * 按流程定义和节点的表单设置，设置办理命令的表单选项。
	 */
	void setFormOptions(TaskFinishCmd cmd, String procDefId, String nodeId, IBpmProcInst bpmInst);
}
