/*
 * Plain bean tying a user id to a definition key and a right type, with no validation: any string,
 * including null, is accepted for each.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：流程授权：用户可处理任务（task）或查看实例（instance）的流程
 * </pre>
 */
public class BpmAuthPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String defKey;
	/**
	 * rightType is a free string here; values outside the task and instance pair are not rejected
	 * by this class.
	 */
	private String rightType;
	private String userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String defKey) {
		this.defKey = defKey;
	}

	public String getRightType() {
		return rightType;
	}

	public void setRightType(String rightType) {
		this.rightType = rightType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
