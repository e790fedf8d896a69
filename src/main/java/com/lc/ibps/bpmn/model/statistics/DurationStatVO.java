/*
 * Result row for instance duration statistics per process definition: the definition's key and
 * name, the instance count, and the average, minimum and maximum durations in milliseconds.
 */
package com.lc.ibps.bpmn.model.statistics;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：流程实例办理时长统计：每个流程定义的实例数及时长（毫秒）
 * </pre>
 */
public class DurationStatVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String procDefKey;
	private String procDefName;
	private Integer count;
	/**
	 * Durations are Long milliseconds, so one hour is 3600000. The boxed types let each value stay
	 * null when it is not set.
	 */
	private Long avgDuration;
	private Long minDuration;
	private Long maxDuration;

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

	public Long getAvgDuration() {
		return avgDuration;
	}

	public void setAvgDuration(Long avgDuration) {
		this.avgDuration = avgDuration;
	}

	public Long getMinDuration() {
		return minDuration;
	}

	public void setMinDuration(Long minDuration) {
		this.minDuration = minDuration;
	}

	public Long getMaxDuration() {
		return maxDuration;
	}

	public void setMaxDuration(Long maxDuration) {
		this.maxDuration = maxDuration;
	}
}
