package com.lc.ibps.bpmn.api.model.inst;

/**
 * 
 * <pre> 
 * 描述：流程实例
 * </pre>
 */
public interface IBpmProcInst {

	/**
	 * 流程实例ID
	 */
	String getId();

	/**
	 * 引擎流程实例ID，草稿为"0"
	 */
	String getBpmnInstId();

	/**
	 * 流程定义ID
	 */
	String getProcDefId();

	/**
	 * 流程标题
	 */
	String getSubject();

	/**
	 * 业务主键
	 */
	String getBizKey();

	/**
	 * 状态，取值见 ProcInstStatus
	 */
	String getStatus();

	/**
	 * 创建人ID（发起人）
	 */
	String getCreateBy();

	/**
	 * 父流程实例ID，顶层实例为"0"
	 */
	String getParentInstId();

	/**
	 * 系统别名
	 */
	String getSysAlias();

	/**
	 * 外部单号
	 */
	String getWbdh();
}
