/*
 * Maps one button element; every setting is a string attribute, null when absent.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * 按钮 button
 */
public class Button {

	/** 显示名称 */
	@XmlAttribute
	private String name;

	/** 别名，即按钮的动作，如 agree */
	@XmlAttribute
	private String alias;

	@XmlAttribute
	private String code;

	/**
	 * beforeScript and afterScript hold script text as written in the attribute.
	 */
	@XmlAttribute
	private String beforeScript;

	@XmlAttribute
	private String afterScript;

	/** Y/N */
	@XmlAttribute
	private String customPrompt;

	@XmlAttribute
	private String promptMessage;

	/** Y/N */
	@XmlAttribute
	private String formValidation;

	/**
	 * Getters return the raw strings; the Y/N flags are not turned into booleans.
	 */
	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getCode() {
		return code;
	}

	public String getBeforeScript() {
		return beforeScript;
	}

	public String getAfterScript() {
		return afterScript;
	}

	public String getCustomPrompt() {
		return customPrompt;
	}

	public String getPromptMessage() {
		return promptMessage;
	}

	public String getFormValidation() {
		return formValidation;
	}
}
