/*
 * Maps one initItem: an optional parentDefKey attribute and two optional children, prevSetting and
 * saveSetting. Each child wraps a list of FieldSetting. The two nested classes have the same shape
 * and differ only in the element they bind.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * 一条表单初始化规则 initItem：表单显示前（prevSetting）和保存时（saveSetting）的字段设置
 */
public class InitItem {

	/** 外部子流程中使用时，父流程的 key */
	@XmlAttribute
	private String parentDefKey;

	/**
	 * Null when the item has no prevSetting child; when present, its list is empty rather than
	 * null if it holds no fieldSetting.
	 */
	@XmlElement
	private PrevSetting prevSetting;

	@XmlElement
	private SaveSetting saveSetting;

	public String getParentDefKey() {
		return parentDefKey;
	}

	public PrevSetting getPrevSetting() {
		return prevSetting;
	}

	public SaveSetting getSaveSetting() {
		return saveSetting;
	}

	/**
	 * 表单显示前的字段设置
	 */
	public static class PrevSetting {

		@XmlElement(name = "fieldSetting")
		private List<FieldSetting> fieldSetting = new ArrayList<FieldSetting>();

		public List<FieldSetting> getFieldSetting() {
			return fieldSetting;
		}
	}

	/**
	 * 表单保存时的字段设置
	 */
	public static class SaveSetting {

		@XmlElement(name = "fieldSetting")
		private List<FieldSetting> fieldSetting = new ArrayList<FieldSetting>();

		public List<FieldSetting> getFieldSetting() {
			return fieldSetting;
		}
	}
}
