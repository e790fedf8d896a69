// Small replacement of outside code: the data of one business object, as the form service hands it around.
package com.lc.ibps.base.bo.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The business object's definition, the id (primary key) of its data, the data as a JSON
 * object, and how a save treats it: new data to merge in, the save and operation mode, and who
 * saves it from where.
 */
public class DataObjectModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private BoDef boDef;
	private String id;
	private String data;
	private String newData;
	private String saveMode;
	private String operationMode;
	private String tenantId;
	private String curUserId;
	private String optIp;

	public BoDef getBoDef() {
		return boDef;
	}

	public void setBoDef(BoDef boDef) {
		this.boDef = boDef;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The data, a JSON object. */
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * The value of the field of the data as text (a nested object or array as JSON); null when
	 * the data has no such field.
	 */
	public String getString(String key) {
		Object value = fields().get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof Map || value instanceof Iterable) {
			return write(value);
		}
		return value.toString();
	}

	/**
	 * Sets the field of the data.
	 */
	public void set(String key, Object value) {
		Map<String, Object> fields = fields();
		fields.put(key, value);
		data = write(fields);
	}

	/** Data to merge into this data (a JSON object). */
	public String getNewData() {
		return newData;
	}

	public void setNewData(String newData) {
		this.newData = newData;
	}

	public String getSaveMode() {
		return saveMode;
	}

	public void setSaveMode(String saveMode) {
		this.saveMode = saveMode;
	}

	public String getOperationMode() {
		return operationMode;
	}

	public void setOperationMode(String operationMode) {
		this.operationMode = operationMode;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getCurUserId() {
		return curUserId;
	}

	public void setCurUserId(String curUserId) {
		this.curUserId = curUserId;
	}

	public String getOptIp() {
		return optIp;
	}

	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}

	/**
	 * The fields of a JSON object text; empty for a blank text.
	 */
	public static Map<String, Object> fields(String json) {
		if (json == null || json.isBlank()) {
			return new LinkedHashMap<>();
		}
		try {
			return MAPPER.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {
			});
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("not a JSON object: " + json, e);
		}
	}

	private Map<String, Object> fields() {
		return fields(data);
	}

	private static String write(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The definition of a business object: its code, version and primary-key attribute.
	 */
	public static class BoDef implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String code;
		private final Integer version;
		private final BoAttr pkAttr;

		public BoDef(String code, Integer version, BoAttr pkAttr) {
			this.code = code;
			this.version = version;
			this.pkAttr = pkAttr;
		}

		public String getCode() {
			return code;
		}

		public Integer getVersion() {
			return version;
		}

		public BoAttr getPkAttr() {
			return pkAttr;
		}
	}

	/**
	 * An attribute of a business object, by its code (the field of the data).
	 */
	public static class BoAttr implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String code;

		public BoAttr(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}
}
