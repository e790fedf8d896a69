/*
 * Fills a task-finish command's form options from the definition that IBpmDefineReader supplies.
 * The node's form is used when the node is a BaseNodeDefine that has one. Otherwise the global
 * form is taken from the definition's extension. The chosen form is built with the process id, the
 * node id and the "node" type, and stored on the command as a JSON string.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.BaseNodeDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmFormService;
import com.lc.ibps.bpmn.helper.data.JacksonBpmDefineCommonBuilder;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程表单服务：办理命令的表单选项为节点的表单，节点没有表单时为流程的全局表单（表单设置的 JSON）。
 */
@Service
public class BpmFormServiceImpl implements BpmFormService {

	@Resource
	@Lazy
	private IBpmDefineReader bpmDefineReader;

	@Override
	public void setFormOptions(TaskFinishCmd cmd, String procDefId, String nodeId, IBpmProcInst bpmInst) {
		IBpmNodeDefine node = bpmDefineReader.getNode(procDefId, nodeId);
		// A missing node, or a node type other than BaseNodeDefine, carries no form here and falls
		// back to the global form.
		IForm form = node instanceof BaseNodeDefine ? ((BaseNodeDefine) node).getForm() : null;
		if (form == null) {
			// The extension is cast to BpmProcExtendDefine. A null global form is passed on to the
			// builder as it is.
			form = ((BpmProcExtendDefine) bpmDefineReader.getBpmProcDefine(procDefId).getBpmProcExtendDefine()).getGlobalForm();
		}
		((BaseActionCmd) cmd).setFormOptions(JacksonUtil.toJsonString(JacksonBpmDefineCommonBuilder.buildFlowForm(procDefId, nodeId, "node", form)));
	}
}
