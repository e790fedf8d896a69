/*
 * Serves as one node of an instance's attachment tree, where a group and an attachment are told
 * apart only by parentId.
 */
package com.lc.ibps.bpmn.persistence.model;

import java.io.Serializable;
import java.util.List;

import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;

/**
 * 
 * <pre> 
 * 描述：实例附件树的节点：分组或附件
 * </pre>
 */
public class FmAttachmentTreeVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/** 分组的父ID为"0"，附件的父ID为分组ID */
	private String parentId;
	/** 分组下的附件（移动端） */
	private List<BpmInstAttachmentPo> childrens;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * Null until set; the list passed to setChildrens is held and returned as is, so changes to it
	 * show through here.
	 */
	public List<BpmInstAttachmentPo> getChildrens() {
		return childrens;
	}

	public void setChildrens(List<BpmInstAttachmentPo> childrens) {
		this.childrens = childrens;
	}
}
