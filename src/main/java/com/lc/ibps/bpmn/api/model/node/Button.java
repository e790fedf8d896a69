/*
 * Holds one button's display data, action alias, scripts and prompt settings. Every field is set
 * only by the two constructors and there are no setters, so a button does not change after
 * creation. Equality and hashing use all nine fields.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;
import java.util.Objects;

/**
 * 节点按钮
 */
public class Button implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 显示名称 */
	private String name;
	/** 别名，即按钮的动作，如 agree、reject、delegate */
	private String alias;
	/** 编码 */
	private String code;
	/** 是否支持前后置脚本 */
	private boolean supportScript;
	/** 前置脚本 */
	private String beforeScript;
	/** 后置脚本 */
	private String afterScript;
	/** 是否自定义提示：Y/N */
	private String customPrompt;
	/** 提示信息 */
	private String promptMessage;
	/** 是否校验表单：Y/N */
	private String formValidation;

	/**
	 * 节点上配置的按钮
	 */
	public Button(String name, String alias, String code, String beforeScript, String afterScript, String customPrompt, String promptMessage, String formValidation) {
		// Leaves supportScript false; only the scripts themselves are recorded.
		this.name = name;
		this.alias = alias;
		this.code = code;
		this.beforeScript = beforeScript;
		this.afterScript = afterScript;
		this.customPrompt = customPrompt;
		this.promptMessage = promptMessage;
		this.formValidation = formValidation;
	}

	/**
	 * 按动作定义生成的默认按钮
	 */
	public Button(String name, String alias, String code, boolean supportScript, String customPrompt, String promptMessage, String formValidation) {
		// Leaves beforeScript and afterScript null; only the supportScript flag is recorded.
		this.name = name;
		this.alias = alias;
		this.code = code;
		this.supportScript = supportScript;
		this.customPrompt = customPrompt;
		this.promptMessage = promptMessage;
		this.formValidation = formValidation;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getCode() {
		return code;
	}

	public boolean isSupportScript() {
		return supportScript;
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

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Button)) {
			return false;
		}
		Button other = (Button) o;
		// Compares every field, so two buttons with the same alias but different scripts, prompts
		// or validation are not equal.
		return supportScript == other.supportScript && Objects.equals(name, other.name) && Objects.equals(alias, other.alias)
				&& Objects.equals(code, other.code) && Objects.equals(beforeScript, other.beforeScript)
				&& Objects.equals(afterScript, other.afterScript) && Objects.equals(customPrompt, other.customPrompt)
				&& Objects.equals(promptMessage, other.promptMessage) && Objects.equals(formValidation, other.formValidation);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal buttons get equal hashes in sets
		// and as map keys.
		return Objects.hash(name, alias, code, supportScript, beforeScript, afterScript, customPrompt, promptMessage, formValidation);
	}
}
