/*
 * Result row counting ended process instances for one process definition, which is identified by
 * its key and name.
 */
package com.lc.ibps.bpmn.model.statistics;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：已结束流程实例统计：每个流程定义的实例数
 * </pre>
 */
public class EndStatVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String procDefKey;
	private String procDefName;
	/**
	 * Boxed, so an unset count is null rather than 0.
	 */
	private Integer count;

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
