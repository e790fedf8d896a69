/*
 * Reads a process definition's settings map back into model objects. The global and instance forms
 * share one converter that copies known keys out of a nested map, and extension attributes become
 * name/value Attribute objects. All methods are static and keep no state. Each returns null when
 * its key is absent or empty, so callers must check for null.
 */
package com.lc.ibps.bpmn.helper.setting;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.model.form.DefaultForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 从流程设置的 Map 读回表单和扩展属性（Map 的形式见 JacksonBpmDefineCommonBuilder）
 */
public class JacksonBpmDefineCommonSettinglBuilder {

	/**
	 * 全局表单（键 form），没有时为 null
	 */
	public static IExtForm getExtForm(Map<String, Object> globalMap) {
		return toForm(MapUtil.get(globalMap, "form"));
	}

	/**
	 * 实例表单（键 instForm），没有时为 null
	 */
	public static IForm getForm(Map<String, Object> globalMap) {
		return toForm(MapUtil.get(globalMap, "instForm"));
	}

	/**
	 * Copies each known key into a new DefaultForm. Keys absent from the map leave the matching
	 * property null, and unknown keys are ignored. DefaultForm serves both callers, since it is
	 * returned both as IExtForm and as IForm.
	 */
	private static DefaultForm toForm(Map<String, Object> formMap) {
		if (BeanUtils.isEmpty(formMap)) {
			return null;
		}
		DefaultForm form = new DefaultForm();
		form.setName(MapUtil.get(formMap, "name", String.class, null));
		// The type is stored as the FormCategory looked up from its string key, not as the raw
		// string.
		form.setType(FormCategory.get(MapUtil.get(formMap, "type", String.class, null)));
		form.setFormValue(MapUtil.get(formMap, "formValue", String.class, null));
		form.setEditUrl(MapUtil.get(formMap, "editUrl", String.class, null));
		form.setParentFlowKey(MapUtil.get(formMap, "parentFlowKey", String.class, null));
		form.setMobileName(MapUtil.get(formMap, "mobileName", String.class, null));
		form.setMobileValue(MapUtil.get(formMap, "mobileValue", String.class, null));
		// mobileVersion is the only property read as Integer; every other property is read as
		// String.
		form.setMobileVersion(MapUtil.get(formMap, "mobileVersion", Integer.class, null));
		form.setMobileUrl(MapUtil.get(formMap, "mobileUrl", String.class, null));
		form.setTemplateId(MapUtil.get(formMap, "templateId", String.class, null));
		form.setTemplateName(MapUtil.get(formMap, "templateName", String.class, null));
		return form;
	}

	/**
	 * 扩展属性（键 attributes），没有时为 null。
	 * 值可以是 [{"name":"...","value":"..."}] 形式的列表，也可以是属性名到值的对象（如扩展属性对象的 JSON），
	 * 对象中为 null 的属性不取。
	 */
	@SuppressWarnings("unchecked")
	public static List<Attribute> getAttributes(Map<String, Object> globalMap) {
		// Read with globalMap.get directly, so globalMap itself must not be null here.
		Object value = globalMap.get("attributes");
		if (BeanUtils.isEmpty(value)) {
			return null;
		}
		List<Attribute> attributes = new ArrayList<>();
		// List form: each item is read as a map with name and value keys, and an item lacking
		// either key gives an Attribute with null in that place.
		if (value instanceof List) {
			for (Map<String, Object> item : (List<Map<String, Object>>) value) {
				attributes.add(new Attribute(MapUtil.get(item, "name", String.class, null), MapUtil.get(item, "value", String.class, null)));
			}
			return attributes;
		}
		// Object form: JacksonUtil turns the value into a map, so {"a":1,"b":null} gives a single
		// attribute a with value "1", because null entries are skipped.
		for (Map.Entry<String, Object> entry : JacksonUtil.toMap(value).entrySet()) {
			if (entry.getValue() != null) {
				attributes.add(new Attribute(entry.getKey(), String.valueOf(entry.getValue())));
			}
		}
		return attributes;
	}
}
