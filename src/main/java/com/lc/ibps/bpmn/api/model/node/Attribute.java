/*
 * A mutable name-value pair; the no-argument constructor leaves both fields null for setters to
 * fill.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;

/**
 * 节点或流程的扩展属性（名称-值）
 */
public class Attribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public Attribute() {
	}

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
