/*
 * Names the four points at which a node script can run and finds a type from its XML key.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 节点脚本类型，key 为 XML 中 script 元素的 type
 */
public enum ScriptType {
	START("start", "开始脚本"),
	END("end", "结束脚本"),
	CREATE("create", "任务创建脚本"),
	COMPLETE("complete", "任务完成脚本");

	private final String key;
	private final String value;

	ScriptType(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * 按 key 取脚本类型，没有时返回 null
	 */
	public static ScriptType fromKey(String key) {
		// Unknown or null keys return null, so callers must check the result before using it.
		for (ScriptType type : values()) {
			if (type.key.equals(key)) {
				return type;
			}
		}
		return null;
	}
}
