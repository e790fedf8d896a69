package com.lc.ibps.bpmn.api.model.define;

/**
 * 流程定义（存储的定义记录）
 */
public interface IBpmDefine {

	/** 流程定义ID */
	String getDefId();

	/** 流程定义key */
	String getDefKey();

	/** 流程名称 */
	String getName();

	/** 引擎中的流程定义ID */
	String getBpmnDefId();

	/** BPMN XML */
	String getBpmnXml();

	/** 测试状态：test 测试，run 正式 */
	String getTestStatus();
}
