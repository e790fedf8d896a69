// Small replacement of outside code: a request to build the data object of a business object from its data.
package com.lc.ibps.base.bo.persistence.vo;

import java.io.Serializable;

public class DataObjectVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String boCode;
	private final Integer version;
	private final String data;

	/**
	 * @param boCode the business object's code
	 * @param version the version of its definition
	 * @param data its data, a JSON object
	 */
	public DataObjectVo(String boCode, Integer version, String data) {
		this.boCode = boCode;
		this.version = version;
		this.data = data;
	}

	public String getBoCode() {
		return boCode;
	}

	public Integer getVersion() {
		return version;
	}

	public String getData() {
		return data;
	}
}
