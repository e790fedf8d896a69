/*
 * Maps the bo element: the code, name, version and saveMode attributes of the business object the
 * process binds.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * 流程绑定的业务对象 bo
 */
public class BoDefine {

	/** 业务对象编码 */
	@XmlAttribute
	private String code;

	@XmlAttribute
	private String name;

	/**
	 * Integer rather than int, so an absent version attribute stays null.
	 */
	@XmlAttribute
	private Integer version;

	/** 保存方式，如 table、instance、none */
	@XmlAttribute
	private String saveMode;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public Integer getVersion() {
		return version;
	}

	public String getSaveMode() {
		return saveMode;
	}
}
