package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.model.define.IBpmDefine;

/**
 * 流程定义服务
 */
public interface BpmDefineService {

	/**
	 * 按定义ID取流程定义（不带 BPMN XML 与设置）
	 */
	IBpmDefine getBpmDefinitionByDefId(String defId);

	/**
	 * 取定义key的主版本（不带 BPMN XML 与设置）
	 */
	IBpmDefine getBpmDefinitionByDefKey(String defKey);

	/**
	 * 取定义key的主版本
	 * @param needData 是否带 BPMN XML、设置与扩展信息
	 */
	IBpmDefine getBpmDefinitionByDefKey(String defKey, boolean needData);

	/**
	 * 按引擎流程定义ID取流程定义
	 */
	IBpmDefine getByBpmnDefId(String bpmnDefId);
}
