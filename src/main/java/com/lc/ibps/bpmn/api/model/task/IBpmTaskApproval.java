/*
 * Read-only view of an approval record, except for the parsed executor list. That list can be set
 * so it sits beside the raw JSON text returned by getQualfieds.
 */
package com.lc.ibps.bpmn.api.model.task;

import com.lc.ibps.bpmn.api.model.vo.QualifiedExecutor;

import java.util.Date;
import java.util.List;

/**
 * 一条审批记录（审批意见）。
 */
public interface IBpmTaskApproval {

	String getProcDefId();

	String getProcInstId();

	/**
	 * 上级（发起子流程的）流程实例ID
	 */
	String getSupInstId();

	/**
	 * 节点ID
	 */
	String getTaskKey();

	/**
	 * 节点名称
	 */
	String getTaskName();

	String getStatus();

	/**
	 * 审批人ID，待审批时为空
	 */
	String getAuditor();

	String getAuditorName();

	/**
	 * 可执行人（JSON：id、name、type）
	 */
	String getQualfieds();

	/**
	 * 由 qualfieds 得到的可执行人列表
	 */
	List<QualifiedExecutor> getQualifiedExecutor();

	void setQualifiedExecutor(List<QualifiedExecutor> qualifiedExecutor);

	Date getCreateTime();

	Date getCompleteTime();
}
