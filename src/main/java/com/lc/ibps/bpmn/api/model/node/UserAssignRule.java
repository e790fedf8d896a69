/*
 * Describes one rule as a name, description, group number and a list of plugin configuration maps.
 * The list is stored by reference and is null until set.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 人员分配规则：一组人员计算设置，用于计算通知的接收人
 */
public class UserAssignRule implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 规则名称 */
	private String name;
	/** 规则描述 */
	private String description;
	/** 分组号，同组的规则一起计算 */
	private int groupNo;
	/** 人员计算设置，每项为一个计算插件的配置，如 {"pluginType":"user","ids":"u1,u2"} */
	private List<Map<String, Object>> calcs;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getGroupNo() {
		return groupNo;
	}

	public void setGroupNo(int groupNo) {
		this.groupNo = groupNo;
	}

	public List<Map<String, Object>> getCalcs() {
		return calcs;
	}

	/**
	 * Each map's keys depend on its plugin type; nothing here checks them.
	 */
	public void setCalcs(List<Map<String, Object>> calcs) {
		this.calcs = calcs;
	}
}
