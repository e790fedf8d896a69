/*
 * Describes the business object bound to a process as plain mutable fields; strings are null, the
 * version is 0 and saveTable is false until set.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;

/**
 * 流程绑定的业务对象
 */
public class ProcBoDefine implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 业务对象编码 */
	private String key;
	/** 名称 */
	private String name;
	/** 版本 */
	private int version;
	/** 是否按表保存 */
	private boolean saveTable;
	/** 保存方式，如 table、instance、none */
	private String saveType;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Primitive int, so an unset version reads as 0.
	 */
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * saveTable and saveType are stored independently; nothing here keeps them consistent with
	 * each other.
	 */
	public boolean isSaveTable() {
		return saveTable;
	}

	public void setSaveTable(boolean saveTable) {
		this.saveTable = saveTable;
	}

	public String getSaveType() {
		return saveType;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}
}
