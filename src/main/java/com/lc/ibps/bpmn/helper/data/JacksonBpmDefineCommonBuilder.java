/*
 * Static helpers that flatten a process's business-object binding, its forms and its variables
 * into plain maps and lists under fixed key names. A null source gives an empty container, never
 * null. The global form reuses the general form builder with formUse "global" and no node ID.
 */
package com.lc.ibps.bpmn.helper.data;

import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程设置中业务对象、表单和变量的 Map 形式，由 JacksonBpmDefineCommonSettinglBuilder 读回
 */
public class JacksonBpmDefineCommonBuilder {

	/**
	 * 业务对象
	 * <pre>
	 * { "code":"demo", "name":"xxx", "version":1, "saveMode":"table" }
	 * </pre>
	 * 未绑定业务对象时为空 Map。
	 */
	public static Map<String, Object> buildBo(BpmProcExtendDefine ext) {
		Map<String, Object> boMap = new HashMap<>();
		// ext must not be null. Only the business-object binding taken from it is checked.
		ProcBoDefine bo = ext.getBoDefine();
		if (bo == null) {
			return boMap;
		}
		// The key names differ from the getters: the object's key is stored as "code" and its save
		// type as "saveMode".
		boMap.put("code", bo.getKey());
		boMap.put("name", bo.getName());
		boMap.put("version", bo.getVersion());
		boMap.put("saveMode", bo.getSaveType());
		return boMap;
	}

	/**
	 * 流程的全局表单，未配置时为空 Map
	 */
	public static Map<String, Object> buildFlowExtForm(String defId, IExtForm form) {
		// For example, buildFlowExtForm("d1", form) gives defId "d1" and formUse "global", with no
		// nodeId entry.
		return buildFlowForm(defId, null, "global", form);
	}

	/**
	 * 表单
	 * <pre>
	 * { "defId":"...", "nodeId":"...", "formUse":"inst", "name":"请假单", "type":"inner", "formValue":"leave",
	 *   "editUrl":"", "parentFlowKey":"", "mobileName":"", "mobileValue":"", "mobileVersion":1, "mobileUrl":"",
	 *   "templateId":"", "templateName":"" }
	 * </pre>
	 * 未配置时为空 Map；nodeId 只在节点表单上有。
	 * @param defId 流程定义ID
	 * @param nodeId 节点ID，流程级表单为 null
	 * @param formUse 表单用途，如 inst 实例表单、global 全局表单
	 */
	public static Map<String, Object> buildFlowForm(String defId, String nodeId, String formUse, IForm form) {
		Map<String, Object> formMap = new HashMap<>();
		if (form == null) {
			return formMap;
		}
		formMap.put("defId", defId);
		// The key is left out rather than set to null, so only node forms carry a nodeId entry.
		if (nodeId != null) {
			formMap.put("nodeId", nodeId);
		}
		formMap.put("formUse", formUse);
		formMap.put("name", form.getName());
		// The type is written as its value() string. A missing type is stored as a null value
		// under the "type" key.
		formMap.put("type", form.getType() == null ? null : form.getType().value());
		formMap.put("formValue", form.getFormValue());
		formMap.put("editUrl", form.getEditUrl());
		formMap.put("parentFlowKey", form.getParentFlowKey());
		formMap.put("mobileName", form.getMobileName());
		formMap.put("mobileValue", form.getMobileValue());
		formMap.put("mobileVersion", form.getMobileVersion());
		formMap.put("mobileUrl", form.getMobileUrl());
		formMap.put("templateId", form.getTemplateId());
		formMap.put("templateName", form.getTemplateName());
		return formMap;
	}

	/**
	 * 变量
	 * <pre>
	 * [ { "name":"流程级变量", "key":"procVar", "dataType":"string", "isRequired":true,
	 *     "defaultVal":"", "description":"", "nodeId":"task_1" } ]
	 * </pre>
	 */
	public static List<Map<String, Object>> buildVariables(List<IBpmVariableDefine> varList) {
		List<Map<String, Object>> vars = new ArrayList<>();
		// A null list gives an empty list. A null element inside the list would fail at its first
		// getter call.
		if (varList == null) {
			return vars;
		}
		for (IBpmVariableDefine var : varList) {
			Map<String, Object> varMap = new HashMap<>();
			varMap.put("name", var.getName());
			varMap.put("key", var.getKey());
			varMap.put("dataType", var.getDataType());
			// The flag is stored as the Boolean that isRequired() returns, not as a string.
			varMap.put("isRequired", var.isRequired());
			varMap.put("defaultVal", var.getDefaultVal());
			varMap.put("description", var.getDescription());
			varMap.put("nodeId", var.getNodeId());
			vars.add(varMap);
		}
		return vars;
	}
}
