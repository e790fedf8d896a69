/*
 * Carries the input of a flow simulation as six plain strings. Three of them identify what to
 * simulate: a business key, an instance id, or a definition id or key. The other two carry the
 * form data and the variables. None is checked or defaulted here, so any may be null.
 */
package com.lc.ibps.bpmn.vo;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：流程模拟的请求：业务主键、实例ID或定义Key，及业务数据和变量（JSON）
 * </pre>
 */
public class FlowPathSimulationVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bizId;
	private String instId;
	private String defId;
	private String defKey;
	private String data;
	private String vars;

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String defKey) {
		this.defKey = defKey;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getVars() {
		return vars;
	}

	public void setVars(String vars) {
		this.vars = vars;
	}
}
