package com.lc.ibps.bpmn.persistence.model;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：用户对一个流程定义的授权：任务的处理，实例的查看与删除。值为 Y 或 N。
 * </pre>
 */
public class AuthorizeRightVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every right starts as N, so a newly made instance grants nothing until set.
	 */
	private String task = "N";
	private String instance = "N";
	private String instanceDel = "N";

	/**
	 * 按授权类型设置权限：task 设置任务权限，instance 设置实例的查看与删除权限。
	 * @param right Y 或 N
	 * @param authorizeType task 或 instance
	 */
	public void setRightByAuthorizeType(String right, String authorizeType) {
		// Any other authorizeType is ignored and right is stored without checking it is Y or N.
		if ("task".equals(authorizeType)) {
			this.task = right;
		} else if ("instance".equals(authorizeType)) {
			// Instance view and delete always change together; there is no separate setter for
			// deletion.
			this.instance = right;
			this.instanceDel = right;
		}
	}

	public String getTask() {
		return task;
	}

	public String getInstance() {
		return instance;
	}

	public String getInstanceDel() {
		return instanceDel;
	}
}
