/*
 * Plain bean holding a definition id and a system alias, the extra definition data that
 * BpmDefinePo carries in its bpmDefineExtPo field.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：流程定义扩展信息
 * </pre>
 */
public class BpmDefineExtPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String defId;
	private String sysAlias;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getSysAlias() {
		return sysAlias;
	}

	public void setSysAlias(String sysAlias) {
		this.sysAlias = sysAlias;
	}
}
