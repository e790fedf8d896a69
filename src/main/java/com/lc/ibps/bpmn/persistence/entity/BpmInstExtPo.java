/*
 * Plain bean with an id, one data string and an attaUpdateNote string; neither string is parsed or
 * checked here.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：流程实例扩展数据，主键为实例ID
 * </pre>
 */
public class BpmInstExtPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * data is opaque text to this class; any structure it has is fixed by the code that writes it.
	 */
	private String data;
	private String attaUpdateNote;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getAttaUpdateNote() {
		return attaUpdateNote;
	}

	public void setAttaUpdateNote(String attaUpdateNote) {
		this.attaUpdateNote = attaUpdateNote;
	}
}
